/*
 * Holds a single row layout for a RecyclerView item; the creator must assign it.
 */
package app.store.ui;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class LayoutHolder extends RecyclerView.ViewHolder {

    public RelativeLayout itemLayout;

    public LayoutHolder(View itemView) {
        super(itemView);
    }

}
