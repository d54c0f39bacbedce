/*
 * Lists fonts from three parallel resource arrays in a RecyclerView and checks the row whose id is
 * stored in selectionPrefs under selectedFontKey. Row 0 is never downloaded and selects itself
 * through DrawerClickListener, which rewrites the stored id, calls updateSelectedIndex and
 * notifies the list. Every other row reads an integer state from fontStatePrefs. State 0 shows a
 * download icon with a FontSelectListener, 1 shows the icon with a progress bar and no click
 * handler, and any other value hides both and uses a FontDownloadListener.
 */
package com.ralrelix.newepub;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import actions.FontDownloadListener;
import tasks.FontSelectListener;

import com.ralrelix.assetreader.R;

public final class FontAdapter extends RecyclerView.Adapter {
  /**
   * fontNames, fontIds and fontFiles share one index; getItemCount counts only fontNames, so
   * fontIds must be at least as long for binding to work.
   */
  public final String[] fontNames;
  public final String[] fontIds;
  public final String[] fontFiles;
  public final LayoutInflater inflater;
  public final SharedPreferences fontStatePrefs;
  public final SharedPreferences selectionPrefs;
  public final String selectedFontKey;
  /**
   * When the stored id matches no entry this equals fontIds.length, so no row shows the check
   * mark.
   */
  public int selectedIndex;

  public FontAdapter(Context context, String fontKey) {
    inflater = LayoutInflater.from(context);
    fontNames = context.getResources().getStringArray(R.array.font_array);
    fontIds = context.getResources().getStringArray(R.array.font_array_id);
    fontFiles = context.getResources().getStringArray(R.array.font_array_file);
    selectedFontKey = fontKey;
    fontStatePrefs = context.getSharedPreferences(com.bumptech.glide.d_2.k(29, ""),
            Context.MODE_PRIVATE);
    selectionPrefs = context.getSharedPreferences(com.bumptech.glide.d_2.k(154, ""),
            Context.MODE_PRIVATE);
    updateSelectedIndex();
  }

  public final void updateSelectedIndex() {
    // Uses an e_2.c value as the fallback when nothing is stored under selectedFontKey.
    String selectedId = selectionPrefs.getString(selectedFontKey,
             com.bumptech.glide.e_2.c(3, "gacgrd}"));
    // The loop body is empty: the search stops at the first matching id or at fontIds.length; e.g.
    // ids {a, b, c} with b stored leaves selectedIndex at 1.
    for (this.selectedIndex = 0;
          (this.selectedIndex < fontIds.length)
                  && (!fontIds[this.selectedIndex].equals(selectedId));
          this.selectedIndex++) {
    }
  }

  @Override
  public final int getItemCount() {
    return fontNames.length;
  }

  @Override
  public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    FontViewHolder fontHolder = (FontViewHolder) holder;
    fontHolder.nameText.setText(fontNames[position]);
    // Both visibilities are set on every bind because recycled holders may still carry another
    // row's state.
    if (position == selectedIndex) {
      fontHolder.selectIcon.setVisibility(View.VISIBLE);
    } else {
      fontHolder.selectIcon.setVisibility(View.INVISIBLE);
    }
    RelativeLayout itemLayout = fontHolder.itemLayout;
    ProgressBar progressBar = fontHolder.progressBar;
    ImageView downloadIcon = fontHolder.downloadIcon;
    if (position == 0) {
      downloadIcon.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.INVISIBLE);
      itemLayout.setOnClickListener(new DrawerClickListener(this, 0));
    } else {
      String fontId = fontIds[position];
      // A font with no stored state reads as 0 and shows the download icon.
      int downloadState = fontStatePrefs.getInt(fontId, 0);
      if (downloadState == 0) {
        downloadIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        itemLayout.setOnClickListener(new FontSelectListener(this, fontHolder, fontId, 2));
      } else if (downloadState == 1) {
        downloadIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The listener is cleared explicitly because a recycled holder would otherwise keep a
        // click handler from an earlier row.
        itemLayout.setOnClickListener(null);
      } else {
        downloadIcon.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        itemLayout.setOnClickListener(new FontDownloadListener(this, fontId, 6));
      }
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.epub_font_item, parent, false);
    return new FontViewHolder(view);
  }
}
