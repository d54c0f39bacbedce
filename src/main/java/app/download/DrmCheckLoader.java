/*
 * Decides on a loader thread whether an asset is blocked and leaves the answer in the blocked and
 * checkedOnline fields rather than returning it. The free-edition vendor is blocked at once.
 * Otherwise a failed connectivity check, any exception, or a device record whose looked-up entry
 * equals the compared value blocks it.
 */
package app.download;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.bumptech.glide.e_2;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.vo.CommonUtils;

import java.util.Map;

import app.network.ConnectionMonitor;

public final class DrmCheckLoader extends AsyncTaskLoader {
    public final Asset asset;
    public boolean blocked = false;
    public boolean checkedOnline;
    public final AbstractDRMHelper drmHelper;

    public DrmCheckLoader(Context context, AbstractDRMHelper drmHelper, Asset asset) {
        super(context);
        this.drmHelper = drmHelper;
        this.asset = asset;
    }

    @Override
    public final Object loadInBackground() {
        if(AppConfig.freeEdition.equals(this.asset.getVendor())) {
            this.blocked = true;
        } else {
            try {
                // On the free-edition path this stays false because the check never runs.
                this.checkedOnline = ConnectionMonitor.getInstance().checkInternetAccess();
                if(this.checkedOnline) {
                    Map device = this.drmHelper.getDevice(CommonUtils.getUniqueId(getContext()));
                    // A null device map leaves blocked false.
                    if(device != null) {
                        if(e_2.c(160, "").equals(device.get(e_2.c(50, "")))) {
                            this.blocked = true;
                        }
                    }
                } else {
                    this.blocked = true;
                }
            } catch(Exception e) {
                this.blocked = true;
                e.printStackTrace();
            }
        }
        return null;
    }
}
