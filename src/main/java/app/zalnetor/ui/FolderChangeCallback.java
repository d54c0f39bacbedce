/*
 * Runs when a folder copy finishes. It first clears the settings page's folderChanging flag, and
 * if the copy succeeded it points the AppConfig SD card and app folder paths at the new folder. If
 * the context is still alive, it saves the folder to preferences on success, picks a success,
 * size-error or generic-error message, and broadcasts that message with request code 2 on
 * broadcast.box.task.finish. All four fields are set from outside and only read in run.
 */
package app.zalnetor.ui;

import util.StringUtils;

import app.asset.task.AssetCopyTask;
import app.zalnetor.ZalneTorActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;

import drm.rights.Callback;

import java.lang.ref.WeakReference;

public final class FolderChangeCallback implements Callback {
    public WeakReference pageRef;
    public AssetCopyTask task;
    public String folder;
    public WeakReference contextRef;

    @Override
    public void run() {

        // Both references are weak, so each is checked before use, and a collected page is simply
        // skipped.
        if (pageRef.get() != null) {
            ((ZalneTorSetting) pageRef.get()).folderChanging = false;
        }
        if (task != null && task.copied) {
            AppConfig.sdcardPath = folder;
            AppConfig.appFolderPath = StringUtils.concat(new StringBuilder().append(AppConfig.sdcardPath), AppConfig.appName, "/");
        }
        // With no live context, nothing is saved or broadcast, although the paths were already
        // updated above.
        if (contextRef.get() == null) {
            return;
        }
        String message;
        if (task.copied) {
            ((Context) contextRef.get()).getSharedPreferences("sdcard_folder", 0).edit().putString("sdcard_folder", folder).apply();
            message = ((Context) contextRef.get()).getString(R.string.asset_box_folder_copying_success);
            AppConfig.sdcardPath = folder;
            AppConfig.appFolderPath = StringUtils.concat(new StringBuilder().append(AppConfig.sdcardPath), AppConfig.appName, "/");
            if (pageRef.get() != null) {
                ((ZalneTorSetting) pageRef.get()).showFolderPicker();
            }
        } else if (task.resultCode == -1) {
            message = ((Context) contextRef.get()).getString(R.string.asset_box_folder_copying_error_size);
        } else {
            message = ((Context) contextRef.get()).getString(R.string.asset_box_change_folder_error_exception);
        }
        Bundle bundle = new Bundle();
        // Receivers of broadcast.box.task.finish read REQUEST_CODE 2 and the MSG text from the
        // extras.
        bundle.putInt("REQUEST_CODE", 2);
        bundle.putString("MSG", message);
        Context context = (ZalneTorActivity) contextRef.get();
        Intent intent = new Intent("broadcast.box.task.finish");
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }
}
