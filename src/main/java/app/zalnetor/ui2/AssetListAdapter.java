/*
 * Base RecyclerView adapter for a list of assets whose click listeners are copied from the hosting
 * activity once, when the adapter is built. Subclasses supply view refresh and item update logic.
 * setAssets swaps in a new list and also queues one download descriptor per asset on the shared
 * DownloadManager, then starts its workers.
 */
package app.zalnetor.ui2;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.download2.DownloadManager;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.ContentDescriptor;

import java.util.ArrayList;
import java.util.List;

public abstract class AssetListAdapter extends RecyclerView.Adapter {
    public int selectedIndex;
    public List assets = new ArrayList();
    public final Context context;
    public final AssetActionClickListener onOpenListener;
    public final AssetActionClickListener onReadListener;
    public final AssetActionClickListener onRemoveListener;
    public final AssetActionClickListener onDownloadListener;
    public final AssetActionClickListener onDetailListener;
    public final AssetActionClickListener onSortListener;
    public final AssetActionClickListener onFilterListener;

    public abstract void refreshView();

    public abstract void onItemUpdated(int position, Asset asset);

    public abstract void updateAssets(ArrayList assets);

    public final AssetBase getAsset(int position) {
        // The cast is unchecked, so every element put into assets must be an AssetBase. A position
        // outside the list makes the list itself throw.
        return (AssetBase) this.assets.get(position);
    }

    /**
     * The context must be an BaseZalneTorActivity. Listeners are read once here, so listeners assigned
     * on the activity later are not seen.
     */
    public AssetListAdapter(Context context) {
        this.context = context;
        this.onOpenListener = ((BaseZalneTorActivity) context).onOpenClick;
        this.onReadListener = ((BaseZalneTorActivity) context).onReadClick;
        this.onRemoveListener = ((BaseZalneTorActivity) context).onRemoveClick;
        this.onDownloadListener = ((BaseZalneTorActivity) context).onDownloadClick;
        this.onDetailListener = ((BaseZalneTorActivity) context).onDetailClick;
        this.onSortListener = ((BaseZalneTorActivity) context).onSortClick;
        this.onFilterListener = ((BaseZalneTorActivity) context).onFilterClick;
    }

    /**
     * The given list is stored by reference, not copied, so later changes to the caller's list
     * show up in the adapter.
     */
    public final void setAssets(ArrayList assets) {
        this.assets = assets;
        ArrayList descriptors = new ArrayList();
        for (AssetBase item : (ArrayList<AssetBase>) assets) {
            ContentDescriptor descriptor = new ContentDescriptor();
            descriptor.id = item.getSerialId();
            descriptor.label = item.getUserId();
            descriptor.path = item.getVendor();
            descriptor.version = item.getCoverUrl();
            descriptor.category = item.getId();
            // Each asset needs at least one format, because the descriptor's owner is read from
            // the first format's mimetype.
            descriptor.owner = item.getFormats().get(0).getMimetype();
            descriptors.add(descriptor);
        }
        // The descriptors are added to the shared pending collection before startWorkers is
        // called.
        DownloadManager.getInstance().pending.addAll(descriptors);
        DownloadManager.getInstance().startWorkers();
    }
}
