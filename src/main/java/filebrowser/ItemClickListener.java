/*
 * Click handler for item views that keeps the activity but reacts to no click.
 */
package filebrowser;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
	public final ZalneTorActivity owner;

	public ItemClickListener(ZalneTorActivity owner, ThumbViewHolder holder) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// clicks on this item are ignored
	}
}
