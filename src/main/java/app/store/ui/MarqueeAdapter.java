/*
 * List adapter that shows the Marquee items held by its MarqueePopupWindow. It reads the owner's
 * items list on every call, so a replaced list appears on the next refresh. Each row is a new
 * TextView built from the owner's context, sizes and colours, with a click listener bound to its
 * Marquee.
 */
package app.store.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalnetor.ActionClickListener;
import com.ralrelix.domain.Marquee;

import java.util.List;

public final class MarqueeAdapter extends BaseAdapter {
    public final MarqueePopupWindow owner;

    public MarqueeAdapter(MarqueePopupWindow popupWindow) {
        this.owner = popupWindow;
    }

    @Override
    public final int getCount() {
        List items = this.owner.items;
        // A null list counts as empty, so the list shows no rows instead of failing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final Object getItem(int item) {
        List items = this.owner.items;
        return items != null ? items.get(item) : null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MarqueePopupWindow ownerPopupWindow = this.owner;
        // A fresh TextView is built on every call; convertView is not reused.
        TextView textView = new TextView(ownerPopupWindow.context);
        // Width -1 is MATCH_PARENT; the row height comes from widthPx.
        textView.setLayoutParams(new AbsListView.LayoutParams(-1, ownerPopupWindow.widthPx));
        textView.setPadding(ownerPopupWindow.paddingPx, ownerPopupWindow.paddingPx, ownerPopupWindow.paddingPx, ownerPopupWindow.paddingPx);
        textView.setGravity(3);
        Marquee marquee = (Marquee) getItem(position);
        if (marquee != null) {
            textView.setText(marquee.getMsg());
            // Checked items use the dim colour and unchecked ones the highlight colour.
            textView.setTextColor(marquee.isChecked() ? ownerPopupWindow.dimColor : ownerPopupWindow.highlightColor);
            textView.setOnClickListener(new ActionClickListener(this, marquee, 2));
        }
        return textView;
    }
}
