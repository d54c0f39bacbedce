/*
 * A list row view for a single post category. The constructor inflates a sub-category item layout
 * and adds it as this view's only child. It then fills the title and count text, plus their spoken
 * descriptions, from the given category. The category, a sequence number and a sub-category list
 * are kept in public fields with plain getters and setters, so callers can tag a row and read its
 * data back later.
 */
package app.category;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelix.domain.PostCategory;

import java.util.List;

import tw.com.jaltetix.r00.storeassetract.R;

public final class CategoryItemView extends RelativeLayout {
    public PostCategory category;
    public final RelativeLayout categoryItem;
    public final View itemView;
    public int sequence;
    public List subCategories;

    public CategoryItemView(Context context, PostCategory category2) {
        super(context);
        category = category2;
        // Inflating with a null root returns the layout's own root, which is attached here; the
        // findViewById calls below search this view's children, so they must run after addView.
        itemView = inflate(context, R.layout.sub_category_item_layout,null);
        addView(itemView);
        categoryItem =  (RelativeLayout) findViewById(R.id.categoryItem);
        TextView title = (TextView) findViewById(R.id.title);
        TextView count = (TextView) findViewById(R.id.count);
        title.setText(category.getName());
        // The description prepends a localized label to the title text already set, so the title
        // must be set first.
        title.setContentDescription(getContext().getString( R.string.store_sub_category_btn_desc) + title.getText());
        // Shows the count in parentheses, for example a count of 12 displays as "(12)".
        count.setText("(" + category.getCount() + ")");
        // The spoken count is built as localized label + count + localized unit, so screen readers
        // hear a phrase rather than the bracketed number.
        count.setContentDescription(getContext().getString( R.string.store_sub_category_total_desc) + category.getCount() + getContext().getString(R.string.store_sub_category_unit_desc));
    }

    public void setPostCategory(PostCategory category2) {
        category = category2;
    }

    public PostCategory getPostCategory() {
        return category;
    }

    public void setSequence(int sequence2) {
        sequence = sequence2;
    }

    public int getSequence() {
        return sequence;
    }

    public void setPostCategoryList(List<PostCategory> subCategories2) {
        subCategories = subCategories2;
        if (subCategories != null) {
            subCategories.size();
        }
    }

    public List<PostCategory> getPostCategoryList() {
        return subCategories;
    }

    public void setHasChild(boolean z) {
    }
}
