/*
 * Runs the follow-up step after one of several background tasks finishes, choosing the step by an
 * integer mode fixed at construction. Mode 0 deletes an asset's row from the Collect table after a
 * CollectTask reports success and then closes the menu, and mode 1 inserts a Collect row on
 * success and then shows the task's message. Mode 2 opens a URL returned by a GeneralTask, and any
 * other mode shares the current reader page as a URI. Each branch reads the task's result field,
 * so run is meant to be called only once that task has finished.
 */
package app.zalnetor.menu;

import app.zalnetor.DialogDismissListener;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.ralrelix.Collect;
import com.ralrelix.zalnetor.R;

import app.zalnetor.ZalneTorActivity;
import app.asset.task.CollectTask;
import app.asset.task.GeneralTask;
import app.asset.task2.AssetRenewTask;
import database.DatabaseProvider;
import app.reader2.ReaderActivity;
import app.storage.SyncDatabase;

import drm.rights.Callback;

import java.lang.ref.WeakReference;

import org.sqlite.database.sqlite.SQLiteDatabase;

public final class ActionCallback implements Callback {
    /**
     * Selects the branch in run: 0, 1, 2, or any other value for the share branch. The
     * two-argument constructors fix it at 2 and 3.
     */
    public final int mode;
    /**
     * Meaning depends on mode: the listener or dialog to update in modes 0 and 1, the GeneralTask
     * in mode 2, and a weak reference to the reader in the share branch.
     */
    public final Object payload;
    /**
     * The finished CollectTask in modes 0 and 1, a weak reference to the activity in mode 2, and
     * the AssetRenewTask in the share branch.
     */
    public final Object target;

    /**
     * Generic form used for modes 0 and 1. The payload must have the type that run casts to for
     * that mode, or run throws ClassCastException.
     */
    public ActionCallback(Object payload, AsyncTask target, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.target = target;
    }

    public ActionCallback(ZalneTorActivity activity, GeneralTask task) {
        this.mode = 2;
        // Held weakly so that a pending task does not keep a closed activity reachable. Mode 2
        // does nothing once the reference has been cleared.
        this.target = new WeakReference(activity);
        this.payload = task;
    }

    public ActionCallback(AssetRenewTask task, ReaderActivity reader) {
        this.mode = 3;
        this.target = task;
        // Held weakly like the activity in mode 2. The share branch does nothing once the reader
        // has been collected.
        this.payload = new WeakReference(reader);
    }

    @Override
    public final void run() {
        SQLiteDatabase db;
        switch (this.mode) {
            case 0x0:
                CollectTask task0 = (CollectTask) this.target;
                // Only a non-null, successful result deletes anything. On failure the row stays
                // and the dialog stays open.
                if (task0.result != null && task0.result.isResult()) {
                    // execute delete sql
                    db = DatabaseProvider.getDatabase();
                    // Creating the table if it is missing lets the delete run on a database where
                    // Collect was never created. The primary key is the same triple that the
                    // delete matches on.
                    db.execSQL("create table if not exists Collect(vendor varchar(100), uuid varchar(100), userId varchar(100), coverUrl varchar(200), title varchar(200), brn varchar(100), type varchar(50), coverSizeW int,coverSizeH int,collectedDate long,epubFormatString varchar(200),nonepubFormatString varchar(200),primary key (vendor, userId, uuid));");
                    String[] whereArgs = new String[3];
                    DismissOrCollectListener collectListener = (DismissOrCollectListener) this.payload;
                    // Arguments follow the order of the where clause: the entrance's drmKey fills
                    // the vendor column, then the user id, then the asset uuid.
                    whereArgs[0] = collectListener.owner.entrance.drmKey;
                    whereArgs[1] = collectListener.owner.entrance.contentInfo.userId;
                    whereArgs[2] = collectListener.owner.asset.getUuid();
                    db.delete("Collect", "vendor=? and userId=? and uuid=?", whereArgs);
                    ((ZalneTorActivity) collectListener.owner.getActivity()).reloadAssets();

                    ((DismissOrCollectListener) this.payload).owner.dismiss();
                }
                return;
            case 0x1:
                CollectTask task1 = (CollectTask) this.target;
                // A null result skips everything, including the message dialog.
                if (task1.result != null) {
                    ItemMenuDialog dialog = (ItemMenuDialog) this.payload;
                    if (task1.result.isResult()) {
                        Collect collect = new Collect();
                        collect.setVendor(dialog.asset.getVendor());
                        collect.setUserId(dialog.asset.getUserId());
                        collect.setUuid(dialog.asset.getUuid());
                        collect.setCoverUrl(dialog.asset.getCoverUrl());
                        collect.setTitle(dialog.asset.getTitle());
                        collect.setType(dialog.asset.getType());
                        collect.setId(dialog.asset.getId());
                        collect.setCoverSizeW(dialog.asset.getCoverSizeW());
                        collect.setCoverSizeH(dialog.asset.getCoverSizeH());
                        collect.setFormats(dialog.asset.getFormats());
                        collect.setEpubFormatString(dialog.asset.getEpubFormatString());
                        collect.setNonepubFormatString(dialog.asset.getNonepubFormatString());
                        // Stored in seconds rather than milliseconds, e.g. 1700000000123 ms
                        // becomes 1700000000.
                        collect.setCollectedDate(System.currentTimeMillis() / 1000);
                        new SyncDatabase(7).insertCollect(collect);
                        ((ZalneTorActivity) dialog.getActivity()).reloadAssets();
                    }
                    // Shown for both success and failure, so the user always sees the task's own
                    // message text.
                    new AlertDialog.Builder(dialog.getActivity()).setMessage(task1.result.getUserMessage()).setPositiveButton(R.string.common_confirm, new DialogDismissListener(2)).show();
                }
                return;
            case 0x2:
                // Proceeds only if the activity is still reachable and, below, not finishing, so a
                // browser is never launched from an activity that is closing.
                if (((ZalneTorActivity) ((WeakReference) this.target).get()) != null) {
                    ZalneTorActivity activity = (ZalneTorActivity) ((WeakReference) this.target).get();
                    // The GeneralTask result must be a URL string, or this cast fails.
                    String url = (String) ((GeneralTask) this.payload).result;
                    if (!activity.isFinishing()) {
                        activity.hideProgress();
                        // Opens the URL in whatever app handles ACTION_VIEW. If no app handles it,
                        // startActivity throws ActivityNotFoundException.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        return;
                    }
                    return;
                }
                return;
            default:
                // Share branch, reached for mode 3 and for any unknown mode. It needs the reader
                // to still be alive.
                if (((WeakReference) this.payload).get() != null) {
                    AssetRenewTask renewTask = (AssetRenewTask) target;
                    if (renewTask != null) {
                        ReaderActivity reader = (ReaderActivity) ((WeakReference) this.payload).get();
                        Uri result = (Uri) ((AssetRenewTask) this.target).result;
                        // Releases the current page's cached drawing. The share UI is then closed
                        // whether or not a URI came back.
                        View page = reader.pager.getCurrentChild();
                        page.setDrawingCacheEnabled(false);
                        page.destroyDrawingCache();
                        reader.onClickShareCancelBtn(null);
                        if (result != null) {
                            SharedPreferences sharedPreferences = reader.getSharedPreferences(com.bumptech.glide.e_2.c(148, ""), 0);
                            // Per-book share counter whose key joins the user id and uuid
                            // directly, e.g. user 12 and uuid ab give key 12ab. A missing key
                            // reads as 0, so the first share stores 1.
                            int i = sharedPreferences.getInt(reader.asset.getUserId() + "" + reader.asset.getUuid(), 0) + 1;
                            sharedPreferences.edit().putInt(reader.asset.getUserId() + "" + reader.asset.getUuid(), i).apply();
                            Intent intent = new Intent();
                            intent.setAction(com.bumptech.glide.e_2.c(-81, ""));
                            intent.putExtra(com.bumptech.glide.e_2.c(2, ""), reader.getString(com.ralrelix.assetreader.R.string.share_book_title) + com.bumptech.glide.e_2.c(5, "") + reader.asset.getTitle() + "");
                            intent.putExtra(com.bumptech.glide.e_2.c(2065, ""), result);
                            intent.setType(com.bumptech.glide.e_2.c(28, ""));
                            // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets
                            // the receiving app read the shared URI.
                            intent.setFlags(1);
                            reader.startActivity(intent);
                        }
                    }
                    return;
                }
                return;
        }
    }
}
