package tw.edu.fenveza.reader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.pageview.PageCallback;

/**
 * The launcher: shows the splash screen, then PageCallback (kind 1) opens the store and finishes
 * this screen.
 */
public class SplashActivity extends Activity {

    /** How long the splash screen stays, in milliseconds. */
    static final long SPLASH_MILLIS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable next = new PageCallback(this, 1)::run;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(next, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(next);
        super.onDestroy();
    }
}
