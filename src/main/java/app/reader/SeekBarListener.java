/*
 * A seek bar listener for the video reader. Mode 0 drives the playback position, and any other
 * mode sets the music stream volume. The reader is held weakly, so events that arrive after it is
 * gone are ignored.
 */
package app.reader;

import android.media.AudioManager;
import android.widget.SeekBar;

import java.lang.ref.WeakReference;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   public final int dataMode;
   public final WeakReference ref;

   /**
    * Every mode stores the same weak reference; only dataMode changes the behaviour.
    */
   public SeekBarListener(VideoReaderActivity reader, int mode) {
      this.dataMode = mode;
      switch(mode) {
      case 0:
         this.ref = new WeakReference(reader);
         break;
      case 1:
         this.ref = new WeakReference(reader);
         break;
      default:
         this.ref = new WeakReference(reader);
      }
   }
   
   private void ignoreProgressStart(SeekBar bar) {
   }

   private void ignoreProgressStop(SeekBar bar) {
   }

   private void ignoreSeekStart(SeekBar bar) {
   }

   private void ignoreSeekStop(SeekBar bar) {
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      switch(this.dataMode) {
      case 0:
         if(this.ref.get() != null) {
            // Programmatic setProgress calls, such as the progress handler's permille updates,
            // also arrive here with fromUser false.
            VideoReaderActivity.seekToPermille((VideoReaderActivity)this.ref.get(), progress, fromUser);
         }
         break;
      default:
         if(this.ref.get() != null) {
            AudioManager audioManager = ((VideoReaderActivity)this.ref.get()).audioManager;
            if(audioManager != null) {
               // Progress maps one-to-one to a volume step on stream 3 (music), with no UI flags.
               audioManager.setStreamVolume(3, progress, 0);
            }
         }
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
      // Start and stop tracking do nothing in any mode.
      switch(this.dataMode) {
      case 0:
         return;
      case 1:
      default:
      }
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
      switch(this.dataMode) {
      case 0:
         return;
      case 1:
      default:
      }
   }
}
