/*
 * Binds a prepare overlay to a video reader activity, so that back-button clicks on the overlay go
 * to that activity's own back handler.
 */
package app.reader;

import app.reader2.ReaderPrepareOverlay;

import android.app.Activity;
import android.view.View;

public final class BackButtonListener extends ReaderPrepareOverlay {
   public final VideoReaderActivity owner;

   public BackButtonListener(VideoReaderActivity owner, Activity activity) {
      super(activity);
      this.owner = owner;
   }

   @Override
   public void onClickBackBtn(View view) {
      this.owner.onClickBackBtn(view);
   }
}
