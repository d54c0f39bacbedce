package dialog;

import android.app.Activity;

/**
 * A dialog shown over an activity that closes the activity with it.
 */
public class ActivityDialog {
    public Activity activity;
}
