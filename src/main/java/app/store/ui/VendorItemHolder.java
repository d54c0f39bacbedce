/*
 * RecyclerView holder exposing a row's action button, top and bottom layouts, check box and title
 * as public fields, each null until assigned.
 */
package app.store.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class VendorItemHolder extends RecyclerView.ViewHolder {
	public ImageButton actionButton;
	public RelativeLayout bottomLayout;
	public CheckBox checkBox;
	public RelativeLayout topLayout;
	public TextView titleView;

	public VendorItemHolder(View view) {
		super(view);
	}
}
