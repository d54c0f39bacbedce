/*
 * Callback that loads the login dialog's announcement when run, unless the intro web view is
 * already visible.
 */
package tw.com.jaltetix.storeassetract.login;

import app.store.ui.ActionCallback;

import android.view.View;

public final class ReadyListener implements ActionCallback {
    public final StoreLoginDialog fragment;

    public ReadyListener(StoreLoginDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        StoreLoginDialog storeLoginDialog = this.fragment;
        if (storeLoginDialog.introWebView.getVisibility() != View.VISIBLE) {
            storeLoginDialog.loadAnnouncement();
        }
    }
}
