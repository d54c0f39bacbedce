/*
 * Wires the reader's slide-out menu. It keeps the drawer, the menu panel, the asset and the
 * chapter list, and sets the menu title from a rendition property of the asset. It attaches one
 * shared ClickDispatcher to the TOC, note and bookmark tabs, and installs a TOC adapter whose row
 * taps go through ChapterClickListener. The listeners read its public fields back when a row is
 * tapped: chapters, the adapters, drawerLayout, menuView, pageNavigator and menuHelper. The
 * context must be a ReaderActivity, because it is cast to one for page navigation.
 */
package reader.menu;

import app.pen.AnnotationHost;
import com.ralrelix.assetreader.R;

import app.reader.ui.ClickDispatcher;
import app.reader2.ReaderActivity;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ralrelix.domain.Asset;

import java.util.ArrayList;
import java.util.List;

public final class ReaderMenuController {
    public final Asset asset;
    /**
     * Not set in the constructor. MarkClickListener reads it, so it must be assigned before a
     * bookmark row is tapped.
     */
    public MenuListAdapter bookmarkAdapter;
    public final List chapters;
    public final Context context;
    public final DrawerLayout drawerLayout;
    public final String iconTabLabel;
    public final ListView listView;
    public final String lineTabLabel;
    public final LinearLayout menuView;
    /**
     * ChapterClickListener casts this to ReaderActivity to change pages, so it must be set before
     * a chapter is tapped.
     */
    public AnnotationHost menuHelper;
    /**
     * Not set in the constructor. MarkClickListener reads it for note rows.
     */
    public MenuListAdapter noteAdapter;
    public final ReaderActivity pageNavigator;
    public int selectedTab;
    public final LinearLayout tabBar;

    public ReaderMenuController(Context context, LinearLayout linearLayout, DrawerLayout drawerLayout, Asset asset, ArrayList arrayList) {
        ClickDispatcher clickDispatcher = new ClickDispatcher(this, 18);
        // Throws ClassCastException if the menu is built from any other context.
        this.pageNavigator = (ReaderActivity) context;
        this.context = context;
        this.menuView = linearLayout;
        this.drawerLayout = drawerLayout;
        this.chapters = arrayList;
        this.asset = asset;
        this.lineTabLabel = context.getString(R.string.reader_menu_tab_line);
        this.iconTabLabel = context.getString(R.string.reader_menu_tab_icon);
        ((TextView) linearLayout.findViewById(R.id.reader_menu_title)).setText((CharSequence) asset.getOpf().renditionProperties.get(com.bumptech.glide.d_2.k(110, ":&$=7")));
        this.listView = (ListView) linearLayout.findViewById(R.id.reader_menu_list_view);
        this.tabBar = (LinearLayout) linearLayout.findViewById(R.id.reader_menu_tabs);
        RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.reader_menu_toc_tab);
        RelativeLayout relativeLayout2 = (RelativeLayout) linearLayout.findViewById(R.id.reader_menu_note_tab);
        RelativeLayout relativeLayout3 = (RelativeLayout) linearLayout.findViewById(R.id.reader_menu_bookmark_tab);
        relativeLayout.setOnClickListener(clickDispatcher);
        relativeLayout2.setOnClickListener(clickDispatcher);
        relativeLayout3.setOnClickListener(clickDispatcher);
        // Fires the dispatcher's TOC-tab handling once during construction. The TOC adapter and
        // item listener below are assigned afterwards, so they are what the list view holds when
        // construction ends.
        relativeLayout.performClick();
        // The adapter gets the same list as chapters, so list position i matches chapters.get(i)
        // in ChapterClickListener.
        MenuListAdapter menuListAdapter = new MenuListAdapter(context, arrayList, asset);
        this.listView.setAdapter(menuListAdapter);
        this.listView.setOnItemClickListener(new ChapterClickListener(this, menuListAdapter));
    }
}
