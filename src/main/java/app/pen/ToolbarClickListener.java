/*
 * Handles clicks on the pen toolbar, with the action number given at construction choosing what a
 * click does: memo colour choice, toggling the tool, colour or thickness popup, redo, undo, eraser
 * toggle, or a clear confirmation for any other number. Every branch works on the owning
 * AnnotationToolbar's fields, so the toolbar's controllers must be bound before these buttons are
 * used.
 */
package app.pen;

import android.app.AlertDialog;
import android.view.View;

import app.zalnetor.ui.ActionDialogListener;

import com.ralrelix.assetreader.R;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final AnnotationToolbar owner;

    public ToolbarClickListener(AnnotationToolbar toolbar, int key) {
        this.action = key;
        this.owner = toolbar;
    }

    @Override
    public final void onClick(View view) {
        AnnotationToolbar toolbar;
        int iconRes;

        switch (action) {
            case 0:
                toolbar = owner;
                // All four memo backgrounds are cleared first so only the clicked one is
                // highlighted; a view id matching none of them keeps the previous memoSlot, which
                // is still sent to memoController.
                toolbar.memo0Button.setBackgroundColor(0);
                toolbar.memo1Button.setBackgroundColor(0);
                toolbar.memo2Button.setBackgroundColor(0);
                toolbar.memo3Button.setBackgroundColor(0);

                int id = view.getId();
                if (id == R.id.reader_memo_0_btn) {
                    toolbar.memoSlot = 0;
                    iconRes = R.drawable.reader_edit_btn_on;
                    toolbar.memo0Button.setBackgroundResource(iconRes);
                } else if (id == R.id.reader_memo_1_btn) {
                    toolbar.memoSlot = 1;
                    iconRes = R.drawable.reader_edit_btn_on;
                    toolbar.memo1Button.setBackgroundResource(iconRes);
                } else if (id == R.id.reader_memo_2_btn) {
                    toolbar.memoSlot = 2;
                    iconRes = R.drawable.reader_edit_btn_on;
                    toolbar.memo2Button.setBackgroundResource(iconRes);
                } else if (id == R.id.reader_memo_3_btn) {
                    toolbar.memoSlot = 3;
                    iconRes = R.drawable.reader_edit_btn_on;
                    toolbar.memo3Button.setBackgroundResource(iconRes);
                }

                toolbar.memoController.setColorIndex(toolbar.memoSlot);
                break;

            case 1:
                toolbar = owner;
                // The eraser is switched off whenever the tool button is pressed, whether the
                // popup opens or closes.
                toolbar.setEraser(false);

                // Each popup is shown together with the shared dropdownPopup and dismissed
                // together with it.
                if (toolbar.toolGroup.isShowing()) {
                    toolbar.toolGroup.dismiss();
                    toolbar.dropdownPopup.dismiss();
                } else {
                    // The subtraction and halving are integer maths before the float conversion: a
                    // 120-wide button with popupWidth 200 gives (120 - 200) / 2 = -40, shifting
                    // the dropdown 40 px left so it centres on the button.
                    float offset = (view.getWidth() - toolbar.popupWidth) / 2;
                    toolbar.toolGroup.updateThicknessSelection(toolbar.tool);
                    toolbar.dropdownPopup.showAsDropDown(view, (int)offset, 0);
                    toolbar.toolGroup.showAsDropDown(view, 0, toolbar.popupYOffset);
                }
                break;

            case 2:
                toolbar = owner;
                if (toolbar.colorPopup.isShowing()) {
                    toolbar.colorPopup.dismiss();
                    toolbar.dropdownPopup.dismiss();
                } else {
                    float offset = (view.getWidth() - toolbar.popupWidth) / 2;
                    toolbar.dropdownPopup.showAsDropDown(view, (int)offset, 0);
                    toolbar.colorPopup.showAsDropDown(view, 0, toolbar.popupYOffset);
                }
                break;

            case 3:
                toolbar = owner;
                if (toolbar.thicknessPanel.isShowing()) {
                    toolbar.thicknessPanel.dismiss();
                    toolbar.dropdownPopup.dismiss();
                } else {
                    float offset = (view.getWidth() - toolbar.popupWidth) / 2;
                    // The panel gets the current colour and thickness before it opens, so it shows
                    // the toolbar's saved choice.
                    toolbar.thicknessPanel.setColor(toolbar.colorRes);
                    toolbar.thicknessPanel.setThickness(toolbar.thicknessRes);
                    toolbar.dropdownPopup.showAsDropDown(view, (int)offset, 0);
                    toolbar.thicknessPanel.showAsDropDown(view, 0, toolbar.popupYOffset);
                }
                break;

            case 4:
                toolbar = owner;
                // Action 4 is redo and 5 is undo, each guarded by the lightPen check that pairs
                // with it; the icons are refreshed and the page redrawn only when that check
                // passes.
                if (toolbar.lightPen.canUndo()) {
                    toolbar.lightPen.redo();
                    toolbar.updateUndoRedoIcons();
                    toolbar.pageView.invalidate();
                }
                break;

            case 5:
                toolbar = owner;
                if (toolbar.lightPen.canRedo()) {
                    toolbar.lightPen.undo();
                    toolbar.updateUndoRedoIcons();
                    toolbar.pageView.invalidate();
                }
                break;

            case 6:
                toolbar = owner;
                toolbar.setEraser(!toolbar.eraserOn);
                break;

            default:
                // Clearing is confirmed first; Cancel only closes the dialog and the positive
                // button hands over to ActionDialogListener with this listener.
                new AlertDialog.Builder(owner.context)
                    .setMessage(R.string.reader_edit_clear)
                    .setNegativeButton(R.string.reader_common_cancel, null)
                    .setPositiveButton(R.string.reader_common_clear, new ActionDialogListener(this, 13))
                    .show();
        }
    }
}
