/*
 * Checkbox listener for one side of a sync-conflict row. Index 0 handles the cloud box and any
 * other index handles the local box. Each reads the row position from the box's tag and writes
 * into the adapter's shared selected array. Checking one side records its choice and unchecks the
 * other box, so at most one side of a row stays checked.
 */
package app.syncconflict;

import android.widget.CompoundButton;

public final class SyncCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int index;
    public final SyncConflictAdapter adapter;
    public final SyncItemHolder holder;

    public SyncCheckListener(SyncConflictAdapter adapter, SyncItemHolder holder, int index) {
        this.index = index;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // 1 picks the cloud copy, 2 the local one; ignoreCheck keeps the box unchecked here from clearing that choice
        switch (index) {
            case 0:
                // The row position comes from the tag set at bind time; it must be an Integer or
                // this cast throws.
                int index = (int) compoundButton.getTag();
                if (isChecked) {
                    adapter.selected[index] = 1;
                    // setChecked fires the other box's listener synchronously with isChecked
                    // false; it sees the flag raised and only resets it, leaving selected at this
                    // side's value. The reset right after covers the case where the other box was
                    // already unchecked and no callback ran.
                    adapter.ignoreCheck = true;
                    this.holder.localCheckBox.setChecked(false);
                    adapter.ignoreCheck = false;
                } else if (!adapter.ignoreCheck) {
                    adapter.selected[index] = 0;
                    adapter.ignoreCheck = false;
                } else {
                    adapter.ignoreCheck = false;
                }
                return;
            default:
                int index2 = (int) compoundButton.getTag();
                if (isChecked) {
                    // Same flow as the cloud branch, mirrored: 2 records the local copy and the
                    // cloud box is unchecked under the flag.
                    adapter.selected[index2] = 2;
                    adapter.ignoreCheck = true;
                    this.holder.cloudCheckBox.setChecked(false);
                    adapter.ignoreCheck = false;
                } else if (!adapter.ignoreCheck) {
                    adapter.selected[index2] = 0;
                    adapter.ignoreCheck = false;
                } else {
                    adapter.ignoreCheck = false;
                }
                return;
        }
    }
}
