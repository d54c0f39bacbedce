/*
 * Dialog fragment whose caller sets the reserve asset, the confirm listener and the size before
 * showing it. Each resume applies that size to the dialog window and clears its background.
 */
package app.dialog;

import android.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.ralrelix.domain.ReserveAsset;

public class ReserveAssetDialogFragment extends DialogFragment {

    public ReserveAsset reserveAsset;
    public View.OnClickListener confirmListener;

    public int width;
    public int height;

    public ReserveAssetDialogFragment() {}

    @Override public final void onResume() {
        super.onResume();
        // getDialog() returns a dialog only when the fragment is shown as one. Width and height
        // stay 0 if never set.
        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        // 设置背景透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * The argument is ignored, and the fields keep their defaults.
     */
    public ReserveAssetDialogFragment(int i) {}
}
