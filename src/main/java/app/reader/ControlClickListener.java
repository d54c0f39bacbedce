/*
 * Handles the video reader's control buttons. The action code picks volume down (0), volume up
 * (1), back (2), or play/pause toggling (any other value).
 */
package app.reader;

import com.ralrelix.assetreader.R;

import android.view.View;

import app.reader.ui.TapTargetTaskRunnable;


public final class ControlClickListener implements View.OnClickListener {
   public final int action;
   public final VideoReaderActivity owner;

   public ControlClickListener(VideoReaderActivity owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      VideoReaderActivity activity;
      int volume;
      switch(this.action) {
      case 0:
         activity = this.owner;
         // Stream 3 is the music stream. Volume moves one step, never below 0, and the volume seek
         // bar is moved to match.
         volume = activity.audioManager.getStreamVolume(3);
         if(volume > 0) {
            volume += -1;
            activity.audioManager.setStreamVolume(3, volume, 0);
            activity.volumeSeekBar.setProgress(volume);
         }
         return;
      case 1:
         activity = this.owner;
         volume = activity.audioManager.getStreamVolume(3);
         // The upper bound is the activity's cached maximum. For example, with a maximum of 15, a
         // press at 15 does nothing.
         if(volume < activity.maxVolume) {
            volume += 1;
            activity.audioManager.setStreamVolume(3, volume, 0);
            activity.volumeSeekBar.setProgress(volume);
         }
         return;
      case 2:
         this.owner.onClickBackBtn(view);
         break;
      default:
         activity = this.owner;
         // Pausing switches the button to its play icon and description, then posts task 6 to run
         // 700 ms later.
         if(activity.videoView.isPlaying()) {
            activity.playButton.setImageResource(R.drawable.asset_video_preview_play);
            activity.playButton.setContentDescription(activity.getString(R.string.reader_audio_play_desc));
            activity.videoView.pause();
            activity.handler.postDelayed(new TapTargetTaskRunnable(this, 6), 700L);
            return;
         }

         // Starting playback shows the stop icon with the pause description, so the button always
         // offers the opposite of the current state.
         activity.playButton.setImageResource(R.drawable.asset_video_preview_stop);
         activity.playButton.setContentDescription(activity.getString(R.string.reader_audio_pause_desc));
         activity.videoView.start();
      }

   }
}
