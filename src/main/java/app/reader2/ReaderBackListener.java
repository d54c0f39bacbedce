/*
 * Sends back-button clicks from a ReaderPrepareOverlay to the owning ReaderActivity, so the
 * overlay and the reader share one back path.
 */
package app.reader2;

import android.app.Activity;
import android.view.View;

public final class ReaderBackListener extends ReaderPrepareOverlay
{
    public final ReaderActivity reader;
    
    public ReaderBackListener(final ReaderActivity reader, final Activity activity) {
        super(activity);
        this.reader = reader;
    }
    
    @Override // app.reader2.ReaderPrepareOverlay
    public void onClickBackBtn(final View view) {
        this.reader.onClickBackBtn(view);
    }
}
