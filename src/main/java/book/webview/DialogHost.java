package book.webview;

/**
 * The dialog that hosts the online reader's page; JsBridge closes it when the page asks.
 */
public interface DialogHost {
}
