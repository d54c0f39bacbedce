/*
 * Runnable that ReaderDialog posts one second after a back action. It loads one URL into the
 * fragment's WebView and then closes the fragment.
 */
package book.webview;

public final class DismissTask implements Runnable {
    public final int mode;
    public final ReaderDialog dialog;

    public DismissTask(ReaderDialog dlg, int mode) {
        this.mode = mode;
        this.dialog = dlg;
    }

    @Override
    public void run() {
        WebDialogFragment f;
        // The branches differ only in the URL loaded before close: mode 0 comes from onKeyDown,
        // and any other mode comes from onBackPressed.
        switch (mode) {
            case 0:
                f = dialog.fragment;
                f.webView.loadUrl(com.bumptech.glide.d_2.k(5, ""));
                f.close();
                break;
            default:
                f = dialog.fragment;
                f.webView.loadUrl(com.bumptech.glide.e_2.c(115, ""));
                f.close();
                break;
        }
    }
}
