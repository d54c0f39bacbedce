/*
 * Builds the expired-item menu: a title plus two text buttons with the theme's selectable
 * background. The delete button routes to the owner's positive listener through
 * DelegatingClickListener index 0, and the borrow-again button routes to the negative listener
 * through index 1.
 */
package app.zalnetor.menu;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dialog.AssetDialogFragment;
import com.ralrelix.zalnetor.R;

public final class ExpiredMenuDialog extends AssetDialogFragment {
    public ExpiredMenuDialog() {
        super(0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.asset_box_expired_menu, container, false);
        getDialog().getWindow().requestFeature(1);
        TextView title = (TextView) view.findViewById(R.id.expired_title);
        TextView remove = (TextView) view.findViewById(R.id.expired_borrow_again);
        TextView deleteBook = (TextView) view.findViewById(R.id.expired_delete);
        title.setText(asset.getTitle());
        // Resolves selectableItemBackground from the activity theme. The value is a drawable
        // resource id and not a color, and it is 0 when the attribute is missing.
        int[] attrs = {R.attr.selectableItemBackground};
        TypedArray ta = getActivity().obtainStyledAttributes(attrs);
        int backgroundColor = ta.getResourceId(0, 0);
        deleteBook.setBackgroundResource(backgroundColor);
        deleteBook.setOnClickListener(new DelegatingClickListener(this, 0));
        remove.setBackgroundResource(backgroundColor);
        remove.setOnClickListener(new DelegatingClickListener(this, 1));
        // Recycled only after both buttons have read the resource id, because the TypedArray
        // cannot be read once recycled.
        ta.recycle();
        return view;
    }

    public ExpiredMenuDialog(int i) {
        super(0);
    }
}
