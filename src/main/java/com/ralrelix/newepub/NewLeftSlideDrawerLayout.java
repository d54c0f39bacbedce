/*
 * Holds the state of the reader's side drawer in public fields set from outside: the table of
 * contents list and its adapter, note adapters, an annotation web view and titles. getNcxAdapter
 * builds the TOC adapter lazily, and scrollListener is a DrawerClickListener bound to this drawer.
 */
package com.ralrelix.newepub;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralrelix.domain.Asset;

import app.sort.NoteListAdapter;
import app.sort.NcxTocAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读综合信息抽屉界面
 */
public class NewLeftSlideDrawerLayout extends LinearLayout
{
    public NewEpubActivity activity;
    public LinearLayout ncxContainer;
    public ListView ncxListView;

    public List titleList, spineIds;
    public Asset asset;
    public NoteListAdapter annoAdapter, drawerAdapter;

    public NcxTocAdapter ncxAdapter;
    public NewAnnoSerializerWebView annoWebView;
    public RelativeLayout contentLayout;

    public String bookTitle, sectionTitle;
    public boolean isOpen = false;
    public SlideItemCallback clickListener;
    public int selectedIndex;

    public NewLeftSlideDrawerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Built once, on the first call, from titleList, the activity's pagination result, spineIds
     * and the OPF spine items. activity and asset must be set before that call, and later changes
     * to them do not rebuild the adapter.
     */
    public NcxTocAdapter getNcxAdapter()
    {
        if(ncxAdapter == null)
        {
            ncxAdapter = new NcxTocAdapter(activity, titleList, activity.getPagenationResult(), spineIds, (ArrayList)asset.getOpf().spineItems);
        }
        return ncxAdapter;
    }

    public void setClickListener(SlideItemCallback clickListener)
    {
        this.clickListener = clickListener;
    }

    public final DrawerClickListener scrollListener = new DrawerClickListener(this, 1);

}
