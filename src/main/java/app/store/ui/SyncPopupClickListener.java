/*
 * Handles clicks for a SyncPopup. Types 0, 1 and 2 each hide the popup's three views, reveal one
 * of them and record a filter string ("", "EPUB" or "PDF") in the popup's preferences field. Any
 * other type copies that string into the StoreActivity's searchQuery, reloads all categories and
 * closes the popup. A selection click must come before the confirming click, or the confirm reads
 * whatever preferences holds at that moment.
 */
package app.store.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * Click listener for {@link SyncPopup}; the type selects which action runs.
 */
public final class SyncPopupClickListener implements View.OnClickListener {

    /** Discriminator for which onClick behaviour to run. */
    public final int type;

    /** The popup this listener acts on. */
    public final SyncPopup popup;

    public SyncPopupClickListener(SyncPopup popup, int type) {
        this.type = type;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        switch (this.type) {
            case 0: {
                SyncPopup readerSyncPopu = this.popup;
                readerSyncPopu.hideViews();
                ((ImageView) readerSyncPopu.imageView).setVisibility(View.VISIBLE);
                readerSyncPopu.preferences = "";
                break;
            }
            case 1: {
                SyncPopup readerSyncPopu = this.popup;
                readerSyncPopu.hideViews();
                ((ImageView) readerSyncPopu.titleView).setVisibility(View.VISIBLE);
                readerSyncPopu.preferences = "EPUB";
                break;
            }
            case 2: {
                SyncPopup readerSyncPopu = this.popup;
                readerSyncPopu.hideViews();
                ((ImageView) readerSyncPopu.timerCheckBox).setVisibility(View.VISIBLE);
                readerSyncPopu.preferences = "PDF";
                break;
            }
            // popup.context must be a StoreActivity and preferences a String at this point, or the
            // casts throw.
            default: {
                SyncPopup readerSyncPopu = this.popup;
                ((StoreActivity) readerSyncPopu.context).searchQuery = (String) readerSyncPopu.preferences;
                ((StoreActivity) readerSyncPopu.context).loadAllCategories();
                readerSyncPopu.dismiss();
                break;
            }
        }
    }
}
