/*
 * Holds the pen toolbar's buttons, popups and last chosen pen state, and pushes that state into
 * whichever page is bound. bindPageView takes the page's pen and memo controllers, then replays
 * the saved memo slot, tab, tool, opacity, colour and thickness by calling performClick on the
 * matching buttons, so the buttons' own click handlers apply each choice to the new controllers.
 * The setters keep button icons in step with the pen tool, and updateUndoRedoIcons refreshes undo
 * and redo after history changes.
 */
package app.pen;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.pdf.viewer.PageZoomView;
import app.reader.note.StickerHandler;
import app.store.ui.SyncPopup;
import popup.AnchorPopup;
import pen.PenMode;

import com.ralrelix.assetreader.R;

public final class AnnotationToolbar {
    public Context context;
    public PageZoomView pageView;
    public StickerHandler memoController;
    public PenTool lightPen;
    public RelativeLayout panel;
    public AnchorPopup dropdownPopup;
    public SyncPopup toolGroup;
    public AnnotationPalette colorPopup;
    public ThicknessPanel thicknessPanel;
    public ImageButton selectTab;
    public ImageButton drawTab;
    public ImageButton penButton;
    public ImageButton highlightButton;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public ImageButton eraserButton;
    public ImageButton toolButton;
    public ImageButton memo0Button;
    public ImageButton memo1Button;
    public ImageButton memo2Button;
    public ImageButton memo3Button;
    public ImageButton closeButton;
    /**
     * Memo colour slot, 0 to 3, set by the memo buttons and replayed by bindPageView; any other
     * value replays no memo button.
     */
    public int memoSlot;
    public boolean eraserOn;
    public int colorRes;
    public int thicknessRes;
    public float opacity;
    public PenMode tool;
    /**
     * popupWidth and popupYOffset place the popups: the shared dropdownPopup is shifted by
     * (buttonWidth - popupWidth) / 2 and the tool popups drop popupYOffset below the button.
     */
    public int popupWidth;
    public int popupYOffset;
    public ToolDrawable toolIconDrawable;
    public ToolDrawable penIconDrawable;
    public boolean selectMode;

    /**
     * The redo icon follows lightPen.canUndo and the undo icon follows canRedo; in
     * StrokeAnnotation canUndo reports a later history entry and canRedo an earlier one, so each
     * icon matches what its button's action can do.
     */
    public final void updateUndoRedoIcons() {
        int icon;
        if (lightPen.canUndo()) {
            icon = R.drawable.reader_edit_redo;
        } else {
            icon = R.drawable.reader_edit_redo_unavailable;
        }
        redoButton.setImageResource(icon);

        if (lightPen.canRedo()) {
            icon = R.drawable.reader_edit_undo;
        } else {
            icon = R.drawable.reader_edit_undo_unavailable;
        }
        undoButton.setImageResource(icon);
    }

    public final void setTool(PenMode mode) {
        tool = mode;

        int icon;
        if (mode == PenMode.CURVE) {
            icon = R.drawable.reader_edit_curve;
        } else {
            icon = R.drawable.reader_edit_straightline;
        }
        toolButton.setImageResource(icon);

        lightPen.setMode(mode);
        // The shared ToolDrawable gets the new mode and is set again; invalidate makes the button
        // redraw it even when that same drawable instance was already shown.
        toolIconDrawable.mode = mode;
        toolButton.setImageDrawable(toolIconDrawable);
        toolButton.invalidate();
    }

    public final void setEraser(boolean enabled) {
        eraserOn = enabled;
        // The eraser is the pen's dashed mode: a dashed stroke removes the marks it crosses
        // instead of being saved.
        lightPen.setDashed(enabled);

        int icon;
        if (enabled) {
            icon = R.drawable.reader_edit_eraser_on;
        } else {
            icon = R.drawable.reader_edit_eraser;
        }
        eraserButton.setImageResource(icon);
    }

    public final void setPanelVisible(boolean visible) {
        if (visible) {
            highlightButton.setVisibility(View.VISIBLE);
            penButton.setVisibility(View.VISIBLE);
            panel.setVisibility(View.VISIBLE);
        } else {
            highlightButton.setVisibility(View.GONE);
            penButton.setVisibility(View.GONE);
            panel.setVisibility(View.GONE);
            // Hiding the panel also turns the eraser off, so the pen is not left in dashed mode
            // while its buttons are hidden.
            setEraser(false);
        }
    }

    public final void bindPageView(PageZoomView pageView) {
        this.pageView = pageView;
        // Controllers are taken before any click is replayed, because the click handlers act on
        // lightPen and memoController.
        lightPen = pageView.getLightPenController();
        memoController = pageView.getMemoController();

        // Memo buttons are replayed only when the page has a memo controller, as their listener
        // calls setColorIndex on it.
        if (memoController != null) {
            switch (memoSlot) {
                case 0:
                    memo0Button.performClick();
                    break;
                case 1:
                    memo1Button.performClick();
                    break;
                case 2:
                    memo2Button.performClick();
                    break;
                case 3:
                    memo3Button.performClick();
                    break;
            }
        }

        drawTab.performClick();

        // CURVE replays a click on the toolGroup's titleView; every other tool replays a click on
        // its timerCheckBox.
        if (tool == PenMode.CURVE) {
            ((ImageButton) toolGroup.titleView).performClick();
        } else {
            ((ImageButton) toolGroup.timerCheckBox).performClick();
        }

        AnnotationPalette palette = colorPopup;
        float opacity = this.opacity;
        int color = colorRes;

        // The opacity button toggles translucency, so it is clicked only when the palette
        // disagrees with the saved opacity: translucent false with opacity 0.5 clicks it,
        // translucent true with 1.0 clicks it, and any other opacity leaves it alone.
        if ((!palette.translucent && opacity == 0.5f) || (palette.translucent && opacity == 1.0f)) {
            palette.opacityButton.performClick();
        }

        // A colour with no matching swatch clicks nothing but is still passed to the thickness
        // panel below.
        if (color == R.color.reader_paint_color_purple) {
            palette.purpleButton.performClick();
        } else if (color == R.color.reader_paint_color_yellow) {
            palette.yellowButton.performClick();
        } else if (color == R.color.reader_paint_color_red) {
            palette.redButton.performClick();
        } else if (color == R.color.reader_paint_color_blue) {
            palette.blueButton.performClick();
        } else if (color == R.color.reader_paint_color_green) {
            palette.greenButton.performClick();
        } else if (color == R.color.reader_paint_color_black) {
            palette.blackButton.performClick();
        } else if (color == R.color.reader_paint_color_grey) {
            palette.greyButton.performClick();
        }

        thicknessPanel.setColor(color);

        int thickness = thicknessRes;
        if (thickness == R.integer.reader_paint_thickness_1) {
            thicknessPanel.button1.performClick();
        } else if (thickness == R.integer.reader_paint_thickness_2) {
            thicknessPanel.button2.performClick();
        } else if (thickness == R.integer.reader_paint_thickness_3) {
            thicknessPanel.button3.performClick();
        } else if (thickness == R.integer.reader_paint_thickness_4) {
            thicknessPanel.button4.performClick();
        } else if (thickness == R.integer.reader_paint_thickness_5) {
            thicknessPanel.button5.performClick();
        }

        // Icons are refreshed last, once lightPen refers to the new page's history.
        updateUndoRedoIcons();
    }
}
