/*
 * Lists each ReadingTotal record as a row showing its library name and its total in hours.
 * onCreateViewHolder inflates a row into a LibraryViewHolder, and onBindViewHolder fills it from
 * the list entry at that position.
 */
package app.zalnetor.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.ReadingTotal;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ReadingLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final List<ReadingTotal> totals;

    public ReadingLibraryAdapter(Activity context, ArrayList<ReadingTotal> totals) {
        this.context = context;
        this.totals = totals;
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so the list shows no rows rather than failing.
        if(this.totals != null && !this.totals.isEmpty()) {
            return this.totals.size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates LibraryViewHolder instances.
        LibraryViewHolder libraryViewHolder = (LibraryViewHolder) holder;
        ReadingTotal total = this.totals.get(position);
        libraryViewHolder.libraryName.setText(total.getLibrary());

        // Totals are treated as seconds: 5430 gives 1.5083 hours, and "#.##" keeps at most two
        // decimals with no trailing zeros, so it shows "1.51", while 7200 shows "2".
        double hours = (double) total.getTotals() / 3600;
        DecimalFormat df = new DecimalFormat("#.##");
        libraryViewHolder.hoursText.setText(df.format(hours));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(this.context);
        return new LibraryViewHolder(inflater.inflate(R.layout.reading_library_item, parent, false));
    }
}
