/*
 * Wraps a row view as a RecyclerView holder with no child views bound.
 */
package app.zalnetor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class BlankHolder extends RecyclerView.ViewHolder
{
	public BlankHolder(View itemView)
	{
		super(itemView);
	}
}
