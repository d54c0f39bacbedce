/*
 * Does nothing on click, so the dialog content consumes taps.
 */
package app.zalnetor.ui;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }
}
