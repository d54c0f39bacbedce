/*
 * Sends a dialog button press to one of fourteen actions, chosen by the code given at
 * construction, with any code outside 0 to 13 only dismissing the dialog. target is cast to
 * whatever type that code expects, so a listener built with a mismatched pair throws
 * ClassCastException on click. Most actions either start background work on an AsyncTask executor
 * with a completion listener attached, or call back into the screen that owns the dialog.
 */
package app.zalnetor.ui;

import app.zalnetor.ActionReceiver;
import app.zalnetor.ZalneTorActivity;
import app.zalnetor.ZalneTorCallback;
import app.zalnetor.menu.ItemMenuDialog;
import app.zalnetor.ui2.AssetActionClickListener;
import app.asset.task.LocalDataResetTask;
import app.asset.task2.AssetLoadTask;
import app.asset.task2.AssetRenewTask;
import app.asset.task2.DeleteAssetTask;
import app.login.CollectTask;
import app.drm.CryptoUtils;
import app.drm.DrmClient;
import app.reader.VideoReaderActivity;
import app.reader.CompletionListener;
import app.reader.ui.ClickDispatcher;
import app.reader2.ReaderActivity;
import app.reader2.ReaderPrepareOverlay;
import app.pen.ToolbarClickListener;
import app.store.ui.LibraryState;
import app.store.ui.NeedLoginTask;
import app.store.ui.StoreActivity;
import app.store.ui.StoreUiTask;
import store.ui.StoreListController;
import store.ui.StoreToolbarClickListener;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.UserInfo;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tw.com.jaltetix.r00.storeassetract.NeedLoginView;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public ActionDialogListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // The context comes from the SettingsActionListener that opened this confirm
                // dialog with code 0, and the reset runs on the thread pool.
                LocalDataResetTask task = new LocalDataResetTask(((SettingsActionListener) target).context, 0);
                ResetCompletionListener listener = new ResetCompletionListener();
                // The listener is added before executeOnExecutor, so it is already registered
                // before the task can finish.
                task.listeners.add(listener);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
            case 1:
                ((VideoReaderActivity) target).onClickBackBtn(null);
                break;
            case 2:
                CompletionListener listener2 = (CompletionListener) target;
                // The activity is held weakly: if it has been collected, the click does nothing,
                // and otherwise the position is set to permille 0.
                if (((WeakReference) listener2.data).get() != null) {
                    VideoReaderActivity.seekToPermille((VideoReaderActivity) ((WeakReference) listener2.data).get(), 0, true);
                }
                break;
            case 3:
                AssetActionClickListener itemListener = (AssetActionClickListener) target;
                ItemMenuDialog menu = itemListener.owner.menuDialog;
                // The asset is taken from the menu dialog first, then the dialog is dismissed, and
                // only then does the delete start.
                Asset asset = menu.asset;
                menu.dismiss();
                // DeleteAssetTask takes a list, so the single asset is wrapped in a one-element
                // list.
                ArrayList<Asset> deleteTargets = new ArrayList<>();
                deleteTargets.add(asset);
                DeleteAssetTask deleteAssetTask = new DeleteAssetTask(itemListener.owner, deleteTargets);
                // The callback gets the owner and the deleted asset, and it is registered before
                // the task runs.
                ZalneTorCallback callback = new ZalneTorCallback((ZalneTorActivity) itemListener.owner, asset);
                deleteAssetTask.listeners.add(callback);
                deleteAssetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
            case 4:
                AssetActionClickListener itemListener2 = (AssetActionClickListener) target;
                ItemMenuDialog menu2 = itemListener2.owner.menuDialog;
                Asset asset2 = menu2.asset;
                menu2.dismiss();
                AssetLoadTask loadTask = new AssetLoadTask(itemListener2.owner, asset2);
                // Unlike the delete case, this callback is given the task itself rather than the
                // asset.
                ZalneTorCallback callback2 = new ZalneTorCallback((ZalneTorActivity) itemListener2.owner, loadTask);
                loadTask.listeners.add(callback2);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
            case 5:
                AssetActionClickListener itemListener3 = (AssetActionClickListener) target;
                ItemMenuDialog menu3 = itemListener3.owner.menuDialog;
                Asset asset3 = menu3.asset;
                menu3.dismiss();
                AssetRenewTask renewTask = new AssetRenewTask(itemListener3.owner, asset3);
                // The constructor takes the task first here, and it is registered in callbacks,
                // not listeners.
                ZalneTorCallback callback3 = new ZalneTorCallback(renewTask, (ZalneTorActivity) itemListener3.owner);
                renewTask.callbacks.add(callback3);
                renewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
            case 6:
                // Deletes whatever is selected in the toolbar's panel.
                StoreListController.deleteSelected(((StoreToolbarClickListener) target).panel);
                break;
            case 7:
                NeedLoginView loginView = (NeedLoginView) ((ClickDispatcher) target).target;
                // The entry is looked up by the view's entrance drmKey. The user info just below
                // comes from a second, identical lookup.
                DrmContent selected = EntranceRegistry.getInstance().findById(loginView.entrance.drmKey);
                // The user is read before the entry is unregistered, as the topic is theirs.
                UserInfo userInfo = EntranceRegistry.getInstance().findById(((NeedLoginView) ((ClickDispatcher) target).target).entrance.drmKey).contentInfo;
                // The logout steps run only when an entry was found: a code-0 NeedLoginTask starts
                // on a new thread, the store list is refreshed, the entry is unregistered, the
                // default library's content info is cleared and the view logs out.
                if (selected != null) {
                    new Thread(new NeedLoginTask(loginView, 0)).start();
                    ((StoreActivity) loginView.getContext()).refreshStoreList();
                    EntranceRegistry.getInstance().unregister(selected);
                    LibraryState.defaultLibrary.contentInfo = null;
                    loginView.logout();
                }
                // The messaging topic is the lowercase hex SHA-256 of the lowercased user id, so
                // ids that differ only in case map to the same topic.
                String userInfoUser = DrmClient.toHex(CryptoUtils.sha256(userInfo.userId.toLowerCase())).toLowerCase();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(userInfoUser);
                CollectTask collectTask = new CollectTask(loginView.getContext(), loginView.entrance, loginView.entrance, false);
                // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this waits
                // behind any earlier serial tasks.
                collectTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                loginView.refreshLoginState();
                break;
            case 8:
                NeedLoginView view = (NeedLoginView) ((ActionReceiver) target).target;
                int state = NeedLoginView.INITIAL_STATE;
                // The Handler binds to the looper of the click's thread, which is the main thread,
                // and runs the code-1 NeedLoginTask one second later.
                new Handler().postDelayed(new NeedLoginTask(view, 1), 1000L);
                break;
            case 9:
                StoreActivity activity = (StoreActivity) target;
                // Clears the six request fields held on the store activity.
                activity.vendorCode = null;
                activity.uuid = null;
                activity.blankParam = null;
                activity.type = null;
                activity.key = null;
                activity.action = null;
                break;
            case 10:
                ((StoreActivity) ((StoreUiTask) target).first).getSharedPreferences("FIRST_TIME", 0).edit().putBoolean("OPEN_APP", false).commit();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case 11:
                ((ReaderPrepareOverlay) target).onClickBackBtn(null);
                break;
            case 12:
                String[] permissions = {com.bumptech.glide.d_2.k(2257, "")};
                // Requests the single permission with code 101; the result reaches the activity's
                // onRequestPermissionsResult with that code.
                ActivityCompat.requestPermissions((ReaderActivity) target, permissions, 101);
                break;
            case 13:
                ToolbarClickListener toolbarListener = (ToolbarClickListener) target;
                // Rebuilds the pen tables and clears every memo, then invalidates the page view so
                // it redraws without them.
                toolbarListener.owner.lightPen.createTables();
                toolbarListener.owner.memoController.clearAll();
                toolbarListener.owner.pageView.invalidate();
                break;
            default:
                // Any unknown action code only closes the dialog.
                dialog.dismiss();
                break;
        }
    }
}
