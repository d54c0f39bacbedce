/*
 * Builds and animates stacked asset-detail panels inside a drawer. openMenu creates an
 * AssetDetailView, wires its child views and listeners, slides it in, shifts the previous panel
 * aside and pushes the new one onto slideMenus. closeTopMenu slides the newest panel out and pops
 * it, then either restores the panel below or closes the drawer when none remain. updateAssetMeta
 * routes loaded metadata to the newest panel whose tags match. entrance is refreshed from the
 * activity on each openMenu and given to every new panel.
 */
package app.store.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import app.reader.CompletionListener;
import util.StringUtils;

import com.bumptech.glide.RequestManager;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;

import java.util.ArrayList;

import tw.com.jaltetix.r00.storeassetract.R;

/**
 * Keeps a stack of AssetDetailView panels in slideMenus, newest at the end. The panel below the
 * newest is shifted left by menuWidth - secondMenuWidth.
 */
public final class SlideMenuManager {
    /**
     * This is a raw list of AssetDetailView; getFromEnd(list, 1) reads the newest panel, and is
     * called only when the list is non-empty.
     */
    public final ArrayList slideMenus;
    public final Context context;
    public final ViewGroup parentView;
    public final int menuWidth;
    public final DrawerLayout drawerLayout;
    public final RequestManager requestManager;
    /**
     * Both widths are read from dimensions and truncated to int pixels. For example, 600 and 450
     * give a 150-pixel shift for the covered panel.
     */
    public final int secondMenuWidth;
    public DrmContent entrance;

    public SlideMenuManager(Context context, ViewGroup parentView,
                            DrawerLayout drawerLayout, RequestManager requestManager) {
        this.slideMenus = new ArrayList();
        this.context = context;
        this.parentView = parentView;
        this.drawerLayout = drawerLayout;
        this.requestManager = requestManager;
        Resources res = context.getResources();
        this.menuWidth = (int) res.getDimension(R.dimen.store_menu_width);
        this.secondMenuWidth = (int) res.getDimension(R.dimen.store_menu_sec_width);
    }

    /**
     * startX becomes the new panel's layout width and drives its slide-in start and end points.
     */
    public final void openMenu(int startX, String uuid, String para, String brnTag) {
        Context ctx = this.context;
        StoreActivity activity = (StoreActivity) ctx;
        this.entrance = StoreActivity.getCurrentLibrary();
        // The current top panel gets resetPreview and then showVideoFallback before being covered;
        // with an empty stack both calls do nothing.
        this.hideTopMenu();
        this.showTopMenu();

        DrmContent libEntrance = this.entrance;
        AssetDetailView menu = new AssetDetailView(ctx);

        // init fields
        menu.currentPosition = 0;
        // Each new panel starts with preview playback flagged on and no like, drag or touch state.
        menu.isPlaying = true;
        menu.isPreviewEnded = false;
        menu.previewPosition = 0;
        menu.isLiked = false;
        menu.isVerticalDrag = false;
        menu.isHorizontalDrag = false;
        menu.isTouchMoved = false;

        menu.previewRunnable = new PlaybackProgressTask(menu, 0);
        menu.adapterData = new RelatedAssetClickListener(menu);
        menu.entrance = libEntrance;
        menu.glideRequestManager = requestManager;

        View contentView = View.inflate(menu.getContext(),
                R.layout.relative_video_asset_slide_menu, null);
        menu.addView(contentView);

        StoreActivity activity2 = (StoreActivity) menu.getContext();
        LayoutInflater inflater = activity2.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.slide_asset_menu_lend_vendor_list, null);

        int popupW = menu.getResources().getDimensionPixelSize(R.dimen.store_lend_popup_menu_width);
        // -2 is WRAP_CONTENT height, and true makes the popup focusable.
        menu.popupWindow = new PopupWindow(popupView, popupW, -2, true);
        menu.popupWindow.setBackgroundDrawable(new BitmapDrawable());

        menu.listView = popupView.findViewById(R.id.lend_vendor_list);
        Context popCtx = menu.getContext();
        menu.popupAdapter = new LendVendorAdapter(popCtx);
        menu.listView.setAdapter(menu.popupAdapter);
        menu.listView.setOnItemClickListener(new CopyItemClickListener(menu));

        menu.menuScrollView = menu.findViewById(R.id.nestedScrollView);
        menu.reserveButton = menu.findViewById(R.id.closeBtn);
        menu.coverView = menu.findViewById(R.id.topImageBg);
        menu.previewLayout = menu.findViewById(R.id.videoInfoRL);
        menu.titleView = menu.findViewById(R.id.videoTitle);
        menu.authorView = menu.findViewById(R.id.videoAuthorTV);
        menu.publisherView = menu.findViewById(R.id.videoPublisherTV);
        menu.publishDateView = menu.findViewById(R.id.videoPublishDateTV);
        menu.availableCountView = menu.findViewById(R.id.videoAvailableCountTV);
        menu.reserveCountView = menu.findViewById(R.id.videoReserveCountTV);
        menu.viewCountView = menu.findViewById(R.id.videoCountTV);
        menu.descriptionView = menu.findViewById(R.id.videoIntroTV);
        menu.reserveLabel = menu.findViewById(R.id.videoLendBtn);

        // Needs a current library with a non-null drmKey. Only the ralrelix key switches the label
        // to the buy text.
        if (menu.entrance.drmKey.equals("ralrelix")) {
            menu.reserveLabel.setText(menu.getContext().getString(R.string.buy_now));
        }
        menu.reserveLabel.setOnClickListener(new GetButtonClickListener(menu));

        menu.playerLayout = menu.findViewById(R.id.mediaPlayController2);
        menu.playButton = menu.findViewById(R.id.mediaPlayBtn);
        menu.playButton.setOnClickListener(new DetailClickListener2(menu, 3));
        menu.videoView = menu.findViewById(R.id.videoView2);
        menu.videoView.setOnCompletionListener(new CompletionListener(menu, 2));
        menu.seekBar = menu.findViewById(R.id.mediaSeekBar);
        menu.seekBar.setOnSeekBarChangeListener(new VideoSeekBarListener(menu, 1));
        menu.playPauseButton = menu.findViewById(R.id.mediaControllerPlayBtn);
        menu.playPauseButton.setOnClickListener(new DetailClickListener2(menu, 0));

        ImageButton fullScreenBtn = menu.findViewById(R.id.mediaControllerExpandBtn);
        fullScreenBtn.setOnClickListener(new FullScreenClickListener(menu));

        menu.handler = new Handler();
        menu.currentTimeView = menu.findViewById(R.id.mediaCurrentTimeTV);
        menu.totalTimeView = menu.findViewById(R.id.mediaDurationTimeTV);
        menu.recyclerView = menu.findViewById(R.id.relativeRecyclerView);
        menu.likeButton = menu.findViewById(R.id.likeBtn);
        menu.likeLabel = menu.findViewById(R.id.likeTV);
        menu.collectButton = menu.findViewById(R.id.likeLL);

        // Like controls are shown only for the ralrelix3 app directory; 8 is View.GONE.
        if (!"ralrelix3".equals(AppConfig.appDirName)) {
            menu.likeButton.setVisibility(8);
            menu.likeLabel.setVisibility(8);
            menu.collectButton.setVisibility(8);
        }

        menu.setActivity(activity);
        // The uuid goes in the default tag and brnTag in a keyed tag; updateAssetMeta matches
        // metadata against these two.
        menu.setTag(uuid);
        if (brnTag != null) {
            menu.setTag(R.id.asset_menu_tag_brn, brnTag);
        }
        menu.setAssetMenuManager(this);
        menu.setEntrance(this.entrance);
        menu.setPara(para);

        // The width is startX and -1 is MATCH_PARENT height; rule 11 is ALIGN_PARENT_RIGHT.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(startX, -1);
        lp.addRule(11, R.id.slideMenuContentRL);
        menu.setLayoutParams(lp);
        this.parentView.addView(menu);

        ArrayList<Animator> animators = new ArrayList<>();
        Property<View, Float> translateX = View.TRANSLATION_X;
        // With startX equal to menuWidth, say 600, the panel slides from 1200 to 0, entering from
        // off the right edge.
        float fromX = startX + this.menuWidth;
        float toX = this.menuWidth - startX;
        animators.add(ObjectAnimator.ofFloat(menu, translateX, fromX, toX));
        int baseOffset = this.menuWidth - this.secondMenuWidth;
        if (this.slideMenus.size() > 0) {
            AssetDetailView prev = (AssetDetailView) StringUtils.getFromEnd(this.slideMenus, 1);
            // The previous panel moves from 0 to -(menuWidth - secondMenuWidth), starting 200 ms
            // into the 500 ms set.
            Animator a2 = ObjectAnimator.ofFloat(prev, translateX, 0.0f, -baseOffset);
            a2.setStartDelay(200L);
            animators.add(a2);
        }
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500L);
        set.playTogether(animators);
        set.start();
        set.addListener(new MenuStackAnimatorListener(this.slideMenus, 1));
        // The panel is pushed only after the animations are built, so the earlier getFromEnd calls
        // still saw the previous top.
        this.slideMenus.add(menu);
    }

    public final void hideTopMenu() {
        if (this.slideMenus.size() > 0) {
            AssetDetailView top = (AssetDetailView) StringUtils.getFromEnd(this.slideMenus, 1);
            top.resetPreview();
        }
    }

    public final void showTopMenu() {
        if (this.slideMenus.size() > 0) {
            AssetDetailView top = (AssetDetailView) StringUtils.getFromEnd(this.slideMenus, 1);
            top.showVideoFallback();
        }
    }

    public final void closeTopMenu(boolean animate) {
        // Closing with an empty stack does nothing.
        if (this.slideMenus.size() == 0) return;
        AssetDetailView top = (AssetDetailView) StringUtils.getFromEnd(this.slideMenus, 1);
        float baseX = this.menuWidth;
        if (animate) {
            int width = top.getWidth();
            // The panel moves from menuWidth - width to menuWidth + width over 300 ms. With both
            // values at 600, that is 0 to 1200, sliding it off to the right. Without animation it
            // is released at once.
            ObjectAnimator anim = ObjectAnimator.ofFloat(top, View.TRANSLATION_X, baseX - width, baseX + width);
            anim.setDuration(300L);
            anim.addListener(new MenuAnimatorListener(top, 0));
            anim.start();
        } else {
            top.releaseView();
        }
        // Before the pop, the third panel from the end is the one that will sit directly under the
        // new top, so it is made visible again.
        if (this.slideMenus.size() > 2) {
            AssetDetailView mid = (AssetDetailView) StringUtils.getFromEnd(this.slideMenus, 3);
            mid.setVisibility(View.VISIBLE);
        }
        // The list entry is removed at once, even while the slide-out animation is still running
        // on the view.
        this.slideMenus.remove(this.slideMenus.size() - 1);
        if (this.slideMenus.size() == 0) {
            this.drawerLayout.closeDrawer(this.parentView);
            // Once the last panel is gone, the drawer closes and a garbage collection is
            // requested.
            System.gc();
        } else {
            int offset = this.menuWidth - this.secondMenuWidth;
            AssetDetailView prev = (AssetDetailView) StringUtils.getFromEnd(this.slideMenus, 1);
            // The new top panel slides back from -offset to 0 in 200 ms, reversing the shift
            // applied in openMenu.
            ObjectAnimator anim = ObjectAnimator.ofFloat(prev, View.TRANSLATION_X, -offset, 0.0f);
            anim.setDuration(200L);
            anim.start();
        }
    }

    public final void updateAssetMeta(AssetMeta meta) {
        // Scans from newest to oldest, so when several panels match, only the newest is updated.
        // For example, with panels tagged a and then b, metadata with uuid a is checked against b
        // first and then applied to a.
        int i = this.slideMenus.size() - 1;
        while (i >= 0 && i < this.slideMenus.size()) {
            Object tagUuid = ((AssetDetailView) this.slideMenus.get(i)).getTag();
            Object tagBrn = ((AssetDetailView) this.slideMenus.get(i)).getTag(R.id.asset_menu_tag_brn);
            if (!(meta.getUuid() != null && meta.getUuid().equals(tagUuid))
                    && (meta.getId() == null || !meta.getId().equals(tagBrn))) {
                --i;
            } else {
                ((AssetDetailView) this.slideMenus.get(i)).setAssetMeta(meta);
                return;
            }
        }
    }

    public final AssetDetailView getTopMenu() {
        // Returns null rather than throwing when no panel is open.
        if (this.slideMenus == null || this.slideMenus.size() == 0) return null;
        return (AssetDetailView) StringUtils.getFromEnd(this.slideMenus, 1);
    }
}
