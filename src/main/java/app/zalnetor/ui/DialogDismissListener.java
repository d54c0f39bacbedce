/*
 * Closes the statistics dialog when clicked; one instance serves the dialog background and another
 * the close button, told apart only by mode.
 */
package app.zalnetor.ui;

import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {

    public final int mode;
    public final ReadingStatisticsDialog dialog;

    public DialogDismissListener(ReadingStatisticsDialog dialog, int mode) {

        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // Every mode, including any value other than 0 or 1, falls through to dismiss().
        switch (this.mode) {
            default:
            case 0: //dialog background
            case 1: //close button
                dialog.dismiss();
                break;
        }
    }
}
