/*
 * Handles video playback errors by showing, at most once per reader, a dialog whose confirm button
 * runs action 1 on the reader.
 */
package app.reader;

import com.ralrelix.assetreader.R;

import android.app.AlertDialog;
import android.media.MediaPlayer;

import app.zalnetor.ui.ActionDialogListener;


import java.lang.ref.WeakReference;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
   public final WeakReference playerRef;

   public ErrorListener(VideoReaderActivity reader) {
      this.playerRef = new WeakReference(reader);
   }

   @Override
   public final boolean onError(MediaPlayer player, int what, int extra) {
      if(this.playerRef.get() != null) {
         VideoReaderActivity reader = (VideoReaderActivity)this.playerRef.get();
         // Show the error dialog only once.
         if(!reader.dataLoaded) {
            // dataLoaded serves as the shown-once flag. It is set before show, so repeated errors
            // do not stack dialogs.
            reader.dataLoaded = true;
            (new AlertDialog.Builder(reader)).setMessage(R.string.reader_ncx_page_all_media_error_video).setPositiveButton(R.string.reader_common_confirm, new ActionDialogListener(reader, 1)).show();
         }
      }

      // Returning true marks the error as handled, so MediaPlayer does not also call the
      // completion listener.
      return true;
   }
}
