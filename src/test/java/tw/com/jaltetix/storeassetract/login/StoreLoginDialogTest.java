/*
 * Drives the store's login dialog in Robolectric against a local server that AccountTestSupport
 * starts for each test. Each test builds the store for a library parsed from that server's
 * entrance list and opens the dialog from the login button. It then works the dialog's views and
 * polls with waitFor until the background tasks finish. Where the licence server refuses a step,
 * the test gives the dialog a LoginTask that already holds the state that step would leave, then
 * runs StoreUiTask on it, so the screens after that step still run. Alerts are read from
 * ShadowAlertDialog's latest dialog.
 */
package tw.com.jaltetix.storeassetract.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.jaltetix.storeassetract.login.AccountTestSupport.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import app.login.LoginTask;
import app.storage.SyncDatabase;
import app.store.ui.DeleteDeviceDialog;
import app.store.ui.StoreUiTask;
import app.store.ui.WebViewDialogFragment;

import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.LoginResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ralrelix.asset.LoginApi;
import tw.com.jaltetix.r00.storeassetract.R;
import tw.edu.fenveza.reader.StoreAssetRactActivity;

/** The login dialog's jobs: log in, web sign-in, log out, the device limit, the rules and history, the announcement. */
@RunWith(RobolectricTestRunner.class)
public class StoreLoginDialogTest {
    /**
     * A new instance for each test: its constructor starts a fresh server and clears
     * DatabaseProvider.database, EntranceRegistry.instance and both LibraryState libraries, so no
     * test sees another's state.
     */
    private AccountTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so the next test's support can start its own.
        support.stop();
    }

    private static StoreLoginDialog openLogin(StoreAssetRactActivity store) {
        // The click handler is called with a null view. Idling afterwards lets the fragment
        // transaction commit; until it does, findFragmentByTag finds no dialog under its tag.
        store.onClickLoginBtn(null);
        ShadowLooper.idleMainLooper();
        return (StoreLoginDialog) store.getFragmentManager().findFragmentByTag("STORE_MENU_FRAGMENT");
    }

    private static String message() {
        // Reads only the most recent alert, so each check must come right after the action that
        // shows its alert.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles two seconds of looper time so the work the positive button posts, such as the
        // logout and the form reset, runs before the test checks it.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static void logIn(StoreLoginDialog dialog, String password) throws InterruptedException {
        // Fills the form with account "reader1". The privacy box is ticked as well, so only the
        // account and password decide the outcome.
        dialog.accountEdit.setText("reader1");
        dialog.passwordEdit.setText(password);
        dialog.privacyCheck.setChecked(true);
        dialog.loginLayout.performClick();
        // The task is held in a local for the lambda because the dialog's field can later be
        // cleared or replaced. waitFor polls up to 300 times, 50 ms apart, which is about 15 s.
        LoginTask task = dialog.loginTask;
        assertTrue(waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
    }

    @Test
    public void logInChecksTheAccountAndPasswordThenMeetsTheLicenceServersRefusal() throws Exception {
        StoreLoginDialog dialog = openLogin(support.store(support.library("demo")));

        // With both fields empty, the click only shows the illegal-account alert, and no task is
        // started.
        dialog.loginLayout.performClick();
        assertEquals(support.app.getString(R.string.store_login_illegal_account), message());
        assertNull(dialog.loginTask);

        // The local server answers the wrong password with 401. The dialog shows the server's own
        // message text.
        logIn(dialog, "wrong");
        assertEquals(401, dialog.loginTask.result.getResponseCode());
        assertEquals("wrong account or password", message());
        confirm();
        assertNull(dialog.loginTask); // the form is reset for another try

        // The right password signs in; the agent is built for the account and asks the licence server for the
        // user's certificate, which the stand-in refuses: the device is not added and no user is saved.
        logIn(dialog, "pw1");
        // The sign-in itself succeeds with 200. The "0" is the device step's code, and the alert
        // appends the licence server's refusal, ":S403", to the device-fail text.
        assertEquals(200, dialog.loginTask.result.getResponseCode());
        assertEquals("0", dialog.loginTask.responseCode);
        assertEquals(support.app.getString(R.string.store_login_message_device_fail) + ":S403", message());
        assertNull(new SyncDatabase(21).findUser("u1", "demo"));
    }

    @Test
    public void webSignInRunsThePagesThenTheBridgesCallMeetsTheLicenceServersRefusal() throws Exception {
        // For "nlpi" the login button opens the web sign-in fragment instead of checking the form.
        // Its web view is loaded with the library's sso/login.jsp page and an appCode query.
        StoreSsoLoginDialog sso = openWebSignIn(support.store(support.library("nlpi")));
        String page = shadowOf(sso.webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith(support.server.baseUrl() + "/libraries/nlpi/sso/login.jsp?appCode="));

        // The page flow as the web view runs it: the form posted with the account goes on to success.jsp.
        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are turned off so the 302's Location header can be read as the URL of
        // success.jsp, instead of the connection following it.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("account=patron1&password=pw2".getBytes(StandardCharsets.UTF_8));
        }
        String success = post.getHeaderField("Location");
        String html;
        try (InputStream in = new URL(success).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        WebViewClient client = shadowOf(sso.webView).getWebViewClient();
        // Robolectric's web view loads no real pages, so onPageFinished is called by hand. The
        // client answers by loading a javascript: URL that hands the page to parseURLContent.
        client.onPageFinished(sso.webView, success);
        assertTrue(shadowOf(sso.webView).getLastLoadedUrl().startsWith("javascript:window.ssoHTML.parseURLContent("));

        // The page hands its body to the bridge registered under a hidden name (""): the job stops there.
        // From the bridge's call on: the token signs in, then the licence server refuses the certificate.
        new StoreSSOLoginFragment$SSOJavaScriptInterface(sso).parseURLContent(html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>")));
        // The substring above skips the six characters of "<body>", so the bridge gets only the
        // inner HTML. Idling runs what the bridge posts: setting the account and starting the
        // token login.
        ShadowLooper.idleMainLooper();
        assertEquals("patron1", sso.account);
        assertTrue(waitFor(() -> sso.loginTask.getStatus() == AsyncTask.Status.FINISHED));
        assertEquals(200, sso.loginTask.result.getResponseCode());
        assertEquals(support.app.getString(R.string.store_login_message_device_fail) + ":S403", message());
    }

    private static StoreSsoLoginDialog openWebSignIn(StoreAssetRactActivity store) {
        StoreLoginDialog dialog = openLogin(store);
        // The privacy box is ticked before the click, which for this library opens the web sign-in
        // fragment under "SSO_LOGIN_FRAGMENT".
        dialog.privacyCheck.setChecked(true);
        dialog.loginLayout.performClick();
        ShadowLooper.idleMainLooper();
        StoreSsoLoginDialog sso = (StoreSsoLoginDialog) store.getFragmentManager().findFragmentByTag("SSO_LOGIN_FRAGMENT");
        // A second idle runs what the new fragment posts while it starts, before its web view is
        // read.
        ShadowLooper.idleMainLooper();
        return sso;
    }

    @Test
    public void aWebSignInPageWithoutTheSessionOffersARetryFromTheBridgesThread() throws Exception {
        StoreSsoLoginDialog sso = openWebSignIn(support.store(support.library("nlpi")));
        // The bridge is called on a thread of its own, with a page that names the account but no session.
        Throwable[] thrown = new Throwable[1];
        // The bridge runs on its own thread, and an exception there would not fail the test, so
        // any Throwable is kept in the array and checked after join.
        Thread bridge = new Thread(() -> {
            try {
                new StoreSSOLoginFragment$SSOJavaScriptInterface(sso).parseURLContent(
                        "<p>Signed in.</p><input type=\"hidden\" id=\"uid\" value=\"patron1\">");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        // Idling runs what the bridge posted to the main looper. The page names an account but
        // carries no session, so the dialog offers a retry with the system-busy message.
        ShadowLooper.idleMainLooper();
        assertNull(thrown[0]);
        assertEquals(support.app.getString(R.string.store_login_sso_system_is_busy), message());
    }

    @Test
    public void aLoginPastTheDeviceStepSavesTheUserAndLogOutForgetsIt() throws Exception {
        DrmContent demo = support.library("demo");
        StoreAssetRactActivity store = support.store(demo);
        StoreLoginDialog dialog = openLogin(store);
        dialog.accountEdit.setText("reader1");
        dialog.passwordEdit.setText("pw1");
        // The state a login leaves when the licence server adds the device (the stand-in refuses before that):
        // the stand-in's sign-in reply, the provider, and the device step's 200.
        LoginTask passed = new LoginTask(store, dialog.loginImage, "reader1", "pw1", null, demo, "");
        // The real login call against the local server supplies the sign-in reply. The provider
        // and the device step's "200" are set by hand.
        passed.result = new LoginApi(demo).login("reader1", "pw1", null);
        passed.provider = "demo";
        passed.responseCode = "200";
        dialog.loginTask = passed;

        // Runs the UI step on the test thread. From the task it saves the user, with domainId set
        // to "demo-" followed by the user id in lower case.
        new StoreUiTask(dialog).run();
        assertEquals("demo-" + passed.result.getUserId().toLowerCase(),
                new SyncDatabase(21).findUser(passed.result.getUserId(), "demo").domainId);

        // With a user now logged in, the same login button asks to log out, naming the library
        // "Demo Library".
        assertEquals(support.app.getString(R.string.store_login_fragment_logout_confirm_message, "Demo Library"), clickLogin(dialog));
        confirm();
        // The logout finishes in the background, so the test waits until the registry no longer
        // holds "demo". The user's row stays, with loggedIn false.
        assertTrue(waitFor(() -> EntranceRegistry.getInstance().findById("demo") == null));
        assertFalse(new SyncDatabase(21).findUser(passed.result.getUserId(), "demo").loggedIn);
        assertEquals(support.app.getString(R.string.store_login_tab_login), dialog.loginText.getText().toString());
    }

    @Test
    public void theLoginPanelsLogoutLogsTheUserOutOfALibraryThatKeepsThePanel() throws Exception {
        // The "cooctp" library keeps the login panel up even when its user is logged in: its entry as the
        // directory lists it (the demo library's, under that vendor) and a logged-in user.
        DrmContent cooctp = support.library("demo");
        // Reuses demo's entry under the vendor "cooctp". Its name is still "Demo Library", which
        // is why the confirmation below names it.
        cooctp.setVendor("cooctp");
        new SyncDatabase(9).insertEntrance(cooctp);
        AccountTestSupport.loggedIn(cooctp, "reader1", "pw1", "u1", "s1");
        StoreAssetRactActivity store = support.store(cooctp);
        // For this vendor, applyCurrentLibrary keeps needLoginView visible even with a logged-in
        // user, and the panel shows the logout text.
        store.applyCurrentLibrary();
        assertEquals(View.VISIBLE, store.needLoginView.getVisibility());
        assertEquals(support.app.getString(R.string.store_login_message_out), store.needLoginView.loginText.getText().toString());

        store.needLoginView.loginButtonSection.performClick();
        assertEquals(support.app.getString(R.string.store_login_fragment_logout_confirm_message, "Demo Library"), message());
        confirm();
        // Confirming logs the user out right away: the registry drops the library, and the saved
        // user is marked logged out.
        assertNull(EntranceRegistry.getInstance().findById("cooctp"));
        assertFalse(new SyncDatabase(21).findUser("u1", "cooctp").loggedIn);
        assertEquals(support.app.getString(R.string.store_login_tab_login), store.needLoginView.loginText.getText().toString());
    }

    private static String clickLogin(StoreLoginDialog dialog) {
        // Valid only when the click shows an alert; otherwise message reads whichever alert was
        // shown last.
        dialog.loginLayout.performClick();
        return message();
    }

    @Test
    public void atTheDeviceLimitTheDevicesAreListedAndRemovingOneLogsInAgain() throws Exception {
        DrmContent demo = support.library("demo");
        StoreAssetRactActivity store = support.store(demo);
        StoreLoginDialog dialog = openLogin(store);
        dialog.accountEdit.setText("reader1");
        dialog.passwordEdit.setText("pw1");
        // The state a login leaves when the licence server answers the device registration 413 (the stand-in
        // refuses before that): the signed-in result, the account's devices, and the agent with its certificate.
        LoginTask full = new LoginTask(store, dialog.loginImage, "reader1", "pw1", null, demo, "");
        full.result = new LoginResult();
        full.result.setResponseCode(200);
        // "413" makes StoreUiTask take the device-limit path. The body gives the limit, 2, and two
        // devices with join times in seconds.
        full.responseCode = "413";
        full.responseBody = "{\"limit\":\"2\",\"devices\":[{\"id\":\"D1\",\"name\":\"Tablet\",\"join_time\":\"1700000000\"},"
                + "{\"id\":\"D2\",\"name\":\"Phone\",\"join_time\":\"1700086400\"}]}";
        dialog.loginTask = full;
        com.ralrelix.domain.UserInfo user = new com.ralrelix.domain.UserInfo();
        user.account = "reader1";
        user.password = "pw1";
        // The library is bound to the user before certificateInstalled reads
        // library.contentInfo.account to build the agent's domain.
        demo.bindContent(user);
        AccountTestSupport.certificateInstalled(demo);

        new StoreUiTask(dialog).run();
        ShadowLooper.idleMainLooper();
        // The 413 path opens DeleteDeviceDialog. Its message takes the limit "2" from the body.
        DeleteDeviceDialog devices = (DeleteDeviceDialog) store.getFragmentManager().findFragmentByTag("DELETE_DEVICE_FRAGMENT");
        assertEquals("Demo Library allows 2 devices. Remove one to go on.",
                ((TextView) devices.rootView.findViewById(R.id.alertMsg)).getText().toString());
        ListView list = devices.rootView.findViewById(R.id.devicesLV);
        assertEquals(2, list.getAdapter().getCount());
        // Rows follow the order in the body, so position 1 is D2, "Phone".
        View row = list.getAdapter().getView(1, null, (ViewGroup) list);
        assertEquals("Phone", ((TextView) row.findViewById(R.id.deviceNameTV)).getText().toString());

        // Removing asks the licence server (which refuses); the dialog reports the removal and the login runs again.
        row.findViewById(R.id.removeDeviceIB).performClick();
        // The original task never ran, so the test waits for a different task to appear and
        // finish. The check against full keeps the old task from satisfying the wait. The new
        // login again meets the licence server's refusal.
        assertTrue(waitFor(() -> dialog.loginTask != full && dialog.loginTask.getStatus() == AsyncTask.Status.FINISHED));
        assertNotSame(full, dialog.loginTask);
        assertEquals(support.app.getString(R.string.store_login_message_device_fail) + ":S403", message());
    }

    @Test
    public void rulesTabShowsTheLibrarysRulesAndHistoryOpensTheAuthCentre() throws Exception {
        DrmContent demo = support.library("demo");
        // The user is registered before the store is built, so the dialog opens with the rules tab
        // and the history for a logged-in user.
        AccountTestSupport.loggedIn(demo, "reader1", "pw1", "u1", "s1");
        StoreAssetRactActivity store = support.store(demo);
        StoreLoginDialog dialog = openLogin(store);
        dialog.ruleTab.performClick();
        // The rules arrive in the background. Four children means a title followed by the rule
        // rows, and the first of those rows is the loan period.
        assertTrue(waitFor(() -> dialog.ruleLayout.getChildCount() == 4));
        assertEquals("Demo Library - " + support.app.getString(R.string.store_login_tab_rule),
                ((TextView) dialog.ruleLayout.getChildAt(0)).getText().toString());
        ViewGroup loan = (ViewGroup) dialog.ruleLayout.getChildAt(1);
        assertEquals("Loan period", ((TextView) loan.getChildAt(0)).getText().toString());
        assertEquals("14 days", ((TextView) loan.getChildAt(1)).getText().toString());
        assertEquals("Demo Library borrowing history",
                ((TextView) dialog.rootView.findViewById(R.id.lendHistoryTitle)).getText().toString());

        dialog.historyText.performClick();
        // The history click opens its fragment only after a background step, so the test waits for
        // the tag and then idles once more for the web view's load.
        assertTrue(waitFor(() -> store.getFragmentManager().findFragmentByTag("Borrow_History_Dialog_Fragment") != null));
        ShadowLooper.idleMainLooper();
        WebViewDialogFragment history = (WebViewDialogFragment) store.getFragmentManager().findFragmentByTag("Borrow_History_Dialog_Fragment");
        String base = support.server.baseUrl() + "/libraries/demo/home/";
        // The URL goes through authCenter.jsp with a data parameter, and rdurl points back to the
        // library's history page.
        assertTrue(history.url.startsWith(base + "service/authCenter.jsp?data="));
        assertTrue(history.url.endsWith("&rdurl=" + base + "history"));
        assertEquals(history.url, shadowOf(history.webView).getLastLoadedUrl());
        // The auth centre lets the user in and opens the history (nothing borrowed yet).
        try (InputStream in = new URL(history.url).openStream()) {
            // Fetching the same URL from the local server shows the auth centre passing the user
            // on to an empty history.
            assertEquals("<html><body><h1>Borrowed</h1><ul></ul></body></html>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void loginAnnouncementIsSavedAndShown() throws Exception {
        StoreLoginDialog dialog = openLogin(support.store(support.library("nlpi")));
        String announcement = "Library cards can now be renewed online.";
        // The announcement is fetched in the background, and the intro web view becomes visible
        // once it has loaded.
        assertTrue(waitFor(() -> dialog.introWebView.getVisibility() == View.VISIBLE));
        // It is saved in the "login_announce_setting" preferences under the library's vendor, then
        // shown through loadDataWithBaseURL.
        assertEquals(announcement, support.app.getSharedPreferences("login_announce_setting", Context.MODE_PRIVATE).getString("nlpi", ""));
        assertTrue(shadowOf(dialog.introWebView).getLastLoadDataWithBaseURL().data.contains(announcement));
    }
}
