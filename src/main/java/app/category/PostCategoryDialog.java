package app.category;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrelix.domain.PostCategory;

import java.util.List;

import app.store.ui.StoreActivity;
import app.zalnetor.ActionClickListener;

/**
 * The sub-category popup of the store: the rows of currentGroup under the parent's name. A tap on
 * a row searches that category (ActionClickListener kind 4); back shows the group before.
 */
public final class PostCategoryDialog extends PopupWindow {
    /** Rows shown by the last setSubCategories; the popup's height follows it. */
    public static int rowCount;

    public Context context;
    public StoreActivity activity;
    public View rootView;
    public TextView parentNameView;
    public ScrollView subCategoryScroll;
    public Button backButton;
    public CategoryGroup parentGroup;
    public CategoryGroup currentGroup;

    public static int getRowCount() {
        return rowCount;
    }

    public void setSubCategories(List subCategories) {
        LinearLayout rows = (LinearLayout) subCategoryScroll.getChildAt(0);
        rows.removeAllViews();
        rowCount = subCategories == null ? 0 : subCategories.size();
        for (int i = 0; i < rowCount; i++) {
            PostCategory category = (PostCategory) subCategories.get(i);
            CategoryItemView item = new CategoryItemView(context, category);
            item.setSequence(i);
            item.setOnClickListener(new ActionClickListener(this, category, 4));
            rows.addView(item);
        }
    }
}
