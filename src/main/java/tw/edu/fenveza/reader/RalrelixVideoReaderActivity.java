/*
 * Video reader activity that sets its starting flags and timer, applies the app language before
 * base creation, and treats both the on-screen back button and the hardware back key the same way.
 * Each of these releases the player, finishes this screen and opens StoreZalneTorActivity.
 */
package tw.edu.fenveza.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import q1.NetConfig;
import app.reader.VideoReaderActivity;

import com.ralrelix.domain.AppConfig;

import java.util.Timer;

public class RalrelixVideoReaderActivity extends VideoReaderActivity {
	public RalrelixVideoReaderActivity() {
		// The base plays through its VideoView; its timer and flags start here.
		dataLoaded = false;
		wasPlaying = false;
		// true makes the timer's thread a daemon, so a pending timer does not keep the process
		// alive.
		progressTimer = new Timer(true);
		toolbarsReady = false;
		downloadComplete = false;
	}

	@Override
	public void onClickBackBtn(View view) {
		// The player is released before finishing, so playback stops before the store screen
		// opens.
		this.releasePlayer();
		this.finish();

		Intent intent = new Intent(this, StoreZalneTorActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    AppConfig.setLanguage(getString(R.string.text_language));
    NetConfig.locale = AppConfig.language;
    super.onCreate(savedInstanceState);
  }  

  @Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the base never handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.releasePlayer();
			this.finish();

			Intent intent = new Intent(this, StoreZalneTorActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			return true;
		}
		// Every other key falls through to the base activity.
		return super.onKeyDown(keyCode, event);
	}
}
