/*
 * Supplies the rows of the audio playlist list view, one per element of items, each cast to
 * PageInfo. A row shows the one-based position joined to the page name, a time text replaced by
 * the per-position duration string when one exists, and the highlight color when its position
 * equals selectedIndex. The owning player sets durations, selectedIndex or items directly, then
 * calls notifyDataSetChanged to redraw.
 */
package app.pageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.reader2.ReaderActivity;

import com.bumptech.glide.d_2;
import com.ralrelix.assetreader.R;

import java.util.ArrayList;
import java.util.List;

public final class PlayListAdapter extends BaseAdapter {
    /**
     * Indexed like items; the array may be null, shorter than items, or hold null entries, and
     * each case leaves the default time text in place.
     */
    public String[] durations;
    /**
     * -1 matches no position, so no row is highlighted until the player sets an index.
     */
    public int selectedIndex;
    public List items;
    public final Context context;
    public final LayoutInflater inflater;

    public PlayListAdapter(ReaderActivity activity, ArrayList itemList) {
        super();
        this.selectedIndex = -1;
        this.items = itemList;
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public final int getCount() {
        // A null list yields zero rows rather than an exception.
        List list = this.items;
        return list == null ? 0 : list.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int layoutResId = R.layout.reader_play_list_item;
        // A new row is inflated on every call and convertView is ignored, so no text or color
        // carries over from a previously shown row.
        convertView = this.inflater.inflate(layoutResId, null);

        RelativeLayout layout = convertView.findViewById(R.id.reader_play_item_layout);
        TextView titleView = convertView.findViewById(R.id.reader_play_item_title);
        TextView timeView = convertView.findViewById(R.id.reader_play_item_time);

        Object item = this.items.get(position);
        PageInfo pageInfo = (PageInfo) item;

        int oneBased = position + 1;
        String titlePrefix = String.valueOf(oneBased) + d_2.k(36, "*%");
        String titleText = titlePrefix + pageInfo.pageName;
        titleView.setText(titleText);

        String defaultTime = d_2.k(78, "cbj|\u007f");
        timeView.setText(defaultTime);

        String[] durations = this.durations;
        // The length check matters because the player can reallocate its duration array for a new
        // playlist without handing it here; with 5 items and a 3-entry array, positions 3 and 4
        // keep the default text.
        if (durations != null && position < durations.length) {
            String time = durations[position];
            if (time != null) {
                timeView.setText(time);
            }
        }

        int selectedIndex = this.selectedIndex;
        // Only the selected row is recolored; every other row keeps the layout's colors.
        if (selectedIndex == position) {
            int colorRes = R.color.reader_thumb_text_blue;
            Context ctx = this.context;
            titleView.setTextColor(ContextCompat.getColor(ctx, colorRes));
            timeView.setTextColor(ContextCompat.getColor(ctx, colorRes));
        }

        return convertView;
    }
}
