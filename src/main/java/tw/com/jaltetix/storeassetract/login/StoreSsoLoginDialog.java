/*
 * Hosts a single-sign-on web login inside a dialog fragment and passes the resulting credentials
 * to a device-registration task. onCreateView clears cookies and configures the WebView with
 * JavaScript and a script bridge. It then installs a web client and a chrome client, and posts a
 * runnable that loads the login page. The static helpers each take the dialog as their first
 * argument and work on its fields: they show and hide a progress dialog, pull a quoted value out
 * of HTML, start DeviceAddTask, and offer a retry prompt. onDismiss cancels pending work and
 * refreshes the screens behind the dialog, while onStop wipes the WebView's cache, history, form
 * data, cookies and web storage.
 */
package tw.com.jaltetix.storeassetract.login;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.widget.ImageButton;
import android.widget.TextView;

import app.login.DeviceAddTask;
import app.search.SearchWebViewClient;
import app.store.ui.ConsoleLogChromeClient;
import app.store.ui.StoreActivity;
import app.store.ui.StoreUiTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.domain.DrmContent;

import tw.com.jaltetix.r00.storeassetract.NeedLoginView;
import tw.com.jaltetix.r00.storeassetract.R;

public final class StoreSsoLoginDialog extends DialogFragment implements DialogInterface.OnDismissListener {
    public static final int DEFAULT_CODE;
    public NoSuggestionsWebView webView;
    public String returnUrl;
    public DeviceAddTask loginTask;
    public DrmContent bookInfo;
    public StoreLoginDialog dialogFragment;
    public NeedLoginView needLoginView;
    public Intent pendingIntent;
    public Handler handler;
    public boolean dismissed = false;
    /**
     * ssoErrorOccurred and ssoSucceeded are both reset to false in onCreateView and read together
     * in onDismiss to decide whether a failed login is reported.
     */
    public boolean ssoErrorOccurred = false;
    public boolean ssoSucceeded = false;
    /**
     * dialogWidth and dialogHeight are applied to the dialog window on every onResume.
     */
    public int dialogWidth;
    public int dialogHeight;
    /**
     * Set by showLoadingDialog and set back to null by dismissLoadingDialog.
     */
    public ProgressDialog loadingDialog;
    public SSOAuthReceiver cookieTask;
    public SSOAuthReceiver fallbackTask;
    public String account;
    public String sessionToken;
    public View rootView;
    public FirebaseCrashlytics crashlytics;

    static {
        DEFAULT_CODE = 0;
    }

    public static void dismissLoadingDialog(StoreSsoLoginDialog dialog) {
        // The dialog is only dismissed while the host activity exists and is not finishing;
        // otherwise the reference is kept, so a later call can still dismiss it.
        if (dialog.loadingDialog != null && dialog.getActivity() != null && !dialog.getActivity().isFinishing()) {
            dialog.loadingDialog.dismiss();
            dialog.loadingDialog = null;
        }
    }

    public static void showLoadingDialog(StoreSsoLoginDialog dialog) {
        // Nothing is shown once the activity is gone or finishing, because a dialog needs a live
        // activity window.
        if (dialog.getActivity() != null && !dialog.getActivity().isFinishing()) {
            dialog.loadingDialog = new ProgressDialog(dialog.getActivity());
            dialog.loadingDialog.setMessage(dialog.getActivity().getString(R.string.store_login_sso_process));
            dialog.loadingDialog.show();
        }
    }

    // Returns the quoted token that follows the first one containing "value=".
    public static String extractValue(StoreSsoLoginDialog dialog, String html) {
        // The limit of -1 keeps trailing empty strings. For example, <input value="abc"> splits
        // into ["<input value=", "abc", ">"], so part 0 matches and "abc" is returned. If no part
        // contains "value=", the result is null.
        String[] parts = html.split("\"", -1);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].contains("value=")) {
                i++;
                return parts[i];
            }
        }
        return null;
    }

    public static void startDeviceAdd(StoreSsoLoginDialog dialog, DrmContent content, String account, String password, String ssoToken) {
        // The task is stored on dialog.loginTask before it runs, and a StoreUiTask listener for
        // the same content is added before execution starts.
        DeviceAddTask task = dialog.loginTask = new DeviceAddTask(dialog.getActivity(), content, account, password, ssoToken);
        task.listeners.add(new StoreUiTask(dialog, content, 7));
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the serial default executor.
        dialog.loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public static void showSystemBusyDialog(StoreSsoLoginDialog dialog) {
        if (dialog.getActivity() != null && !dialog.getActivity().isFinishing()) {
            // Retry and cancel both use CookieResetClickListener, told apart only by the codes 1
            // and 0.
            new AlertDialog.Builder(dialog.getActivity()).setTitle(R.string.common_error)
                    .setMessage(dialog.getActivity().getString(R.string.store_login_sso_system_is_busy))
                    .setPositiveButton(R.string.store_login_sso_retry, new CookieResetClickListener(dialog, 1))
                    .setNegativeButton(R.string.common_cancel, new CookieResetClickListener(dialog, 0)).show();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for onDismiss, which uses it to report a login that ended in an error.
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.store_sso_login_layout, container, false);
        // A window feature must be requested before the dialog's content is set, which is why it
        // happens here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.storeSSOLoginCloseBtn);
        closeButton.setOnClickListener(new ButtonClickListener(this, 1));
        TextView previewIndicatorTextView = (TextView) rootView.findViewById(R.id.storeSSOLoginTitle);
        // bookInfo must be set before the view is created, because its token is read here without
        // a null check.
        previewIndicatorTextView.setText(bookInfo.token);
        webView = (NoSuggestionsWebView) rootView.findViewById(R.id.ssoLoginWebView);
        handler = new Handler();

        // Cookies are accepted and then every existing cookie is removed, so the login page starts
        // with no earlier session.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.createInstance(this.getActivity());
        CookieManager.getInstance().removeAllCookie();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new StoreSSOLoginFragment$SSOJavaScriptInterface(this), "");
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // No caching and no saved form data, so earlier credentials are not reused.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(false);
        webView.clearFormData();
        String userAgent = webView.getSettings().getUserAgentString();
        // Only the first Android version token is rewritten. For example, "Linux; Android 12; X"
        // becomes "Linux; Android 4.0.1; X". The pattern allows 1 to 5 digits or dots followed by
        // a semicolon.
        String newUa = userAgent.replaceFirst("Android.[0-9\\.]{1,5};", "Android 4.0.1;");
        webView.getSettings().setUserAgentString(newUa);
        ssoErrorOccurred = false;
        ssoSucceeded = false;

        webView.setWebViewClient(new SearchWebViewClient(this, 8));
        webView.setWebChromeClient(new ConsoleLogChromeClient(2));
        // Posting defers loading the login URL until the WebView has handled its queued setup.
        webView.post(new LoginUrlRunnable(this, 0));
        return rootView;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (handler != null) {
            // Passing null removes every pending callback and message, so nothing posted earlier
            // runs after dismissal.
            handler.removeCallbacksAndMessages(null);
        }
        dismissed = true;
        if (webView != null) {
            // The web client is detached before loading stops, so no page events reach the
            // dismissed dialog.
            webView.setWebViewClient(null);
            webView.stopLoading();
        }

        // The host activity must be a StoreActivity, because the cast is not checked.
        if (getActivity() != null) {
            ((StoreActivity) getActivity()).refreshStoreList();
        }
        // The parent login dialog is closed if there is one; only when it is absent is the
        // need-login view refreshed.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        } else if (needLoginView != null) {
            needLoginView.refreshLoginState();
        }

        // Only an error that was never followed by a success is reported.
        if (ssoErrorOccurred && !ssoSucceeded) {
            crashlytics.recordException(new Throwable("SSOError"));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        final Window window = getDialog().getWindow();
        window.setLayout(dialogWidth, dialogHeight);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Page data is cleared every time the fragment stops, not only when it is dismissed.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            WebStorage.getInstance().deleteAllData();
        }
    }
}
