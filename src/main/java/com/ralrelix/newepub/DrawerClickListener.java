/*
 * Handles two kinds of click, chosen by kind: kind 0 resets a FontAdapter to its first font, and
 * any other kind switches tabs in a NewLeftSlideDrawerLayout. A tab switch first hides every tab's
 * bookTitle-tagged view and deselects its sectionTitle-tagged view, then shows and selects the
 * clicked tab's pair. It then builds the contents, notes or bookmarks adapter from the activity's
 * pagination result and rebinds ncxListView, together with a DrawerItemClickListener whose kind
 * matches the tab.
 */
package com.ralrelix.newepub;

import android.view.LayoutInflater;
import android.view.View;

import app.sort.NoteListAdapter;
import app.sort.NcxTocAdapter;

import com.ralrelix.assetreader.R;
import com.ralrelix.domain.epub.EpubCFIAnnotation;
import com.ralrelix.domain.epub.EpubCFIBookmark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DrawerClickListener implements View.OnClickListener {
  /**
   * Either a FontAdapter or a NewLeftSlideDrawerLayout; onClick casts it according to kind, so a
   * mismatched pair throws ClassCastException.
   */
  public final Object target;
  public final int kind;

  public DrawerClickListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    switch (this.kind) {
      case 0:
        // apply() updates the in-memory preferences at once, so the updateSelectedIndex call right
        // after it already reads fontIds[0] and moves the check mark to row 0.
        final FontAdapter item0 = (FontAdapter) this.target;
        ((FontAdapter) item0).selectionPrefs
            .edit()
            .putString(item0.selectedFontKey,
                    item0.fontIds[0]).apply();
        item0.updateSelectedIndex();
        item0.notifyDataSetChanged();
        break;
      default:
        int i = 0;
        final NewLeftSlideDrawerLayout item = (NewLeftSlideDrawerLayout) this.target;
        // Clears every tab first so only the clicked one ends up marked; each child of
        // ncxContainer is expected to hold views tagged with both bookTitle and sectionTitle.
        for (; i < item.ncxContainer.getChildCount(); i++) {
          View view = item.ncxContainer.getChildAt(i);
          view.findViewWithTag(item.bookTitle).setVisibility(View.INVISIBLE);
          view.findViewWithTag(item.sectionTitle).setSelected(false);
        }

        View bookTitle = v.findViewWithTag(item.bookTitle);
        View sectionTitle = v.findViewWithTag(item.sectionTitle);

        bookTitle.setVisibility(View.VISIBLE);
        sectionTitle.setSelected(true);

        // A click on any id other than the three tabs still updates the highlight but leaves the
        // adapter and selectedIndex unchanged.
        if (v.getId() == R.id.reader_menu_toc_tab) {
          Map<String, Integer> pagenationResult = item.activity.getPagenationResult();
          item.ncxAdapter = new NcxTocAdapter(item.activity, item.titleList,
                  pagenationResult, item.spineIds,
                  (ArrayList) item.asset.getOpf().spineItems);
          item.ncxListView.setAdapter(item.ncxAdapter);
          // The DrawerItemClickListener kind follows the tab: 2 for contents, 1 for notes, 0 for
          // bookmarks.
          item.ncxListView.setOnItemClickListener(new DrawerItemClickListener(item, 2));
          item.selectedIndex = R.id.reader_menu_toc_tab;
        } else if (v.getId() == R.id.reader_menu_note_tab) {
          Map<String, Integer> pagenationResult = item.activity.getPagenationResult();
          HashMap<String, List<EpubCFIAnnotation>> existedAnnotations = item.annoWebView.getAllExistedAnnoMap();
          item.annoAdapter = new NoteListAdapter(item.activity,
                  pagenationResult, existedAnnotations, (ArrayList) item.asset.getOpf().spineItems);
          item.ncxListView.setAdapter(item.annoAdapter);
          item.ncxListView.setOnItemClickListener(new DrawerItemClickListener(item, 1));
          item.selectedIndex = R.id.reader_menu_note_tab;
        } else if (v.getId() == R.id.reader_menu_bookmark_tab) {
          Map<String, Integer> pagenationResult = item.activity.getPagenationResult();
          HashMap<String, List<EpubCFIBookmark>> map = item.annoWebView
                  .getAllExistedBookmarkMap();
          List itemRefList = item.asset.getOpf().spineItems;
          // Unlike the notes branch, this adapter uses the no-argument constructor, and its
          // inflater, context and spineIds are assigned before loadItems runs.
          NoteListAdapter bookmarkAdapter = new NoteListAdapter();
          bookmarkAdapter.inflater = (LayoutInflater) item.activity.getSystemService(
                  com.bumptech.glide.e_2.c(1045, ""));
          bookmarkAdapter.context = item.activity;
          bookmarkAdapter.spineIds = itemRefList;
          bookmarkAdapter.loadItems(pagenationResult, map);
          // Kept in drawerAdapter, apart from annoAdapter, although both hold NoteListAdapter
          // instances.
          item.drawerAdapter = bookmarkAdapter;
          item.ncxListView.setAdapter(bookmarkAdapter);
          item.ncxListView.setOnItemClickListener(new DrawerItemClickListener(item, 0));
          item.selectedIndex = R.id.reader_menu_bookmark_tab;
        }
        break;
    }
  }
}
