/*
 * A view holder that only keeps references to one conflict row's page label, cloud and local
 * device labels, checkboxes and preview images; the adapter fills these fields right after
 * creating it.
 */
package app.syncconflict;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.assetreader.cloud.PreviewImageView;

public final class SyncItemHolder extends RecyclerView.ViewHolder {
    public TextView pageNumView;
    public TextView deviceNameView;
    public CheckBox cloudCheckBox;
    public PreviewImageView cloudImage;
    public TextView localDeviceNameView;
    public CheckBox localCheckBox;
    public PreviewImageView localImage;

    public SyncItemHolder(View view) {
        super(view);
    }
}
