/*
 * Relays change events from the wrapped adapter to the SectionAdapter. It recomputes hasItems
 * first, so getItemCount already reports 0 rows when the wrapped list is empty.
 */
package zalnetor.list;

import androidx.recyclerview.widget.RecyclerView;

public final class DataObserver extends RecyclerView.AdapterDataObserver {

	public final SectionAdapter adapter;

	public DataObserver(SectionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		adapter.hasItems = adapter.wrappedAdapter.getItemCount() > 0;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemRangeChanged(int positionStart, int itemCount) {
		adapter.hasItems = adapter.wrappedAdapter.getItemCount() > 0;
		// Ranges are passed on unchanged as wrapped-adapter positions, without adding the header
		// or section rows in front of them.
		adapter.notifyItemRangeChanged(positionStart, itemCount);
	}

	@Override
	public void onItemRangeInserted(int positionStart, int itemCount) {
		adapter.hasItems = adapter.wrappedAdapter.getItemCount() > 0;
		adapter.notifyItemRangeInserted(positionStart, itemCount);
	}

	@Override
	public void onItemRangeRemoved(int positionStart, int itemCount) {
		adapter.hasItems = adapter.wrappedAdapter.getItemCount() > 0;
		adapter.notifyItemRangeRemoved(positionStart, itemCount);
	}
}
