/*
 * Holds one reading row's library-name and hours TextViews, looked up once per inflated item view
 * so binding can reuse them without repeated findViewById calls.
 */
package app.zalnetor.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

public final class LibraryViewHolder extends RecyclerView.ViewHolder {

    public final TextView libraryName;
    public final TextView hoursText;

    public LibraryViewHolder(@NonNull View itemView) {
        super(itemView);

        this.libraryName = itemView.findViewById(R.id.txt_library);
        this.hoursText = itemView.findViewById(R.id.txt_hours);
    }
}
