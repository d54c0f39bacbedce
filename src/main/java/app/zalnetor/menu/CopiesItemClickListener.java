package app.zalnetor.menu;

import android.view.View;
import android.widget.AdapterView;

import com.ralrelix.domain.AssetMeta;

/**
 * This class is an implementation of OnItemClickListener,
 * which is in charge of events after lend item in dialog is chosen,
 * which must be constructed with a dialog instance as parameter.
 */
public final class CopiesItemClickListener implements AdapterView.OnItemClickListener {
    public final CollectionMenuDialog owner;

    public CopiesItemClickListener(CollectionMenuDialog dialog) {
        this.owner = dialog;
    }

    /**
     * Carry out when item is selected
     * @param parent adapter
     * @param view item view
     * @param position item index
     * @param id item id
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AssetMeta.Copies copy = (AssetMeta.Copies) this.owner.vendorAdapter.copies.get(position);
        if (copy != null) {
            if (Integer.valueOf(copy.getAvailable()).intValue() > 0) {
                CollectionMenuDialog.checkQuotaAndLend(this.owner, copy);
            } else {
                CollectionMenuDialog.showReserveDialog(this.owner, copy);
            }
        }
    }
}
