/*
 * A top navigation bar that inflates navigation_toolbar_layout, keeps references to its sections
 * and buttons, and feeds category data to its MainCategorySection and CategoryList.
 * setNewCategoryVOs stores the category array and rebuilds both. The main section gets a copy of
 * each category's id and name. The category list gets the sub-categories of the entry whose id
 * matches the shared LibraryState.libraryId. Background colours also follow LibraryState.libraryId
 * and are applied only on screens smaller than the large size class.
 */
package tw.com.jaltetix.r00.storeassetract;

import app.store.ui.LibraryState;

import app.category.CategoryItemView;

import app.ui.DrawableCache;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.legacy.widget.Space;

import com.ralrelix.domain.PostCategory;
import com.ralrelix.vo.NewCategoryVO;

import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.r00.storeassetract.category.CategoryList;
import tw.com.jaltetix.r00.storeassetract.category.MainCategorySection;

public class NavigationToolBar extends RelativeLayout {

    /**
     * Pixel value of a dimension resource, truncated to int.
     */
    public final int mainCategoryMaxMargin;

    public final int categoryListMaxMargin;

    /**
     * True for the large and xlarge screen size classes. On those screens the library name is not
     * clickable and the sections keep no category colour.
     */
    public boolean isTablet = false;

    /**
     * Mirrors the last setShowAnnounce value. Until that is called, the section's visibility comes
     * from the layout.
     */
    public boolean isShowAnnounce = true;

    public final RelativeLayout navigationBarLayout;

    public final ImageView bgImg;

    public final RelativeLayout buttonSection;

    public final TextView libraryNameText;

    public final Space mainCategoryMargin;

    public final MainCategorySection mainCategorySection;

    public final Space categoryListMargin;

    public final CategoryList categoryList;

    public final ImageButton storeListButton;

    public final ImageButton searchButton;

    public final ImageButton marqueeButton;

    public final ImageButton libraryCardButton;

    public final ImageButton zalneTorButton;

    public final RelativeLayout announceSection;

    public final TextView tvAnnounceContent;

    /**
     * Null until setNewCategoryVOs is called. Both update methods treat null as having no
     * categories.
     */
    public NewCategoryVO[] newCategories;

    public NavigationToolBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.getResources().getDimension(R.dimen.navigation_bar_image_bg_max_height);
        this.getResources().getDimension(R.dimen.navigation_bar_image_bg_min_height);
        mainCategoryMaxMargin = (int) this.getResources().getDimension(R.dimen.navigation_bar_main_category_max_margin);
        categoryListMaxMargin = (int) this.getResources().getDimension(R.dimen.navigation_bar_category_list_max_margin);
        // The root is inflated without a parent, so the layout attributes on its root element are
        // not applied; it is then added as a child here.
        View rootView = View.inflate(context, R.layout.navigation_toolbar_layout, null);
        addView(rootView);

        // Masking with 0x0F isolates the screen size class. Values 3 and 4 are the large and
        // xlarge classes, so the value 3 or above marks a tablet.
        int screenLayoutMask = (context.getResources().getConfiguration().screenLayout & 0x0F);
        boolean isLargeOrBigger = screenLayoutMask >= 3;
        isTablet = isLargeOrBigger;

        navigationBarLayout = rootView.findViewById(R.id.navigationBarRL);
        bgImg = (ImageView) rootView.findViewById(R.id.bgImg);
        buttonSection = (RelativeLayout) rootView.findViewById(R.id.navigationBtnSection);
        libraryNameText = (TextView) rootView.findViewById(R.id.libraryNameTV);
        // The library name is clickable only on screens below the large size class.
        libraryNameText.setClickable(!isLargeOrBigger);
        mainCategoryMargin = (Space) rootView.findViewById(R.id.mainCategoryMargin);
        mainCategorySection = (MainCategorySection) rootView.findViewById(R.id.mainCategorySection);
        categoryListMargin = (Space) rootView.findViewById(R.id.categoryListMargin);
        categoryList = (CategoryList) rootView.findViewById(R.id.categoryList);
        storeListButton = (ImageButton) rootView.findViewById(R.id.storeListBtn);
        libraryCardButton = (ImageButton) rootView.findViewById(R.id.libraryCardBtn);
        searchButton = (ImageButton) rootView.findViewById(R.id.searchBtn);
        zalneTorButton = (ImageButton) rootView.findViewById(R.id.zalneTorBtn);
        marqueeButton = (ImageButton) rootView.findViewById(R.id.marqueeBtn);
        announceSection = (RelativeLayout) rootView.findViewById(R.id.announce_section);
        ImageButton closeAnnounceBtn = (ImageButton) rootView.findViewById(R.id.btn_announce_close);
        tvAnnounceContent = (TextView) rootView.findViewById(R.id.tv_announce_content);
        navigationBarLayout.setElevation(5F);
    }

    public CategoryItemView getAllCategoryItem() {
        return categoryList.getAllCategoryItem();
    }

    public RelativeLayout getAnnounceSection() {
        return announceSection;
    }

    public ImageView getBgImg() {
        return bgImg;
    }

    /**
     * Returns zalneTorButton.
     */
    public ImageButton getBoxButton() {
        return zalneTorButton;
    }

    public Space getCategoryListMargin() {
        return categoryListMargin;
    }

    public CategoryItemView getCurrentFocusCategoryItem() {
        return categoryList.getCurrentFocusCategoryItem();
    }

    /**
     * A libraryId of "book" selects the book colour and "magazine" selects the magazine colour.
     * Any other value, including null, falls through to the video colour. The resource id is
     * resolved to a colour integer through the view's context.
     */
    private int getCurrentColor() {
        int colorId;
        if ("book".equals(LibraryState.libraryId)) {
            colorId = R.color.category_book_color;
        } else if ("magazine".equals(LibraryState.libraryId)) {
            colorId = R.color.category_magazine_color;
        } else {
            colorId = R.color.category_video_color;
        }
        return ContextCompat.getColor(getContext(), colorId);
    }

    public TextView getLibraryNameTV() {
        return libraryNameText;
    }

    /**
     * Returns libraryCardButton.
     */
    public ImageButton getLoginButton() {
        return libraryCardButton;
    }

    public Space getMainCategoryMargin() {
        return mainCategoryMargin;
    }

    public ImageButton getMarqueeIB() {
        return marqueeButton;
    }

    public TextView getTvAnnounceContent() {
        return tvAnnounceContent;
    }

    public void setImageManager(DrawableCache imageManager) {
    }

    /**
     * Stores the array first, because both update methods read newCategories. Passing null gives
     * both sections empty lists.
     */
    public void setNewCategoryVOs(NewCategoryVO[] categories) {
        this.newCategories = categories;
        updateMainCategories();
        updatePostCategories();
    }

    /**
     * Passes the list straight to CategoryList without touching newCategories, so the next
     * setNewCategoryVOs or updatePostCategories call replaces it.
     */
    public void setPostCategory(List<PostCategory> postCategoryList) {
        categoryList.setPostCategoryList(postCategoryList);
    }

    public void setShowAnnounce(boolean showAnnounce) {
        isShowAnnounce = showAnnounce;
        // 0 is VISIBLE and 8 is GONE.
        int announceVisibility = showAnnounce ? 0 : 8;
        announceSection.setVisibility(announceVisibility);
    }

    /**
     * Colors the button panel and the main category section (not on large screens), then refreshes the section.
     */
    public final void applyCategoryColors() {
        // On tablets the backgrounds are left as they are, but updateButtonStates still runs.
        if (!isTablet) {
            buttonSection.setBackgroundColor(getCurrentColor());
            mainCategorySection.setBackgroundColor(getCurrentColor());
        }
        mainCategorySection.updateButtonStates();
    }

    /**
     * Updates the background colors of the main category section and the button panel.
     */
    public final void updateBackgroundColors() {
        // Unlike applyCategoryColors, this sets colour 0, which is fully transparent, on tablets
        // instead of leaving the backgrounds unchanged.
        int mainSectionColor = isTablet ? 0 : getCurrentColor();
        mainCategorySection.setBackgroundColor(mainSectionColor);
        buttonSection.setBackgroundColor((!isTablet) ? getCurrentColor() : 0);
    }

    public final void updateMainCategories() {
        // The back-reference is given to the section before its list is replaced.
        mainCategorySection.setNavigationToolBar(this);

        // Obtain the current models
        ArrayList<NewCategoryVO> mainCategoryList = new ArrayList<>();
        if (newCategories != null) {
            int numNewCategories = newCategories.length;
            for (int i = 0; i < numNewCategories; i++) {
                NewCategoryVO newCategory = newCategories[i];
                // Only id and name are copied into fresh objects, so the main section never
                // receives sub-categories.
                NewCategoryVO mainCategory = new NewCategoryVO();
                mainCategory.setId(newCategory.getId());
                mainCategory.setName(newCategory.getName());
                mainCategoryList.add(mainCategory);
            }
        }
        mainCategorySection.setMainCategoryList(mainCategoryList);
    }

    /**
     * Updates the contents of the embedded {@link CategoryList}.
     */
    public final void updatePostCategories() {
        // Read once for the whole pass. It must be non-null whenever newCategories holds entries,
        // because equals is called on it.
        String currentLibraryId = LibraryState.libraryId;
        ArrayList<PostCategory> postCategoryList = new ArrayList<>();
        // Defaults to an empty list, so when nothing matches, the category list is cleared.
        List<PostCategory> postCategories = new ArrayList<>();

        if (newCategories != null) {
            for (int i = 0; i < newCategories.length; i++) {
                NewCategoryVO newCategoryVO = newCategories[i];
                if (currentLibraryId.equals(newCategoryVO.getId())) {
                    // This NewCategoryVO corresponds to the current category
                    postCategories = newCategoryVO.getCategories();
                    break;
                }
            }
        }

        // Convert view models to PostCategory button models
        int n = postCategories.size();
        for (int i = 0; i < n; i++) {
            // Copies name, count and query string into a new PostCategory, so the list gets
            // objects separate from the source entries.
            PostCategory newCategory = (PostCategory) postCategories.get(i);
            PostCategory postCategory = new PostCategory();
            postCategory.setName(newCategory.getName());
            postCategory.setCount(newCategory.getCount());
            postCategory.setQueryStr(newCategory.getQueryStr());
            postCategoryList.add(postCategory);
        }
        categoryList.setPostCategoryList(postCategoryList);
    }

    /**
     * Resets the text and background colors of all main category buttons.
     */
    public final void resetButtonStyles() {
        MainCategorySection mainCategorySection = this.mainCategorySection;
        // A null layout means there are no buttons to reset.
        ViewGroup categoryListLayout = mainCategorySection.categoryListLayout;
        if (categoryListLayout != null) {
            int n = categoryListLayout.getChildCount();
            for (int i = 0; i < n; i++) {
                // Every child is cast to Button, so any other child type throws
                // ClassCastException.
                View childView = mainCategorySection.categoryListLayout.getChildAt(i);
                View buttonView = childView;
                ((Button) buttonView).setTextColor(Color.WHITE);
                ((Button) buttonView).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
