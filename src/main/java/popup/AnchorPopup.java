/*
 * Popup window whose content is an anchor layout chosen by kind: kind 1 uses the paint anchor as
 * is, and any other kind uses the more-menu anchor with its image replaced by a tinted triangle
 * drawable.
 */
package popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralrelix.assetreader.R;

import app.pen.ToolDrawable;

public final class AnchorPopup extends PopupWindow {
   public final View anchorView;

   public AnchorPopup(Context context, int kind) {
      super(context);
      switch(kind) {
      case 1:
         this.anchorView = View.inflate(context, R.layout.reader_paint_popup_anchor, null);
         this.setContentView(this.anchorView);
         break;
      default:
         this.anchorView = View.inflate(context, R.layout.reader_more_popup_anchor, null);
         this.setContentView(this.anchorView);
         Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reader_edit_popup_triangle);
         ToolDrawable drawable = new ToolDrawable(bitmap);
         // parseColor throws IllegalArgumentException for an unrecognized string, which would fail
         // the constructor; invalidateSelf follows so the new tint is redrawn.
         drawable.tintColor = Color.parseColor(com.bumptech.glide.d_2.k(4, ""));
         drawable.invalidateSelf();
         ImageView anchorImage = (ImageView)this.anchorView.findViewById(R.id.anchorImageView);
         anchorImage.setImageDrawable(drawable);
      }

   }
}
