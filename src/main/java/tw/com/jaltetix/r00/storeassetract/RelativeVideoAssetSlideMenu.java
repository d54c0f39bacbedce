/*
 * Builds a sliding detail panel for one store asset, showing its cover, metadata, availability or
 * reservation counts, a trial video with seek controls, a like toggle and a grid of related
 * assets. setAssetMeta fills every view from an AssetMeta, and the lend, reserve and collection
 * flows start tasks that carry the asset, the login entrance and para. Playback state is shared by
 * playVideo, pauseVideo, stopVideo, progressRunnable and SeekBarListener through currentPosition,
 * handler and the seek bar. Tapping a related item asks assetMenuManager for a new menu and starts
 * an AssetMetaTask whose result listener receives this menu. onInterceptTouchEvent drags the panel
 * sideways and closes it, and release tears the panel down and detaches it from its parent.
 */
package tw.com.jaltetix.r00.storeassetract;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.activity.ComponentActivity$6;
import androidx.activity.OnBackPressedCallback$1;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.ralrelix.domain.AssetMeta;

import java.util.List;

import store.AssetMenuManager;
import store.CloseClickListener;
import store.CollectHintListener;
import store.ControllerExpandClickListener;
import store.ControllerPlayClickListener;
import store.DelayedLayoutRunnable;
import store.IntroClickListener;
import store.LendButtonClickListener;
import store.LendConfirmListener;
import store.LendVendorAdapter;
import store.LikeButtonClickListener;
import store.LikeLayoutClickListener;
import store.LikeTextClickListener;
import store.MediaPlayClickListener;
import store.SessionManager;
import app.store.ui.StoreActivity;
import store.VendorItemClickListener;
import store.VideoCompletionListener;
import store.VideoPreparedListener;

import com.ralrelix.domain.AppConfig;
import account.Entrance;
import account.LoginManager;

import task.AssetMetaTask;
import task.CollectionTask;
import task.LendTask;
import task.ReserveTask;

import listener.AssetMetaResultListener;
import listener.CollectionResultListener;

import util.ImageUtils;

import db.DatabaseHelper;

import transform.CoverTransformation;

import hint.HintHelper;

import display.DisplayUtils;

public final class RelativeVideoAssetSlideMenu extends RelativeLayout {
    public ImageButton closeBtn;
    public ImageView topImageBg;
    public RelativeLayout videoInfoRL;
    public TextView titleTV, authorTV, publisherTV, publishDateTV, availableCountTV, reserveCountTV, viewCountTV, introTV, lendBtn;
    public ImageButton likeBtn;
    public TextView likeTV;
    public LinearLayout likeLL;
    public RequestManager imageLoader;
    public RecyclerView relativeRecyclerView;
    public Entrance entrance;
    public String para;
    public AssetMeta assetMeta;
    /**
     * Playback position in milliseconds. pauseVideo stores it so playback can resume from it, and
     * playVideo overwrites it with the requested start point.
     */
    public int currentPosition = 0;
    public ImageButton mediaPlayBtn;
    public RelativeLayout mediaPlayController;
    public VideoView videoView;
    public SeekBar seekBar;
    public ImageButton mediaControllerPlayBtn;
    public Handler handler;
    /**
     * Self-rescheduling ticker posted on handler. It refreshes the seek bar and the time labels
     * once a second while the video is playing.
     */
    public Runnable progressRunnable;
    public TextView currentTimeTV, durationTimeTV;
    public RelatedAssetAdapter relatedAdapter;
    public List<AssetMeta.RelativeAssets> relativeAssets;
    /**
     * The collection request currently running. toggleCollection starts a new one only while this
     * is null, so repeated taps cannot queue a second request.
     */
    public CollectionTask downloadTask;
    public StoreActivity activity;
    public AssetMenuManager assetMenuManager;
    public boolean shouldAutoPlay = true;
    /**
     * Shared click handler for related-asset cells. It depends on onBindViewHolder storing the
     * adapter position as the cell's Integer tag; a view without that tag would fail the cast.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            String memberId = SessionManager.memberId;
            AssetMeta.RelativeAssets relativeAsset = relativeAssets.get(position);

            // The new menu is opened and the loading indicator shown before any metadata exists.
            // The AssetMetaTask below fills the menu in once its result arrives.
            assetMenuManager.showAssetMenu((int) getContext()
                    .getResources().getDimension(R.dimen.store_menu_width),
                    relativeAsset.getUuid(), null, null);
            ((StoreActivity) getContext()).showLoading();

            AssetMetaTask task = new AssetMetaTask(SessionManager.getCurrentEntrance(), relativeAsset.getUuid(), memberId, null);
            // The listener is given this menu as well as the task, so the fetched result can be
            // routed back through this panel.
            AssetMetaResultListener resultListener = new AssetMetaResultListener(task, RelativeVideoAssetSlideMenu.this);
            task.listeners.add(resultListener);
            task.execute();
        }
    };
    public boolean isPlaying = false;
    public int seekPosition = 0;
    public boolean haveCollection = false;
    /**
     * Gesture flags and coordinates are reset on each new touch-down in onInterceptTouchEvent and
     * are read only by that method.
     */
    public boolean isVerticalSwipe = false, isHorizontalSwipe = false;
    public float touchDownX, touchDownY, deltaX, deltaY, touchOffsetX;
    public boolean isTouchDragging = false;
    public MenuScrollView scrollView;
    public ListView vendorListView;
    public LendVendorAdapter vendorAdapter;
    public PopupWindow vendorPopup;

    /**
     * The context is cast to StoreActivity here and in several methods, so this panel must be
     * created with a StoreActivity as its context.
     */
    public RelativeVideoAssetSlideMenu(Context context, Entrance entrance, RequestManager imageLoader) {
        super(context);

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Rescheduling stops once the current position reaches the duration, so the ticker
                // ends by itself when the video finishes. handler is assigned later in the
                // constructor, but it is set before the runnable is ever posted.
                if (videoView != null && seekBar != null && videoView.getCurrentPosition() < videoView.getDuration()) {
                    // The long cast keeps max times position from overflowing int. With max 100,
                    // position 30000 ms and duration 120000 ms, progress is 3000000 / 120000 = 25.
                    seekBar.setProgress((int) ((long) seekBar.getMax() * videoView.getCurrentPosition() / videoView.getDuration()));
                    handler.postDelayed(this, 1000);
                    durationTimeTV.setText(formatTime(videoView.getDuration()));
                    currentTimeTV.setText(formatTime(videoView.getCurrentPosition()));
                }
            }
        };
        this.entrance = entrance;
        this.imageLoader = imageLoader;
        // The layout is inflated without a root and then added as this view's only child, so every
        // findViewById below searches that subtree.
        View view = inflate(getContext(), R.layout.relative_video_asset_slide_menu, null);
        addView(view);

        View vendorView = ((StoreActivity) getContext()).getLayoutInflater().inflate(R.layout.slide_asset_menu_lend_vendor_list, null);
        int popupwidth = getResources().getDimensionPixelSize(R.dimen.store_lend_popup_menu_width);
        int popHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The fourth argument makes the popup focusable, so it takes key and touch focus from the
        // panel while it is open.
        vendorPopup = new PopupWindow(vendorView, popupwidth, popHeight, true);
        vendorPopup.setBackgroundDrawable(new BitmapDrawable());

        vendorListView = (ListView) vendorView.findViewById(R.id.lend_vendor_list);
        vendorAdapter = new LendVendorAdapter(getContext());
        vendorListView.setAdapter(vendorAdapter);
        // Picking a vendor row hands control to VendorItemClickListener with this menu.
        vendorListView.setOnItemClickListener(new VendorItemClickListener(this));

        scrollView = (MenuScrollView) findViewById(R.id.nestedScrollView);
        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        topImageBg = (ImageView) findViewById(R.id.topImageBg);
        videoInfoRL = (RelativeLayout) findViewById(R.id.videoInfoRL);
        titleTV = (TextView) findViewById(R.id.videoTitle);
        authorTV = (TextView) findViewById(R.id.videoAuthorTV);
        publisherTV = (TextView) findViewById(R.id.videoPublisherTV);
        publishDateTV = (TextView) findViewById(R.id.videoPublishDateTV);
        availableCountTV = (TextView) findViewById(R.id.videoAvailableCountTV);
        reserveCountTV = (TextView) findViewById(R.id.videoReserveCountTV);
        viewCountTV = (TextView) findViewById(R.id.videoCountTV);
        introTV = (TextView) findViewById(R.id.videoIntroTV);
        lendBtn = (TextView) findViewById(R.id.videoLendBtn);

        // For one fixed vendor id the lend button is relabelled as a buy action; the click handler
        // stays the same.
        if (entrance.vendorId.equals(OnBackPressedCallback$1.substring(-14, ""))) {
            lendBtn.setText(getContext().getString(R.string.buy_now));
        }

        lendBtn.setOnClickListener(new LendButtonClickListener(this));

        mediaPlayController = (RelativeLayout) findViewById(R.id.mediaPlayController2);
        mediaPlayBtn = (ImageButton) findViewById(R.id.mediaPlayBtn);
        mediaPlayBtn.setOnClickListener(new MediaPlayClickListener(this));
        videoView = (VideoView) findViewById(R.id.videoView2);
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        seekBar = (SeekBar) findViewById(R.id.mediaSeekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        mediaControllerPlayBtn = (ImageButton) findViewById(R.id.mediaControllerPlayBtn);
        mediaControllerPlayBtn.setOnClickListener(new ControllerPlayClickListener(this));

        ImageButton mediaControllerExpandBtn = (ImageButton) findViewById(R.id.mediaControllerExpandBtn);
        mediaControllerExpandBtn.setOnClickListener(new ControllerExpandClickListener(this));

        handler = new Handler();
        currentTimeTV = (TextView) findViewById(R.id.mediaCurrentTimeTV);
        durationTimeTV = (TextView) findViewById(R.id.mediaDurationTimeTV);
        relativeRecyclerView = (RecyclerView) findViewById(R.id.relativeRecyclerView);
        likeBtn = (ImageButton) findViewById(R.id.likeBtn);
        likeTV = (TextView) findViewById(R.id.likeTV);
        likeLL = (LinearLayout) findViewById(R.id.likeLL);

        // Like controls are hidden unless the app code matches a fixed value. setAssetMeta runs
        // its own separate check later and may hide or wire them again.
        if (!OnBackPressedCallback$1.substring(6, "").equals(AppConfig.appCode)) {
            likeBtn.setVisibility(GONE);
            likeTV.setVisibility(GONE);
            likeLL.setVisibility(GONE);
        }
    }

    /**
     * Lends at once when the copy's type differs from the empty string, which includes a null
     * type. Otherwise it asks the user to confirm through a quota dialog, and LendConfirmListener
     * continues the lend.
     */
    public static void confirmLend(RelativeVideoAssetSlideMenu menu, AssetMeta.Copies copies) {
        if (!"".equals(copies.getRalrelixType()) && !"".equals(copies.getRalrelixType())) {
            menu.lendFromCopy(copies);
        } else if (menu.getContext() != null && !((StoreActivity) menu.getContext()).isFinishing()) {
            new AlertDialog.Builder(menu.getContext())
                    .setTitle(R.string.common_message)
                    .setMessage(R.string.lend_quota_msg)
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.common_confirm, new LendConfirmListener(menu, copies)).show();
        }
    }

    /**
     * Does nothing until setAssetMeta has supplied an asset. A null userInfo means nobody is
     * logged in, and the user gets a login prompt instead of a request.
     */
    public static void toggleCollection(RelativeVideoAssetSlideMenu menu, Entrance userInfo) {
        if (menu.assetMeta == null) {
            return;
        }
        if (userInfo != null) {
            // only one collection request at a time
            if (menu.downloadTask == null) {
                // haveCollection is passed in so the task knows whether to add or remove the
                // asset. The field stays set until something outside this method clears it.
                CollectionTask task = menu.downloadTask = new CollectionTask(userInfo, menu.haveCollection, menu.assetMeta.getUuid());
                CollectionResultListener resultListener = new CollectionResultListener(menu);
                task.listeners.add(resultListener);
                menu.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (menu.getContext() != null && !((StoreActivity) menu.getContext()).isFinishing()) {
            new AlertDialog.Builder(menu.getContext())
                    .setTitle(R.string.common_message)
                    .setMessage(menu.getContext().getString(R.string.common_login_first, menu.entrance.name))
                    .setPositiveButton(R.string.common_confirm, null).show();
        }
    }

    /**
     * A copy from the entrance's own vendor is reserved with null vendor and type. A copy from any
     * other vendor passes that copy's vendor and type to the reservation.
     */
    public static void onVendorSelected(RelativeVideoAssetSlideMenu menu, AssetMeta.Copies copies) {
        if (menu.entrance.vendorId.equals(copies.getVendor())) {
            menu.reserveAsset(null, null);
        } else {
            menu.reserveAsset(copies.getVendor(), copies.getRalrelixType());
        }

    }

    /**
     * Two lend paths. A copy from the entrance's own vendor lends through that vendor's login. A
     * copy from any other vendor lends through the current session's login and also passes the
     * copy's vendor.
     */
    public final void lendFromCopy(AssetMeta.Copies copies) {
        if (entrance.vendorId.equals(copies.getVendor())) {
            String ralrelixType = copies.getRalrelixType();
            Entrance entrance = this.entrance;
            Entrance userInfo = LoginManager.getInstance().getEntrance(entrance.vendorId);

            if (userInfo != null) {
                // Six-argument form: the login, the asset, the login's vendor id, the copy type
                // and para.
                new LendTask(getContext(), userInfo, assetMeta, userInfo.vendorId, ralrelixType, para).execute();
            } else if (false == ((StoreActivity) getContext()).isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.common_message)
                        .setMessage(getContext().getString(R.string.common_login_first, entrance.name))
                        .setPositiveButton(R.string.common_confirm, null).show();
            }

        } else {
            String vendor = copies.getVendor();
            String ralrelixType = copies.getRalrelixType();
            Entrance currentUser = SessionManager.getCurrentEntrance();
            // The login is looked up by the current session's vendor id, not by the copy's vendor.
            Entrance vendorUser = LoginManager.getInstance().getEntrance(currentUser.vendorId);

            if (vendorUser != null) {
                new LendTask(getContext(), vendorUser, assetMeta, vendorUser.vendorId, vendor, ralrelixType, para).execute();
            } else if (getContext() == null || true == ((StoreActivity) getContext()).isFinishing()) {
                return;
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.common_message)
                        .setMessage(getContext().getString(R.string.common_login_first, entrance.name))
                        .setPositiveButton(R.string.common_confirm, null).show();
            }
        }
    }

    /**
     * progress is a position in milliseconds. isStop true resets everything through stopVideo.
     * Otherwise playback seeks, marks the seek bar, starts and shows the pause icon, and the
     * ticker's first refresh comes one second later.
     */
    public final void playVideo(int progress, boolean isStop) {
        if (isStop) {
            stopVideo();
        } else {
            currentPosition = progress;
            handler.postDelayed(progressRunnable, 1000);
            videoView.seekTo(currentPosition);
            // Computed in double: position 30000 over duration 120000 times max 100 gives 25.
            seekBar.setProgress((int) ((double) currentPosition / videoView.getDuration() * seekBar.getMax()));
            videoView.start();
            setPlayIcon(true);
        }
    }

    public final void setActivity(StoreActivity activity) {
        this.activity = activity;
    }

    public final void setAssetMenuManager(AssetMenuManager assetMenuManager) {
        this.assetMenuManager = assetMenuManager;
    }

    /**
     * The info panel is raised first and the close button after it, so the button stays above the
     * panel.
     */
    public final void setAssetMeta(final AssetMeta assetMeta) {
        this.assetMeta = assetMeta;
        videoInfoRL.setVisibility(VISIBLE);
        videoInfoRL.bringToFront();
        closeBtn.bringToFront();

        //試看
        if (assetMeta.getTrial() != null && assetMeta.getTrial().getMedia() != null) {
            // The prepared listener is attached before the video URI is set, so it is already in
            // place when preparation of the trial media finishes.
            videoView.setOnPreparedListener(new VideoPreparedListener(this));
            videoView.start();
            Uri uri = Uri.parse(assetMeta.getTrial().getMedia());
            videoView.setVideoURI(uri);
            mediaPlayBtn.setEnabled(true);
            mediaPlayBtn.setVisibility(VISIBLE);
        } else {
            // Without trial media the play button is disabled and hidden, so no playback can
            // begin.
            mediaPlayBtn.setEnabled(false);
            mediaPlayBtn.setVisibility(GONE);
        }

        //封面
        try {
            ((RequestBuilder) imageLoader.load(assetMeta.getCoverUrl())
                    .p(new CoverTransformation(10, 1), true)).into(topImageBg);
        } catch (Exception e) {
            // A failed cover load is only logged; the rest of the panel is still filled in.
            ComponentActivity$6.insert("", 3);
            ComponentActivity$6.insert("", 4);
            e.printStackTrace();
        }

        titleTV.setText(assetMeta.getTitle());
        publisherTV.setText(assetMeta.getPublisher());
        publishDateTV.setText(assetMeta.getPublishDate());
        authorTV.setText(assetMeta.getAuthor());

        //可借與預約
        if (assetMeta.getCopies() == null) {
            findViewById(R.id.availableLL).setVisibility(GONE);
            findViewById(R.id.reserveLL).setVisibility(GONE);

        } else {
            // Totals are summed over every copy. A count that is not numeric makes parseInt throw
            // out of this method.
            int totalAvaliable = 0, totalWaiting = 0;

            int count = assetMeta.getCopies().size();
            for (int i = 0; i < count; i++) {
                AssetMeta.Copies copy = assetMeta.getCopies().get(i);
                totalAvaliable += Integer.parseInt(copy.getAvailable());
                totalWaiting += Integer.parseInt(copy.getWaiting());
            }

            // Example: two copies with 0 and 0 available and 2 and 3 waiting show only the reserve
            // row with 5. With 2 and 1 available, only the available row shows 3. At 99999 or more
            // available, both rows are hidden.
            if (totalAvaliable == 0) {
                findViewById(R.id.reserveLL).setVisibility(VISIBLE);
                reserveCountTV.setText(String.valueOf(totalWaiting));
                findViewById(R.id.availableLL).setVisibility(GONE);

            } else if (totalAvaliable < 99999) {
                findViewById(R.id.reserveLL).setVisibility(GONE);
                findViewById(R.id.availableLL).setVisibility(VISIBLE);
                availableCountTV.setText(String.valueOf(totalAvaliable));

            } else {
                findViewById(R.id.reserveLL).setVisibility(GONE);
                findViewById(R.id.availableLL).setVisibility(GONE);
            }
        }

        // A missing view count shows as an empty string. The accessibility text is the localized
        // prefix followed by whatever the label now shows.
        viewCountTV.setText(assetMeta.getViewCount() != null ? assetMeta.getViewCount() : "");
        viewCountTV.setContentDescription(getContext().getString(R.string.store_menu_view_count_desc) +
                viewCountTV.getText());

        //查詢是否已收藏
        if (ComponentActivity$6.insert("", 627).equals(AppConfig.appCode)) {

            // userInfo may be null when nobody is logged in for this vendor. It is handed to all
            // three like listeners as it is.
            Entrance userInfo = LoginManager.getInstance().getEntrance(entrance.vendorId);

            AssetMeta assetMeta1 = this.assetMeta;
            // The like state comes from the asset's own flag, and updateLikeState then draws it.
            haveCollection = assetMeta1 != null && assetMeta1.getHaveCollection();
            updateLikeState();

            likeBtn.setOnClickListener(new LikeButtonClickListener(this, userInfo));
            likeTV.setOnClickListener(new LikeTextClickListener(this, userInfo));
            likeLL.setOnClickListener(new LikeLayoutClickListener(this, userInfo));

            SharedPreferences sharedPreferences = getContext()
                    .getSharedPreferences(ComponentActivity$6.insert("", 29), 0);
            // The first-use hint is shown only while the stored flag is false. The flag is written
            // before the hint appears.
            if (!sharedPreferences
                    .getBoolean(ComponentActivity$6.insert("", 48), false)) {
                sharedPreferences.edit().putBoolean(ComponentActivity$6.insert("", 177), true).apply();
                HintHelper.show((Activity) getContext(),
                        ((StoreActivity) getContext()).createHintTarget(likeBtn,
                                getContext().getString(R.string.hint_asset_menu_first_using_collect_function)),
                        new CollectHintListener(this));
            }
        } else {
            likeBtn.setVisibility(GONE);
            likeTV.setVisibility(GONE);
            likeLL.setVisibility(GONE);
        }

        // The intro text is collapsed to a configured number of lines with a trailing ellipsis,
        // and clicks go to IntroClickListener.
        introTV.setEllipsize(TextUtils.TruncateAt.END);
        introTV.setMaxLines(getContext().getResources().getInteger(R.integer.store_menu_intro_max_lines));
        introTV.setText(assetMeta.getDescription());
        introTV.setOnClickListener(new IntroClickListener(this));

        // Relabels the lend button as reserve only for an asset with exactly one copy that has
        // nothing available. With several copies the label is left unchanged.
        if (assetMeta != null && assetMeta.getCopies() != null && assetMeta.getCopies().size() == 1 &&
                Integer.valueOf(assetMeta.getCopies().get(0).getAvailable()) == 0) {
            lendBtn.setText(getContext().getString(R.string.reserve));
        }

        // Further layout work is deferred by 200 ms through DelayedLayoutRunnable.
        new Handler().postDelayed(new DelayedLayoutRunnable(this), 200);

        //推薦
        relativeAssets = assetMeta.getRelativeAssets();
        // A fresh layout manager and adapter are installed on every call, replacing whatever an
        // earlier asset left behind.
        relativeRecyclerView.setLayoutManager(new WrapGridLayoutManager(getContext()));
        relatedAdapter = new RelatedAssetAdapter(itemClickListener);
        relativeRecyclerView.setAdapter(relatedAdapter);

        closeBtn.setOnClickListener(new CloseClickListener(this));

    }

    public final void setEntrance(Entrance loginEntrance) {
        entrance = loginEntrance;
    }

    public final void setPara(String para) {
        this.para = para;
    }

    /**
     * The ticker is removed before pausing so it stops moving the seek bar. The saved position
     * lets a later playVideo resume from the same spot.
     */
    public final void pauseVideo() {
        handler.removeCallbacks(progressRunnable);
        currentPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    /**
     * Resets the icon, both time labels, the seek bar and the video to zero. The ticker is removed
     * before pauseVideo runs so it cannot overwrite the cleared controls.
     */
    public final void stopVideo() {
        isPlaying = false;
        setPlayIcon(false);
        durationTimeTV.setText(formatTime(0));
        currentTimeTV.setText(formatTime(0));
        seekBar.setProgress(0);
        videoView.seekTo(0);
        handler.removeCallbacks(progressRunnable);
        pauseVideo();
    }

    /**
     * Integer division splits milliseconds into whole minutes and seconds. For 125000 ms it finds
     * 125 s, so min is 2 and sec is 5. Each one-digit part goes through the helper before the two
     * parts are joined.
     */
    public static String formatTime(long timeInMs) {
        int timeInSecond = (int) (timeInMs / 1000);
        int min = timeInSecond / 60;
        int sec = timeInSecond % 60;
        String tmpMin = "" + min;
        tmpMin = tmpMin.length() == 1 ? android.support.v4.media.b_2.j("", tmpMin) : tmpMin;
        String tmpSec = "" + sec;
        tmpSec = tmpSec.length() == 1 ? android.support.v4.media.b_2.j("", tmpSec) : tmpSec;
        return tmpMin + "" + tmpSec;
    }

    /**
     * true shows the stop icon with the pause description, and false shows the play icon with the
     * start description.
     */
    public final void setPlayIcon(boolean play) {
        mediaControllerPlayBtn.setImageResource(play ? R.drawable.asset_video_preview_stop : R.drawable.asset_video_preview_play);
        mediaControllerPlayBtn.setContentDescription(play ?
                getContext().getString(R.string.store_menu_pause_video_btn_desc) :
                getContext().getString(R.string.store_menu_start_video_btn_desc));
    }

    /**
     * Returns from video playback to the info panel and re-enables the play button so the trial
     * can be started again.
     */
    public final void showTrailer() {
        videoView.setVisibility(GONE);
        mediaPlayController.setVisibility(GONE);
        videoInfoRL.setVisibility(VISIBLE);
        mediaPlayBtn.setEnabled(true);
        videoInfoRL.bringToFront();
    }

    /**
     * The item count is read before the list is cleared, so the removal notice covers every row
     * the adapter had shown. The panel must still have a parent, because getParent() is cast and
     * used with no null check.
     */
    public final void release() {
        if (relatedAdapter != null) {
            int size = relatedAdapter.getItemCount();
            if (relativeAssets != null) {
                relativeAssets.clear();
            }
            relatedAdapter.notifyItemRangeRemoved(0, size);
        }
        relativeRecyclerView.removeAllViews();
        // The recycled pool is cleared and the adapter detached, so no old cells or bindings
        // remain once the panel is gone.
        relativeRecyclerView.getRecycledViewPool().clear();
        relativeRecyclerView.setAdapter(null);

        if (topImageBg != null) {
            ImageUtils.release(topImageBg);
        }

        ((ViewGroup) getParent()).removeView(this);
    }

    public final void updateLikeState() {
        likeBtn.setImageResource(haveCollection ? R.drawable.like : R.drawable.like_off);
        likeTV.setText(haveCollection ? getContext().getString(R.string.asset_menu_remove_like) : getContext().getString(R.string.asset_menu_add_like));
    }

    /**
     * Needs a logged-in entrance with user data, because the dialog fills in its stored email.
     * vendor and hyreadtype are passed through unchanged to ReserveTask.
     */
    public final void reserveAsset(final String vendor, final String hyreadtype) {
        String memberId = SessionManager.getCurrentEntrance().vendorId;
        final Entrance userInfo = LoginManager.getInstance().getEntrance(memberId);
        if (userInfo == null || userInfo.userData == null) {
            if (getContext() != null && !((StoreActivity) getContext()).isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.common_message)
                        .setMessage(getContext().getString(R.string.common_login_first, entrance.name))
                        .setPositiveButton(R.string.common_confirm, null).show();
            }
            return;
        }

        View reserveView = LayoutInflater.from(getContext()).inflate(R.layout.reserve_email, null);
        final EditText emailEt = (EditText) reserveView.findViewById(R.id.reserve_email_et);
        emailEt.setText(userInfo.userData.email);

        // Checked after inflating, right before showing the dialog, so a finishing activity gets
        // no dialog.
        if (getContext() == null || true == ((StoreActivity) getContext()).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.reserve_ask_email)
                .setView(reserveView)
                .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String content = emailEt.getText().toString();
                                // A valid email is saved into the user data and written to the
                                // database before the reservation starts, so the next prompt is
                                // prefilled with it. An invalid one only produces an error dialog,
                                // and the reservation is not started.
                                if (Patterns.EMAIL_ADDRESS.matcher(content).matches() && !content.equals("")) {
                                    userInfo.userData.email = content;
                                    new DatabaseHelper(3).updateUser(userInfo.userData);
                                    new ReserveTask
                                            (getContext(), userInfo, assetMeta, userInfo.vendorId, vendor, hyreadtype, para)
                                            .execute();
                                } else {
                                    if (getContext() == null || true == ((StoreActivity) getContext()).isFinishing()) {
                                        return;
                                    }
                                    new AlertDialog.Builder(getContext())
                                            .setTitle(R.string.common_error)
                                            .setMessage(R.string.reserve_ask_email_error)
                                            .setPositiveButton(R.string.common_confirm, null).show();
                                }
                            }
                        })
                .show();
    }

    // Horizontal drags move the menu; releasing past a quarter of its width closes it.
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Cases 0 to 3 handle touch-down, lift, move and cancel. The drawer is locked for the
        // length of a gesture and unlocked again at each exit point.
        switch (event.getAction()) {
            case 0:
                assetMenuManager.drawerLayout.setDrawerLockMode(2, 5);
                isTouchDragging = false;
                isHorizontalSwipe = false;
                isVerticalSwipe = false;

                // This offset keeps the finger's grip point fixed. With the view at x 0 and the
                // finger at raw x 300 the offset is -300, so a finger at 420 puts the panel at
                // 120. Positions left of getLeft() are clamped to it.
                touchOffsetX = this.getX() - event.getRawX();
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;

            case 1:
                assetMenuManager.drawerLayout.setDrawerLockMode(0);

                // A tap, or a drag that was never judged horizontal, is released without moving or
                // intercepting.
                if (!isTouchDragging || !isHorizontalSwipe) {
                    break;
                }

                int translationX = ((int) (event.getRawX() + touchOffsetX)) >= getLeft() ?
                        (int) (event.getRawX() + touchOffsetX) : getLeft();
                // The quarter-width threshold: on an 800 px wide panel, a release at 200 or more
                // slides it off to the right and marks the menu hidden, while 120 snaps it back.
                if (translationX > 0 && translationX >= this.getWidth() / 4) {
                    this.animate().x(getRight()).setDuration(100).start();
                    assetMenuManager.setMenuVisible(false);
                } else {
                    this.animate().x(getLeft()).setDuration(100).start();
                }

                scrollView.setEnableScrolling(true);
                return true;

            case 2:
                isTouchDragging = true;
                deltaX = event.getX() - touchDownX;
                deltaY = event.getY() - touchDownY;

                // A leftward drag while the panel already sits at its left edge unlocks the drawer
                // and leaves the panel where it is.
                if (deltaX == 0 && deltaY == 0) {
                    break;
                } else if (deltaX != 0 && getX() == getLeft() && deltaX < 0) {
                    assetMenuManager.drawerLayout.setDrawerLockMode(0);
                    break;
                }

                translationX = ((int) (event.getRawX() + touchOffsetX)) >= getLeft() ?
                        (int) (event.getRawX() + touchOffsetX) : getLeft();
                // Direction is judged again on each move, and a flag once set stays set until the
                // next touch-down. If both become set, the horizontal branch wins.
                if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                    isHorizontalSwipe = true;
                } else {
                    isVerticalSwipe = true;
                }

                if (isHorizontalSwipe) {
                    // While dragging sideways, the inner scroll view is frozen so the content does
                    // not scroll during the slide.
                    scrollView.setEnableScrolling(false);
                    this.setTranslationX(translationX);
                } else if (isVerticalSwipe) {
                    scrollView.setEnableScrolling(true);
                    assetMenuManager.drawerLayout.setDrawerLockMode(0);
                }
                break;

            // A cancelled gesture uses the same quarter-width snap, but without checking the drag
            // flags and without turning scrolling back on.
            case 3:
                translationX = ((int) (event.getRawX() + touchOffsetX)) >= getLeft() ?
                        (int) (event.getRawX() + touchOffsetX) : getLeft();
                if (translationX > 0 && translationX >= this.getWidth() / 4) {
                    this.animate().x(getRight()).setDuration(100).start();
                    assetMenuManager.setMenuVisible(false);
                } else {
                    this.animate().x(getLeft()).setDuration(100).start();
                }

                assetMenuManager.drawerLayout.setDrawerLockMode(0);
                break;

        }
        // Only the lift at the end of a horizontal drag intercepts the event. Every other event
        // still reaches the child views.
        return false;
    }

    /**
     * Dragging the seek bar only updates the time label, and the actual seek happens once on
     * release. The label also follows progress changes made in code, such as the ticker's, because
     * fromUser is ignored.
     */
    public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public int seekTarget;

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (videoView != null) {
                // Long arithmetic avoids overflow. With duration 120000 ms, progress 25 and max
                // 100, the target is 30000 ms.
                seekTarget = (int) ((long) videoView.getDuration() * progress / seekBar.getMax());
                currentTimeTV.setText(formatTime(seekTarget));
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            if (videoView != null) {
                videoView.seekTo(seekTarget);
            }
        }

    }

    /**
     * Three-column grid that reports the full height of all its rows and never scrolls by itself,
     * so the outer scroll view handles scrolling the related items.
     */
    public class WrapGridLayoutManager extends GridLayoutManager {
        public int itemHeight;

        public WrapGridLayoutManager(Context context) {
            super(context, 3);
            itemHeight = DisplayUtils.toPixels(260);
        }

        @Override
        public final boolean canScrollVertically() {
            return false;
        }

        @Override
        public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec);
            // One item height is added at the start of each row. For 7 items, indices 0, 3 and 6
            // give 3 rows, so the height is three item heights.
            int itemCount = getItemCount();
            int height = 0;
            for (int i = 0; i < itemCount; i++) {
                if (i % getSpanCount() == 0) {
                    height += itemHeight;
                }
            }

            setMeasuredDimension(width, height);
        }

        @Override
        public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An index error during layout is logged and that layout pass is skipped instead of
            // crashing.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reads the outer relativeAssets list directly, so its count and rows follow whatever that
     * field currently holds.
     */
    public final class RelatedAssetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public View.OnClickListener itemClickListener;
        public LayoutInflater inflater;

        public RelatedAssetAdapter(View.OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public final int getItemCount() {
            return relativeAssets != null ? relativeAssets.size() : 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AssetViewHolder(inflater.inflate(R.layout.relative_assets_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AssetViewHolder viewHolder = (AssetViewHolder) holder;
            // A failed image request is logged, and the title and click handler are still bound
            // below.
            try {
                ((RequestBuilder) ((RequestBuilder) imageLoader.load(relativeAssets.get(position).getCoverUrl())
                        .f())
                        .e(R.drawable.ic_launcher)).into(viewHolder.imageView);
            } catch (Exception e) {
                ComponentActivity$6.insert("", -104);
                ComponentActivity$6.insert("", 75);
                e.printStackTrace();
            }

            viewHolder.titleView.setText(relativeAssets.get(position).getTitle());
            viewHolder.itemView.setOnClickListener(itemClickListener);
            // The position stored here is what itemClickListener reads back to pick the asset.
            viewHolder.itemView.setTag(position);
        }

        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof AssetViewHolder) {
                AssetViewHolder assetViewHolder = (AssetViewHolder) holder;
                // Glide.with rejects a destroyed activity, so image requests are cleared only
                // while the activity still exists.
                if (!((Activity) getContext()).isDestroyed()) {
                    Glide.with(getContext()).clear(assetViewHolder.imageView);
                }
            }
        }

        public final class AssetViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView titleView;

            public AssetViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.relativeImg);
                titleView = (TextView) view.findViewById(R.id.relativeAssetTitle);
            }
        }
    }

}
