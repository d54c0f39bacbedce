/*
 * RecyclerView holder for one browser cell that keeps the item and its views. applyThumbTint shows
 * the item's bitmap and tints it with the grid icon color only when that bitmap is the same object
 * as RDGridView.b or RDGridView.a.
 */
package filebrowser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.reader.ui.OpfParser;

import com.radaee.pdf.Global;
import com.radaee.util.RDGridView;

public final class ThumbViewHolder extends RecyclerView.ViewHolder {
    public OpfParser item;
    public View rootView;
    public TextView nameText;
    public ImageView thumb, icon;

    public ThumbViewHolder(View v) {
        // The constructor sets none of the fields, so item and thumb must be assigned before
        // applyThumbTint runs.
        super(v);
    }

    public void applyThumbTint() {
        OpfParser target = item;
        // This compares references rather than calling equals, so only those exact bitmap objects
        // get the tint.
        if (target.bitmap == RDGridView.b || target.bitmap == RDGridView.a)
            thumb.setColorFilter(Global.gridview_icon_color);
        else
            thumb.setColorFilter(Color.TRANSPARENT);
        thumb.setImageBitmap((Bitmap) item.bitmap);
    }
}
