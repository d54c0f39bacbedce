/*
 * Runs a token login for one account and, when it succeeds, registers this device, all off the
 * main thread with a progress dialog on screen. onPreExecute shows the dialog if the activity is
 * still alive. doInBackground logs in through LoginApi; on a 200 reply it publishes progress 2 so
 * the dialog message changes, binds the account into the DrmContent, downloads the certificate and
 * adds the device, then keeps the reply code and body. onPostExecute closes the dialog and runs
 * the listeners, which can then read the public result fields. Failures go to Crashlytics with the
 * step reached.
 */
package app.login;

import app.store.ui.ActionCallback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.LoginResult;
import com.ralrelix.domain.UserInfo;

import ralrelix.asset.LoginApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import tw.com.jaltetix.r00.storeassetract.R;

public final class DeviceAddTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Held weakly so the task does not keep the activity alive; onPreExecute and onPostExecute
     * check get() for null before using it.
     */
    public final WeakReference activityRef;
    public final String account;
    /**
     * Run in insertion order from onPostExecute on the main thread, after the dialog is closed, so
     * they must be added before the task finishes.
     */
    public final ArrayList<ActionCallback> listeners;
    /**
     * 2 until the device is added without an exception, then 1; it stays 2 after a failed login or
     * any exception.
     */
    public int status;
    /**
     * Stays "0" unless addDevice returns; then it holds the map's "responseCode" entry, which is
     * null if that key is absent.
     */
    public String responseCode;
    public String responseBody;
    public ProgressDialog progressDialog;
    public final DrmContent user;
    public String errorMessage;
    public LoginResult result;
    public final FirebaseCrashlytics crashlytics;
    public final String token;

    public DeviceAddTask(Activity activity, DrmContent drm, String account, String token, String uid) {
        super();
        this.status = 2;
        this.responseCode = "0";
        this.activityRef = new WeakReference(activity);
        this.account = account;
        this.token = token;
        this.user = drm;
        this.listeners = new ArrayList<ActionCallback>();
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        Activity activity = (Activity)this.activityRef.get();
        if(activity != null) {
            progressDialog = new ProgressDialog(((Context)activity));
            this.progressDialog.setMessage(((Context)activity).getString(R.string.store_login_cert_downloading));
            this.progressDialog.show();
        }
    }

    @Override
    public final void onPostExecute(Void ignored) {
        super.onPostExecute(ignored);
        if(this.progressDialog != null && this.activityRef.get() != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) ((ActionCallback)iterator.next()).run();
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the value 2, published after a successful login, switches the message; any other
        // value leaves the dialog as it is.
        if(this.progressDialog != null && 2 == values[0].intValue()) {
            this.progressDialog.setMessage(((Context)this.activityRef.get()).getString(R.string.store_login_device_validing));
        }
    }

    @Override
    public final Void doInBackground(Void... ignore) {
        // Start time and step are only read in the catch block, so an exception report shows how
        // far the work got and how long it ran.
        long startTime = System.currentTimeMillis();
        // 記錄發生例外時所在的階段
        String step = "1";
        try {
            // A null result or a code other than 200 skips registration without setting
            // errorMessage, so status stays 2 and errorMessage stays null.
            this.result = (new LoginApi(this.user)).loginWithToken(this.account, this.token);
            if(this.result != null && this.result.getResponseCode() == 200) {
                step = "2";
                // publishProgress hands the value to onProgressUpdate on the main thread; this
                // work does not wait for the message change.
                this.publishProgress(2);

                AbstractDRMHelper drmHelper = this.user.drmHelper;
                String profileId = this.user.drmInfo.id;
                // As LoginTask: the agent for this account, its certificate, then the device.
                UserInfo device = new UserInfo();
                device.account = this.account;
                // The token takes the password slot of the bound UserInfo.
                device.password = this.token;
                this.user.bindContent(device);
                this.user.drmHelper.downloadCertificate();
                Map map = drmHelper.agent.addDevice();
                // Both casts throw ClassCastException on a non-String value, which the catch below
                // reports with step "2".
                this.responseCode = (String)map.get("responseCode");
                this.responseBody = (String)map.get("responseBody");
                this.status = 1;

                this.crashlytics.log("WBLOGTSK SUCCESS " + this.user.drmKey);
            }

        } catch (Exception e) {
            // getMessage can be null, in which case the log line below ends in "null".
            this.errorMessage = e.getMessage();

            this.crashlytics.setCustomKey("WBLOGTSK_EXCEPTION", step);
            this.crashlytics.log("WBLOGTSK STEP " + step);
            this.crashlytics.log("WBLOGTSK ST " + startTime);
            this.crashlytics.log("WBLOGTSK ET " + System.currentTimeMillis());
            this.crashlytics.log("WBLOGTSK LEV " + this.user.drmKey);
            this.crashlytics.log("WBLOGTSK MG " + this.errorMessage);
            this.crashlytics.recordException(e);
            e.printStackTrace();
        }

        // The return value is unused; the outcome is carried in status, responseCode,
        // responseBody, result and errorMessage.
        return null;
    }
}
