/*
 * Click listener whose mode selects one reader action on the activity. Mode 0 removes the
 * first-read hint. Mode 1 runs the in-app search on the selected text. Modes 2 and 3 send the
 * selection to a browser search, and mode 4 shares it with an ACTION-style intent. Modes 5 through
 * 8 and any other value apply annotation colors 0 to 4 to the selection through a script. Every
 * mode except 0 closes selection mode.
 */
package com.ralrelix.newepub;

import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.ralrelix.assetreader.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ReaderActionListener implements View.OnClickListener {
    /**
     * Values 0 to 8 pick an action, and any other value falls to the default branch, which uses
     * annotation color 4.
     */
    public final int mode;
    public final NewEpubActivity activity;

    public ReaderActionListener(NewEpubActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                NewEpubActivity activity = this.activity;
                activity.removeFirstReadHintView();
                return;
            case 1:
                NewEpubActivity activity2 = this.activity;
                // The search drawer is opened, reset and the keyboard hidden before the selected
                // text is put in the input. Only then does the search start, and the selection is
                // closed last.
                activity2.onClickSearchBtn(null);
                activity2.searchDrawerView.reset();
                activity2.searchDrawerView.hideKeyboard(activity2.searchDrawerView.searchInput);
                activity2.searchDrawerView.searchInput.setText(activity2.selectedText);
                activity2.searchDrawerView.startSearch();
                activity2.closeSelectionMode();
                return;
            case 2:
                NewEpubActivity activity3 = this.activity;
                // Android's default charset is UTF-8, so the byte and char counts match only when
                // every char takes one byte. "cat" gives 3 and 3 and is appended as is, while "日本"
                // gives 6 bytes for 2 chars and is URL-encoded.
                if (activity3.selectedText.getBytes().length == activity3.selectedText.length()) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(d_2.k(4, ""));
                    activity3.searchByBrowser(sb.append(activity3.selectedText).toString());
                } else {
                    try {
                        final StringBuilder sb2 = new StringBuilder();
                        sb2.append(d_2.k(385, ""));
                        sb2.append(URLEncoder.encode(activity3.selectedText, d_2.k(119, "")).replace("", d_2.k(767, "")));
                        activity3.searchByBrowser(sb2.toString());
                    } catch (UnsupportedEncodingException ex) {
                        final StringBuilder sb3 = new StringBuilder();
                        sb3.append(d_2.k(5, ""));
                        sb3.append(URLEncoder.encode(activity3.selectedText).replace("", d_2.k(-2, "")));
                        activity3.searchByBrowser(sb3.toString());
                    }
                }
                activity3.closeSelectionMode();
                return;
            case 3:
                // The same prefix starts the query in all three branches below.
                final String prefix = e_2.c(1505, "");
                NewEpubActivity activity4 = this.activity;
                // The same single-byte test as mode 2 chooses between raw and URL-encoded text.
                if (activity4.selectedText.getBytes().length == activity4.selectedText.length()) {
                    final StringBuilder sb4 = new StringBuilder();
                    sb4.append(prefix).append(e_2.c(5, "")).append(activity4.selectedText);
                    activity4.searchByBrowser(sb4.toString());
                } else {
                    try {
                        final StringBuilder sb5 = new StringBuilder();
                        sb5.append(prefix).append(e_2.c(6, ""));
                        sb5.append(URLEncoder.encode(activity4.selectedText, e_2.c(72, "")));
                        activity4.searchByBrowser(sb5.toString());
                    } catch (UnsupportedEncodingException ex2) {
                        final StringBuilder sb6 = new StringBuilder();
                        sb6.append(prefix).append(e_2.c(3, "")).append(URLEncoder.encode(activity4.selectedText));
                        activity4.searchByBrowser(sb6.toString());
                    }
                }
                activity4.closeSelectionMode();
                return;
            case 4:
                NewEpubActivity activity5 = this.activity;
                // Selection mode is closed before selectedText is read below, so this mode relies
                // on that field still holding the text.
                activity5.closeSelectionMode();
                final Intent intent = new Intent();
                intent.setAction(e_2.c(1749, ""));
                final StringBuilder sb7 = new StringBuilder();
                // The first extra holds the share title string followed by the book's title, and
                // the second holds the selected text followed by the asset id.
                sb7.append(activity5.getString(R.string.share_book_title)).append(e_2.c(1269, "")).append(activity5.asset.getTitle()).append("");
                intent.putExtra(e_2.c(925, ""), sb7.toString());
                final StringBuilder sb8 = new StringBuilder();
                sb8.append(activity5.selectedText).append(e_2.c(425, "")).append(activity5.asset.getId());
                intent.putExtra(e_2.c(4, ""), sb8.toString());
                intent.setType(e_2.c(123, ""));
                // If no installed activity matches the intent, startActivity throws
                // ActivityNotFoundException, which is not caught here.
                activity5.startActivity(intent);
                return;
            case 5:
                // getColor returns ARGB, and dropping the first two hex digits leaves RRGGBB:
                // 0xFFFFEB3B gives "ffffeb3b", then "ffeb3b". This needs an alpha of at least 0x10
                // so the string has eight digits.
                final String colorHex = Integer.toHexString(ContextCompat.getColor(this.activity, R.color.epub_annotation_color_0)).substring(2);
                final NewEpubActivity activity6 = this.activity;
                final StringBuilder sb9 = new StringBuilder();
                sb9.append("");
                sb9.append(colorHex);
                // The view for annotationPageObject is used without a null check, so it must exist
                // when this runs. Mode 5 leaves the annotation panel's visibility as it is.
                activity6.getEpubViewByPageObject(activity6.annotationPageObject).evaluateScript(sb9.toString());
                activity6.closeSelectionMode();
                return;
            case 6:
                // Same as mode 5 with color 1, and the panel is set to GONE before selection
                // closes.
                final String colorHex2 = Integer.toHexString(ContextCompat.getColor(this.activity, R.color.epub_annotation_color_1)).substring(2);
                final NewEpubActivity activity7 = this.activity;
                final StringBuilder sb10 = new StringBuilder();
                sb10.append("");
                sb10.append(colorHex2);
                activity7.getEpubViewByPageObject(activity7.annotationPageObject).evaluateScript(sb10.toString());
                activity7.annotationPanel.setVisibility(View.GONE);
                activity7.closeSelectionMode();
                return;
            case 7:
                // Color 2, with the same script, panel hiding and closing order.
                final String colorHex3 = Integer.toHexString(ContextCompat.getColor(this.activity, R.color.epub_annotation_color_2)).substring(2);
                final NewEpubActivity activity8 = this.activity;
                final StringBuilder sb11 = new StringBuilder();
                sb11.append("");
                sb11.append(colorHex3);
                activity8.getEpubViewByPageObject(activity8.annotationPageObject).evaluateScript(sb11.toString());
                activity8.annotationPanel.setVisibility(View.GONE);
                activity8.closeSelectionMode();
                return;
            case 8:
                // Color 3, with the same script, panel hiding and closing order.
                final String colorHex4 = Integer.toHexString(ContextCompat.getColor(this.activity, R.color.epub_annotation_color_3)).substring(2);
                final NewEpubActivity activity9 = this.activity;
                final StringBuilder sb12 = new StringBuilder();
                sb12.append("");
                sb12.append(colorHex4);
                activity9.getEpubViewByPageObject(activity9.annotationPageObject).evaluateScript(sb12.toString());
                activity9.annotationPanel.setVisibility(View.GONE);
                activity9.closeSelectionMode();
                return;
            default:
                // Any mode above 8 uses color 4 in the same way.
                final String colorHex5 = Integer.toHexString(ContextCompat.getColor(this.activity, R.color.epub_annotation_color_4)).substring(2);
                final NewEpubActivity activity10 = this.activity;
                final StringBuilder sb13 = new StringBuilder();
                sb13.append("");
                sb13.append(colorHex5);
                activity10.getEpubViewByPageObject(activity10.annotationPageObject).evaluateScript(sb13.toString());
                activity10.annotationPanel.setVisibility(View.GONE);
                activity10.closeSelectionMode();
        }
    }
}
