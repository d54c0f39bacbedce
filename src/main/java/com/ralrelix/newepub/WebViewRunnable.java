/*
 * Runs one of two actions for a CFI on a NewAnnoSerializerWebView: kind 0 loads a URL with cfi
 * placed between two e_2.c results, and any other kind passes cfi to the activity's
 * refreshUIBySerializer.
 */
package com.ralrelix.newepub;

public final class WebViewRunnable implements Runnable {
  public final String cfi;
  public final int kind;
  public final NewAnnoSerializerWebView webView;

  public WebViewRunnable(NewAnnoSerializerWebView webView, String cfi, int kind) {
    this.kind = kind;
    this.webView = webView;
    this.cfi = cfi;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        webView.loadUrl(com.bumptech.glide.e_2.c(132, "") + cfi
                + com.bumptech.glide.e_2.c(-9, ""));
        return;
      default:
        webView.activity.refreshUIBySerializer(cfi);
        return;
    }
  }
}
