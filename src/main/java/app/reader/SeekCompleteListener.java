/*
 * When a seek finishes, posts DownloadCallback code 5 with the player to the video reader's UI
 * thread. Nothing happens if the reader has been collected or the player is null.
 */
package app.reader;

import android.app.Activity;
import android.media.MediaPlayer;

import app.future.DownloadCallback;

import java.lang.ref.WeakReference;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
   public final WeakReference playerRef;

   public SeekCompleteListener(VideoReaderActivity reader) {
      this.playerRef = new WeakReference(reader);
   }

   @Override
   public final void onSeekComplete(MediaPlayer player) {
      if(this.playerRef.get() != null && player != null) {
         Activity reader = (VideoReaderActivity)this.playerRef.get();
         reader.runOnUiThread(new DownloadCallback(reader, player, 5));
      }

   }
}
