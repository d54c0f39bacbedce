/*
 * Checked-change listener for two switches in a sync popup, chosen by index. Index 0 is the main
 * sync switch. Turning it on saves a preference flag and starts a network check whose callback
 * receives this listener, the task and 1. Turning it off clears preference flags, unchecks the
 * popup's timer checkbox and updates the reader's sync icon with 5. Either way the popup is then
 * dismissed. Any other index saves a preference flag and asks the reader activity to reschedule
 * auto-save.
 */
package app.syncconflict;

import app.download.NetworkCheckTask;
import app.reader2.ReaderActivity;
import app.reader2.SyncResultCallback;
import app.store.ui.SyncPopup;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class SyncSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int index;
    public final SyncPopup popup;

    public SyncSwitchListener(SyncPopup popup, int index) {
        this.index = index;
        this.popup = popup;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SyncPopup popup = this.popup;
        switch (index) {
        case 0:
            if (isChecked) {
                ((SharedPreferences) popup.preferences).edit().putBoolean(com.bumptech.glide.d_2.k(5, ""), true).apply();
                try {
                    NetworkCheckTask task=new NetworkCheckTask();
                    task.listeners.add(new SyncResultCallback(this, task, 1));
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                ((SharedPreferences) popup.preferences).edit().putBoolean(com.bumptech.glide.d_2.k(43, ""), false).apply();
                ((SharedPreferences) popup.preferences).edit().putBoolean(com.bumptech.glide.d_2.k(5, ""), false).apply();
                ((CheckBox) popup.timerCheckBox).setChecked(false);
                ((ReaderActivity) popup.context).updateSyncIcon(5);
            }
            // Dismissal happens for both states of the main switch, after the preference and icon
            // updates.
            popup.dismiss();
            return;
        default:
            if (isChecked) {
                ((SharedPreferences) popup.preferences).edit().putBoolean(com.bumptech.glide.d_2.k(99, ""), true).apply();
            } else {
                ((SharedPreferences) popup.preferences).edit().putBoolean(com.bumptech.glide.d_2.k(22, ""), false).apply();
            }
            ((ReaderActivity) popup.context).scheduleAutoSave();
            return;
        }
    }
}
