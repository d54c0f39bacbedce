/*
 * Confirms a reservation email from showReserveDialog. An invalid address only shows an error
 * alert. A valid one is saved on the entrance's user record, an AssetBorrowTask is started for the
 * asset's uuid with the stored vendor and type, and the collection dialog is dismissed without
 * waiting for the task.
 */
package app.zalnetor.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.widget.EditText;

import app.asset.task.AssetBorrowTask;
import app.zalnetor.ZalneTorActivity;
import app.zalnetor.ZalneTorCallback;
import app.storage.SyncDatabase;
import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.DrmContent;

public final class ReserveEmailConfirmListener implements DialogInterface.OnClickListener {
    public final CollectionMenuDialog dialog;
    public final EditText emailField;
    public final String ralrelixType;
    public final String vendor;

    public ReserveEmailConfirmListener(CollectionMenuDialog dialog, EditText emailField, String vendor, String type) {
        this.dialog = dialog;
        this.emailField = emailField;
        this.vendor = vendor;
        this.ralrelixType = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String email = this.emailField.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || email.equals("")) {
            new AlertDialog.Builder(this.dialog.getActivity()).setTitle(R.string.common_error).setMessage(R.string.reserve_ask_email_error).setPositiveButton(R.string.common_confirm, (DialogInterface.OnClickListener) null).show();
            return;
        }
        DrmContent content = this.dialog.entrance;
        content.contentInfo.email = email;
        // The email is persisted before the task starts, so it stays saved even if the borrow
        // fails.
        new SyncDatabase(21).updateUser(content.contentInfo);
        ZalneTorActivity activity = (ZalneTorActivity) this.dialog.getActivity();
        CollectionMenuDialog collectionMenuDialog = this.dialog;
        String node = collectionMenuDialog.entrance.drmKey;
        String id = collectionMenuDialog.asset.getUuid();
        String vendor = this.vendor;
        String type = this.ralrelixType;
        // Uses the constructor that takes the entrance key and asset uuid, and runs on the default
        // executor, unlike borrowCopy's thread-pool run.
        AssetBorrowTask task = new AssetBorrowTask(activity, node, id, vendor, type);
        task.listeners.add(new ZalneTorCallback(activity, task));
        task.execute(new Void[0]);
        this.dialog.dismiss();
    }
}
