/*
 * The creator's kind, fixed at construction, picks the type in both methods, so createFromParcel
 * and newArray must agree for each kind.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltetix.cert.manager.CertInfo;
import com.jaltetix.drm.agent.DrmAgent;
import com.jaltetix.drm.agent.domain.DrmConvertedStatus;
import com.jaltetix.drm.agent.domain.DrmInfo;
import com.jaltetix.drm.agent.domain.FuhuDomain;
import com.ralrelix.assetreader.util.TestDRMHelper;
import com.ralrelix.domain.DRMHelper;

/**
 * The Parcelable.Creator of the DRM classes, one kind each: 0 CertInfo, 1 DrmConvertedStatus,
 * 2 FuhuDomain, 3 DrmInfo, 9 DRMHelper, 10 DrmAgent, 11 TestDRMHelper.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        switch (kind) {
            case 0:
                return new CertInfo(in);
            case 1: {
                // Read in this order: a length, that many bytes, then an int for the second
                // constructor argument.
                byte[] bytes = new byte[in.readInt()];
                in.readByteArray(bytes);
                return new DrmConvertedStatus(bytes, in.readInt());
            }
            case 2:
                return new FuhuDomain(in);
            case 3:
                return new DrmInfo(in);
            case 9: {
                // Read in the order DRMHelper.writeToParcel writes: agent, then info.
                DRMHelper helper = new DRMHelper();
                // Each nested object is read with its own class's loader, so its Parcelable
                // creator can be found.
                helper.agent = in.readParcelable(DrmAgent.class.getClassLoader());
                helper.info = in.readParcelable(DrmInfo.class.getClassLoader());
                return helper;
            }
            case 11: {
                // TestDRMHelper writes its agent alone.
                TestDRMHelper helper = new TestDRMHelper();
                helper.agent = in.readParcelable(DrmAgent.class.getClassLoader());
                return helper;
            }
            // Covers kind 10 and every kind not listed above.
            default:
                return new DrmAgent(in);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new CertInfo[size];
            case 1:
                return new DrmConvertedStatus[size];
            case 2:
                return new FuhuDomain[size];
            case 3:
                return new DrmInfo[size];
            case 9:
                return new DRMHelper[size];
            case 11:
                return new TestDRMHelper[size];
            // Kept in step with createFromParcel's default: DrmAgent for any other kind.
            default:
                return new DrmAgent[size];
        }
    }
}
