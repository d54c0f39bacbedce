/*
 * Borrows (mode 0) or reserves (mode 1) an asset through AssetClient on a background thread, then
 * reports the result on the owning activity. The constructor that is called fixes the mode.
 * onPreExecute shows a wait message. doInBackground stores the server reply in lastResponse, which
 * stays null if the request threw or was skipped. onPostExecute hides the progress, shows a dialog
 * and notifies every registered ChangeListener. The activity is held weakly, and the later UI
 * callbacks return early if it is gone, finishing or closed.
 */
package app.asset.task;

import app.zalnetor.ZalneTorActivity;
import app.asset.task2.ChangeListener;
import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.ZalneTorView;
import app.network.ConnectionMonitor;
import app.storage.SyncDatabase;
import ralrelix.asset.AssetClient;
import ralrelix.asset.LoginApi;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.LoginResult;
import com.ralrelix.vo.AssetMessageVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class AssetBorrowTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Supplies drmKey, token, sessionId and contentInfo (serialId, account, password) to the
     * requests. The borrow retry updates its serialId in place.
     */
    public final DrmContent session;
    /**
     * In mode 1 this is the uuid argument. In mode 0 it is the uuid argument only when that
     * differs from session.drmKey, and null otherwise.
     */
    public String userId;
    public final WeakReference<Activity> activityRef;
    /**
     * Null when the request threw, or when mode 1 skipped the request because there was no
     * internet access. onPostExecute then shows the generic syncing error.
     */
    public AssetMessageVO lastResponse;
    public final FirebaseCrashlytics crashlytics;
    public AssetMeta meta;
    public String vendor;
    /**
     * Set only by the mode 1 constructor, to the sessionId argument, and cast back to String for
     * reserveAsset.
     */
    public Object payload;
    /**
     * 0 selects the borrow path. Any other value takes the default (reserve) branches, and only 1
     * is handled in onProgressUpdate.
     */
    public final int mode;
    /**
     * Filled by callers before execution. The listeners run on the UI thread after the dialog is
     * shown, but not when the activity is already gone.
     */
    public final ArrayList<ChangeListener> listeners = new ArrayList<>();

    /**
     * Reserve constructor. The session is looked up in EntranceRegistry by the userId argument,
     * while the userId field takes the uuid argument. vendor and payload stay null when the vendor
     * argument equals session.drmKey.
     */
    public AssetBorrowTask(final ZalneTorActivity activity, final String userId, final String uuid, final String vendor, final String sessionId) {
        super();
        mode = 1;
        this.activityRef = new WeakReference<>(activity);
        this.userId = uuid;
        this.session = EntranceRegistry.getInstance().findById(userId);
        crashlytics = FirebaseCrashlytics.getInstance();

        if (!this.session.drmKey.equals(vendor)) {
            this.vendor = vendor;
            payload = sessionId;
        }
    }

    /**
     * Borrow constructor. The activity must also implement ZalneTorView and ActivityStateHolder,
     * because the callbacks cast it to both.
     */
    public AssetBorrowTask(final Activity act, final DrmContent session, final AssetMeta assetMeta, final String uuid, final String vendor) {
        super();
        mode = 0;
        activityRef = new WeakReference<Activity>(act);
        this.session = session;
        meta = assetMeta;
        if (!session.drmKey.equals(uuid)) {
            this.userId = uuid;
        }
        this.vendor = vendor;
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public final Void doInBackground(Void... params) {
        switch (mode) {
            case 0:
                try {
                    AssetClient client = new AssetClient(session);
                    // The first attempt uses the serialId already stored on the session.
                    lastResponse = client.lendAsset(session.contentInfo.serialId, meta.getUuid(),
                            session.drmKey, userId, vendor, null);

                    // Re-login rule: 403 with error -101 while the session has a non-empty
                    // sessionId. The task logs in with the stored account and password. On login
                    // code 200 it saves the new serialId, persists the user, and lends once more.
                    // On any other login code, lastResponse keeps the 403 reply.
                    if (lastResponse != null && lastResponse.getResponseCode() == 403
                            && lastResponse.getErrorCode() == -101
                            && !"".equals(session.sessionId)) {
                        LoginApi login = new LoginApi(session);
                        LoginResult lv = login.login(session.contentInfo.account, session.contentInfo.password, null);
                        if (lv.getResponseCode() == 200) {
                            session.contentInfo.serialId = lv.getSerialId();
                            new SyncDatabase(21).updateUser(session.contentInfo);
                            // The retry client is built with the two-argument constructor and is
                            // given Crashlytics explicitly, as on the reserve path.
                            client = new AssetClient(session, 0);
                            client.crashlytics = FirebaseCrashlytics.getInstance();
                            lastResponse = client.lendAsset(session.contentInfo.serialId, meta.getUuid(),
                                    session.drmKey, userId, vendor, null);

                        }
                    }
                } catch (Exception e) {
                    // Any exception here, including one from the login or the database update, is
                    // only recorded. lastResponse keeps its last assigned value, and onPostExecute
                    // still runs.
                    crashlytics.setCustomKey("", session.drmKey);
                    crashlytics.setCustomKey("", meta.getUuid());
                    crashlytics.setCustomKey("", meta.getTitle());
                    crashlytics.setCustomKey("", userId);
                    crashlytics.setCustomKey("", vendor);
                    crashlytics.recordException(e);
                }
                return null;

            default:
                // Offline, no request is made. publishProgress(0) makes onProgressUpdate show a
                // network error. lastResponse stays null, so onPostExecute also shows the generic
                // error.
                if (ConnectionMonitor.getInstance().checkInternetAccess()) {
                    try {
                        AssetClient client = new AssetClient(session, 0);
                        client.crashlytics = FirebaseCrashlytics.getInstance();
                        lastResponse = client.reserveAsset(session.contentInfo.serialId, userId, session.drmKey, vendor, (String) payload, null);
                    } catch (Exception e) {
                        crashlytics.setCustomKey("", session.drmKey);
                        crashlytics.setCustomKey("", userId);
                        crashlytics.recordException(e);
                    }

                } else {
                    publishProgress(0);
                }
                return null;
        }
    }

    @Override
    public final void onPostExecute(final Void result) {
        switch (mode) {
            case 0:
                // The weak reference may be cleared, or the screen closed, while the request ran.
                if (activityRef.get() == null || activityRef.get().isFinishing()
                        || ((ActivityStateHolder) activityRef.get()).isActivityClosed()) {
                    // if activity be destroyed.
                    return;
                }

                ((ZalneTorView) activityRef.get()).hideProgress();
                if (lastResponse != null) {
                    if (lastResponse.getResponseCode() == 200) {
                        // Only a 200 reply sets this shared flag, and nothing here resets it.
                        AppConfig.borrowSucceeded = true;
                    }

                    String msg = lastResponse.getUserMessage();
                    // A server text containing "Incorrect user" is replaced by a localized message
                    // carrying session.token.
                    if (msg != null && msg.contains("Incorrect user")) {
                        msg = activityRef.get().getString(R.string.asset_box_incorrect_error, session.token);
                    }
                    // The same 403/-101 reply, but with an empty sessionId (the case where no
                    // re-login was tried). The session is removed from EntranceRegistry, and the
                    // serial error message overrides any earlier message.
                    if (lastResponse != null && lastResponse.getResponseCode() == 403
                            && lastResponse.getErrorCode() == -101
                            && "".equals(session.sessionId)) {
                        EntranceRegistry.getInstance().unregister(session);
                        msg = activityRef.get().getString(R.string.serial_error, session.token);
                    }

                    // The borrow result dialog has no button; the reserve and generic dialogs each
                    // get a confirm button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
                    builder.setMessage(msg).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
                    builder.setMessage(R.string.asset_box_syncing_error_unknown)
                            .setPositiveButton(R.string.common_confirm, null).show();
                }

                // Listeners run after success and after failure alike.
                for (final ChangeListener l : listeners) {
                    l.onChanged();
                }
                break;

            default:
                if (activityRef.get() == null || activityRef.get().isFinishing() || ((ActivityStateHolder) activityRef.get()).isActivityClosed()) {
                    return;
                }

                ((ZalneTorView) activityRef.get()).hideProgress();
                // The reserve result follows the same message handling, minus the 403/-101 session
                // removal.
                if (lastResponse != null) {
                    String msg = lastResponse.getUserMessage();
                    if (msg != null && msg.contains("Incorrect user")) {
                        msg = activityRef.get().getString(R.string.asset_box_incorrect_error, session.token);
                    }

                    AlertDialog.Builder b = new AlertDialog.Builder(activityRef.get());
                    b.setMessage(msg).setPositiveButton(R.string.common_confirm, null).show();
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(activityRef.get());
                    b.setMessage(R.string.asset_box_syncing_error_unknown)
                            .setPositiveButton(R.string.common_confirm, null).show();
                }

                for (final ChangeListener l : listeners) {
                    l.onChanged();
                }
                break;
        }
    }

    @Override
    public final void onPreExecute() {
        // Runs on the UI thread before doInBackground. It uses the activity without a null check,
        // so the activity must be alive at execute time.
        switch (mode) {
            case 0:
                ((ZalneTorView) activityRef.get()).showMessage(
                        activityRef.get().getString(R.string.common_wait),
                        activityRef.get().getString(R.string.box_menu_borrow)
                                + "...");
                break;
            default:
                ((ZalneTorView) activityRef.get()).showMessage(
                        activityRef.get().getString(R.string.common_wait),
                        activityRef.get().getString(R.string.reserving)
                                + "...");
                break;
        }
    }

    @Override
    public void onProgressUpdate(final Integer[] values) {
        switch (mode) {
            case 1:
                // Only value 0 from the mode 1 offline branch is handled. It gets the same
                // liveness check as onPostExecute before a dialog is built.
                if (activityRef.get() != null) {
                    switch (values[0]) {
                        case 0:
                            if (activityRef.get() == null || activityRef.get().isFinishing()
                                    || ((ActivityStateHolder) activityRef.get()).isActivityClosed()) {
                                return;
                            }

                            new AlertDialog.Builder(activityRef.get()).setTitle(
                                    activityRef.get().getResources().getText(R.string.common_error)
                                            .toString()).setMessage(
                                            activityRef.get().getResources().getText(R.string.network_error)
                                                    .toString())
                                    .setPositiveButton(R.string.common_confirm, null).show();
                            break;
                    }
                    break;
                }
                break;
            default:
                super.onProgressUpdate(values);
                break;
        }
    }
}
