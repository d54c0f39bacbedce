package app.store.ui;

import android.content.DialogInterface;

import com.ralrelix.domain.DrmContent;

/**
 * Confirm button of "switch to library X?" after a scanned QR code of another library: makes
 * that library the current one and opens the scanned asset's menu there.
 */
public final class SwitchLibraryListener implements DialogInterface.OnClickListener {
    public final StoreActivity activity;
    public final DrmContent library;
    public final String assetType;
    public final String assetId;
    public final String para;

    /** position is the library's place in the favourites (-1 when it is not one); host is the scanned host. */
    public SwitchLibraryListener(StoreActivity activity, int position, DrmContent library, String host,
            String assetType, String assetId, String para) {
        this.activity = activity;
        this.library = library;
        this.assetType = assetType;
        this.assetId = assetId;
        this.para = para;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LibraryState.defaultLibrary = library;
        // The category state belonged to the previous library.
        LibraryState.categoryIndex = 0;
        LibraryState.categoryList = null;
        activity.applyCurrentLibrary();
        activity.openAssetMenu(assetType, assetId, para);
    }
}
