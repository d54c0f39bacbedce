/*
 * Dismiss listener for popup windows that does nothing when the popup closes.
 */
package com.ralrelix.newepub;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    @Override
    public final void onDismiss() {
    }
}
