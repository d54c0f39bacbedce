/*
 * Manages a stack of sliding asset detail panels inside a drawer, each an AssetMenuView added to
 * one container. openMenu builds and wires a new panel and tags it with identifiers. It slides the
 * panel in while nudging the previous top panel left, then pushes it on menuStack. closeMenu
 * slides out or recycles the top panel and pops it. It then returns the panel beneath to rest or,
 * when none remain, closes the drawer. updateAssetMeta uses the tags to route loaded metadata to a
 * panel.
 */
package app.store.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;
import tw.com.jaltetix.r00.storeassetract.MenuScrollView;
import tw.com.jaltetix.r00.storeassetract.R;

public final class AssetMenuManager {
    public final Context context;
    public final ViewGroup container;
    public final DrawerLayout drawer;
    public final com.bumptech.glide.RequestManager glideManager;
    /**
     * Width in pixels from resources. openMenu's parameter of the same name shadows it, so inside
     * openMenu this.menuWidth means this field.
     */
    public final int menuWidth;
    /**
     * An underlying panel is shifted left by menuWidth minus this value.
     */
    public final int secondMenuWidth;
    public DrmContent entrance;
    /**
     * Open panels in push order; each open adds one entry and each close removes the last one.
     */
    public final ArrayList menuStack = new ArrayList();

    public AssetMenuManager(Context context, ViewGroup container, DrawerLayout drawer, com.bumptech.glide.RequestManager glideManager) {
        this.context = context;
        this.container = container;
        this.drawer = drawer;
        this.glideManager = glideManager;
        
        menuWidth = (int) context.getResources().getDimension(R.dimen.store_menu_width);
        secondMenuWidth = (int) context.getResources().getDimension(R.dimen.store_menu_sec_width);
    }

    /**
     * iconUrl becomes the panel's default tag, and imageUrl and description become its brn and
     * isbn tags when non-null. The menuWidth argument sets the panel's layout width and slide
     * distance.
     */
    public final void openMenu(String iconUrl, int menuWidth, String referrer, String imageUrl, String description) {
        // 获取当前馆藏信息
        entrance = StoreActivity.getCurrentLibrary();

        final AssetMenuView assetMenuView = new AssetMenuView(context);
        assetMenuView.firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        assetMenuView.entrance = entrance;
        assetMenuView.requestManager = glideManager;
        assetMenuView.addView(View.inflate(context, R.layout.slide_asset_menu_fragment, null));

        // 借阅馆列表弹窗
        View lendVendorView = ((StoreActivity) assetMenuView.getContext()).getLayoutInflater()
                .inflate(R.layout.slide_asset_menu_lend_vendor_list, null);
        int popupWidth = assetMenuView.getResources().getDimensionPixelSize(R.dimen.store_lend_popup_menu_width);
        // The lend vendor popup is focusable and wraps its content in height (-2); it is set up
        // here but not shown.
        assetMenuView.mPopupWindow = new PopupWindow(lendVendorView, popupWidth, -2, true);
        assetMenuView.mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        assetMenuView.listView = (ListView) lendVendorView.findViewById(R.id.lend_vendor_list);
        assetMenuView.popupAdapter = new LendVendorAdapter(assetMenuView.getContext());
        assetMenuView.listView.setAdapter(assetMenuView.popupAdapter);
        assetMenuView.listView.setOnItemClickListener(new CopiesItemClickListener(assetMenuView));

        assetMenuView.scrollView = (MenuScrollView) assetMenuView.findViewById(R.id.nestedScrollView);
        assetMenuView.closeButton = (ImageButton) assetMenuView.findViewById(R.id.closeBtn);
        assetMenuView.blurCover = (ImageView) assetMenuView.findViewById(R.id.topImageBg);
        assetMenuView.cover = (ImageView) assetMenuView.findViewById(R.id.store_menu_cover);
        assetMenuView.title = (TextView) assetMenuView.findViewById(R.id.store_menu_title);
        assetMenuView.author = (TextView) assetMenuView.findViewById(R.id.store_menu_auth_label);
        assetMenuView.publisher = (TextView) assetMenuView.findViewById(R.id.store_menu_publish_label);
        assetMenuView.publishDate = (TextView) assetMenuView.findViewById(R.id.store_menu_publish_date_label);
        assetMenuView.availableCountView = (TextView) assetMenuView.findViewById(R.id.store_menu_lend_count_label);
        assetMenuView.reserveCountView = (TextView) assetMenuView.findViewById(R.id.store_menu_reserve_count_label);
        assetMenuView.copiesTitle = (TextView) assetMenuView.findViewById(R.id.availableInfoTitle);
        assetMenuView.copiesDivider = assetMenuView.findViewById(R.id.availableInfoLine);
        assetMenuView.copiesListLayout = (LinearLayout) assetMenuView.findViewById(R.id.availableInfoLL);
        assetMenuView.formatView = (TextView) assetMenuView.findViewById(R.id.store_menu_format_label);
        assetMenuView.viewCountView = (TextView) assetMenuView.findViewById(R.id.viewCountTV);
        assetMenuView.descriptionView = (TextView) assetMenuView.findViewById(R.id.store_menu_intro);
        assetMenuView.introTitle = (TextView) assetMenuView.findViewById(R.id.store_menu_intro_label);
        assetMenuView.introDivider = assetMenuView.findViewById(R.id.store_menu_intro_line);
        assetMenuView.introLayout = (RelativeLayout) assetMenuView.findViewById(R.id.store_menu_intro_content);
        assetMenuView.tocView = (TextView) assetMenuView.findViewById(R.id.store_menu_toc);
        assetMenuView.tocTitle = (TextView) assetMenuView.findViewById(R.id.store_menu_toc_label);
        assetMenuView.tocDivider = assetMenuView.findViewById(R.id.store_menu_toc_line);
        assetMenuView.tocLayout = (RelativeLayout) assetMenuView.findViewById(R.id.store_menu_toc_content);
        assetMenuView.menuTitle = (TextView) assetMenuView.findViewById(R.id.store_menu_relative_label);
        assetMenuView.relativeList = (RecyclerView) assetMenuView.findViewById(R.id.relativeRecyclerView);
        assetMenuView.lendButton = (TextView) assetMenuView.findViewById(R.id.store_menu_lend_btn);
        assetMenuView.lendButton.setOnClickListener(new LendButtonListener(assetMenuView));
        assetMenuView.trialButton = (TextView) assetMenuView.findViewById(R.id.store_menu_free_btn);
        assetMenuView.trialButton.setOnClickListener(new DetailClickListener(assetMenuView, 3));
        assetMenuView.closeButton.setOnClickListener(new DetailClickListener(assetMenuView, 2));
        assetMenuView.likeButton = (TextView) assetMenuView.findViewById(R.id.likeTV);
        assetMenuView.collectLayout = (LinearLayout) assetMenuView.findViewById(R.id.likeLL);
        // The like and collect controls stay visible only when AppConfig.brandCode is the empty
        // string.
        if (!"".equals(AppConfig.brandCode)) {
            assetMenuView.likeButton.setVisibility(View.GONE);
            assetMenuView.collectLayout.setVisibility(View.GONE);
        }
        
        assetMenuView.setTag(iconUrl);
        if (imageUrl != null) {
            assetMenuView.setTag(R.id.asset_menu_tag_brn, imageUrl);
        }
        if (description != null) {
            assetMenuView.setTag(R.id.asset_menu_tag_isbn, description);
        }

        assetMenuView.setAssetMenuManager(this);
        assetMenuView.setEntrance(entrance);
        assetMenuView.setPara(referrer);
        
        // Width is the menuWidth argument and height matches the parent (-1), aligned to the
        // parent's right edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.slideMenuContentRL);
        assetMenuView.setLayoutParams(params);
        
        container.addView(assetMenuView);

        // 执行动画
        List<Animator> animators = new ArrayList<>();
        
        // The new panel slides from field width plus argument width to field width minus argument
        // width. Example: a 400 px field and a 300 px argument slide it from 700 to 100.
        animators.add(ObjectAnimator.ofFloat(assetMenuView, View.TRANSLATION_X, this.menuWidth + menuWidth, this.menuWidth - menuWidth));
        
        // The panel fetched with getFromEnd(menuStack, 1) moves from 0 to minus this offset after
        // a 200 ms delay. Example: 400 px minus a 320 px second width gives -80.
        int offsetX = this.menuWidth - secondMenuWidth;
        if (menuStack.size() > 0) {
            Animator parentAnimator = ObjectAnimator.ofFloat(
                (AssetMenuView) StringUtils.getFromEnd(menuStack, 1), 
                View.TRANSLATION_X, 
                0.0F, 
                (float) (-offsetX)
            );
            parentAnimator.setStartDelay(200L);
            animators.add(parentAnimator);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500L);
        animatorSet.playTogether(animators);
        animatorSet.start();
        
        // The listener is added while the set is running, so it still receives the end
        // notification.
        animatorSet.addListener(new MenuStackAnimatorListener(menuStack, 0));
        
        // The push comes after the animations are built, so the getFromEnd call above still sees
        // the stack without the new panel.
        menuStack.add(assetMenuView);
    }

    /**
     * Does nothing on an empty stack. When animated, the panel slides out over 300 ms and is
     * passed to AnimationEndListener; otherwise it is recycled at once. Either way it leaves the
     * stack immediately.
     */
    public final void closeMenu(boolean animated) {
        if (menuStack.size() == 0) {
            return;
        }

        final AssetMenuView assetMenuView = 
            (AssetMenuView) StringUtils.getFromEnd(menuStack, 1);
            
        if (animated) {
            int viewWidth = assetMenuView.getWidth();
            // Mirrors openMenu. Example: a menuWidth of 400 px and a 300 px wide panel slide from
            // 100 to 700.
            ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(
                assetMenuView, 
                View.TRANSLATION_X, 
                menuWidth - viewWidth, 
                menuWidth + viewWidth
            );
            
            closeAnimator.setDuration(300L);
            closeAnimator.addListener(new AnimationEndListener(assetMenuView, 0));
            closeAnimator.start();
        } else {
            assetMenuView.recycle();
        }

        // With more than two panels open, the panel getFromEnd(menuStack, 3) returns before the
        // pop is made visible again.
        if (menuStack.size() > 2) {
            ((AssetMenuView) StringUtils.getFromEnd(menuStack, 3)).setVisibility(View.VISIBLE);
        }

        menuStack.remove(menuStack.size() - 1);

        // Closing the last panel closes the drawer and asks for garbage collection. Otherwise the
        // new top slides from the shifted offset back to 0 over 200 ms, undoing openMenu's shift.
        if (menuStack.size() == 0) {
            drawer.closeDrawer(container);
            System.gc();
        } else {
            int offsetX = this.menuWidth - secondMenuWidth;
            ObjectAnimator backAnimator = ObjectAnimator.ofFloat(
                (AssetMenuView) StringUtils.getFromEnd(menuStack, 1), 
                View.TRANSLATION_X, 
                (float) (-offsetX), 
                0.0F
            );
            backAnimator.setDuration(200L);
            backAnimator.start();
        }
    }

    /**
     * Searches from the newest panel down and updates only the first whose default, brn or isbn
     * tag equals the uuid, id or isbn, so older panels for the same asset keep their data. Null
     * metadata fields take no part in matching, and an empty stack starts at -1 and does nothing.
     */
    public final void updateAssetMeta(AssetMeta assetMeta) {
        int i = menuStack.size() - 1;
        while (i >= 0 && i < menuStack.size()) {
            Object tag = ((AssetMenuView) menuStack.get(i)).getTag();
            Object brnTag = ((AssetMenuView) menuStack.get(i)).getTag(R.id.asset_menu_tag_brn);
            Object isbnTag = ((AssetMenuView) menuStack.get(i)).getTag(R.id.asset_menu_tag_isbn);
            
            if ((assetMeta.getUuid() != null && assetMeta.getUuid().equals(tag)) || 
                (assetMeta.getId() != null && assetMeta.getId().equals(brnTag)) || 
                (assetMeta.getIsbn() != null && assetMeta.getIsbn().equals(isbnTag))) {
                
                ((AssetMenuView) menuStack.get(i)).setAssetMeta(assetMeta);
                break;
            }
            i--;
        }
    }
}
