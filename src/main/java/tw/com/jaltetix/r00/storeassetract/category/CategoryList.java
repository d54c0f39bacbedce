/*
 * Shows a horizontally scrolling row of category items and keeps the shared LibraryState in step
 * with it. setPostCategoryList rebuilds one CategoryItemView per category and refills
 * LibraryState.pendingItems with field copies of those categories. It then calls
 * highlightSelectedCategory and schedules a TapTargetTaskRunnable. highlightSelectedCategory reads
 * LibraryState.categoryIndex and LibraryState.libraryId, so both must be set first for the right
 * item and colour to show. Every child of the container is cast to CategoryItemView, so only such
 * views may be added to it.
 */
package tw.com.jaltetix.r00.storeassetract.category;

import app.reader.ui.TapTargetTaskRunnable;

import app.zalnetor.ActionClickListener;

import app.store.ui.LibraryState;

import app.category.CategoryItemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrelix.domain.PostCategory;

import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.r00.storeassetract.R;

public class CategoryList extends RelativeLayout {
    public final HorizontalScrollView categoryScrollView;
    public final LinearLayout categoryContainer;
    public List<PostCategory> categories;

    public CategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated without a parent and attached as a child here. The scroll view
        // and container are found inside it and kept for the lifetime of this view.
        final View categoryListView = View.inflate(context, R.layout.category_list_layout, null);
        this.addView(categoryListView);
        this.categoryScrollView = (HorizontalScrollView) categoryListView.findViewById(R.id.categoryListSV);
        this.categoryContainer = (LinearLayout) categoryListView.findViewById(R.id.categoryList);
    }

    public final void highlightSelectedCategory() {
        final LinearLayout layout = this.categoryContainer;
        final int count = layout.getChildCount();
        // Every item is first reset to the unselected background, so at most one item ends up
        // highlighted.
        for (int i = 0; i < count; i++) {
            final CategoryItemView item = (CategoryItemView) layout.getChildAt(i);
            item.categoryItem.setBackgroundResource(R.drawable.unselected_category_bg);
        }

        // getChildAt returns null for an index outside 0..count-1, so a stale or negative
        // categoryIndex highlights nothing instead of throwing.
        if (layout.getChildAt(LibraryState.categoryIndex) != null) {
            final CategoryItemView categoryItem = (CategoryItemView) layout.getChildAt(LibraryState.categoryIndex);
            // the selected background depends on the current main category
            final View background = categoryItem.categoryItem;
            // A libraryId other than book, magazine or video leaves the item with the unselected
            // background it was just given.
            if ("book".equals(LibraryState.libraryId))
                background.setBackgroundResource(R.drawable.seleted_category_bg);
            else if ("magazine".equals(LibraryState.libraryId))
                background.setBackgroundResource(R.drawable.seleted_category_bg_2);
            else if ("video".equals(LibraryState.libraryId))
                background.setBackgroundResource(R.drawable.seleted_category_bg_3);
        }
    }

    /**
     * Builds a detached item for an "all" category with a null query string and a count of "0". It
     * gets no sequence and no click listener, and it is not added to the container.
     */
    public CategoryItemView getAllCategoryItem() {
        PostCategory category = new PostCategory();
        category.setName(getContext().getString(R.string.category_list_wording_all));
        category.setQueryStr(null);
        category.setCount("0");
        return new CategoryItemView(getContext(), category);
    }

    /**
     * Returns null when LibraryState.categoryIndex is outside the current children, e.g. index 5
     * with 3 categories.
     */
    public CategoryItemView getCurrentFocusCategoryItem() {
        return (CategoryItemView) categoryContainer.getChildAt(LibraryState.categoryIndex);
    }

    public void setPostCategoryList(List<PostCategory> categories) {
        // A different previous list is cleared in place, so whoever still holds it sees it empty.
        // Passing the same list object again keeps its contents.
        if (this.categories != null && this.categories != categories)
            this.categories.clear();
        this.categories = categories;
        // A null list skips the rebuild and leaves the old views in place, yet the highlight and
        // the delayed task still run.
        if (this.categories != null) {
            if (categoryContainer != null)
                this.categoryContainer.removeAllViews();

            final int count = this.categories.size();
            final List<CategoryItemView> categoryItems = new ArrayList<CategoryItemView>();

            for (int i = 0; i < count; i++) {
                final PostCategory category = this.categories.get(i);
                final CategoryItemView item = new CategoryItemView(getContext(), category);
                // The sequence equals the item's position in the container, the same position that
                // LibraryState.categoryIndex counts.
                item.setSequence(i);
                item.setOnClickListener(new ActionClickListener(this, item, 3));
                categoryItems.add(item);
                this.categoryContainer.addView(item);
            }

            // pendingItems is rebuilt from scratch in the same order as the views, so entry i
            // matches child i.
            LibraryState.pendingItems.clear();
            final int length = categoryItems.size();
            for (int index = 0; index < length; index++) {
                final CategoryItemView item = categoryItems.get(index);
                final PostCategory category = item.getPostCategory();
                // Each entry is a new PostCategory holding the three copied fields, so setting a
                // field on an item's category later does not change pendingItems.
                final PostCategory _category = new PostCategory();
                _category.setName(category.getName());
                _category.setCount(category.getCount());
                _category.setQueryStr(category.getQueryStr());
                LibraryState.pendingItems.add(_category);
            }
        }

        highlightSelectedCategory();

        // The task is posted to the scroll view's message queue with a 100 ms delay, so it runs
        // after this call has rebuilt the children.
        this.categoryScrollView.postDelayed(new TapTargetTaskRunnable(this, 15), 100);
    }
}
