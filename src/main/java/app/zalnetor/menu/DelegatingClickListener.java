/*
 * Forwards a click to one of two listeners on an ExpiredMenuDialog, chosen by index: 0 goes to
 * positiveListener and any other value goes to negativeListener. The owner's field is read at
 * click time, so a listener assigned after the view is built still takes effect.
 */
package app.zalnetor.menu;

import android.view.View;

public final class DelegatingClickListener implements View.OnClickListener {
    public final int index;

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                this.owner.positiveListener.onClick(view);
                return;
            default:
                this.owner.negativeListener.onClick(view);
                return;
        }
    }

    public final ExpiredMenuDialog owner;

    public DelegatingClickListener(ExpiredMenuDialog expiredMenuDialog, int index) {
        this.index = index;
        this.owner = expiredMenuDialog;
    }

}
