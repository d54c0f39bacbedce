/*
 * Recycler adapter for the sync-conflict list. Each item is a cloud freehand record for one spine
 * item of the asset, shown with its page position, the cloud device name, this device's model, two
 * checkboxes and two preview images. Binding restores each row's checkboxes from the shared
 * selected array (0 none, 1 cloud, 2 local) and starts two Glide bitmap loads whose targets draw
 * the local and cloud pen marks. The popup must set items and a selected array with one slot per
 * item before the list binds. The listeners and load targets read and write these public fields
 * directly.
 */
package app.syncconflict;

import com.ralrelix.assetreader.R;
import app.reader2.ReaderActivity;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.ralrelix.assetreader.cloud.PreviewImageView;
import com.ralrelix.cloud.FreehandSData;
import com.ralrelix.domain.Asset;

import java.text.SimpleDateFormat;
import java.util.List;

public final class SyncConflictAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * The smaller display side in pixels, so it is the same in portrait and landscape; the stroke
     * annotations scale to it.
     */
    public final int screenWidth;
    public final Asset asset;
    public final RequestManager glide;
    public List items;
    /**
     * Raised only while one checkbox listener unchecks the other box, so that programmatic uncheck
     * keeps the row's choice.
     */
    public boolean ignoreCheck = false;
    /**
     * One choice per item, indexed by adapter position.
     */
    public int[] selected;

    @Override
    public final int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int viewType) {
        SyncItemHolder holder = (SyncItemHolder) viewHolder;
        FreehandSData sData = (FreehandSData) items.get(viewType);
        // The page shown is the spine item's zero-based index in the package spine list, or -1 if
        // the id is absent.
        int page = this.asset.getOpf().spineItems.indexOf(sData.getSpineId());
        holder.pageNumView.setText(com.bumptech.glide.e_2.c(90, "") + String.valueOf(page));
        holder.deviceNameView.setText(sData.getOs() + "" + sData.getPlatform());
        holder.localDeviceNameView.setText(com.bumptech.glide.e_2.c(-47, "") + Build.MODEL);
        holder.cloudCheckBox.setTag(Integer.valueOf(viewType));
        holder.localCheckBox.setTag(Integer.valueOf(viewType));
        // Listeners are removed before the boxes are reset, so clearing a recycled row does not
        // fire the old listeners and wipe another row's choice.
        holder.cloudCheckBox.setOnCheckedChangeListener(null);
        holder.localCheckBox.setOnCheckedChangeListener(null);
        holder.cloudCheckBox.setChecked(false);
        holder.localCheckBox.setChecked(false);
        // For example, selected[2] == 1 re-checks the cloud box when row 2 scrolls back into view.
        if (selected[viewType] == 1) {
            holder.cloudCheckBox.setChecked(true);
        } else if (selected[viewType] == 2) {
            holder.localCheckBox.setChecked(true);
        }
        // The same spine index picks the entry from the nav list; a failed lookup or load setup is
        // caught below and only logged, leaving both previews unloaded.
        int pageNum = this.asset.getOpf().spineItems.indexOf(sData.getSpineId());
        try {
            String basePath = this.asset.getOpf().titleText;
            String pagePath = (String) this.asset.getOpf().navItems.get(pageNum);
            String strPageUrl = basePath + com.bumptech.glide.e_2.c(129, "") + pagePath.substring(0, pagePath.indexOf("")) + com.bumptech.glide.e_2.c(3, "");
            com.bumptech.glide.RequestBuilder localBuilder = this.glide.asBitmap().load(strPageUrl);
            // Target index 0 draws the local marks and index 1 the cloud marks; both loads request
            // the same page URL.
            localBuilder.into(new PreviewLoadCallback(this, holder, sData, 0));
            com.bumptech.glide.RequestBuilder cloudBuilder = this.glide.asBitmap().load(strPageUrl);
            cloudBuilder.into(new PreviewLoadCallback(this, holder, sData, 1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Listeners are attached last, after the boxes reflect the stored choice, so restoring
        // state never writes back into selected.
        holder.cloudCheckBox.setOnCheckedChangeListener(new SyncCheckListener(this, holder, 0));
        holder.localCheckBox.setOnCheckedChangeListener(new SyncCheckListener(this, holder, 1));
    }

    public SyncConflictAdapter(Context context2, Asset asset2, RequestManager glide2) {
        new SimpleDateFormat(com.bumptech.glide.e_2.c(-67, ""));
        this.context = context2;
        this.asset = asset2;
        this.glide = glide2;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((ReaderActivity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Takes the minimum of width and height, for example a 1080 x 2340 display gives 1080.
        this.screenWidth=(displayMetrics.heightPixels>displayMetrics.widthPixels?displayMetrics.widthPixels:displayMetrics.heightPixels);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.reader_sync_conflict_popu_item, parent, false);
        SyncItemHolder holder = new SyncItemHolder(view);
        holder.pageNumView = (TextView) view.findViewById(R.id.pageNum);
        holder.deviceNameView = (TextView) view.findViewById(R.id.cloudDeviceName);
        holder.cloudCheckBox = (CheckBox) view.findViewById(R.id.cloudSyncChkBox);
        holder.cloudImage = (PreviewImageView) view.findViewById(R.id.cloudSyncImage);
        holder.localDeviceNameView = (TextView) view.findViewById(R.id.localDeviceName);
        holder.localCheckBox = (CheckBox) view.findViewById(R.id.localSyncChkBox);
        holder.localImage = (PreviewImageView) view.findViewById(R.id.localSyncImage);
        return holder;
    }
}
