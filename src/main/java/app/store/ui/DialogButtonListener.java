/*
 * Handles dialog button clicks for four kinds of owner, chosen by kind when the listener is built.
 * The click's which argument is ignored. Branching uses the position fixed at construction, with 2
 * meaning the cancel-style path in both login cases. The login kinds set or clear
 * LibraryState.currentLibrary, then post a delayed runnable back to the view or dialog.
 */
package app.store.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import app.login.CollectTask;
import app.reader2.ReaderActivity;

import com.ralrelix.domain.DrmContent;

import tw.com.jaltetix.r00.storeassetract.NeedLoginView;
import tw.com.jaltetix.storeassetract.login.LoginUrlRunnable;
import tw.com.jaltetix.storeassetract.login.StoreLoginDialog;
import tw.com.jaltetix.storeassetract.login.StoreLoginRunnable;
import tw.com.jaltetix.storeassetract.login.StoreSsoLoginDialog;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    /**
     * Its type depends on kind: 0 is NeedLoginView, 1 is ReaderActivity, 2 is StoreLoginDialog,
     * and anything else is StoreUiTask.
     */
    public final Object data;
    public final int kind;
    public final int position;

    public DialogButtonListener(Object data, int position, int kind) {
        this.kind = kind;
        this.data = data;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        Object d = this.data;
        int pos = this.position;

        switch (this.kind) {
            case 0: {
                NeedLoginView v = (NeedLoginView) d;
                if (pos == 2) {
                    // Posts action 1 after one second: the login form is reset and the user is
                    // logged out.
                    new Handler().postDelayed(new NeedLoginTask(v, 1), 1000L);
                } else {
                    // The library is kept only when both lemonEntrance and entrance are set;
                    // otherwise it is cleared.
                    if (v.lemonEntrance == null || v.entrance == null) {
                        LibraryState.currentLibrary = null;
                    } else {
                        LibraryState.currentLibrary = v.entrance;
                    }
                    new Handler().postDelayed(new NeedLoginTask(v, 2), 500L);
                }
                break;
            }
            case 1: {
                ((ReaderActivity) d).goToPage(pos);
                break;
            }
            case 2: {
                StoreLoginDialog dialog = (StoreLoginDialog) d;
                if (pos == 2) {
                    new Handler().postDelayed(new StoreLoginRunnable(dialog, 1), 1000L);
                } else {
                    DrmContent store = dialog.store;
                    if (dialog.loginAccount == null || store == null) {
                        LibraryState.currentLibrary = null;
                    } else {
                        LibraryState.currentLibrary = store;
                    }
                    new Handler().postDelayed(new StoreLoginRunnable(dialog, 2), 500L);
                    // The account task starts right away, while the StoreLoginRunnable step runs
                    // 500 ms later.
                    dialog.runAccountTask(true);
                }
                break;
            }
            default: {
                // Position 2 does nothing for this kind.
                if (pos != 2) {
                    StoreUiTask task = (StoreUiTask) d;
                    StoreSsoLoginDialog dialog = (StoreSsoLoginDialog) task.first;
                    LibraryState.currentLibrary = null;
                    new Handler().postDelayed(new LoginUrlRunnable(dialog, 1), 500L);
                    DrmContent bi = dialog.bookInfo;
                    CollectTask ct = new CollectTask(dialog.getActivity(), bi, bi, true);
                    // The serial executor runs this collect task after earlier serial tasks, one
                    // at a time.
                    ct.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                }
                break;
            }
        }
    }
}
