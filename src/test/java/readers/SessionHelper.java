package readers;

import android.os.Parcel;

import com.jaltetix.drm.agent.domain.DrmConvertedStatus;
import com.ralrelix.domain.AbstractDRMHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * The DRM session as a passed rights check leaves it, for a book that needs no licence: the
 * session is the book's folder and its files read as they are.
 */
public final class SessionHelper extends AbstractDRMHelper {
    @Override
    public String openConvertSession(String path, int action, String type) {
        return path;
    }

    @Override
    public DrmConvertedStatus convertData(String session, String path) {
        try {
            return new DrmConvertedStatus(Files.readAllBytes(new File(path).toPath()), 1);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public DrmConvertedStatus convertBytes(String session, byte[] data) {
        return new DrmConvertedStatus(data, 1);
    }

    @Override
    public boolean installDcf(String path) {
        return false;
    }

    @Override
    public boolean checkDcf(String path, int action, String type) {
        return false;
    }

    @Override
    public void closeConvertSession(String key) {
    }

    @Override
    public boolean isOpenConvertError() {
        return false;
    }

    @Override
    public Map getDevice(String id) {
        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
