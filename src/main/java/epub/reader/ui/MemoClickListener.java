/*
 * Handles taps inside the memo popup, with the constructor tag choosing the action: 0 deletes, 1
 * closes, 2 to 5 hand the annotation text to search, wiki, translate or share, and any other tag
 * treats the tapped view as a color button. Every branch works through the owning MemoPopup's
 * fields. The closing branches rely on dismiss() running the popup's dismiss listener, which then
 * deletes the annotation or saves its notes.
 */
package epub.reader.ui;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralrelix.assetreader.R;

import com.bumptech.glide.StringDecoder;
import util.StringUtils;

public final class MemoClickListener implements View.OnClickListener {
    public final int kind;
    public final MemoPopup owner;

    public MemoClickListener(MemoPopup owner, int tag) {
        kind = tag;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (kind) { case 0: {
            MemoPopup self = owner;
            // The flag is set before dismiss() so the dismiss listener deletes the annotation
            // instead of saving its notes.
            self.deleteRequested = true;
            self.dismiss();
            break; }
        case 1: {
            MemoPopup self = owner;
            self.dismiss();
            break; }
        case 2: {
            MemoPopup self = owner;
            self.dismiss();
            // Dismissing first lets the dismiss listener save the edited notes before the text is
            // handed off.
            self.listener.searchAnnotation(self.annotation.getText());
            break; }
        case 3: {
            MemoPopup self = owner;
            self.dismiss();
            self.listener.wikiAnnotation(self.annotation.getText());
            break; }
        case 4: {
            MemoPopup self = owner;
            self.dismiss();
            self.listener.translateAnnotation(self.annotation.getText());
            break; }
        case 5: {
            MemoPopup self = owner;
            self.dismiss();
            self.listener.shareAnnotation(self.annotation.getText());
            break; }
        default: {
            MemoPopup self = owner;
            int viewId = v.getId();
            int colorIndex;
            // Any view id other than colors 1 to 4, including the color0 button, falls back to
            // index 0.
            if (viewId == R.id.epub_annotation_color4)     colorIndex = 4;
            else if (viewId == R.id.epub_annotation_color3) colorIndex = 3;
            else if (viewId == R.id.epub_annotation_color2) colorIndex = 2;
            else if (viewId == R.id.epub_annotation_color1) colorIndex = 1;
            else                                             colorIndex = 0;

            String resName = StringUtils.concat(80, "", new StringBuilder(), String.valueOf(colorIndex));
            String resType = com.bumptech.glide.e_2.c(-78, "");
            Context context = self.context;
            String packageName = context.getPackageName();
            // Looks up a color resource whose name is built from colorIndex, resolved within the
            // app's own package name.
            int resId = context.getResources().getIdentifier(resName, resType, packageName);

            StringBuilder hexCode = new StringBuilder();
            hexCode.append("");
            String hex = Integer.toHexString(ContextCompat.getColor(self.context, resId));
            // Drops the first two hex digits, the alpha byte of the ARGB color: 0xFFFFEB3B gives
            // "ffffeb3b", and "ffeb3b" is stored.
            hexCode.append(hex.substring(2));

            self.annotation.setColor(hexCode.toString());
            self.wrap.setBackgroundColor(ContextCompat.getColor(self.context, resId));
            // The new color is shown and sent for saving at once; this branch does not dismiss the
            // popup.
            self.listener.updateAnnotation(self.annotation);
            break; }
        }
    }
}
