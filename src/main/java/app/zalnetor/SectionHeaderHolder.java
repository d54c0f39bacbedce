/*
 * Holds the text view of a section header row, looked up once by id so the adapter can set the
 * section title.
 */
package app.zalnetor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.zalnetor.R;

public final class SectionHeaderHolder extends RecyclerView.ViewHolder
{
	public final TextView headerText;

	public SectionHeaderHolder(View itemView)
	{
		super(itemView);

		headerText = itemView.findViewById(R.id.asset_box_section_header_text);
	}
}
