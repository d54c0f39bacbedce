/*
 * Feeds a list of copy entries to a ListView, one row per entry showing its name and available
 * count. The caller sets context, copies and inflater after construction, and getCount treats a
 * null list as empty. Rows with zero available copies relabel the button with the reserve string.
 */
package app.zalnetor.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AssetMeta;

import java.util.List;

public final class CopiesAdapter extends BaseAdapter {
    public Context context;
    public List<AssetMeta.Copies> copies;
    public LayoutInflater inflater;

    @Override
    public final int getCount() {
        return this.copies != null ? this.copies.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CopyViewHolder copyViewHolder = new CopyViewHolder();
        convertView = this.inflater.inflate(R.layout.asset_box_menu_lend_vendor_list_item, null);
        copyViewHolder.titleView = (TextView) convertView.findViewById(R.id.lend_vendor_list_item_title);
        copyViewHolder.buttonView = (TextView) convertView.findViewById(R.id.lend_vendor_list_item_button);
        convertView.setTag(copyViewHolder);
        AssetMeta.Copies copies = (AssetMeta.Copies) this.copies.get(position);
        // getAvailable is a string parsed as an integer, so a non-numeric value throws
        // NumberFormatException. Zero switches the button to the reserve text; any other value
        // keeps the layout's own text.
        if (Integer.valueOf(copies.getAvailable()).intValue() == 0) {
            copyViewHolder.buttonView.setText(this.context.getString(R.string.box_menu_reserve));
        }
        // The string 99999 prints no count: name A with 99999 shows "A: ", while 3 shows "A: 3".
        Object copyText = "99999".equals(copies.getAvailable()) ? "" : copies.getAvailable();
        copyViewHolder.titleView.setText(copies.getName() + ": " + copyText + "");
        return convertView;
    }
}
