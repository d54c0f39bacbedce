/*
 * Reloads the view's current node on a separate thread. Mode 0 first waits 50 ms, and an interrupt
 * there is only logged and shortens the wait; any other mode loads at once.
 */
package com.ralrelix.newepub;

/**
 * 開新Thread尋找節點．
 */
public final class PaginationThread extends Thread
{
    public final int mode;
    public final NewPagenationWebView view;

    public PaginationThread(NewPagenationWebView view, int mode)
    {
        super();
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                view.loadPage(view.getCurrentNode());
                break;
            default:
                view.loadPage(view.getCurrentNode());
        }
    }
}
