/*
 * Builds a popup window that lists items in a ListView with an all-check button, backed by a
 * SyncDatabase helper and two colours from resources. The constructor inflates the content, raises
 * its parts, routes the all-check button to ClickDispatcher with kind 9 and attaches a
 * MarqueeAdapter built with this window.
 */
package app.store.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.List;

import app.reader.ui.ClickDispatcher;
import app.storage.SyncDatabase;
import tw.com.jaltetix.r00.storeassetract.R;
import util.IoUtils;

public final class MarqueePopupWindow extends PopupWindow {

    public final MarqueeAdapter adapter;

    public final Context context;
    public final SyncDatabase helper;
    /**
     * Field initialisers run before the constructor body, converting 100 dp and 10 dp to pixels.
     */
    public final int widthPx = IoUtils.dpToPx(100);
    public final int paddingPx = IoUtils.dpToPx(10);
    public final int highlightColor;
    public final int dimColor;
    /**
     * Starts null; the constructor does not assign it.
     */
    public List items;

    public MarqueePopupWindow(Context context) {
        this.context = context;
        helper = new SyncDatabase(12);

        View contentView = LayoutInflater.from(context).inflate(R.layout.marquee_popup_window, null);
        setContentView(contentView);

        highlightColor = ContextCompat.getColor(context, R.color.aqua_marine);
        dimColor = ContextCompat.getColor(context, R.color.greyish_brown);

        new SimpleDateFormat("");

        final ImageButton allCheckIB = (ImageButton) contentView.findViewById(R.id.allCheckIB);
        ListView marqueeLV = (ListView) contentView.findViewById(R.id.marqueeLV);
        // setElevation takes pixels, so these views get 10 px of elevation.
        contentView.findViewById(R.id.rl).setElevation(10);
        contentView.findViewById(R.id.iv).setElevation(10);
        marqueeLV.setElevation(10);
        allCheckIB.setOnClickListener(new ClickDispatcher(this, 9));
        // The adapter is created last, after the helper and both colours are assigned.
        adapter = new MarqueeAdapter(this);
        marqueeLV.setAdapter(adapter);
    }
}
