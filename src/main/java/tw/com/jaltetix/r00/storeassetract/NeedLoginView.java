/*
 * A login panel built from need_login_layout. setEntrance binds a DrmContent, shows or hides the
 * account and password rows depending on its sessionId, and refreshes the login icon and text by
 * looking up its drmKey in EntranceRegistry. startLogin locks the form, shows the spinner and runs
 * a LoginTask with a StoreUiTask listener. logout deletes the user's ReadingTotal rows and resets
 * the form. entrance must be set before refreshLoginState is called, because that method reads it
 * without a null check.
 */
package tw.com.jaltetix.r00.storeassetract;

import app.reader.ui.ClickDispatcher;

import app.zalnetor.ActionReceiver;

import app.store.ui.StoreUiTask;
import app.store.ui.LibraryState;
import app.store.ui.SearchTextWatcher;

import app.login.LoginTask;

import app.ui.ImageRecycler;
import app.ui.DrawableCache;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;

import org.sqlite.database.sqlite.SQLiteDatabase;

import database.DatabaseProvider;

public class NeedLoginView extends RelativeLayout {

    public static final int INITIAL_STATE = 0;

    /**
     * The root view inflated from R.layout.need_login_layout.xml.
     * The constructor obtains the UI component references from this view via findViewById().
     */
    public final View contentView;

    /**
     * The image on the login button indicating the login status.
     * Set by {@link #refreshLoginState()} and {@link #logout()}.
     */
    public final ImageView loginImage;

    /**
     * The text label of the login button, showing the login or logout message.
     * Set by {@link #refreshLoginState()} and {@link #logout()}.
     */
    public final TextView loginText;

    /**
     * The progress spinner shown by {@link #startLogin(NeedLoginView)} while the login task runs.
     */
    public final ProgressBar progressBar;

    /**
     * Hidden by setEntrance when the sessionId is "webSSO".
     */
    public final LinearLayout accountSection;

    public final LinearLayout pwdSection;

    public final RelativeLayout loginButtonSection;

    public final ImageButton storeListButton;

    /**
     * Supplies the login icons drawn by refreshLoginState and logout.
     */
    public final DrawableCache imageHelper;

    public final ImageButton zalneTorButton;

    public final EditText accountInput;

    public final EditText pwdInput;

    public final ImageView noNetworkImage;

    public ActionReceiver pendingListener;

    /**
     * One watcher shared by the account and password inputs.
     */
    public SearchTextWatcher textWatcher;

    /**
     * Replaced with a new task on each startLogin call.
     */
    public LoginTask loginTask;

    /**
     * Null until setEntrance is called. logout checks for null, but refreshLoginState does not.
     */
    public DrmContent entrance;

    /**
     * Passed to LoginTask together with entrance on the next startLogin call.
     */
    public DrmContent lemonEntrance;

    public NeedLoginView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Created first because the constructor attaches it to both edit texts below.
        textWatcher = new SearchTextWatcher(this, 1);

        View rootView = LayoutInflater.from(context).inflate(R.layout.need_login_layout, null);
        contentView = rootView;

        this.addView(contentView);
        imageHelper = new DrawableCache(context);

        // "Store options" button
        storeListButton = (ImageButton) rootView.findViewById(R.id.storeListBtn);

        // "Asset box" button
        zalneTorButton = (ImageButton) rootView.findViewById(R.id.zalneTorBtn);

        // Account text edit box
        accountInput = (EditText) rootView.findViewById(R.id.accountET);
        accountInput.addTextChangedListener(textWatcher);
        accountSection = (LinearLayout) rootView.findViewById(R.id.needLoginAccountSection);

        // Password text edit box
        pwdInput = (EditText) rootView.findViewById(R.id.pwdET);
        pwdInput.addTextChangedListener(textWatcher);
        pwdSection = (LinearLayout) rootView.findViewById(R.id.needLoginPwdSection);

        // "Login" button
        loginImage = (ImageView) rootView.findViewById(R.id.needLoginImg);
        loginText = (TextView) rootView.findViewById(R.id.needLoginText);
        progressBar = (ProgressBar) rootView.findViewById(R.id.needLoginProgressBar);
        loginButtonSection = (RelativeLayout) rootView.findViewById(R.id.needLoginBtnRL);
        // The whole login button row is the click target.
        loginButtonSection.setOnClickListener(new ClickDispatcher(this, 10));

        noNetworkImage = (ImageView) rootView.findViewById(R.id.noNetworkImg);
    }

    /**
     * Static helper. The text is hidden with INVISIBLE, so it keeps its space under the spinner.
     * The inputs and the login row are disabled so no further input or clicks reach them. The
     * typed account and password are read at the moment this is called.
     */
    public static void startLogin(NeedLoginView loginView) {
        loginView.loginText.setVisibility(View.INVISIBLE);
        loginView.progressBar.setVisibility(View.VISIBLE);
        loginView.accountInput.setEnabled(false);
        loginView.pwdInput.setEnabled(false);
        loginView.accountInput.clearFocus();
        loginView.pwdInput.clearFocus();
        loginView.loginButtonSection.setEnabled(false);
        loginView.loginTask = new LoginTask(
                loginView.getContext(),
                loginView.loginImage,
                loginView.accountInput.getText().toString(),
                loginView.pwdInput.getText().toString(),
                loginView.lemonEntrance,
                loginView.entrance,
                "");
        LoginTask loginTask = loginView.loginTask;
        // The listener is added before execute, so it is registered before the task starts.
        loginTask.listeners.add(
                new StoreUiTask(loginView));
        loginTask.execute();
    }

    /**
     * Releases the three images through ImageRecycler, then removes both sections and the view
     * itself.
     */
    public final void hideLoginViews() {
        ImageRecycler.releaseImage(noNetworkImage);
        ImageRecycler.releaseImage(loginImage);
        ImageView mainLogo = (ImageView) findViewById(R.id.img);
        ImageRecycler.releaseImage(mainLogo);
        findViewById(R.id.noNetworkRL).setVisibility(View.GONE);
        findViewById(R.id.needLoginRL).setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    public final void logout() {
        // Cleared even when no entrance is set.
        LibraryState.currentLibrary = null;
        // Delete the current user's reading totals
        if (entrance != null && entrance.contentInfo != null) {
            // Create the ReadingTotal table if it does not exist
            StringBuilder sb = new StringBuilder();
            // The table is created if missing so the delete below finds it on a fresh database.
            // The syncStatus default is AccountStatus.ACTIVE, written into the statement as a
            // quoted literal.
            sb.append("create table if not exists ReadingTotal(serialId INTEGER,");
            sb.append("vendor varchar(200), library varchar(200), ownerCode varchar(200), ");
            sb.append("userId varchar(200), totals long, syncObjectId varchar(200),");
            sb.append("syncCreateTime long default 0,");
            sb.append("syncUpdateTime long default 0,");
            sb.append("syncTime long default 0,");
            sb.append("syncStatus varchar(100) default '");
            sb.append(AccountStatus.ACTIVE);
            sb.append("',primary key(serialId));");

            SQLiteDatabase db = DatabaseProvider.getDatabase();
            db.execSQL(sb.toString());

            new Gson();
            // Rows are matched by vendor equal to entrance.drmKey and userId equal to the
            // entrance's contentInfo.userId. Both values are bound as arguments rather than
            // spliced into the SQL.
            String vendor = entrance.drmKey;
            String userId = entrance.contentInfo.userId;
            try {
                db.delete("ReadingTotal", "vendor=? and userId=?", new String[]{vendor, userId});
            } catch (Exception exc) {
                exc.toString();
            } finally {
                SQLiteDatabase.releaseMemory();
            }
        }
        // The form is cleared and re-enabled whether or not the delete ran.
        accountInput.setText("");
        pwdInput.setText("");
        accountInput.setEnabled(true);
        pwdInput.setEnabled(true);
        DrawableCache imageHelper5 = imageHelper;
        loginImage.setImageDrawable(
                imageHelper5.getDrawable(R.drawable.lc_login_default));
        loginText.setText(R.string.store_login_tab_login);
    }

    public final void refreshLoginState() {
        // The user counts as logged in when the registry holds an entry for entrance.drmKey.
        if (EntranceRegistry.getInstance().findById(entrance.drmKey) != null) {
            DrawableCache imageHelper2 = imageHelper;
            loginImage.setImageDrawable(imageHelper2.getDrawable(R.drawable.lc_login_success));
            loginText.setText(R.string.store_login_message_out);
        } else {
            DrawableCache imageHelper3 = imageHelper;
            loginImage.setImageDrawable(imageHelper3.getDrawable(R.drawable.lc_login_default));
            loginText.setText(R.string.store_login_tab_login);
        }
    }

    public void setEntrance(DrmContent value) {
        entrance = value;
        TextView libraryTV = (TextView) contentView.findViewById(R.id.libraryNameTV);
        // token is shown as the library name and seed as the prompt message.
        libraryTV.setText(entrance.token);
        TextView promptMsgTV = (TextView) contentView.findViewById(R.id.needLoginMsg);
        promptMsgTV.setText(entrance.seed);
        // sessionId must be non-null. Only "webSSO" hides the account and password rows.
        if (!entrance.sessionId.equals("webSSO")) {
            accountSection.setVisibility(View.VISIBLE);
            pwdSection.setVisibility(View.VISIBLE);
        } else {
            accountSection.setVisibility(View.GONE);
            pwdSection.setVisibility(View.GONE);
        }
        refreshLoginState();
    }

    public void setLemonEntrance(DrmContent value) {
        // Only stores the value; it is used on the next startLogin call.
        lemonEntrance = value;
    }
}
