/*
 * Routes completion signals from background asset tasks back to the asset-box screens. Each
 * constructor fixes a kind and stores the task or asset plus a WeakReference to the screen. When
 * onChanged runs, that kind picks what happens next: a sync, a reload, a refresh of one item,
 * opening the buy dialog, or filling in the collection menu. Every branch first checks that the
 * screen is still reachable and that the task has a usable result; if either is missing it returns
 * without doing anything.
 */
package app.zalnetor;

import com.ralrelix.zalnetor.R;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.Format;
import com.ralrelix.vo.AssetMessageVO;
import com.ralrelix.vo.ReservationVO;

import java.lang.ref.WeakReference;
import java.util.List;

import app.asset.task.AssetBorrowTask;
import app.asset.task.BuyBookTask;
import app.asset.task.GeneralTask;
import app.asset.task2.AssetDownloadTask;
import app.asset.task2.AssetLoadTask;
import app.asset.task2.AssetRenewTask;
import app.asset.task2.ChangeListener;
import app.asset.task2.DownloadStatusTask;
import app.asset.task2.ReserveTask;
import app.zalnetor.menu.BuyCollectionDialog;
import app.zalnetor.menu.CollectionMenuDialog;
import app.zalnetor.menu.LendButtonListener;
import app.zalnetor.ui2.BaseZalneTorActivity;
import app.storage.SyncDatabase;

/**
 * kind is fixed by the constructor used, and it decides what payload and ref hold. Every kind
 * reaches the screen through a WeakReference so a finished task does not keep it alive.
 */
public final class ZalneTorCallback implements ChangeListener {
    /**
     * Chosen by the constructor: kind 0 is borrow, 1 buy, 2 asset refresh, 3 collection metadata,
     * 4 renew, 5 load, 6 download, 7 and 9 download status, 8 reserve.
     */
    public final int kind;
    /**
     * For kinds 1, 8 and 9 this holds the WeakReference to the screen. For every other kind it
     * holds the task or asset.
     */
    public final Object payload;
    /**
     * Holds the opposite of payload. For kinds 1, 8 and 9 it holds the task; for the rest it holds
     * the WeakReference to the screen.
     */
    public final Object ref;

    /**
     * Kind 1 swaps the usual layout: the activity is held weakly in payload and the buy task in
     * ref.
     */
    public ZalneTorCallback(ZalneTorActivity activity, BuyBookTask buyBookTask) {
        this.kind = 1;
        this.payload = new WeakReference<>(activity);
        this.ref = buyBookTask;
    }

    @Override
    public final void onChanged() {
        // Every branch casts payload and ref by kind, so a kind paired with the wrong objects
        // throws ClassCastException here.
        switch (this.kind) {
            case 0:
                // A null lastResponse means the borrow did not return a response, so no sync is
                // started.
                if (((AssetBorrowTask) this.payload).lastResponse != null) {
                    ZalneTorActivity borrowActivity = (ZalneTorActivity) ((WeakReference) this.ref).get();
                    if (borrowActivity != null) {
                        // A true argument asks for a full sync, so the newly borrowed item shows
                        // up in the list.
                        borrowActivity.startSync(true);
                    }
                    return;
                }
                return;
            case 1:
                if (((WeakReference) this.payload).get() != null) {
                    BuyBookTask buyBookTask = (BuyBookTask) this.ref;
                    if (buyBookTask != null) {
                        ZalneTorActivity zalneTorActivity = (ZalneTorActivity) ((WeakReference) this.payload).get();
                        String str = buyBookTask.url;
                        // The transaction removes any dialog already shown under the same tag
                        // before adding the new one. This way at most one buy dialog exists at a
                        // time.
                        FragmentTransaction beginTransaction = zalneTorActivity.getFragmentManager().beginTransaction();
                        Fragment findFragmentByTag = zalneTorActivity.getFragmentManager().findFragmentByTag("BUY_COLLECT_DIALOG_FRAGMENT");
                        if (findFragmentByTag != null) {
                            beginTransaction.remove(findFragmentByTag);
                        }
                        // Adding to the back stack lets the back button remove the dialog again.
                        beginTransaction.addToBackStack(null);
                        BuyCollectionDialog buyCollectionDialog = new BuyCollectionDialog(0);
                        buyCollectionDialog.url = str;
                        // The dialog is given the activity's screen size to lay itself out with.
                        buyCollectionDialog.width = zalneTorActivity.getScreenWidth();
                        buyCollectionDialog.height = zalneTorActivity.getScreenHeight();
                        beginTransaction.add(buyCollectionDialog, "BUY_COLLECT_DIALOG_FRAGMENT");
                        // If the activity is already finishing, the transaction is dropped rather
                        // than committed.
                        if (!zalneTorActivity.isFinishing()) {
                            beginTransaction.commit();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Reloads the asset from the local database using its serial id and the mimetype
                // of its first format. The asset therefore needs at least one format, or get(0)
                // throws.
                Asset s = new SyncDatabase(4).findAsset(((Asset) this.payload).getSerialId(), ((Format) ((Asset) this.payload).getFormats().get(0)).getMimetype());
                if (((WeakReference) this.ref).get() != null && s != null) {
                    ((ZalneTorActivity) ((WeakReference) this.ref).get()).refreshAssetItem(s);
                    return;
                }
                return;
            case 3:
                if (((WeakReference) this.ref).get() != null) {
                    GeneralTask generalTask = (GeneralTask) this.payload;
                    // The task result is expected to be the AssetMeta for the item whose
                    // collection menu is open.
                    if ((AssetMeta) generalTask.result != null) {
                        ZalneTorActivity zalneTorActivity = (ZalneTorActivity) ((WeakReference) this.ref).get();
                        AssetMeta meta = (AssetMeta) generalTask.result;
                        Fragment menuFragment = zalneTorActivity.collectMenuFragment;
                        // The menu is filled in only if it is still attached and visible. A menu
                        // closed before the metadata arrived is left as it is.
                        if (menuFragment != null && menuFragment.isAdded() && zalneTorActivity.collectMenuFragment.isVisible()) {
                            CollectionMenuDialog menu = zalneTorActivity.collectMenuFragment;
                            menu.asset = meta;
                            // 8 is View.GONE; the spinner is removed now that the metadata has
                            // arrived.
                            menu.progressBar.setVisibility(8);
                            if (meta != null) {
                                // For the "ralrelix" vendor the button always offers buying. Other
                                // vendors choose from copy counts.
                                boolean isRalrelix = "ralrelix".equals(menu.entrance.drmKey);
                                // This counter is declared here but only used by the availability
                                // loop further down, which starts it at 0.
                                int i = 0;
                                if (isRalrelix) {
                                    menu.actionButton.setText(R.string.box_menu_buy);
                                    menu.actionButton.setVisibility(0);
                                } else {
                                    AssetMeta current = menu.asset;
                                    // Sums available and total copies across every copy entry. The
                                    // counts are strings, so a non-numeric value throws
                                    // NumberFormatException.
                                    int available;
                                    int total;
                                    if (current != null && current.getCopies() != null) {
                                        List<AssetMeta.Copies> copies = menu.asset.getCopies();
                                        int size = copies.size();
                                        available = 0;
                                        total = 0;
                                        for (int j = 0; j < size; j++) {
                                            available += Integer.valueOf(copies.get(j).getAvailable()).intValue();
                                            total += Integer.valueOf(copies.get(j).getCopy()).intValue();
                                        }
                                    } else {
                                        available = 0;
                                        total = 0;
                                    }
                                    // Worked cases: available 2, total 5 gives borrow. Available
                                    // 0, total 0 gives can-not-borrow. Available 0, total 3 gives
                                    // reserve. A negative total also gives borrow. Any other pair,
                                    // such as a negative available with a total of 0, leaves the
                                    // button as it was.
                                    if (total < 0) {
                                        menu.actionButton.setText(R.string.box_menu_borrow);
                                        menu.actionButton.setVisibility(0);
                                    } else if (available > 0 && total > 0) {
                                        menu.actionButton.setText(R.string.box_menu_borrow);
                                        menu.actionButton.setVisibility(0);
                                    } else if (available >= 0 && total == 0) {
                                        menu.actionButton.setText(R.string.box_menu_can_not_borrow);
                                        menu.actionButton.setVisibility(0);
                                    } else if (available == 0 && total > 0) {
                                        menu.actionButton.setText(R.string.box_menu_reserve);
                                        menu.actionButton.setVisibility(0);
                                    }
                                }
                                // 4 is View.INVISIBLE; the text keeps its space in the layout but
                                // shows nothing.
                                if (menu.asset.getCopies() == null) {
                                    menu.availableText.setVisibility(4);
                                } else {
                                    // Sums the counts a second time, this time adding the waiting
                                    // count. Example: two entries with available 0 and 0, copies 2
                                    // and 1, and waiting 3 and 1 give available 0, total 3 and
                                    // waiting 4. Those totals show the reserve-count label
                                    // followed by 4.
                                    int size = menu.asset.getCopies().size();
                                    int available = 0;
                                    int waiting = 0;
                                    int total = 0;
                                    for (; i < size; i++) {
                                        AssetMeta.Copies copy = (AssetMeta.Copies) menu.asset.getCopies().get(i);
                                        available += Integer.parseInt(copy.getAvailable());
                                        waiting += Integer.parseInt(copy.getWaiting());
                                        total += Integer.parseInt(copy.getCopy());
                                    }
                                    if (available == 0 && total == 0) {
                                        menu.availableText.setVisibility(4);
                                    } else if (available == 0) {
                                        menu.availableText.setText(menu.getString(R.string.box_menu_reserve_count) + " "
                                                + String.valueOf(waiting));
                                    } else if (available < 99999) {
                                        menu.availableText.setText(menu.getString(R.string.box_menu_available_count) + " "
                                                + String.valueOf(available));
                                    } else {
                                        menu.availableText.setVisibility(4);
                                    }
                                }
                                // The listener receives both the menu and the freshly loaded
                                // metadata, so a press acts on this result.
                                menu.actionButton.setOnClickListener(new LendButtonListener(menu, meta));
                            }
                        }
                    }
                }
                return;
            case 4:
                if (((WeakReference) this.ref).get() != null) {
                    AssetMessageVO assetMessageVO = (AssetMessageVO) ((AssetRenewTask) this.payload).result;
                    // Only a response code of 200 triggers the reload; a null result or any other
                    // code is ignored.
                    if (assetMessageVO != null && assetMessageVO.getResponseCode() == 200) {
                        ((ZalneTorActivity) ((WeakReference) this.ref).get()).reloadAssets();
                        return;
                    }
                    return;
                }
                return;
            case 5:
                if (((WeakReference) this.ref).get() != null) {
                    // This branch checks the task's request field, not a result field, for the 200
                    // response code.
                    AssetMessageVO assetMessageVO2 = (AssetMessageVO) ((AssetLoadTask) this.payload).request;
                    if (assetMessageVO2 != null && assetMessageVO2.getResponseCode() == 200) {
                        ((ZalneTorActivity) ((WeakReference) this.ref).get()).reloadAssets();
                        ((ZalneTorActivity) ((WeakReference) this.ref).get()).updateEmptyView();
                        return;
                    }
                    return;
                }
                return;
            case 6:
                if (((WeakReference) this.ref).get() != null) {
                    AssetDownloadTask assetDownloadTask = (AssetDownloadTask) this.payload;
                    // The item is refreshed only when the task marks the download as finished.
                    if (assetDownloadTask.downloaded) {
                        ((BaseZalneTorActivity) ((WeakReference) this.ref).get()).refreshAssetItem(assetDownloadTask.asset);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                if (((WeakReference) this.ref).get() != null) {
                    ((BaseZalneTorActivity) ((WeakReference) this.ref).get()).refreshAssetItem(((DownloadStatusTask) this.payload).asset);
                    return;
                }
                return;
            case 8:
                // A null mRestResult means no reservation was returned, so no sync is started.
                if ((ReservationVO) ((ReserveTask) this.ref).mRestResult != null) {
                    if (((WeakReference) this.payload).get() != null) {
                        ((BaseZalneTorActivity) ((WeakReference) this.payload).get()).startSync(true);
                        return;
                    }
                    return;
                }
                return;
            // Kind 9 does the same as kind 7, but with payload and ref swapped.
            default:
                if (((WeakReference) this.payload).get() != null) {
                    ((BaseZalneTorActivity) ((WeakReference) this.payload).get()).refreshAssetItem(((DownloadStatusTask) this.ref).asset);
                    return;
                }
                return;
        }
    }

    public ZalneTorCallback(ZalneTorActivity activity, GeneralTask generalTask) {
        this.kind = 3;
        this.payload = generalTask;
        this.ref = new WeakReference<>(activity);
    }

    public ZalneTorCallback(ZalneTorActivity activity, AssetLoadTask task) {
        this.kind = 5;
        this.payload = task;
        this.ref = new WeakReference<>(activity);
    }

    /**
     * Kinds 6 and 7 take the task before the screen. Kind 9 takes the screen before the task,
     * which is how the overloads for the same argument types are told apart.
     */
    public ZalneTorCallback(AssetDownloadTask assetDownloadTask, BaseZalneTorActivity screen) {
        this.kind = 6;
        this.payload = assetDownloadTask;
        this.ref = new WeakReference<>(screen);
    }

    public ZalneTorCallback(AssetRenewTask task, ZalneTorActivity activity) {
        this.kind = 4;
        this.payload = task;
        this.ref = new WeakReference<>(activity);
    }

    public ZalneTorCallback(ZalneTorActivity activity, Asset asset) {
        this.kind = 2;
        this.payload = asset;
        this.ref = new WeakReference<>(activity);
    }

    public ZalneTorCallback(BaseZalneTorActivity screen, DownloadStatusTask downloadStatusTask) {
        this.kind = 9;
        this.payload = new WeakReference<>(screen);
        this.ref = downloadStatusTask;
    }

    public ZalneTorCallback(BaseZalneTorActivity screen, ReserveTask reserveTask) {
        this.kind = 8;
        this.payload = new WeakReference<>(screen);
        this.ref = reserveTask;
    }

    public ZalneTorCallback(DownloadStatusTask downloadStatusTask, BaseZalneTorActivity screen) {
        this.kind = 7;
        this.payload = downloadStatusTask;
        this.ref = new WeakReference<>(screen);
    }

    /**
     * Kind 0 keeps the borrow task in payload and the activity weakly in ref.
     */
    public ZalneTorCallback(ZalneTorActivity activity, AssetBorrowTask task) {
        this.kind = 0;
        this.ref = new WeakReference<>(activity);
        this.payload = task;
    }
}
