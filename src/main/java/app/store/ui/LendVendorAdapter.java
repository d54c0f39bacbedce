/*
 * List adapter that shows one row for each entry in copies, read by position as AssetMeta.Copies
 * objects. Each row shows the copy's name and its available count, and an available count of 0
 * also puts the reserve text on the row button.
 */
package app.store.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalnetor.menu.CopyViewHolder;

import com.ralrelix.domain.AssetMeta;

import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.r00.storeassetract.R;

public final class LendVendorAdapter extends BaseAdapter {
	public final Context context;
	public List copies;
	public final LayoutInflater inflater;

	public LendVendorAdapter(Context context) {
		super();
		this.copies = new ArrayList();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		// A null list counts as empty.
		return copies != null ? copies.size() : 0;
	}

	@Override
	public final Object getItem(int paramInt) {
		return null;
	}

	@Override
	public final long getItemId(int paramInt) {
		return 0;
	}

	@Override
	public final View getView(int paramInt, View view, ViewGroup paramViewGroup) {
		CopyViewHolder holder = new CopyViewHolder();
		view = inflater.inflate(R.layout.slide_asset_menu_lend_vendor_list_item, null);
		holder.titleView = ((TextView) view.findViewById(R.id.lend_vendor_list_item_title));
		holder.buttonView = ((TextView) view.findViewById(R.id.lend_vendor_list_item_button));
		view.setTag(holder);
		String licenseCount;
		AssetMeta.Copies copy = (AssetMeta.Copies) copies.get(paramInt);
		// Integer.valueOf throws on a non-numeric count; a count of 0 sets the button text to the
		// reserve string.
		if (Integer.valueOf(copy.getAvailable()).intValue() == 0) {
			licenseCount = context.getString(R.string.reserve);
			holder.buttonView.setText(licenseCount);
		}
		// The value "99999" is shown as ∞, and any other count string is used as it is, so name
		// "X" with available "3" gives "X: 3本".
		if ("99999".equals(copy.getAvailable()))
			licenseCount = "∞";
		else
			licenseCount = copy.getAvailable();

		holder.titleView.setText(copy.getName() + ": " + licenseCount + "本");
		return view;
	}
}
