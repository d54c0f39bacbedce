/*
 * RecyclerView holder exposing one relative layout as a field, null until assigned.
 */
package app.store.ui;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class LayoutItemHolder extends RecyclerView.ViewHolder {
	public RelativeLayout layout;

	public LayoutItemHolder(View view) {
		super(view);
	}
}
