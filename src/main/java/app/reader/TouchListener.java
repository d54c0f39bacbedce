/*
 * A touch listener with two roles. For a video reader, held weakly, any touch slides the top and
 * bottom toolbars out of view or back in. For a store list dialog, a press triggers the search
 * icon unless the dialog is dirty.
 */
package app.reader;

import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;

import app.store.ui.StoreListDialog;

import java.lang.ref.WeakReference;

public final class TouchListener implements View.OnTouchListener {
   public final int code;
   public final Object owner;

   public TouchListener(VideoReaderActivity reader) {
      this.code = 0;
      this.owner = new WeakReference(reader);
   }

   public TouchListener(StoreListDialog dialog) {
      this.code = 1;
      this.owner = dialog;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      ObjectAnimator animator;
      Property property;
      View top;
      View bottom;
      switch(this.code) {
      case 0:
         if(((WeakReference)this.owner).get() != null) {
            VideoReaderActivity reader = (VideoReaderActivity)((WeakReference)this.owner).get();
            // Slide the toolbars out of or back into view.
            if(reader.toolbarsReady) {
               // toolbarsReady true means the bars are showing. It flips before the animation, so
               // the next touch reverses it.
               reader.toolbarsReady = false;
               property = View.TRANSLATION_Y;
               top = reader.topToolbarLayout;
               // The top bar slides up and the bottom bar slides down by their own heights over
               // 300 ms. For example, a 120 px top bar moves from 0 to -120.
               animator = ObjectAnimator.ofFloat(top, property, new float[]{0.0F, (float)(top.getHeight() * -1)});
               animator.setDuration(300L);
               animator.start();
               bottom = reader.bottomToolbarLayout;
               animator = ObjectAnimator.ofFloat(bottom, property, new float[]{0.0F, (float)bottom.getHeight()});
               animator.setDuration(300L);
               animator.start();
               // Returning false leaves the event to the view's own touch handling.
               return false;
            }

            reader.toolbarsReady = true;
            property = View.TRANSLATION_Y;
            top = reader.topToolbarLayout;
            // The reverse animation brings both bars from their off-screen offsets back to 0.
            animator = ObjectAnimator.ofFloat(top, property, new float[]{(float)(top.getHeight() * -1), 0.0F});
            animator.setDuration(300L);
            animator.start();
            bottom = reader.bottomToolbarLayout;
            animator = ObjectAnimator.ofFloat(bottom, property, new float[]{(float)bottom.getHeight(), 0.0F});
            animator.setDuration(300L);
            animator.start();
         }

         return false;
      default:
         // 0 is MotionEvent.ACTION_DOWN, so only the start of a gesture can trigger search.
         // Returning true consumes that event.
         if(event.getAction() == 0) {
            StoreListDialog dialog = (StoreListDialog)this.owner;
            if(!dialog.dirty) {
               dialog.searchIcon.performClick();
               return true;
            }
         }

         return false;
      }
   }
}
