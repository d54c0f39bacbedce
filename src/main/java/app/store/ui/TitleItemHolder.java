/*
 * RecyclerView holder exposing a row's title text view, null until assigned.
 */
package app.store.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleItemHolder extends RecyclerView.ViewHolder {
	public TextView titleView;

	public TitleItemHolder(View view) {
		super(view);
	}
}
