/*
 * Plain PopupWindow subclass exposing two constructors: one from a context only, and one with a
 * content view and fixed width and height.
 */
package popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class SimplePopup extends PopupWindow {
   public SimplePopup(Context context) {
      super(context);
   }

   public SimplePopup(View contentView, int width, int height) {
      super(contentView, width, height);
   }
}
