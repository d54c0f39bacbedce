/*
 * A popup window that lists sync conflicts. It inflates its layout and wires the cancel and
 * confirm buttons to the shared button listener. It titles itself with the number of conflict
 * records held by the sync manager singleton. It builds the adapter over that same record list and
 * a zeroed choice array of equal length, so every row starts undecided until the user picks a
 * side.
 */
package app.syncconflict;

import com.ralrelix.assetreader.R;
import app.sync.SyncManager;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.domain.Asset;

import java.util.ArrayList;

public final class SyncConflictPopup extends PopupWindow {
    public final Context context;
    public final SyncConflictAdapter adapter;

    public SyncConflictPopup(Context context2, Asset asset) {
        super(context2);
        this.context=context2;
        View popupView = View.inflate(context2, R.layout.reader_sync_conflict_popu_layout, null);
        setContentView(popupView);
        TextView cancelBtn = (TextView) popupView.findViewById(R.id.cancelBtn);
        TextView confirmBtn = (TextView) popupView.findViewById(R.id.confirmBtn);
        cancelBtn.setOnClickListener(new PopupButtonListener(this, 0));
        confirmBtn.setOnClickListener(new PopupButtonListener(this, 1));
        SyncManager syncComponent = SyncManager.getInstance();
        // The list is shared, not copied, and its size here fixes the length of selected, so bound
        // positions must stay within that size.
        ArrayList openResult = syncComponent.records;
        int conflictGroupCount = openResult.size();
        ((TextView) popupView.findViewById(R.id.syncConflictPopuTitle)).setText(context2.getString(R.string.cloud_sync_conflict_page, String.valueOf(conflictGroupCount)));
            adapter = new SyncConflictAdapter(context2, asset, com.bumptech.glide.Glide.with(context2));
            adapter.items = openResult;
            // A new int array starts at all zeros, meaning no side chosen, which the confirm
            // button refuses until every row is set.
            adapter.selected = new int[openResult.size()];
            RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.syncConflictRecycleView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context2));
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
        }
}
