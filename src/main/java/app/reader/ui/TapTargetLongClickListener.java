package app.reader.ui;

import android.view.View;

/**
 * Implements the {@link View.OnLongClickListener} to determine whether a long click event was triggered inside the
 * tap target's bounds and only then notify the assigned long click listener.
 */
public final class TapTargetLongClickListener implements View.OnLongClickListener {

    /**
     * The {@link ThicknessPanel} which is observed by the listener.
     */
    public final ThicknessPanel view;

    /**
     * Creates a new instance, bound to the specified {@link ThicknessPanel}.
     *
     * @param view The {@link ThicknessPanel}, to bind this instance to.
     */
    public TapTargetLongClickListener(ThicknessPanel view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        if (view.longClickListener == null) {
            return false;
        }

        int x = (int) view.touchX;
        int y = (int) view.touchY;

        if (view.hitBounds.contains(x, y)) {
            view.longClickListener.onTargetLongClick(view);
            return true;
        }

        return false;
    }

}
