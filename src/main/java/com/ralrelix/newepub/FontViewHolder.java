/*
 * Holds the five views of one epub_font_item row. They are looked up once by id when the holder is
 * created, so FontAdapter.onBindViewHolder can set the name, check mark, download icon, progress
 * bar and click target without searching again.
 */
package com.ralrelix.newepub;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.assetreader.R;

public final class FontViewHolder extends RecyclerView.ViewHolder {
  public final RelativeLayout itemLayout;
  public final ImageView selectIcon;
  public final TextView nameText;
  public final ImageView downloadIcon;
  public final ProgressBar progressBar;

  public FontViewHolder(View itemView) {
    super(itemView);
    itemLayout = itemView.findViewById(R.id.epubFontItem);
    selectIcon = itemView.findViewById(R.id.epubFontSelect);
    nameText = itemView.findViewById(R.id.epubFontName);
    downloadIcon = itemView.findViewById(R.id.epubFontDownload);
    progressBar = itemView.findViewById(R.id.epubFontProgress);
  }
}
