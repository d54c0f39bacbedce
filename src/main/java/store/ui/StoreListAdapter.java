/*
 * Shows store entries in a list, each with a title, an optional distance line and a marker for
 * whether the asset is loaded. Nothing here sets inflater or layoutParams, so both must be
 * assigned before the list asks for views. The adapter works directly on the public items list.
 */
package store.ui;

import app.store.ui.PricedAsset;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.com.jaltetix.r00.storeassetract.R;

public final class StoreListAdapter extends BaseAdapter {
    public List items;
    public boolean showDistance;
    public LayoutInflater inflater;
    public AbsListView.LayoutParams layoutParams;

    @Override
    public final int getCount() {
        // A null list counts as empty, so the list view shows no rows before items is assigned.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        StoreListItemHolder holder;
        if (convertView == null) {
            holder = new StoreListItemHolder();
            convertView = this.inflater.inflate(R.layout.store_list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.store_item_title);
            holder.distanceView = (TextView) convertView.findViewById(R.id.distanceTV);
            holder.imageView = (ImageView) convertView.findViewById(R.id.store_item_img);
            convertView.setTag(holder);
        } else {
            holder = (StoreListItemHolder) convertView.getTag();
        }
        PricedAsset item = (PricedAsset) this.items.get(index);

        // The distance is shown only when distances are enabled and priceText has no "-". For
        // example, "3.2" is shown as "距離 3.2km", while text containing "-" hides the line.
        if (this.showDistance && !item.priceText.contains("-")) {
            holder.distanceView.setVisibility(0);
            holder.distanceView.setText("距離 " + item.priceText + "km");
        } else {
            holder.distanceView.setVisibility(8);
            holder.distanceView.setText("");
        }

        holder.titleView.setText(item.asset.token);

        if (item.asset.loaded)
            holder.imageView.setImageResource(R.drawable.ll_selection_on);
        else
            holder.imageView.setImageResource(R.drawable.ll_selection_add);

        // The same layoutParams object is applied to every row, recycled rows included.
        convertView.setLayoutParams(this.layoutParams);
        return convertView;
    }

}
