package app.reader.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Implements the {@link ViewTreeObserver.OnGlobalLayoutListener} for {@link ThicknessPanel} instances.
 */
public final class TapTargetLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The {@link ThicknessPanel} which is manipulated by the listener.
     */
    public final ThicknessPanel view;

    /**
     * The {@link TextMarkerStyle}, which provides the target bounds and runs the layout task.
     */
    public final TextMarkerStyle callback;

    /**
     * The parent view, which contains the {@link ThicknessPanel}, if any.
     */
    public final ViewGroup parent;

    /**
     * The context of the panel.
     */
    public final Context context;

    /**
     * The value indicating whether the visible range of the {@link ThicknessPanel} should be clamped to the screen.
     */
    public final boolean clipToParent;

    /**
     * Creates a new instance, attached to the specified {@link ThicknessPanel}.
     *
     * @param view         The {@link ThicknessPanel}, to attach this instance to.
     * @param callback     The {@link TextMarkerStyle}, to attach this instance to.
     * @param parent       The parent view, which contains the {@link ThicknessPanel}, if any.
     * @param context      The context of the panel.
     * @param clipToParent The value indicating whether the visible range of the {@link ThicknessPanel} should be
     *                     clamped to the screen.
     */
    public TapTargetLayoutListener(ThicknessPanel view, TextMarkerStyle callback, ViewGroup parent, Context context, boolean clipToParent) {
        this.view = view;
        this.callback = callback;
        this.parent = parent;
        this.context = context;
        this.clipToParent = clipToParent;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Do nothing if the view has been recycled.
        if (view.recycled) {
            return;
        }

        int availableWidth = Math.min(view.getWidth(), view.maxWidth) - view.textPadding * 2;

        if (availableWidth > 0) {
            view.titleLayout = new StaticLayout(view.title, view.textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0, false);

            if (view.description != null) {
                view.descriptionLayout = new StaticLayout(view.description, view.descriptionPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0, false);
            } else {
                view.descriptionLayout = null;
            }
        }

        callback.runAction(new TapTargetTaskRunnable(this, 0));
    }

}
