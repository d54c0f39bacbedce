/*
 * Wraps a spacer row view as a RecyclerView holder with no child views bound.
 */
package app.zalnetor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacerHolder extends RecyclerView.ViewHolder
{
	public SpacerHolder(View itemView)
	{
		super(itemView);
	}
}
