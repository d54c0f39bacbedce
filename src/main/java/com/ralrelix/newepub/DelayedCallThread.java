/*
 * Runs one deferred call on its own thread, chosen by mode. Mode 0 loads page value in a
 * NewSearchWebView at once. Mode 1 preloads pages through a PageChangeListener's pager and then
 * posts TapTargetTaskRunnable 22 to the UI thread. Any other mode waits 200 ms and then loads
 * chapter value in an ObservableWebView. target has to be the type its mode casts to, or run
 * throws ClassCastException.
 */
package com.ralrelix.newepub;

import app.pdf.viewer.PageChangeListener;
import app.reader.ui.TapTargetTaskRunnable;
import com.ralrelix.epub.flow.ObservableWebView;

public final class DelayedCallThread extends Thread
{
    public final int mode;
    public final Object target;
    /**
     * Page or chapter index handed to the call that mode selects.
     */
    public final int value;

    public DelayedCallThread(Object target, int value, int mode)
    {
        super();
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                ((NewSearchWebView) target).loadPage(value);
                break;
            case 1:
                try
                {
                    // mode 1 waits 200 ms, loads the pages around page value, then finishes on the
                    // UI thread. An interrupt only shortens the wait.
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                PageChangeListener pcl = (PageChangeListener) target;
                pcl.pager.preloadPages(value);
                pcl.activity.runOnUiThread(new TapTargetTaskRunnable(this, 22));
                break;
            default:
                // Reached by every mode other than 0 and 1. As in mode 1, an interrupt only
                // shortens the 200 ms wait.
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                ((ObservableWebView) target).loadChapter(value);
        }
    }
}
