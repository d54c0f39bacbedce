package ui;

import android.content.pm.ActivityInfo;

import com.ralrelix.frontepub.FrontEpubBaseActivity;
import com.ralrelix.frontepub.SettingDataObj;

/**
 * Applies on the UI thread what the JS reader reported. Kind 9: changed settings, whose contrast
 * and orientation the activity applies as when the reader opens.
 */
public final class UiTask implements Runnable {
    public final FrontEpubBaseActivity activity;
    public final Object value;
    public final int kind;

    public UiTask(FrontEpubBaseActivity activity, Object value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 9) {
            SettingDataObj setting = (SettingDataObj) value;
            activity.applyColorFilter(setting.getContrast());
            String orientation = setting.getOrientation();
            if ("portrait".equals(orientation)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            activity.orientation = orientation;
        }
    }
}
