/*
 * Shows one button per NewCategoryVO and marks the one whose id equals LibraryState.libraryId. On
 * large and extra-large screens each button gets a per-position drawable, where the on_press
 * variant marks the selection. On smaller screens backgrounds are transparent and text colour
 * marks the selection. setMainCategoryList builds the buttons and ends by calling
 * updateButtonStates, which can be called again when libraryId changes. Before the first
 * setMainCategoryList call the button layout is null and updateButtonStates does nothing.
 */
package tw.com.jaltetix.r00.storeassetract.category;

import app.reader.ui.ClickDispatcher;

import app.store.ui.LibraryState;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.ralrelix.vo.NewCategoryVO;

import java.util.ArrayList;
import java.util.List;

import util.IoUtils;

import tw.com.jaltetix.r00.storeassetract.NavigationToolBar;
import tw.com.jaltetix.r00.storeassetract.R;

public class MainCategorySection extends RelativeLayout {
    public final Context context;
    public LinearLayout categoryListLayout;
    public List<NewCategoryVO> categories = new ArrayList<>();
    /**
     * One dispatcher, created with code 14, is shared by every button this section creates.
     */
    public final ClickDispatcher buttonClickListener;
    public NavigationToolBar navigationToolBar;
    public boolean isTablet = false;

    public MainCategorySection(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonClickListener = new ClickDispatcher(this, 14);
        this.context = context;
        addView(View.inflate(context, R.layout.main_category_section_layout, null));

        final Configuration config = context.getResources().getConfiguration();
        // Only the screen-size bits are compared. SCREENLAYOUT_SIZE_LARGE and XLARGE count as
        // tablet, NORMAL and SMALL do not, and the value is fixed at construction.
        isTablet = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }

    public final void updateButtonStates() {
        // This is computed before the null check, so libraryId must be non-null whenever
        // categories is non-empty.
        final int position = findCategoryIndex(LibraryState.libraryId);
        if (categoryListLayout == null)
            return;

        final int count = categoryListLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            final Button button = (Button) categoryListLayout.getChildAt(i);
            final int categoryIndex= i;
            if (isTablet) {
                // Drawables go by position: 0 is book, 1 is magazine, and 2 and above are video,
                // so a fourth button also gets a video drawable.
                if(i == position) {
                    button.setBackgroundResource(
                            categoryIndex == 0 ? R.drawable.main_category_book_btn_on_press :
                                    categoryIndex == 1 ? R.drawable.main_category_magazine_btn_on_press :
                                            R.drawable.main_category_video_btn_on_press);
                }else {
                    button.setBackgroundResource(
                            categoryIndex == 0 ? R.drawable.main_category_book_btn_press_state :
                                    categoryIndex == 1 ? R.drawable.main_category_magazine_btn_perss_state :
                                            R.drawable.main_category_video_btn_press_state);
                }
            } else {

                // On phones only the text colour shows the selection, and every button's
                // background is forced transparent.
                if (i == position)
                    button.setTextColor(ContextCompat.getColor(context, R.color.aqua_marine));
                else
                    button.setTextColor(Color.WHITE);
                button.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Returns the index of the first category whose id equals categroyId, or 0 when none does, so
     * an unknown id selects the first button. E.g. ids [book, magazine, video] give 2 for video
     * and 0 for music.
     */
    public final int findCategoryIndex(String categroyId) {
        final int count = categories.size();
        int result = 0;
        for (int i = 0; i < count; i++) {
            if (categroyId.equals(categories.get(i).getId())) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Same as taking the child at findCategoryIndex's result. Returns null when
     * setMainCategoryList has not run or that index is not below the child count, e.g. an empty
     * list.
     */
    public Button getMainCategoryBtn() {
        final int currentCategoryIndex = findCategoryIndex(LibraryState.libraryId);
        Button button = null;
        if (categoryListLayout != null) {
            final int count = categoryListLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                if (i == currentCategoryIndex) {
                    button = (Button) categoryListLayout.getChildAt(i);
                    break;
                }
            }
        }
        return button;
    }

    public void setMainCategoryList(List<NewCategoryVO> categories) {
        // The caller's list is kept, not copied, so later changes to it affect findCategoryIndex;
        // it must not be null.
        this.categories = categories;
        // The layout is looked up again on each call. If it is absent, no buttons are built and
        // updateButtonStates returns early.
        this.categoryListLayout = (LinearLayout) findViewById(R.id.mainCategoryListLL);

        if (categoryListLayout != null) {
            categoryListLayout.removeAllViews();
            final int count = this.categories.size();
            for (int i = 0; i < count; i++) {
                final NewCategoryVO category = this.categories.get(i);
                final Button button = new Button(getContext());
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, IoUtils.dpToPx(50));
                button.setLayoutParams(layoutParams);
                button.setPadding(IoUtils.dpToPx(10), 0, IoUtils.dpToPx(10), 0);
                button.setText(category.getName());
                button.setAllCaps(false);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                if (isTablet) {
                    // These starting backgrounds select the first button; the updateButtonStates
                    // call at the end replaces them to match libraryId.
                    if (i == 0)
                        button.setBackgroundResource(R.drawable.main_category_book_btn_on_press);
                    else if (i == 1)
                        button.setBackgroundResource(R.drawable.main_category_magazine_btn_perss_state);
                    else
                        button.setBackgroundResource(R.drawable.main_category_video_btn_press_state);
                } else
                    button.setBackgroundColor(Color.TRANSPARENT);
                // The float overload of setTextSize uses scaled pixels, so 22 follows the user's
                // font scale.
                button.setTextSize(22f);
                button.setOnClickListener(buttonClickListener);
                // Each button carries its category id as its tag, and the shared listener receives
                // the clicked button itself.
                button.setTag(category.getId());
                button.setContentDescription(getContext().getString(R.string.store_main_category_btn_desc) + button.getText());
                categoryListLayout.addView(button);
            }
        }
        updateButtonStates();
    }

    public void setNavigationToolBar(NavigationToolBar navigationToolBar) {
        this.navigationToolBar = navigationToolBar;
    }

}
