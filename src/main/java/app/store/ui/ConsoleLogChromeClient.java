package app.store.ui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.bumptech.glide.e_2;

/**
 * WebChromeClient that reads WebView console messages.
 */
public final class ConsoleLogChromeClient extends WebChromeClient {

    /** 0 = read the message and return the default result, 1 = read the message and consume it. */
    public final int logMode;

    public ConsoleLogChromeClient(int logMode) {
        super();
        this.logMode = logMode;
    }

    /**
     * Reads the console message according to the mode.
     *
     * @param cm the ConsoleMessage being checked currently
     */
    @Override
    public boolean onConsoleMessage(android.webkit.ConsoleMessage cm) {
        switch (logMode) {
            case 0: {
                cm.message();
                cm.lineNumber();
                cm.sourceId();
                break;
            }
            case 1: {
                String tag = e_2.c(5, "");
                String message = cm.message();
                String format = e_2.c(24, "847;");
                String sourceID = cm.sourceId();
                int lineNum = cm.lineNumber();
                return true;
            }
        }
        return super.onConsoleMessage(cm);
    }
}
