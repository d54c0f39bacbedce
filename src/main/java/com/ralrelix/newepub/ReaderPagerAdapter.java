/*
 * Supplies ViewPager items that each hold a left and a right NewEpubView, filled from the
 * activity's page list. Count, spread mode, start position and page list all come from context
 * cast to NewEpubActivity, so context has to be that activity. instantiateItem inflates the item
 * and tags it with a holder, and destroyItem uses that tag to clear handler callbacks on both web
 * views.
 */
package com.ralrelix.newepub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.ralrelix.assetreader.R;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;

/**
 * 閱讀用.
 */
public final class ReaderPagerAdapter extends PagerAdapter {

    public AbstractDRMHelper drmHelper;

    public String bookId;

    public Asset asset;

    public LayoutInflater inflater;

    public Context context;
    public String mediaOverlayActiveClass;

    @Override
    public final int getCount() {
        // Without an OPF the pager has no pages.
        return asset.getOpf() == null ? 0 : ((NewEpubActivity) context).getMaxCount();
    }

    @Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        // Each item object is the inflated view itself, so identity is enough.
        return arg0 == arg1;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        try {
            Object tag = view.getTag();
            // Views without a holder tag are only removed, and any error during cleanup is
            // swallowed.
            if ((tag != null) && ((tag instanceof ReaderItemHolder))) {
                ReaderItemHolder holder = (ReaderItemHolder) tag;
                holder.leftWebView.clearHandlerCallbacks();
                holder.rightWebView.clearHandlerCallbacks();
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    public final void clearCache() {
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int startPage = position;
        int endPage = position + 1;

        boolean spreadMode = ((NewEpubActivity) context).isSpreadMode();
        if (spreadMode) {
            // In spread mode each position shows two pages: startPage = 2 * position -
            // startPosition. For example, startPosition 1 and position 3 give pages 5 and 6, while
            // position 0 gives -1.
            startPage = startPage + (startPage - ((NewEpubActivity) context).getStartPosition());
            endPage = startPage + 1;
        }

        // A negative start page returns null and adds no view.
        if (startPage < 0) {
            return null;
        }

        PageItem leftItem = ((PageItem) ((NewEpubActivity) context).getPageList().get(startPage));

        View view = inflater.inflate(R.layout.new_epub_reader_item, null);

        ReaderItemHolder readerItemHolder = new ReaderItemHolder();

        readerItemHolder.leftWebView = ((NewEpubView) view.findViewById(R.id.epub_left_webview));

        readerItemHolder.rightWebView = ((NewEpubView) view.findViewById(R.id.epub_right_webview));

        readerItemHolder.centerLine = ((LinearLayout) view.findViewById(R.id.centerLine));

        view.setTag(readerItemHolder);

        // The right view is initialised with endPage even when single-page mode hides it.
        readerItemHolder.leftWebView.initView(context, startPage, bookId, drmHelper);

        readerItemHolder.rightWebView.initView(context, endPage, bookId, drmHelper);

        readerItemHolder.leftWebView.setPageObject(leftItem);

        if (!spreadMode) {
            readerItemHolder.rightWebView.setVisibility(View.GONE);
            readerItemHolder.centerLine.setVisibility(View.GONE);
        } else {
            // In spread mode endPage has to exist in the page list, or get throws.
            PageItem rightItem = (PageItem) ((NewEpubActivity) context).getPageList().get(endPage);
            readerItemHolder.rightWebView.setPageObject(rightItem);
        }

        container.addView(view);

        return view;
    }
}
