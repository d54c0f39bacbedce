/*
 * Forwards change events from the wrapped innerAdapter to the ZalneTorAdapter2 that holds it,
 * passing positions on unchanged. Before each notification it sets the outer adapter's enabled
 * flag to whether the inner adapter has any items, so the flag becomes false when the inner list
 * empties.
 */
package app.zalnetor;

import androidx.recyclerview.widget.RecyclerView;

public final class DataChangeObserver extends RecyclerView.AdapterDataObserver
{
    public final ZalneTorAdapter2 adapter;

    public DataChangeObserver(ZalneTorAdapter2 adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onChanged()
    {
        this.adapter.enabled = this.adapter.innerAdapter.getItemCount() > 0;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount)
    {
        this.adapter.enabled = this.adapter.innerAdapter.getItemCount() > 0;
        this.adapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount)
    {
        this.adapter.enabled = this.adapter.innerAdapter.getItemCount() > 0;
        this.adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount)
    {
        this.adapter.enabled = this.adapter.innerAdapter.getItemCount() > 0;
        this.adapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
    {
        this.adapter.enabled = this.adapter.innerAdapter.getItemCount() > 0;
        // A single-item move maps directly onto notifyItemMoved. Moves of several items have no
        // single matching notification, so the whole data set is refreshed.
        if (itemCount == 1)
        {
            this.adapter.notifyItemMoved(fromPosition, toPosition);
        }
        else
        {
            this.adapter.notifyDataSetChanged();
        }
    }
}
