/*
 * Holds the scroll-related state of a recycler view for the store's asset grid. This state is a
 * loading flag, a staggered grid layout manager, a navigation toolbar, an item count, a scroll
 * progress value and the current height of the toolbar's background image. That height has two
 * limits read from dimension resources. The constructor reads both limits, starts at the larger
 * one and registers a StoreAssetScrollListener that is given this view. setNavigationToolBar then
 * resets the current height from the toolbar's announcement flag, and the other setters only store
 * their argument.
 */
package tw.com.jaltetix.r00.storeassetract;

import app.store.ui.StoreAssetScrollListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class StoreAssetRectRecyclerView extends RecyclerView {
    public boolean loading = false;
    public StaggeredGridLayoutManager layoutManager;
    public NavigationToolBar navigationToolBar;

    /**
     * Both limits are pixel sizes from dimension resources, truncated by the int cast, e.g. 120.6
     * px becomes 120.
     */
    public final int maxImageBgHeight;
    public final int minImageBgHeight;
    public final boolean defaultEnabled = true;
    /**
     * Starts at 0.0; nothing in this class changes it.
     */
    public double scrollProgress = 0.0;
    public int totalItemCount;
    public int currentImageBgHeight;


    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public StoreAssetRectRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxImageBgHeight = (int) context.getResources().getDimension(R.dimen.navigation_bar_image_bg_max_height);
        minImageBgHeight = (int) context.getResources().getDimension(R.dimen.navigation_bar_image_bg_min_height);
        // The view starts at the maximum height until setNavigationToolBar picks a value.
        currentImageBgHeight = this.maxImageBgHeight;

        int libraryNameMaxHeight = (int) getResources().getDimension(R.dimen.navigation_bar_library_name_visible_checking_height);
        int categoryListMaxMargin = (int) context.getResources().getDimension(R.dimen.navigation_bar_main_category_max_margin);
        int catrgoryListMinMargin = (int) context.getResources().getDimension(R.dimen.navigation_bar_main_category_min_margin);
        int indicatorMaxMargin = (int) context.getResources().getDimension(R.dimen.navigation_bar_category_list_max_margin);
        int indicatorMinMargin = (int) context.getResources().getDimension(R.dimen.navigation_bar_category_list_min_margin);
        int self = context.getResources().getConfiguration().screenLayout;
        // The listener receives a reference to this view, so all the public fields above are
        // reachable from it.
        this.addOnScrollListener(new StoreAssetScrollListener(this)); //滾動ScrollerListener
    }

    public void setManager(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * The toolbar is dereferenced at once, so null throws a NullPointerException. The two
     * layout-parameter casts also require the margin views to use MarginLayoutParams, otherwise a
     * ClassCastException is thrown.
     */
    public void setNavigationToolBar(NavigationToolBar navigationToolBar) {
        this.navigationToolBar = navigationToolBar;
        ImageView rl = navigationToolBar.getBgImg();
        TextView tv = navigationToolBar.getLibraryNameTV();
        ViewGroup.MarginLayoutParams mainCategoryLp = (ViewGroup.MarginLayoutParams) navigationToolBar.getMainCategoryMargin().getLayoutParams();
        ViewGroup.MarginLayoutParams categoryListLp = (ViewGroup.MarginLayoutParams) navigationToolBar.getCategoryListMargin().getLayoutParams();

        // A toolbar with isShowAnnounce set gets maxImageBgHeight and any other gets
        // minImageBgHeight, overriding the value chosen in the constructor.
        if (navigationToolBar.isShowAnnounce)
            this.currentImageBgHeight = this.maxImageBgHeight;
        else
            this.currentImageBgHeight = this.minImageBgHeight;

    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount  = totalItemCount;
    }
}
