/*
 * Holds one text view for a RecyclerView row; the creator must assign it.
 */
package app.store.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public TitleHolder(View itemView) {
        super(itemView);
    }

}
