/*
 * Dispatches broadcasts by a type code fixed at construction: storage mount changes for a
 * ZalneTorActivity, space refreshes for a weakly held one, device-check results for three login
 * hosts, and battery plug state. Each branch casts target to its own class, so the type and target
 * given to the two-argument constructor must match. The login branches read the boolean extra
 * "removeSuccess". On true they start login, otherwise they show a validation-failure alert, and
 * then they unregister the host's pending receiver.
 */
package app.zalnetor;

import app.store.ui.StoreActivity;

import app.zalnetor.ui.ActionDialogListener;
import app.zalnetor.ui.ZalneTorSetting;

import app.future.DownloadCallback;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import battery.BatteryWatcher;
import runnables.ReceiverRunnable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;

import java.io.File;
import java.lang.ref.WeakReference;

import tw.com.jaltetix.r00.storeassetract.NeedLoginView;
import tw.com.jaltetix.storeassetract.login.DialogConfirmListener;
import tw.com.jaltetix.storeassetract.login.StoreLoginDialog;

/**
 * type decides both the behaviour and what target holds: 0 an ZalneTorActivity, 1 a WeakReference
 * to one, 2 a NeedLoginView, 3 a StoreActivity, 4 a BatteryWatcher, anything else a
 * StoreLoginDialog.
 */
public final class ActionReceiver extends BroadcastReceiver {
    public final int type;
    public final Object target;
    /**
     * Type 1 holds the activity through a WeakReference, so this registered receiver does not by
     * itself keep a finished activity reachable.
     */
    public ActionReceiver(ZalneTorActivity a) {
        type = 1;
        target = new WeakReference(a);
    }
    /**
     * Used for every other type. target must be of the class the javadoc lists for that type, or
     * onReceive throws ClassCastException.
     */
    public ActionReceiver(Object target, int type) {
        this.type = type;
        this.target = target;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (this.type) {

        case 0:
            // Mount needs a data URI because its path is passed on. That work is posted to run one
            // second later through a Handler on the receiving thread's looper, not at once.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) && intent.getData() != null) {
                final String path = intent.getData().getPath();
                Toast.makeText(context, R.string.box_sdcard_mount, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new DownloadCallback(this, path, 2), 1000);
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
                Toast.makeText(context, R.string.box_sdcard_unmount, Toast.LENGTH_SHORT).show();
                ZalneTorSetting settingPresenter = ((ZalneTorActivity)target).settingsPresenter;
                settingPresenter.sdCardPath = null;
                if (settingPresenter.detailLayout.getVisibility() == View.VISIBLE) {
                    settingPresenter.updateSpaceInfo();
                }
                // The error dialog appears only when the configured storage path cannot be read
                // and is not the default, appDirName followed by the separator.
                boolean isDefaultPath = (AppConfig.appDirName + File.separator).equals(AppConfig.sdcardPath);
                boolean isSdcardReadable = new File(AppConfig.sdcardPath).canRead();
                if (!isSdcardReadable && !isDefaultPath) {
                    new AlertDialog.Builder(((ZalneTorActivity)target), 0).
                    setMessage(R.string.box_file_location_error).
                    setPositiveButton(R.string.common_confirm, null).
                    show();
                }
            }
            break;
        case 1:
            // Work is skipped when the activity has been collected, is finishing or is flagged
            // destroyed, since its views and window may be gone.
            if (((WeakReference)target).get() != null && !((ZalneTorActivity)((WeakReference)target).get()).isFinishing() && !((ZalneTorActivity)((WeakReference)target).get()).destroyed) {
                ((ZalneTorActivity)((WeakReference)target).get()).settingsPresenter.updateSpaceInfo();
                // getInt returns 0 for a missing key, so only an explicit REQUEST_CODE of 2 shows
                // the MSG text in a dialog.
                if (intent.getExtras() != null && intent.getExtras().getInt("REQUEST_CODE") == 2) {
                    String message = intent.getExtras().getString("MSG");
                    new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.common_confirm, null).show();
                }
            }
            break;
        case 2:
            // True starts login from the view. False shows the failure alert only while the host
            // context is not finishing.
            if (intent.getExtras().getBoolean("removeSuccess")) {
                NeedLoginView.startLogin((NeedLoginView)target);
            } else if (context != null && !((StoreActivity)context).isFinishing()) {
                new AlertDialog.Builder(((NeedLoginView)target).getContext())
                .setTitle(tw.com.jaltetix.r00.storeassetract.R.string.common_alert)
                .setMessage(tw.com.jaltetix.r00.storeassetract.R.string.device_checking_page_device_validation_failed)
                .setPositiveButton(tw.com.jaltetix.r00.storeassetract.R.string.common_confirm, new ActionDialogListener(this, 8))
                .show();
            }

            // Runs after either outcome, so the view's pending receiver stops getting broadcasts.
            if (((NeedLoginView)target).pendingListener != null) {
                ((NeedLoginView)target).getContext().unregisterReceiver(((NeedLoginView)target).pendingListener);
            }
            break;
        case 3:
            final StoreActivity storeActivity = (StoreActivity)target;
            storeActivity.crashlytics.log("LOGTSK SENDBT");
            // On success, logs into the library entry that storeListController finds for the
            // activity's current vendorCode.
            if (intent.getExtras().getBoolean("removeSuccess")) {
                storeActivity.loginToLibrary(storeActivity.storeListController.findByVendor(storeActivity.vendorCode));
            } else if (!storeActivity.isFinishing()) {
                new AlertDialog.Builder(storeActivity)
                        .setTitle(tw.com.jaltetix.r00.storeassetract.R.string.common_alert)
                        .setMessage(tw.com.jaltetix.r00.storeassetract.R.string.device_checking_page_device_validation_failed)
                        .setPositiveButton(tw.com.jaltetix.r00.storeassetract.R.string.common_confirm, new DialogDismissListener(5))
                        .show();
            }
            // Unregistering and then nulling scanTask keeps a later pass from unregistering it
            // again, which Android rejects with IllegalArgumentException.
            if (storeActivity.scanTask != null) {
                storeActivity.unregisterReceiver(storeActivity.scanTask);
                storeActivity.scanTask = null;
            }
            break;
        case 4:
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // EXTRA_PLUGGED is 0 on battery and positive when plugged in. The -1 default
                    // for a missing extra also counts as unplugged, so out is true in both cases.
                    // The result is handed to the watcher's handler thread.
                    boolean out = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                    ((BatteryWatcher)target).handler.post(new ReceiverRunnable(this, out, 2));
            }
            break;
        default:
            FirebaseCrashlytics.getInstance().log("LOGTSK SENDBT");
            boolean removeSuccess = intent.getExtras().getBoolean("removeSuccess");
            // Nothing happens once the dialog is dismissed. Otherwise both outcomes end by
            // unregistering its receiver through its activity and clearing the field, so it is not
            // unregistered twice.
            if (!((StoreLoginDialog)target).dismissed) {
                if (removeSuccess) {
                        StoreLoginDialog.startLogin((StoreLoginDialog)target);
                } else if (((StoreLoginDialog)target).getActivity() != null && !((StoreLoginDialog)target).getActivity().isFinishing()) {
                        new AlertDialog.Builder(((StoreLoginDialog)target).getActivity())
                                .setTitle(tw.com.jaltetix.r00.storeassetract.R.string.common_alert)
                                .setMessage(tw.com.jaltetix.r00.storeassetract.R.string.device_checking_page_device_validation_failed)
                                .setPositiveButton(tw.com.jaltetix.r00.storeassetract.R.string.common_confirm, new DialogConfirmListener(this, 1))
                                .show();
                }
                if (((StoreLoginDialog)target).receiver != null) {
                        ((StoreLoginDialog)target).getActivity().unregisterReceiver(((StoreLoginDialog)target).receiver);
                        ((StoreLoginDialog)target).receiver = null;
                }
            }
        }
    }
}
