package app.store.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * Handles key-up events for the BACK key (KEYCODE_BACK == 4): if the dialog's
 * WebView can navigate back, it goes back in history, and the event is consumed.
 * Any other event is not consumed.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {

    /** Fragment whose WebView is navigated. */
    public final WebViewDialogFragment owner;

    public DialogKeyListener(WebViewDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            WebViewDialogFragment fragment = owner;
            WebView webView = fragment.webView;
            if (webView != null && webView.canGoBack()) {
                fragment.webView.goBack();
            }
            return true;
        }
        return false;
    }
}
