/*
 * Turns a tap on a drawer list row into a jump in the book. mode says what the container lists: 0
 * bookmarks, 1 annotations, 2 table of contents, and any other value search results. The row at
 * position is mapped to a spine index and page number, which go to the container's click listener,
 * cast to SlideItemClickHandler. Only search results pass an index path; every other mode passes
 * null.
 */
package com.ralrelix.newepub;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralrelix.domain.ContentGroup;
import com.ralrelix.domain.epub.EpubCFIAnnotation;
import com.ralrelix.domain.epub.EpubCFIBookmark;
import com.ralrelix.newepub.search.NewEpubSearchWord;

public final class DrawerItemClickListener implements AdapterView.OnItemClickListener
{
    public final LinearLayout container;
    public final int mode;

    public DrawerItemClickListener(LinearLayout container, int mode)
    {
        this.mode = mode;
        this.container = container;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        switch (mode)
        {
            case 0:
                NewLeftSlideDrawerLayout bookmarkLayout = (NewLeftSlideDrawerLayout) container;
                EpubCFIBookmark bookmark = (EpubCFIBookmark) bookmarkLayout.drawerAdapter.items.get(position);
                // A page number of -1 makes the tap do nothing.
                if (bookmark.getPageNumber() != -1)
                {
                    ((SlideItemClickHandler) bookmarkLayout.clickListener).notifySlideClick(bookmarkLayout.asset.getOpf().spineItems.indexOf(bookmark.getItemId()), bookmark
                            .getPageNumber(), null);
                }
                break;
            case 1:

                NewLeftSlideDrawerLayout annotationLayout = (NewLeftSlideDrawerLayout) container;
                EpubCFIAnnotation annotation = (EpubCFIAnnotation) annotationLayout.annoAdapter.items.get(position);
                // Same rule as for bookmarks: a row whose page number is -1 is ignored.
                if (annotation.getPageNumber() != -1)
                {
                    ((SlideItemClickHandler) annotationLayout.clickListener).notifySlideClick(annotationLayout.asset.getOpf().spineItems.indexOf(annotation.getItemId()), annotation
                            .getPageNumber(), null);

                }
                break;
            case 2:

                NewLeftSlideDrawerLayout contentLayout = (NewLeftSlideDrawerLayout) container;
                // The title is reduced to its last path segment, then given the directory of the
                // first spine id. For example, the title "Text/ch1.xhtml#s2" with first spine id
                // "OEBPS/Text/ch0.xhtml" becomes "OEBPS/Text/ch1.xhtml#s2". The same directory is
                // applied to every entry.
                String spineTitle = ((ContentGroup) contentLayout.titleList.get(position)).title;
                if (spineTitle.contains("/"))
                {
                    spineTitle = spineTitle.substring(spineTitle.lastIndexOf("/") + 1, spineTitle.length());
                }
                String ncxFragment = null;
                if (((String) contentLayout.spineIds.get(0)).contains("/"))
                {
                    spineTitle = ((String) contentLayout.spineIds.get(0)).substring(0, ((String) contentLayout.spineIds.get(0))
                        .lastIndexOf("/") + 1)
                        + spineTitle;
                }
                if (spineTitle.contains("#"))
                {
                    // The part before '#' names the spine entry and the next part becomes the
                    // fragment, so the example yields "OEBPS/Text/ch1.xhtml" and "s2".
                    String[] split = spineTitle.split("#");
                    spineTitle = split[0];
                    ncxFragment = split[1];
                }
                int nodeIndex = contentLayout.spineIds.indexOf(spineTitle);
                // Entries not found in spineIds are ignored.
                if (nodeIndex > -1)
                {
                    Integer pageNumber = null;
                    if (ncxFragment != null)
                    {
                        pageNumber = contentLayout.activity.getSmallNcxPageNumber((String) contentLayout.asset.getOpf().spineItems
                            .get(nodeIndex), ncxFragment);
                    }
                    ((SlideItemClickHandler) contentLayout.clickListener).notifySlideClick(nodeIndex, pageNumber != null ? pageNumber.intValue() : 0, null);

                }
                break;
            default:
                // Any mode other than 0, 1 and 2 expects the container to be a
                // NewSearchDrawerLayout.
                NewSearchDrawerLayout searchLayout = (NewSearchDrawerLayout) container;
                NewEpubSearchWord searchWord = (NewEpubSearchWord) searchLayout.resultAdapter.words.get(position);
                ((SlideItemClickHandler) searchLayout.clickListener).notifySlideClick(searchWord.getNodeIndex(), searchWord.getPageNumber(), searchWord
                    .getIndexPath());
                break;
        }

    }
}
