/*
 * Logs an account in off the main thread, then either registers the device with the DRM agent or,
 * for the free edition, saves the user locally. The background step picks which DrmContent logs
 * in: altUser when its drmKey is one of two listed keys, with the main user's drmKey sent as
 * channel, or else the main user. On a 200 reply it sets status 1. For a drmKey other than the
 * free edition it publishes progress 2, binds the account, downloads the certificate and adds the
 * device; otherwise it registers a UserInfo with EntranceRegistry and inserts or updates it in
 * SyncDatabase. The dialog and delayed runnable start in onPreExecute and end in onPostExecute,
 * which then runs the listeners.
 */
package app.login;

import app.storage.SyncDatabase;
import app.store.ui.ActionCallback;
import tasks.ActivityTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.LoginResult;
import com.ralrelix.domain.UserInfo;
import com.ralrelix.vo.CommonUtils;

import ralrelix.asset.LoginApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import tw.com.jaltetix.r00.storeassetract.R;

public final class LoginTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Both weak references are null when the three-argument constructor is used, so no dialog is
     * shown and the view check in onPostExecute is skipped.
     */
    public WeakReference viewRef;
    public WeakReference contextRef;
    /**
     * Set to true by both constructors; when false, the saved user is marked not logged in and is
     * not registered with EntranceRegistry.
     */
    public final boolean saveEnabled;
    public final String account;
    public final String password;
    /**
     * owner, provider and channel are filled in by doInBackground from whichever DrmContent logs
     * in, and are copied into the saved UserInfo.
     */
    public String owner;
    public final String extra;
    public final DrmContent user;
    public final ArrayList<ActionCallback> listeners;
    public int status = 2;
    public String responseCode = "0";
    public String responseBody = "";
    public String provider;
    /**
     * Stays null on a normal login; a non-null value makes the registry call use altUser instead
     * of user.
     */
    public String channel = null;
    public ProgressDialog progressDialog;
    public final DrmContent altUser;
    public String errorMessage;
    public LoginResult result;
    public final FirebaseCrashlytics crashlytics;
    public Handler handler;
    /**
     * Posted to the handler 500 ms after the task starts and removed in onPostExecute if still
     * pending.
     */
    public final ActivityTask retryRunnable;

    /**
     * drm1 becomes altUser and drm2 the main user. new Handler() binds to the calling thread's
     * Looper, so this constructor needs a thread that has one, normally the main thread.
     */
    public LoginTask(Context ctx, ImageView view, String account, String password, DrmContent drm1, DrmContent drm2, String tag) {
        super();
        this.saveEnabled = true;
        this.retryRunnable = new ActivityTask(this, 0, 7);
        this.viewRef = new WeakReference(view);
        this.contextRef = new WeakReference(ctx);
        this.account = account;
        this.password = password;
        this.altUser = drm1;
        this.user = drm2;
        this.extra = tag;
        this.handler = new Handler();
        this.listeners = new ArrayList<ActionCallback>();
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    /**
     * Headless form with no context, view or handler, so no dialog or delayed runnable is used;
     * altUser and extra are null, so the normal login branch is always taken.
     */
    public LoginTask(DrmContent user, String account, String password) {
        super();
        this.retryRunnable = new ActivityTask(this, 0, 7);
        this.account = account;
        this.password = password;
        this.altUser = null;
        this.user = user;
        this.extra = null;
        this.saveEnabled = true;
        this.listeners = new ArrayList<ActionCallback>();
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        if(this.handler != null) {
            this.handler.postDelayed(this.retryRunnable, 500);
        }

        Context context = this.contextRef == null ? null : (Context)this.contextRef.get();
        if(context != null) {
            progressDialog = new ProgressDialog(context);
            this.progressDialog.setMessage(context.getString(R.string.store_login_cert_downloading));
            this.progressDialog.show();
        }
    }

    @Override
    public final void onPostExecute(Void ignored) {
        super.onPostExecute(ignored);
        if(this.handler != null) {
            // Removes every pending post on this handler, including retryRunnable if its 500 ms
            // have not yet passed.
            this.handler.removeCallbacksAndMessages(null);
        }

        if(this.progressDialog != null && this.contextRef.get() != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        if(this.handler != null) {
            if(this.viewRef != null && this.viewRef.get() != null) {
                this.handler.removeCallbacks(this.retryRunnable);
            }
        }

        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) ((ActionCallback)iterator.next()).run();
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the value 2, published before device registration, changes the message.
        if(this.progressDialog != null && 2 == values[0].intValue()) {
            this.progressDialog.setMessage(((Context)this.contextRef.get()).getString(R.string.store_login_device_validing));
        }
    }

    @Override
    public final Void doInBackground(Void... ignore) {
        DrmContent user = this.user;
        FirebaseCrashlytics crashlytics = this.crashlytics;
        long startTime = System.currentTimeMillis();
        // Raised to "2" only after the login call and the pause, so the catch block tells a login
        // failure apart from a later one.
        String step = "1";

        try {
            crashlytics.log("LOGINTSK");
            String password = this.password;
            String account = this.account;
            DrmContent altUser = this.altUser;
            // 特定機構改由 altUser 登入，並帶入原機構代碼
            if(altUser != null && (altUser.drmKey.equals("tycccgov") || altUser.drmKey.equals("leosys"))) {
                this.owner = altUser.isbnCode;
                this.provider = altUser.drmKey;
                this.channel = user.drmKey;
                this.result = (new LoginApi(altUser)).login(account, password, this.channel);
            }
            else {  // 一般登入
                this.owner = user.isbnCode;
                this.provider = user.drmKey;
                this.result = (new LoginApi(user)).login(account, password, null);
            }

            // An interrupt during this pause throws InterruptedException, which the catch reports
            // with step still "1".
            Thread.sleep(500);
            step = "2";
            // 成功登入驗證
            if (this.result != null && this.result.getResponseCode() == 200) {
                // Set as soon as the login succeeds, so it stays 1 even if device registration
                // below throws.
                this.status = 1;

                crashlytics.log("LOGTSK AUOK DID " + CommonUtils.getUniqueId(AppConfig.appContext));
                // Decided by the main user's drmKey, even when altUser performed the login.
                if (!AppConfig.freeEdition.equals(user.drmKey)) {
                    // 需進行設備註冊
                    this.publishProgress(2);
                    AbstractDRMHelper drmHelper = user.drmHelper;
                    String profileId = user.drmInfo.id;
                    // The agent is built for this account (bindContent) and its certificate
                    // fetched (the "downloading certificate" step) before the device is added.
                    UserInfo device = new UserInfo();
                    device.account = account;
                    device.password = password;
                    user.bindContent(device);
                    user.drmHelper.downloadCertificate();
                    Map drm = drmHelper.agent.addDevice();
                    // A missing key gives null here; a non-String value throws ClassCastException,
                    // which is reported with step "2".
                    this.responseCode = (String)drm.get("responseCode");
                    this.responseBody = (String)drm.get("responseBody");
                    crashlytics.log("LOGTSK ADDRES " + this.responseCode);
                } else {
                    // 免註冊設備，直接儲存使用者資料
                    AppConfig.debugFlag = true;
                    SyncDatabase syncDatabase = new SyncDatabase(21);
                    UserInfo userInfo = new UserInfo();
                    userInfo.account = account;
                    userInfo.userId = result.getUserId();
                    userInfo.password = password;
                    userInfo.vendor = provider;
                    userInfo.serialId = result.getSerialId();
                    userInfo.extra = extra;
                    userInfo.owner = owner;
                    userInfo.channel = channel;
                    // Example: provider "leosys" and user id "AB12" give "leosys-ab12"; a null
                    // user id throws and is reported with step "2".
                    userInfo.domainId = provider + "-" + result.getUserId().toLowerCase();
                    if (saveEnabled) {
                        // A null channel means the normal branch ran, so the main user is
                        // registered; otherwise altUser, which performed the login.
                        EntranceRegistry.getInstance().register(channel == null ? user : altUser, userInfo);
                        crashlytics.log("LOGTSK SUCCESS " + provider);
                    } else {
                        userInfo.loggedIn = false;
                    }
                    // Users are keyed by user id and vendor: the row is inserted the first time
                    // and updated on later logins.
                    if (syncDatabase.findUser(userInfo.userId, userInfo.vendor) == null) {
                        syncDatabase.insertUser(userInfo);
                    } else {
                        syncDatabase.updateUser(userInfo);
                    }
                }
            } else {
                crashlytics.log("LOGTSK AUFAILED");
            }
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            crashlytics.setCustomKey("LOGTSK_EXCEP", step);
            crashlytics.log("LOGTSK STEP " + step);
            crashlytics.log("LOGTSK ST " + startTime);
            crashlytics.log("LOGTSK ET " + System.currentTimeMillis());
            crashlytics.log("LOGTSK LEV " + user.drmKey);
            crashlytics.log("LOGTSK MG " + this.errorMessage);
            crashlytics.recordException(e);
            e.toString();
        }

        return null;
    }
}
