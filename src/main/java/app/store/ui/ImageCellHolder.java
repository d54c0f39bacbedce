/*
 * Holds a cover image and its frame for one RecyclerView cell; the fields stay null until the
 * creator assigns them.
 */
package app.store.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageCellHolder extends RecyclerView.ViewHolder {
    public ImageView coverView;
    public FrameLayout container;

    public ImageCellHolder(View itemView) {
        super(itemView);
    }

}
