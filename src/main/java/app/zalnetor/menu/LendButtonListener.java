/*
 * Handles the lend button of CollectionMenuDialog. It keeps only copies with a positive available
 * count and then picks a path by how many remain: several fill the dialog's popup list, one goes
 * to checkQuotaAndLend, and none goes to showReserveDialog with the first listed copy. A null or
 * empty copy list does nothing.
 */
package app.zalnetor.menu;

import android.view.View;
import android.widget.PopupWindow;

import app.reader.ui.ClickDispatcher;
import com.ralrelix.domain.AssetMeta;

import java.util.ArrayList;
import java.util.List;

public final class LendButtonListener implements View.OnClickListener {
    public final AssetMeta asset;
    public final CollectionMenuDialog dialog;

    public LendButtonListener(CollectionMenuDialog dialog, AssetMeta asset) {
        this.dialog = dialog;
        this.asset = asset;
    }

    @Override
    public final void onClick(View v) {
        CollectionMenuDialog collectionMenuDialog = dialog;
        // For the "ralrelix" entrance this click only installs a dispatcher on the action button.
        // The copy selection below runs only for other entrances.
        if (collectionMenuDialog.entrance.drmKey.equals("ralrelix")) {
            collectionMenuDialog.actionButton.setOnClickListener(new ClickDispatcher(this, 5));
        } else {
            AssetMeta asset = this.asset;
            if (asset.getCopies() != null && asset.getCopies().size() != 0) {
                ArrayList<AssetMeta.Copies> copies = new ArrayList<>();
                List<AssetMeta.Copies> oriCopies = asset.getCopies();
                for (int i = 0; i < oriCopies.size(); i++) {
                    AssetMeta.Copies item = oriCopies.get(i);
                    // The available count must parse as an integer, or the parse throws.
                    if (Integer.valueOf(item.getAvailable()) > 0) {
                        copies.add(item);
                    }
                }
                int size = copies.size();
                // Several available copies are shown in the popup, and the choice is left to
                // CopiesItemClickListener.
                if (size > 1) {
                    CopiesAdapter adapter = collectionMenuDialog.vendorAdapter;
                    adapter.copies = copies;
                    adapter.notifyDataSetChanged();
                    PopupWindow popupWindow = collectionMenuDialog.vendorPopup;
                    View view = collectionMenuDialog.actionButton;
                    // Centers the popup horizontally on the button and lifts it by a third of the
                    // window height. For example, a popup 400 wide, a button 200 wide and a window
                    // 900 high give offsets -100 and -300.
                    int i2 = (collectionMenuDialog.popupWidth * -1) / 2;
                    int offsetX = i2 + (view.getWidth() / 2);
                    int offsetY = (collectionMenuDialog.windowHeight * -1) / 3;
                    popupWindow.showAsDropDown(view, offsetX, offsetY);
                    collectionMenuDialog.vendorPopup.update();
                } else if (size == 1) {
                    if (Integer.parseInt(((AssetMeta.Copies) copies.get(0)).getAvailable()) > 0) {
                        CollectionMenuDialog.checkQuotaAndLend(collectionMenuDialog, (AssetMeta.Copies) copies.get(0));
                    } else {
                        CollectionMenuDialog.showReserveDialog(collectionMenuDialog, (AssetMeta.Copies) copies.get(0));
                    }
                } else {
                    // No copy is available, so the user is offered a reservation against the first
                    // listed copy.
                    CollectionMenuDialog.showReserveDialog(collectionMenuDialog, (AssetMeta.Copies) asset.getCopies().get(0));
                }
            }
        }
    }
}
