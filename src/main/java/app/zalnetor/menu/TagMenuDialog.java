/*
 * Dialog for choosing and editing an asset's tags. Before showing it, the caller sets asset,
 * dismissListener and the window size, and optionally dismissCallback. onCreateView fills the list
 * with an AddTagAdapter. The edit button (EditTagClickListener) swaps in an EditTagAdapter, and
 * the back button (SaveTagClickListener) saves and swaps in a fresh AddTagAdapter. On dismissal it
 * runs dismissListener and asks the ItemMenuDialog, if one is set, to refresh its tag list.
 */
package app.zalnetor.menu;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.Asset;

import app.reader.ui.ClickDispatcher;

public final class TagMenuDialog extends DialogFragment {
    public TextView completeButton;
    public ImageButton editButton;
    public ImageButton backButton;
    public View.OnClickListener dismissListener;
    public RecyclerView recyclerView;
    /**
     * Set by EditTagClickListener when editing starts. SaveTagClickListener reads it from the back
     * button, which becomes visible only after this has been set.
     */
    public EditTagAdapter editAdapter;
    public Asset asset;
    public ItemMenuDialog dismissCallback;

    public int windowWidth;
    public int windowHeight;

    public TagMenuDialog() {
    }

    public TagMenuDialog(int i) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.asset_box_tag_menu, container, false);
        // Feature 1 is Window.FEATURE_NO_TITLE, requested before the dialog's content is
        // installed.
        getDialog().getWindow().requestFeature(1);

        this.recyclerView = view.findViewById(R.id.asset_box_tag_recycle_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // asset must be set beforehand; a null asset throws here.
        AddTagAdapter addTagAdapter = new AddTagAdapter(getActivity(), this.asset.getVendor(), this.asset.getUserId(), this.asset.getId());
        this.recyclerView.setAdapter(addTagAdapter);
        this.completeButton = (TextView) view.findViewById(R.id.asset_box_add_tag_complete);
        this.completeButton.setOnClickListener(new ClickDispatcher(this, 3));

        this.editButton = (ImageButton) view.findViewById(R.id.asset_box_add_tag_edit_btn);
        this.backButton = (ImageButton) view.findViewById(R.id.asset_box_add_tag_edit_back);
        // The back button, which saves edits, stays hidden until edit mode shows it.
        this.backButton.setVisibility(View.INVISIBLE);
        this.editButton.setOnClickListener(new EditTagClickListener(this));
        this.backButton.setOnClickListener(new SaveTagClickListener(this));


        return view;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // dismissListener is called with a null view and no null check, so the caller must set it.
        dismissListener.onClick(null);
        if (dismissCallback != null) dismissCallback.updateTagList();
        super.onDismiss(dialog);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Applied on every resume from windowWidth and windowHeight, which the caller is expected
        // to set.
        getDialog().getWindow().setLayout(windowWidth, windowHeight);
    }
}
