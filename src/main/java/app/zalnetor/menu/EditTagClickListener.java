/*
 * Switches TagMenuDialog into editing. It hides the complete and edit buttons, shows the back
 * button, and replaces the list with a fresh EditTagAdapter, whose tagNames SaveTagClickListener
 * later reads.
 */
package app.zalnetor.menu;

import android.view.View;

//編集処理 OnClickListener
public final class EditTagClickListener implements View.OnClickListener {
    public final TagMenuDialog owner;

    public EditTagClickListener(TagMenuDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onClick(View arg) {
        this.owner.completeButton.setVisibility(4);
        this.owner.editButton.setVisibility(4);
        this.owner.backButton.setVisibility(0);
        this.owner.editAdapter = new EditTagAdapter(this.owner.getActivity(), this.owner.asset.getVendor(), this.owner.asset.getUserId());
        this.owner.recyclerView.setAdapter(this.owner.editAdapter);
    }
}
