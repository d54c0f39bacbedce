/*
 * Holds the cover, badge, title and layout of one magazine cell; CoverMaskTarget writes its masked
 * bitmap into coverImage. The creator must assign the fields.
 */
package app.store.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MagazineItemHolder extends RecyclerView.ViewHolder {

    public ImageView coverImage;
    public ImageView badgeImage;
    public TextView titleText;
    public RelativeLayout itemLayout;

    public MagazineItemHolder(View itemView) {
        super(itemView);
    }

}
