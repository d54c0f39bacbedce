/*
 * Click listener for the reader's more-menu entries: action 0 calls onSearchBtnClick, 1
 * onClickAudioBtn, 2 onClickVideoBtn and any other value onClickShareBtn, each with a null view
 * after both more popups are dismissed.
 */
package popup;

import app.reader2.ReaderActivity;

import android.view.View;
import app.reader2.ReaderActivityBase;

public final class PopupActionListener implements View.OnClickListener {
   public final int action;
   /**
    * Declared as ReaderActivityBase but cast to ReaderActivity on every click, so it must be a
    * ReaderActivity or onClick throws ClassCastException.
    */
   public final ReaderActivityBase target;

   public PopupActionListener(ReaderActivityBase target, int action) {
      this.action = action;
      this.target = target;
   }

   public final void onClick(View view) {
      ReaderActivity activity;
      switch(this.action) {
      case 0:
         activity = (ReaderActivity)this.target;
         // With no pager the click is ignored and both popups stay open.
         if (activity.pager != null) {
            activity.morePopup.dismiss();
            activity.moreTrianglePopup.dismiss();
            activity.onSearchBtnClick((View)null);
         }
         break;
      case 1:
         activity = (ReaderActivity)this.target;
         if (activity.pager != null) {
            activity.morePopup.dismiss();
            activity.moreTrianglePopup.dismiss();
            activity.onClickAudioBtn((View)null);
         }
         break;
      case 2:
         activity = (ReaderActivity)this.target;
         if (activity.pager != null) {
            activity.morePopup.dismiss();
            activity.moreTrianglePopup.dismiss();
            activity.onClickVideoBtn((View)null);
         }
         break;
      default:
         activity = (ReaderActivity)this.target;
         if (activity.pager != null) {
            activity.morePopup.dismiss();
            activity.moreTrianglePopup.dismiss();
            activity.onClickShareBtn((View)null);
         }
      }

   }
}
