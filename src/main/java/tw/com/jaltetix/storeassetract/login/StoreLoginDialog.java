/*
 * Shows the store login form for one store entry as a DialogFragment and wires its controls to
 * LoginClickListener modes and two text watchers. stores, drawableProvider, windowWidth and
 * windowHeight are never assigned here, so they must be set before the view is created and
 * resumed. onCreateView takes the first store, replaces it with the EntranceRegistry entry sharing
 * its drmKey when one exists, and then picks either the normal form or the SSO layout. startLogin
 * runs a LoginTask reported to StoreUiTask, and runAccountTask runs a CollectTask reported to
 * LogoutTask. resetLoginForm clears the form and the account's ReadingTotal rows.
 */
package tw.com.jaltetix.storeassetract.login;

import app.zalnetor.ActionReceiver;
import app.asset.task.GeneralTask;
import app.login.CollectTask;
import app.login.LoginTask;
import app.store.action.LogoutTask;
import app.store.ui.ConsumeTouchListener;
import app.store.ui.LibraryState;
import app.store.ui.StoreActivity;
import app.store.ui.StoreUiTask;
import app.ui.DrawableCache;
import app.ui.ImageRecycler;
import database.DatabaseProvider;
import app.storage.SyncDatabase;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.UserInfo;

import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

import tw.com.jaltetix.r00.storeassetract.R;

public final class StoreLoginDialog extends DialogFragment implements DialogInterface.OnDismissListener {
    /**
     * Initial value of loginStep; it is the only step value declared in this class.
     */
    public static final int STATE_NONE = 0;

    /**
     * Passed to Window.setLayout in every onResume, overriding the size from the layout file.
     */
    public int windowWidth;
    public int windowHeight;
    /** The store drawer's width and height, for the dialogs opened from this one. */
    public int tabIndexF;
    public int tabCountG;
    /**
     * The entry the form acts on: stores.get(0), or the registered entry with the same drmKey when
     * the registry has one; it stays null when stores is empty.
     */
    public DrmContent store;

    public TextView titleText;
    public TextView emailLabel;
    public EditText emailEdit;
    public EditText accountEdit;
    public TextView accountErrorLabel;
    public EditText passwordEdit;
    public ImageView loginImage;
    public TextView loginText;
    public ProgressBar progressBar;
    /**
     * Holds DrmContent elements: each one's token becomes a spinner label, and element 0 seeds
     * store.
     */
    public List stores;
    public ImageView dropImage;
    public ImageButton closeButton;
    /**
     * When null, the account spinner is disabled and its drop arrow hidden; when set, its token
     * and seed win over store's for the title and intro.
     */
    public DrmContent loginAccount;
    public TextView ruleTab;
    public TextView loginTab;
    public TextView historyText;
    public RelativeLayout loginLayout;
    public View tabUnderline;
    public RelativeLayout contentLayout;
    public RelativeLayout normalLoginLayout;
    public RelativeLayout ssoLoginLayout;
    public LinearLayout privacyLayout;
    public CheckBox privacyCheck;
    public View maskView;
    public WebView introWebView;
    public ActionReceiver receiver;
    public Spinner accountSpinner;
    public int selectedIndex;
    public int lastIndex;

    public DrawableCache drawableProvider;
    public RelativeLayout ruleContent;
    public LinearLayout ruleLayout;
    public TextView introLabel;

    public String announcementText;
    public String introText;
    public ScrollView ruleScroll;
    public LoginTask loginTask;
    public View rootView;
    /**
     * Set only in onCreateView, when introText contains any of four keywords.
     */
    public boolean hasContactInfo=false;
    public int loginStep = STATE_NONE;
    /**
     * Becomes true in onDismiss and is never reset in this class.
     */
    public boolean dismissed = false;

    public final PasswordTextWatcher textWatcher = new PasswordTextWatcher(this);


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment attaches the returned view to the dialog
        // itself.
        rootView = inflater.inflate(R.layout.store_login_layout,container,false);
        Dialog dialog = getDialog();
        // requestFeature must come before the window's content is set, which DialogFragment does
        // after onCreateView returns; calling it later throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);//無標題

        accountSpinner = (Spinner)rootView.findViewById(R.id.store_login_spinner);
        dropImage = (ImageView)rootView.findViewById(R.id.sotre_login_spinner_drop_image);
        if(loginAccount == null) {
            accountSpinner.setEnabled(false);
            dropImage.setVisibility(View.GONE);
        }
        // Labels follow list order, so spinner position i matches stores.get(i).
        String[] spinnerItems = new String[stores.size()];
        for(int i = 0; i< stores.size(); i++){
            spinnerItems[i] = ((DrmContent)stores.get(i)).token;
        }

        accountSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

        titleText = (TextView)rootView.findViewById(R.id.store_login_title);
        introLabel = (TextView)rootView.findViewById(R.id.store_login_intro);
        // With an empty list, no adapter is set and store stays null, which leaves the rule tab
        // active, skips the SSO branch and keeps the privacy row visible.
        if(stores != null && stores.size() > 0) {
            ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(), R.layout.store_login_spinner_item, spinnerItems);
            accountSpinner.setAdapter(spinnerAdapter);

            //title,store 若流程是由點選帳號開啟，則帳號title會先為選到的帳號，否則顯示當前登入的第一筆
            store = (DrmContent)stores.get(0);
            // Later reads then use the registered object instead of the list element, for example
            // its contentInfo in resetLoginForm.
            if(StoreLoginDialog.hasStoredAccount(store)){
                store = StoreLoginDialog.findMatchingAccount(store);
            }
            // Example: when opened from an account, loginAccount's token titles the dialog even if
            // stores.get(0) is a different store.
            if(loginAccount != null){
                titleText.setText(loginAccount.token);
                introText = loginAccount.seed;
            }else if(store != null){
                titleText.setText(store.token);
                introText = store.seed;
            }

            // For "nlpi" the intro label is not filled from introText.
            if(!"nlpi".equals(store.drmKey)) {//nlpi
                introLabel.setText(introText);
            }

            if(!TextUtils.isEmpty(introText)){
                // Any one of the four substrings sets hasContactInfo; an empty or null intro
                // leaves it false.
                if(introText.contains("身分")||introText.contains("身份")||introText.contains("信箱")||introText.contains("mail")){
                    hasContactInfo = true;
                }
            }


        }

        normalLoginLayout = (RelativeLayout)rootView.findViewById(R.id.normalLoginRL);
        ssoLoginLayout = (RelativeLayout)rootView.findViewById(R.id.ssoLoginRL);
            emailLabel = (TextView)rootView.findViewById(R.id.store_login_email_label);
            emailEdit = (EditText)rootView.findViewById(R.id.store_login_email);
            passwordEdit = (EditText)rootView.findViewById(R.id.store_login_password);
            passwordEdit.addTextChangedListener(textWatcher);
            accountErrorLabel = (TextView)rootView.findViewById(R.id.store_menu_account_error_label);
            accountEdit = (EditText)rootView.findViewById(R.id.store_menu_account);//使用者帳密
            accountEdit.addTextChangedListener(new AccountTextWatcher(this));

        loginImage = (ImageView)rootView.findViewById(R.id.loginImg);
        loginText = (TextView)rootView.findViewById(R.id.loginText);
        progressBar = (ProgressBar)rootView.findViewById(R.id.loginProgressBar);


        loginLayout = (RelativeLayout)rootView.findViewById(R.id.store_login_layout);
        // Mode 7 is the login button's default action; the SSO branch below replaces it with mode
        // 5 or 6.
        loginLayout.setOnClickListener(new LoginClickListener(this, 7));


        tabUnderline = (View)rootView.findViewById(R.id.store_login_tab_underline);
        historyText = (TextView)rootView.findViewById(R.id.store_history_text);
        ruleScroll = (ScrollView)rootView.findViewById(R.id.scroll_store_login_rule);
        loginTab = (TextView)rootView.findViewById(R.id.store_login_tab_login);
        // Listener modes are offsets from tabIndex: 0 for the login tab, 1 for the rule tab and 3
        // for the close button.
        int tabIndex = 0;
        loginTab.setOnClickListener(new LoginClickListener(this, tabIndex));

        ruleTab = (TextView)rootView.findViewById(R.id.store_login_tab_rule);
        // For "ralrelix" stores the rule tab is hidden and gets no listener.
        if(store != null && "ralrelix".equals(store.drmKey)){
            ruleTab.setVisibility(View.GONE);
        } else {
            ruleTab.setOnClickListener(new LoginClickListener(this, tabIndex + 1));
        }
        ruleContent = (RelativeLayout)rootView.findViewById(R.id.store_login_rule_content);
        ruleLayout = (LinearLayout)rootView.findViewById(R.id.ruleLL);
        contentLayout = (RelativeLayout)rootView.findViewById(R.id.store_login_content);
        closeButton = (ImageButton)rootView.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new LoginClickListener(this, tabIndex + 3));
        maskView = (View)rootView.findViewById(R.id.store_login_mask);
        maskView.setOnTouchListener(new ConsumeTouchListener(3));
        introWebView = (WebView)rootView.findViewById(R.id.sso_intro_webview);
        introWebView.getSettings().setJavaScriptEnabled(true);

        //webSSO
        if(store != null && "webSSO".equals(store.sessionId)){
            // Example: a webSSO store already in the registry gets the success icon and mode 5,
            // and one not yet there gets the default icon and mode 6.
            boolean hasStoredAccount = StoreLoginDialog.hasStoredAccount(store);
            ssoLoginLayout.setVisibility(View.VISIBLE);
            ssoLoginLayout.bringToFront();
            normalLoginLayout.setVisibility(View.GONE);
            introLabel.setVisibility(View.GONE);
            //webSSO->account already login
            if (hasStoredAccount) {
                loginImage.setImageDrawable(drawableProvider.getDrawable(R.drawable.lc_login_success));
                loginText.setText(R.string.store_login_message_out);
                loginLayout.setOnClickListener(new LoginClickListener(this, 5));
            } else {
                if("nlpi".equals(store.drmKey)){//nlpi
                    // "nlpi" stores also show any saved announcement and start a GeneralTask with
                    // a ReadyListener registered on it.
                    loadAnnouncement();
                    GeneralTask generalTask = new GeneralTask(getActivity());
                    generalTask.listeners.add(new ReadyListener(this));
                    // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
                    // of queueing on the default serial executor.
                    generalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                loginImage.setImageDrawable(drawableProvider.getDrawable(R.drawable.lc_login_default));
                loginText.setText(R.string.store_login_tab_login);
                loginLayout.setOnClickListener(new LoginClickListener(this, 6));
            }
        }

        /*
        1. 隱私權聲明
         */
        privacyLayout = (LinearLayout)rootView.findViewById(R.id.loginPrivacyLayout);
        // The privacy row is hidden once the registry holds an account for this store; with a null
        // store it stays visible.
        boolean hasStoredAccount = store != null && StoreLoginDialog.hasStoredAccount(store);
        if(hasStoredAccount) {
            privacyLayout.setVisibility(View.GONE);
        }

        privacyCheck = (CheckBox)rootView.findViewById(R.id.loginPrivacyCheck);
        final TextView privacyLink = (TextView)rootView.findViewById(R.id.loginPrivacyLink);
        privacyLink.setOnClickListener(new LoginClickListener(this, 4));
        return rootView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ImageRecycler.releaseImage(closeButton);
        ImageRecycler.releaseImage(dropImage);
        ImageRecycler.releaseImage((ImageView) rootView.findViewById(R.id.accountNoticeIcon));
        ImageRecycler.releaseImage((ImageView) rootView.findViewById(R.id.passwordNoticeIcon));
        ImageRecycler.releaseImage((ImageView) rootView.findViewById(R.id.store_login_email_icon));
        ImageRecycler.releaseImage(loginImage);
        dismissed = true;
        // The step is skipped once the fragment is detached, and nulling the field stops a second
        // dismiss from unregistering the receiver again.
        if(receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        // The cast requires the dialog to be hosted by a StoreActivity.
        if(getActivity() != null) {
           ( (StoreActivity) getActivity()).updateLibraryCardButton();
        }
        Runtime.getRuntime().gc();
    }
    //nlpi
    public final void loadAnnouncement() {
        // Reads the text saved under store.drmKey in the "login_announce_setting" preferences into
        // announcementText. Nothing is shown when that text is empty or missing, or when the
        // activity or web view is absent; store must be non-null here.
        if (getActivity() != null  
        		&& introWebView != null 
        		&& !TextUtils.isEmpty(announcementText=getActivity()
        			.getSharedPreferences("login_announce_setting", Context.MODE_PRIVATE).getString(store.drmKey,""))
        		) {
            // The saved text goes into the body unescaped, so it renders as HTML on a white
            // background at 12px.
            StringBuilder builder = new StringBuilder();
            builder.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style>\n");
            builder.append("    body {\n      background-color: #FFFFFF;\n      font-size: 12px;\n    }\n");
            builder.append("</style></head><body>");
            builder.append(announcementText).append("</body></html>");
            // With a null base URL the page loads as about:blank, so relative links inside the
            // text do not resolve.
            introWebView.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
            introWebView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public final void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout(windowWidth, windowHeight);
        // A transparent window background leaves only the custom layout visible, without the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Swaps the login label for the progress bar and starts a LoginTask with the account,
     * password, optional loginAccount, store and e-mail taken from the form. StoreUiTask is added
     * as a listener before execute, and the task is kept in loginTask until resetLoginForm clears
     * it. The views it reads exist only after onCreateView.
     */
    public static void startLogin(StoreLoginDialog loginDialog) {
        loginDialog.progressBar.setVisibility(View.VISIBLE);
        loginDialog.loginText.setVisibility(View.INVISIBLE);

        LoginTask loginTask = new LoginTask(loginDialog.getActivity(), loginDialog.loginImage,
                loginDialog.accountEdit.getText().toString(), loginDialog.passwordEdit.getText().toString(),
                loginDialog.loginAccount, loginDialog.store, loginDialog.emailEdit.getText().toString());

        loginTask.listeners.add(new StoreUiTask(loginDialog));
        loginDialog.loginTask = loginTask;
        loginDialog.loginTask.execute();
    }

    /**
     * Calls loadEntrances on every call and returns the first entry whose drmKey equals store's,
     * or null when none matches. Each entry's drmKey must be non-null, since equals is called on
     * it.
     */
    public static DrmContent findMatchingAccount(DrmContent store) {
        EntranceRegistry registry = EntranceRegistry.getInstance();
        registry.loadEntrances();
        List contents = registry.entries;
        DrmContent result = null;
        for(int i=0,size=contents.size(); i<size; i++){
            DrmContent content = (DrmContent)contents.get(i);
            if(content.drmKey.equals(store.drmKey)){
                result = content;
                break;
            }
        }
        return result;
    }

    /**
     * store and loginAccount are read at call time, so the task targets whichever entry the form
     * currently holds; showLoading goes to both the task and the callback.
     */
    public final void runAccountTask(boolean showLoading) {
        CollectTask task = new CollectTask(getActivity(), store, loginAccount, showLoading);
        LogoutTask noticed = new LogoutTask(showLoading, this);
        task.callbacks.add(noticed);
        task.execute();
    }

    /**
     * Runs the same scan as findMatchingAccount but reports only whether a match exists. Example:
     * with entries keyed A and B, a store keyed B returns true on the second comparison, and a
     * store keyed C returns false.
     */
    public static boolean hasStoredAccount(DrmContent store) {
        boolean result = false;
        EntranceRegistry registry = EntranceRegistry.getInstance();
        registry.loadEntrances();
        List contents = registry.entries;
        for(int i=0,size=contents.size(); i<size; i++){
            DrmContent content = (DrmContent)contents.get(i);
            if(content.drmKey.equals(store.drmKey)){
                result = true;
                break;
            }
        }
        return result;
    }

    //reset login form and remove the account's reading totals
    public final void resetLoginForm() {
        // The global current library is cleared first, whether or not there is a store.
        LibraryState.currentLibrary = null;
        if(store!=null) {
            UserInfo contentInfo = store.contentInfo;
            // Only a store with contentInfo refills the account field and deletes ReadingTotal
            // rows; otherwise the form is just cleared.
            if(contentInfo!=null){
                accountEdit.setText(contentInfo.account);

                // The table is created if absent so the delete below has a table to act on;
                // syncStatus defaults to AccountStatus.ACTIVE as text.
                String sql = new StringBuilder("create table if not exists ReadingTotal(serialId INTEGER,vendor varchar(200), library varchar(200), ownerCode varchar(200), userId varchar(200), totals long, syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '").append(AccountStatus.ACTIVE).append("',primary key(serialId));").toString();
                SQLiteDatabase db = DatabaseProvider.getDatabase();
                db.execSQL(sql);
                new SyncDatabase(18);
                String vendor = store.drmKey;
                String userId = store.contentInfo.userId;
                try {
                    // Removes every row for this vendor and user with bound arguments, so the
                    // values need no escaping. Any exception is swallowed and the form reset
                    // continues.
                    db.delete("ReadingTotal", "vendor=? and userId=?", new String[]{vendor, userId});
                } catch (Exception ex) {
                    ex.toString();
                } finally {
                    // releaseMemory runs whether the delete succeeded or not.
                    SQLiteDatabase.releaseMemory();
                }
            }
        }
        // All three fields are emptied or re-enabled, and the button gets back its default icon
        // and login label.
        passwordEdit.setText("");
        emailEdit.setText("");
        accountEdit.setEnabled(true);
        passwordEdit.setEnabled(true);
        emailEdit.setEnabled(true); 
        loginImage.setImageDrawable(drawableProvider.getDrawable(R.drawable.lc_login_default));
        loginText.setText(R.string.store_login_tab_login);
        loginTask = null;
    }
}
