/*
 * Holds a section header row's sample checkbox, category-name and header layouts, name text and
 * arrow button; none are looked up here, so the code that creates it fills them in.
 */
package app.store.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class BookSectionViewHolder extends RecyclerView.ViewHolder {
	public CheckBox sampleCheckBox;
	public RelativeLayout categoryNameLayout,headerLayout;
	public TextView categoryNameView;
	public ImageButton subCategoryArrowButton;

	public BookSectionViewHolder(View itemView) {
		super(itemView);
	}
}
