/*
 * WebView subclass that draws through a hardware layer with an optional color filter. Before
 * passing touch and key-down events on, it calls applyIdleCap on the activity's reading tracker
 * and reports any pending idle checkpoint. Both listener fields are cast to ReaderKeyListener to
 * reach the RalrelixFrontEpubActivity, so they must be of that type when set. A positive
 * checkpoint is handed to SleepModeRunnable with mode 0 on the UI thread and then reset to zero,
 * so it is reported once.
 */
package com.ralrelix.frontepub;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import tw.edu.fenveza.reader.RalrelixFrontEpubActivity;

import listeners.ReaderKeyListener;

import app.reading.ReadingTracker;

public class MyWebView extends WebView {

    public ColorMatrixColorFilter colorFilter;
    public FontFallback touchListener;
    public FontFace floatingOnKeyDownListener;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * colorFilter must be set before this call. The filter is taken into a new Paint here, so
     * after changing colorFilter this must be called again; a null filter gives a hardware layer
     * with no color change.
     */
    public final void applyColorFilterLayer(){
    	Paint paint = new Paint();
    	paint.setColorFilter(colorFilter);
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    public void setTouchListener(FontFallback touchListener){
        this.touchListener = touchListener;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if(touchListener != null){
            RalrelixFrontEpubActivity activity = ((ReaderKeyListener) touchListener).activity;
            ReadingTracker tracker = activity.readingTracker;
            if (tracker != null) {
                tracker.applyIdleCap();
                long pending = activity.readingTracker.idleCheckpoint;
                // Only a positive checkpoint is reported; clearing it right after keeps later
                // touches from reporting it again.
                if (pending > 0L) {
                    activity.runOnUiThread(new SleepModeRunnable(activity, pending, 0));
                    activity.readingTracker.idleCheckpoint = 0L;
                }
            }
        }
        // The event always reaches the WebView, whatever the tracker did.
        return super.dispatchTouchEvent(ev);
    }

    public void setFloatingOnKeyDownListener(FontFace floatingOnKeyDownListener){
        this.floatingOnKeyDownListener = floatingOnKeyDownListener;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are checked, so one press and release is counted once.
        if(floatingOnKeyDownListener != null && event.getAction() == KeyEvent.ACTION_DOWN){
            RalrelixFrontEpubActivity activity = ((ReaderKeyListener) floatingOnKeyDownListener).activity;
            ReadingTracker tracker = activity.readingTracker;
            if (tracker != null) {
                tracker.applyIdleCap();
                long pending = activity.readingTracker.idleCheckpoint;
                if (pending > 0L) {
                    activity.runOnUiThread(new SleepModeRunnable(activity, pending, 0));
                    activity.readingTracker.idleCheckpoint = 0L;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
