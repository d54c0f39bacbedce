/*
 * Dialog button listener that holds a settings page and two strings; on any button press it passes
 * both strings to showChangeFolderConfirm on that page.
 */
package app.zalnetor.ui;

import android.content.DialogInterface;

public final class FolderConfirmListener implements DialogInterface.OnClickListener {
    public final ZalneTorSetting owner;
    public final String folder;
    public final String target;

    public FolderConfirmListener(ZalneTorSetting activity, String folder, String target) {
        this.owner = activity;
        this.folder = folder;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        owner.showChangeFolderConfirm(folder, target);
    }
}
