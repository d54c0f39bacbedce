/*
 * A WebView whose input connections always mark the edited field as a web password, a variation
 * that input methods commonly treat as a cue to turn off suggestions and learning.
 */
package tw.com.jaltetix.storeassetract.login;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class NoSuggestionsWebView extends WebView {
    public NoSuggestionsWebView(Context context) {
        super(context);
    }

    public NoSuggestionsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection connection = super.onCreateInputConnection(outAttrs);

        // All variation bits are cleared first so the web view's own variation cannot mix with the
        // new one; the class bits are kept.
        outAttrs.inputType &= ~InputType.TYPE_MASK_VARIATION;
        outAttrs.inputType |= InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;

        return connection;
    }
}
