/*
 * Wraps the row view shown for an empty list, with no child views bound.
 */
package app.zalnetor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyItemHolder extends RecyclerView.ViewHolder
{
	public EmptyItemHolder(View itemView)
	{
		super(itemView);
	}
}
