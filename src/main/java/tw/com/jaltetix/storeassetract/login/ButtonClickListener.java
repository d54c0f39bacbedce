/*
 * Click handler whose behaviour depends on action. Action 0 treats the target as a
 * LoginClickListener and starts a background GeneralTask on its dialog's store. Any other action
 * treats the target as a StoreSsoLoginDialog and dismisses it.
 */
package tw.com.jaltetix.storeassetract.login;

import app.asset.task.GeneralTask;
import app.store.ui.StoreUiTask;
import com.ralrelix.domain.DrmContent;

import android.view.View;

import java.util.ArrayList;

public final class ButtonClickListener implements View.OnClickListener {

    // Selects which click behaviour this listener performs.
    public final int action;
    public final Object target;

    public ButtonClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                LoginClickListener loginClickListener = (LoginClickListener) this.target;
                DrmContent bookInfo = loginClickListener.fragment.store;
                // The task gets the dialog's store as input and a StoreUiTask bound to the dialog
                // as its only listener. Both are set before execute, so they are in place when the
                // task runs.
                GeneralTask checkTask = new GeneralTask(4);
                checkTask.input = bookInfo;
                ArrayList list = checkTask.listeners = new ArrayList<>();
                StoreLoginDialog fragment = loginClickListener.fragment;
                list.add(new StoreUiTask(checkTask, fragment, (byte) 0));
                checkTask.execute(new Void[0]);
                break;
            default:
                StoreSsoLoginDialog dlgFragment = (StoreSsoLoginDialog) this.target;
                dlgFragment.dismiss();
                break;
        }
    }
}
