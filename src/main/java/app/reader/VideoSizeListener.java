/*
 * Starts playback as soon as the player reports a video size, hides the reader's loading indicator
 * and switches the play button to its stop icon. Nothing happens if the reader is gone or the
 * player is null.
 */
package app.reader;

import com.ralrelix.assetreader.R;

import android.media.MediaPlayer;
import android.view.View;


import java.lang.ref.WeakReference;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
   public final WeakReference playerRef;

   public VideoSizeListener(VideoReaderActivity reader) {
      this.playerRef = new WeakReference(reader);
   }

   @Override
   public final void onVideoSizeChanged(MediaPlayer player, int width, int height) {
      if(this.playerRef.get() != null && player != null) {
         VideoReaderActivity reader = (VideoReaderActivity)this.playerRef.get();
         reader.progressBar.setVisibility(View.GONE);
         player.start();
         reader.playButton.setImageResource(R.drawable.asset_video_preview_stop);
      }

   }
}
