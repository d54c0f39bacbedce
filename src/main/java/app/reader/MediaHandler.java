/*
 * A handler whose mode decides how messages are treated. Mode 0 refreshes a video reader's time
 * labels and progress bar, mode 1 serves a thumbnail looper thread, mode 2 serves a scrolling page
 * view, and any other mode serves a PDF view pager. The no-argument constructor gives mode 0 on
 * the calling thread's looper with no target, so target must be set to a weak reference to the
 * activity before messages arrive.
 */
package app.reader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.VideoView;

import filebrowser.ThumbViewHolder;
import filebrowser.ThumbnailLooperThread;
import app.pdfview.ScrollingPageView;

import com.radaee.view.PDFViewPager;

import java.io.File;
import java.lang.ref.WeakReference;

public final class MediaHandler extends Handler {
   public final int mode;
   public Object target;

   public MediaHandler() {
      this.mode = 0;
   }

   public MediaHandler(Object target, Looper looper, int mode) {
      super(looper);
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void handleMessage(Message message) {
      switch(this.mode) {
      case 0:
         VideoReaderActivity activity = (VideoReaderActivity)((WeakReference)this.target).get();
         if(activity != null) {
            VideoView videoView = activity.videoView;
            // Updates only while the video is playing and the bottom toolbar is visible (0 is
            // View.VISIBLE).
            if(videoView != null && videoView.isPlaying() && activity.bottomToolbarLayout.getVisibility() == 0) {
               int position = activity.videoView.getCurrentPosition();
               int duration = activity.videoView.getDuration();
               // The labels use seconds, and elapsed time is capped at the total so the start
               // label never shows more than the end label.
               double total = (double)activity.videoView.getDuration() / 1000.0D;
               double current = (double)activity.videoView.getCurrentPosition() / 1000.0D;
               double shown = current;
               if(current > total) {
                  shown = total;
               }

               activity.startTxt.setText(VideoReaderActivity.formatTime(shown));
               activity.endTxt.setText(VideoReaderActivity.formatTime(total));
               ProgressBar progressBar = activity.progressSeekBar;
               if(progressBar != null && duration > 0) {
                  long elapsed = (long)position;
                  // Progress is in permille. For example, 45,000 ms of a 180,000 ms video gives
                  // 45,000,000 / 180,000 = 250. The long product keeps long videos from
                  // overflowing an int.
                  progressBar.setProgress((int)(elapsed * 1000L / (long)duration));
                  // The first progress tick with a known duration hides the preparing overlay, and
                  // does so only once.
                  if(!activity.downloadComplete) {
                     activity.downloadComplete = true;
                     activity.prepareController.hidePreparing();
                  }
               }
            }
         }
         break;
      case 1:
         // A null message quits the looper at once, and a what other than 0 quits it after base
         // handling.
         if(message != null) {
            if(message.what == 0) {
               ThumbViewHolder holder = (ThumbViewHolder)message.obj;
               ThumbnailLooperThread thread = (ThumbnailLooperThread)this.target;
               // pendingItem is written while holding the thread object's monitor.
               synchronized(thread) {
                  thread.pendingItem = holder;
               }

               ((File)holder.item.file).getAbsolutePath();
               throw null;
            }

            super.handleMessage(message);
            this.getLooper().quit();
         } else {
            this.getLooper().quit();
         }
         break;
      case 2:
         int what = message.what;
         ScrollingPageView view = (ScrollingPageView)this.target;
         if(what != 0) {
            if(what == 1) {
               if(message.arg1 == 1) {
                  view.getClass();
                  view.getClass();
               } else {
                  view.getClass();
               }
            } else if(what == 100 && view.scroller.isFinished()) {
               view.getClass();
            }
         } else {
            view.getClass();
         }

         super.handleMessage(message);
         break;
      default:
         switch(message.what) {
         case 0:
            ((PDFViewPager)this.target).getClass();
            break;
         case 1:
            break;
         default:
            if(message.what == 100) {
               ((PDFViewPager)this.target).getClass();
            }
         }

         super.handleMessage(message);
      }

   }
}
