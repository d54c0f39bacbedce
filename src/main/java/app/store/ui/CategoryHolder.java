/*
 * Caches the views of one category row for a RecyclerView; the constructor only stores the item
 * view, so whoever creates the holder must fill in the fields.
 */
package app.store.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CategoryHolder extends RecyclerView.ViewHolder {

    public TextView categoryName;
    public ImageButton arrowButton;
    public CheckBox sampleCheckBox;
    public RelativeLayout headerLayout;
    public RelativeLayout categoryLayout;

    public CategoryHolder(View itemView) {
        super(itemView);
    }

}
