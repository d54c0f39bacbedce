/*
 * Sends a media player's completion event to one of several owners. The mode set at construction
 * picks the owner, and the shared data field is cast to match it. Mode 0 holds the video reader
 * weakly and opens a confirm dialog when the video finishes. The other modes reset a full-screen
 * player or an asset preview, advance an audio track, or stop a video view.
 */
package app.reader;

import com.ralrelix.assetreader.R;

import app.zalnetor.ui.ActionDialogListener;
import app.pageview.ReaderAudioPlayer;
import app.pageview.ReaderVideoPlayerView;
import app.store.ui.AssetDetailView;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;


import java.lang.ref.WeakReference;

import tw.com.jaltetix.r00.storeassetract.FullScreenMediaPlayerActivity;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
   public final int mode;
   public final Object data;

   /**
    * Mode 0 stores only a weak reference, so a reader that has gone away can be collected; the
    * dialog is then skipped.
    */
   public CompletionListener(VideoReaderActivity reader) {
      this.mode = 0;
      this.data = new WeakReference(reader);
   }

   public CompletionListener(Object data, int mode) {
      this.mode = mode;
      this.data = data;
   }

   @Override
   public final void onCompletion(MediaPlayer player) {
      switch(this.mode) {
      case 0:
         // The dialog is built on the reader itself as its context. Confirm runs action 2 of
         // ActionDialogListener with this listener, and cancel just dismisses.
         if(((WeakReference)this.data).get() != null) {
            (new AlertDialog.Builder((Context)((WeakReference)this.data).get())).setMessage(R.string.reader_video_complete).setNegativeButton(R.string.common_cancel, null).setPositiveButton(R.string.common_confirm, new ActionDialogListener(this, 2)).show();
         }
         break;
      case 1:
         ((FullScreenMediaPlayerActivity)this.data).isPrepared = true;
         FullScreenMediaPlayerActivity.resetPlayer((FullScreenMediaPlayerActivity)this.data);
         break;
      case 2:
         ((AssetDetailView)this.data).resetPreview();
         break;
      case 3:
         ((ReaderAudioPlayer)this.data).playNextTrack();
         break;
      // Any mode above 3 lands here and treats data as a video player view.
      default:
         ((ReaderVideoPlayerView)this.data).stopPlayback();
      }

   }
}
