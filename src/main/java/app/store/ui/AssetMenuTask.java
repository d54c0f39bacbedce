/*
 * Runs as the completion callback of one of two background tasks, chosen by mode. In mode 0 it
 * follows a DownloadTask. If downloaded is set, it works out the asset id, library id and extra
 * parameters, either from a pending open-book action stored on the activity or from the tapped
 * list row. It then opens the drawer with the matching menu controller and starts an AssetLoadTask
 * that reports to a BookOpenTask. Otherwise it shows the no-network state. In mode 1 it follows an
 * AssetLoadTask and pushes the loaded AssetMeta into whichever weakly referenced menu view is
 * still alive, then hides the loading bar.
 */
package app.store.ui;

import android.os.AsyncTask;
import android.view.View;

import app.asset.task2.AssetLoadTask;
import app.login.DownloadTask;
import app.store.action.BookOpenTask;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.AssetMeta;

import java.lang.ref.WeakReference;

import tw.com.jaltetix.r00.storeassetract.R;

public final class AssetMenuTask implements ActionCallback {
    /**
     * In mode 0 this holds the tapped View, which may be null. In mode 1 it holds a WeakReference
     * to an AssetMenuView, or null.
     */
    public final Object target;
    public final AsyncTask task;
    public final int mode;
    /**
     * In mode 0 this holds the click listener that gives access to the activity. In mode 1 it
     * holds a WeakReference to an AssetDetailView, or null.
     */
    public final Object fallbackTarget;

    public AssetMenuTask(AssetLoadTask task, AssetDetailView menuLayout) {
        this.mode = 1;
        this.task = task;
        this.fallbackTarget = new WeakReference(menuLayout);
        // With target null, run always takes the AssetDetailView branch for this instance.
        this.target = null;
    }

    public AssetMenuTask(AssetLoadTask task, AssetMenuView menuView) {
        this.mode = 1;
        this.task = task;
        this.target = new WeakReference(menuView);
        this.fallbackTarget = null;
    }

    public AssetMenuTask(AssetDownloadClickListener listener, DownloadTask dlTask, View view) {
        this.mode = 0;
        this.fallbackTarget = listener;
        this.task = dlTask;
        this.target = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                boolean downloaded = ((DownloadTask) this.task).downloaded;
                View view = (View) this.target;
                AssetDownloadClickListener listener = (AssetDownloadClickListener) this.fallbackTarget;
                if (downloaded) {
                    StoreActivity activity = listener.activity;
                    // equals is called on actionOpenBook, so a null pending action simply counts
                    // as not opening a book.
                    boolean isOpenBook = activity.actionOpenBook.equals(activity.action);
                    StoreActivity activity2 = listener.activity;
                    String libId;
                    String assetId;
                    String pArg;
                    String bArg;
                    if (isOpenBook) {
                        libId = activity2.type;
                        assetId = activity2.uuid;
                        if (assetId == null) {
                            assetId = null;
                        }
                        bArg = activity2.blankParam;
                        if (bArg == null) bArg = null;
                        String paraStr = activity2.para;
                        // An empty para is passed on as null; for example "" becomes null while
                        // "x" stays "x".
                        pArg = (paraStr != null && paraStr.length() > 0) ? activity2.para : null;
                        // The pending open-book fields are cleared, so a later completion handles
                        // the same request as a normal row tap.
                        activity2.action = null;
                        activity2.type = null;
                        activity2.uuid = null;
                        activity2.para = null;
                        activity2.blankParam = null;
                    } else {
                        if (view != null) {
                            // The row's tag holds its list position. The item index is the
                            // position minus (extraCount - 1); for example, with extraCount 2,
                            // position 3 reads item 2.
                            int pos = (Integer) ((View) view).getTag();
                            AssetMenuBaseAdapter adapter = activity2.assetAdapter;
                            AssetBase asset = adapter.items != null ? (Asset) adapter.items.get(pos - (adapter.extraCount - 1)) : null;
                            libId = LibraryState.libraryId;
                            assetId = asset.getUuid();
                            pArg = null;
                            bArg = null;
                        } else {
                            assetId = null;
                            // When there is neither a pending action nor a tapped view, the
                            // library id is "book" and the asset id is null.
                            libId = "book";
                            pArg = null;
                            bArg = null;
                        }
                    }
                    StoreActivity activity3 = listener.activity;
                    activity3.drawerToggle.translating = false;
                    activity3.drawerLayout.openDrawer(activity3.menuContainer);
                    LibraryState.loadedFlag = true;
                    // The menu width dimension is truncated to int pixels and handed to whichever
                    // menu controller opens.
                    float menuW = activity3.getResources().getDimension(R.dimen.store_menu_width);
                    // The video library uses its own controller, whose argument order puts the
                    // width before the asset id.
                    if ("video".equals(LibraryState.libraryId)) {
                        activity3.videoMenuController.openMenu((int) menuW, assetId, pArg, bArg);
                    } else {
                        activity3.menuViewController.openMenu(assetId, (int) menuW, pArg, bArg, null);
                    }
                    activity3.showMenuLoading();
                    AssetLoadTask load = new AssetLoadTask(LibraryState.getCurrentLibrary(), assetId, libId, bArg);
                    BookOpenTask bo = new BookOpenTask(view, load, activity3, LibraryState.libraryId);
                    // The listener is registered before execute so that the load's completion
                    // reaches BookOpenTask.
                    load.listeners.add(bo);
                    load.execute(new Void[0]);
                } else {
                    listener.activity.showNoNetwork(true);
                    // The view is re-enabled so the user can tap it again after the no-network
                    // message.
                    if (view != null) {
                        ((View) view).setEnabled(true);
                    }
                }
                break;
            }
            default: {
                WeakReference mvRef = (WeakReference) this.target;
                AssetLoadTask load = (AssetLoadTask) this.task;
                // The live AssetMenuView is preferred. Only this branch also stores the metadata
                // in LibraryState.cachedAsset.
                if (mvRef != null && mvRef.get() != null) {
                    AssetMenuView mv = (AssetMenuView) mvRef.get();
                    AssetMeta am = (AssetMeta) load.payload;
                    LibraryState.cachedAsset = am;
                    mv.assetMenuManager.updateAssetMeta(am);
                    StoreActivity activity = (StoreActivity) mv.getContext();
                    View loadView = activity.menuLoadingBar;
                    if (loadView != null) {
                        // 8 is View.GONE.
                        loadView.setVisibility(8);
                    }
                } else {
                    AssetDetailView layout;
                    AssetMeta am;
                    WeakReference fallbackRef = (WeakReference) this.fallbackTarget;
                    if (fallbackRef != null) {
                        AssetDetailView am2 = (AssetDetailView) fallbackRef.get();
                        layout = am2;
                        // If the detail view has already been collected, the loaded result is
                        // dropped.
                        if (am2 != null) {
                            am = (AssetMeta) load.payload;
                            layout.assetMenuManager.updateAssetMeta(am);
                            StoreActivity ac = (StoreActivity) layout.getContext();
                            View loadView = ac.menuLoadingBar;
                            if (loadView != null) {
                                loadView.setVisibility(8);
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
