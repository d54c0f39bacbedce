/*
 * Shows one asset's detail panel. setAssetMeta fills the cover, text fields, copy counts, like
 * controls and related-asset grid from an AssetMeta, and prepares a trial video when the metadata
 * carries a media URL. The preview player is driven by seekPreview, pausePreview and resetPreview.
 * These share currentPosition, the handler and previewRunnable, which are assigned outside this
 * class and must be set before any of them runs. Borrowing, reserving and liking look up a
 * DrmContent in EntranceRegistry and then start a LendTask or CollectTask, or show a login-first
 * dialog instead. onInterceptTouchEvent lets the whole panel be dragged right and then either
 * slide off, closing the top menu, or snap back.
 */
package app.store.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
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

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.AssetMeta;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;

import java.util.List;

import store.ui.DelayedDismissAction;
import app.reader2.WeakCallback;
import com.getkeepsafe.taptargetview.TapTargetView;
import app.ui.ImageRecycler;
import app.login.CollectTask;
import app.login.LendTask;
import app.reader.MediaPreparedListener;
import jp.wasabeef.glide.transformations.BlurTransformation;
import util.IoUtils;
import tw.com.jaltetix.r00.storeassetract.MenuScrollView;
import tw.com.jaltetix.r00.storeassetract.R;

@SuppressLint("ViewConstructor")
public final class AssetDetailView extends RelativeLayout {
	
	public StoreActivity activity;
	
	// 書本資料
	@Nullable public AssetMeta assetMeta;
	/**
	 * Its drmKey decides in borrowCopy whether a copy is lent through this entrance directly. Its
	 * token fills every login-first message.
	 */
	public DrmContent entrance;
	/**
	 * Extra value passed unchanged to each LendTask.
	 */
	@Nullable public String para;

	// 相關書籍資料
	public List relativeAssets;
	public RelatedAssetAdapter relativeAdapter;
	
	public ListView listView;
	public LendVendorAdapter popupAdapter; 
	public RecyclerView recyclerView;
	/**
	 * Posted on handler to advance the preview. seekPreview schedules it one second out, and
	 * pausePreview and resetPreview cancel it.
	 */
	public PlaybackProgressTask previewRunnable;

	public boolean isPreviewEnded;		// 预览是否停止
	public int previewPosition;
	public int currentPosition; //  当前播放的位置

	/**
	 * Click listener handed to each new RelatedAssetAdapter in setAssetMeta.
	 */
	public RelatedAssetClickListener adapterData;
	
	// 1. asset detail layout
	public ImageView coverView;
	/**
	 * Supplies the DrawerLayout whose lock mode the touch handler switches, and the closeTopMenu
	 * call used when the panel is swiped away. It must be set before any touch reaches this view.
	 */
	public SlideMenuManager assetMenuManager;
	public TextView titleView;
	public TextView authorView;
	public TextView publisherView;
	public TextView publishDateView;
	public TextView likeLabel;
	public TextView reserveLabel;
	public LinearLayout collectButton;
	
	public TextView availableCountView;
	public TextView reserveCountView;
	public TextView viewCountView;
	public TextView descriptionView;
	@Nullable public PopupWindow popupWindow;

	// 2. video
	public RelativeLayout previewLayout;
	public ImageButton playButton; 
	
	// 預覽繼續須配合 handler
	public Handler handler;
	// 3. preview layout
	public VideoView videoView;
	public RelativeLayout playerLayout;
	public ImageButton playPauseButton;
	public TextView currentTimeView;
	public TextView totalTimeView;
	public SeekBar seekBar;
	
	public boolean isPlaying;			// 預覽是或否播放中
	public ImageButton reserveButton;
	
	// 加入我的最愛
	public boolean isLiked;		// 此內容是或否在收藏
	public ImageButton likeButton;

	/**
	 * Loads the blurred cover in setAssetMeta. Any exception there, including one from this being
	 * null, is caught and only printed.
	 */
	@Nullable public RequestManager glideRequestManager;
	public MenuScrollView menuScrollView;
	/**
	 * Gesture state kept across the events of one touch: the down point in view coordinates, the
	 * latest move delta, and the offset between the view's x and the raw pointer x.
	 */
	public float touchDownX;
	public float touchDownY;
	public float deltaX;
	public float deltaY;
	public float touchOffsetX;
	/**
	 * These flags are reset on each ACTION_DOWN. ACTION_UP only settles the panel when a move
	 * happened and it was classed horizontal.
	 */
	public boolean isTouchMoved;
	public boolean isHorizontalDrag;
	public boolean isVerticalDrag;

	/**
	 * Pending like task. showEntranceLogin starts a new one only while this is null, so repeated
	 * taps during a request start nothing.
	 */
	@Nullable public CollectTask copiesTask;

	@SuppressWarnings("unchecked")
	public AssetDetailView(Context context) {
		super(context);
	}

	/**
	 * Picks the entrance to lend through. If the copy's vendor equals this view's entrance key,
	 * that entrance is looked up and lent from directly. Otherwise the current library's entrance
	 * is used, and the copy's vendor is passed as the requested vendor. In both cases a lookup
	 * miss shows the login-first dialog instead of a LendTask, unless the activity is finishing.
	 */
	public final void borrowCopy(final AssetMeta.Copies _copy) {
		String vendor = null;
		String vendorLib = null;
		final String ralrelixType = _copy.getRalrelixType();

		if (entrance.drmKey.equals(_copy.getVendor())) {
			vendorLib = entrance.drmKey;
			LendTask lendTask;
			String currentVendor =vendorLib;
			final DrmContent item = EntranceRegistry.getInstance().findById(currentVendor);
			if (item != null) {
				lendTask = new LendTask(getContext(), item, assetMeta, item.drmKey, ralrelixType, para);
				lendTask.execute();
			} else {
				if (!((StoreActivity) getContext()).isFinishing()) {
					new AlertDialog.Builder(getContext())
							.setTitle(R.string.common_message)
							.setMessage(getContext().getString(R.string.common_login_first, entrance.token))
							.setPositiveButton(R.string.common_confirm, null)
							.show();
				}
			}
		} else {
			vendor = _copy.getVendor();
			vendorLib = LibraryState.getCurrentLibrary().drmKey;
			LendTask lendTask;
			String currentVendor =vendorLib;
			String requestVendor = vendor;
			final DrmContent item = EntranceRegistry.getInstance().findById(currentVendor);
			if (item != null) {
				// This LendTask constructor takes the extra requested-vendor argument that the
				// direct branch does not pass.
				lendTask = new LendTask(getContext(), item, assetMeta, item.drmKey, requestVendor, ralrelixType, para);
				lendTask.execute();
			} else {
				if (getContext() != null && !((StoreActivity) getContext()).isFinishing()) {
					new AlertDialog.Builder(getContext())
							.setTitle(R.string.common_message)
							.setMessage(getContext().getString(R.string.common_login_first, entrance.token))
							.setPositiveButton(R.string.common_confirm, null)
							.show();
				}
			}
		}
	}

	/**
	 * Cancels the pending progress task before pausing, and saves the playback position in
	 * currentPosition.
	 */
	public final void pausePreview() {
		handler.removeCallbacks(previewRunnable);
		currentPosition = videoView.getCurrentPosition();
		videoView.pause();
	}

	/**
	 * With isOver true the preview is rewound through resetPreview. Otherwise playback jumps to
	 * position and the seek bar is set in proportion. For example, 30000 ms of a 120000 ms video
	 * with a bar max of 100 gives progress 25.
	 */
	public final void seekPreview(int position, boolean isOver) {
		if (isOver) {
			resetPreview();
		} else {
			currentPosition = position;
			// Progress updates resume after one second.
			handler.postDelayed(previewRunnable, 1000);
			videoView.seekTo(currentPosition);
			double percent = currentPosition / (double) videoView.getDuration(); 
			int progress = (int) (seekBar.getMax() * percent);
			seekBar.setProgress(progress);
			videoView.start();
			updatePlayButton(true);
		}
	}

	/**
	 * Clears the ended flag, shows the play icon, and zeroes both time labels and the seek bar
	 * before rewinding. The closing pausePreview cancels the progress task again and records the
	 * position.
	 */
	public final void resetPreview() {
		isPreviewEnded = false;
		updatePlayButton(false);
		totalTimeView.setText(AssetDetailView.formatTime(0L));
		currentTimeView.setText(AssetDetailView.formatTime(0L));
		seekBar.setProgress(0);
		videoView.seekTo(0);
		handler.removeCallbacks(previewRunnable);
		pausePreview();
	}

	/**
	 * Hides the video and its controls, and brings the static preview layout back on top with an
	 * enabled play button.
	 */
	public final void showVideoFallback() {
		videoView.setVisibility(GONE);
		playerLayout.setVisibility(GONE);
		previewLayout.setVisibility(VISIBLE);
		playButton.setEnabled(true);
		previewLayout.bringToFront();
	}

	/**
	 * Empties the related list through the adapter's detail reference, then clears the recycler's
	 * views, pool and adapter. After that it frees the cover image and detaches this view, which
	 * requires that the view still has a ViewGroup parent.
	 */
	public final void releaseView() {
		if (relativeAdapter != null) {
			// The count is read before the clear so that the removed range covers the items that
			// were shown.
			int itemCount = relativeAdapter.getItemCount();
			if (relativeAdapter.detail.relativeAssets != null) {
				relativeAdapter.detail.relativeAssets.clear();
			}
			relativeAdapter.notifyItemRangeRemoved(0, itemCount);
		}
		recyclerView.removeAllViews();
		recyclerView.getRecycledViewPool().clear();
		recyclerView.setAdapter(null);
		if (coverView != null) {
			ImageRecycler.releaseImage(coverView);
		}
		((ViewGroup)getParent()).removeView(this);
	}

	/**
	 * Asks for the reservation email, prefilled from the current library entrance's contentInfo.
	 * On confirm, the field together with msg and action goes to EmailConfirmDialogListener. With
	 * no entrance or no contentInfo, the login-first dialog is shown instead.
	 */
	public final void reserveByEmail(String msg, final String action) {
		String _vendorId = LibraryState.getCurrentLibrary().drmKey;
		DrmContent content = EntranceRegistry.getInstance().findById(_vendorId);

		if (content != null && content.contentInfo != null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Inflated without a parent because the dialog supplies the container.
			@SuppressLint("InflateParams") View emailInfo = inflater.inflate(R.layout.reserve_email, null);
			final EditText et = emailInfo.findViewById(R.id.reserve_email_et);
			et.setText(content.contentInfo.email);
			if (getContext() != null && !((StoreActivity) getContext()).isFinishing()) {
				new AlertDialog.Builder(getContext())
						.setMessage(R.string.reserve_ask_email)
						.setView(emailInfo)
						.setPositiveButton(R.string.common_confirm, new EmailConfirmDialogListener(this, et, content, msg, action, 1))
						.show();
			}
		} else {
			if (getContext() != null && !((StoreActivity) getContext()).isFinishing()) {
				new AlertDialog.Builder(getContext())
						.setTitle(R.string.common_message)
						.setMessage(getContext().getString(R.string.common_login_first, entrance.token))
						.setPositiveButton(R.string.common_confirm, null)
						.show();
			}
		}
	}

	/**
	 * true shows the stop icon and the pause description; false shows the play icon and the start
	 * description.
	 */
	public final void updatePlayButton(boolean isPlaying) {
		playPauseButton.setImageResource(isPlaying ? R.drawable.asset_video_preview_stop : R.drawable.asset_video_preview_play);
		playPauseButton.setContentDescription(isPlaying?getContext().getString(R.string.store_menu_pause_video_btn_desc):getContext().getString(R.string.store_menu_start_video_btn_desc));
	}

	/**
	 * Reflects isLiked, so isLiked must be updated before this is called.
	 */
	public final void updateLikeButton() {
		likeButton.setImageResource(isLiked ? R.drawable.like : R.drawable.like_off);
		likeLabel.setText(getContext().getString(isLiked ? R.string.asset_menu_remove_like : R.string.asset_menu_add_like));
	}

	/**
	 * Formats milliseconds as mm:ss, padding each part to two digits. Minutes are never folded
	 * into hours: 125000 ms gives 02:05, and 6000000 ms gives 100:00.
	 */
	public static String formatTime(long millis) {
		int seconds = (int) (millis / 1000);
		int minutes = seconds / 60;
		seconds %= 60;
		String strMinutes = String.valueOf(minutes);
		String strSeconds = String.valueOf(seconds);
		if (strMinutes.length() == 1) {
			strMinutes = "0" + strMinutes;
		}
		if (strSeconds.length() == 1) {
			strSeconds = "0" + strSeconds;
		}
		return strMinutes + ":" + strSeconds;
	}

	/**
	 * Down records the anchor and holds the right drawer locked open. Moves classify the gesture
	 * and translate the view on horizontal drags. Up or cancel slides the panel off at a quarter
	 * of its width, or snaps it back. Only an up that ends a horizontal drag is intercepted; every
	 * other event passes on to the children.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				assetMenuManager.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.RIGHT);
				isTouchMoved = false;
				isHorizontalDrag = false;
				isVerticalDrag = false;
				// View x equals rawX plus this offset, which keeps the grab point under the
				// finger. For example, a view at 0 touched at rawX 200 gives -200, and a pointer
				// later at 500 places the view at 300.
				touchOffsetX = this.getX() - event.getRawX();
				touchDownX = event.getX();
				touchDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				assetMenuManager.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				if (isTouchMoved && isHorizontalDrag) {
					int destLeft;
					// Clamped so the panel never moves left of its layout position.
					if ((int) (event.getRawX() + touchOffsetX) >= getLeft()) {
						destLeft = (int) (event.getRawX() + touchOffsetX);
					} else {
						destLeft = getLeft();
					}
					// Slide-off threshold example: for a 1000 px wide panel, a release at 250 or
					// more slides it to its right edge, and 249 snaps it back.
					if (destLeft > 0 && destLeft >= getWidth() / 4) {
						animate().x(getRight()).setDuration(100).start();
						assetMenuManager.closeTopMenu(false);
					} else {
						animate().x(getLeft()).setDuration(100).start();
					}
					menuScrollView.setEnableScrolling(true);
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				isTouchMoved = true;
				deltaX = event.getX() - touchDownX;
				deltaY = event.getY() - touchDownY;
				// No movement yet, so the event is not intercepted.
				if (deltaX == 0 && deltaY == 0) {
					return false;
				}
				// A leftward drag while the panel sits at its layout position is left to the
				// drawer, which is unlocked for it.
				if (deltaX != 0 && getX() == getLeft() && deltaX < 0) {
					assetMenuManager.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					return false;
				}
				int destLeft;
				if ((int) (event.getRawX() + touchOffsetX) >= getLeft()) {
					destLeft = (int) (event.getRawX() + touchOffsetX);
				} else {
					destLeft = getLeft();
				}

				// Each move event can set a flag, and neither is cleared before the next down, so
				// both may end up true. Horizontal wins in the branch below.
				if (Math.abs(deltaX) >= Math.abs(deltaY)) {
					isHorizontalDrag = true;
				} else {
					isVerticalDrag = true;
				}
				if (isHorizontalDrag) {
					menuScrollView.setEnableScrolling(false);
					setTranslationX(destLeft);
				} else if (isVerticalDrag) {
					menuScrollView.setEnableScrolling(true);
					assetMenuManager.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// Cancel settles the panel by the same quarter-width rule as up, whether or not
				// the drag was horizontal.
				if ((int) (event.getRawX() + touchOffsetX) >= getLeft()) {
					destLeft = (int) (event.getRawX() + touchOffsetX);
				} else {
					destLeft = getLeft();
				}
				if (destLeft > 0 && destLeft >= getWidth() / 4) {
					animate().x(getRight()).setDuration(100).start();
					assetMenuManager.closeTopMenu(false);
				} else {
					animate().x(getLeft()).setDuration(100).start();
				}
				assetMenuManager.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				break;
		}
		return false;
	}

	public void setActivity(StoreActivity activity) {
		this.activity = activity;
	}

	/**
	 * Fills the panel from meta. It must run after the view fields, entrance, glideRequestManager
	 * and recyclerView are assigned. A trial media URL enables the play button and starts loading
	 * the video with a MediaPreparedListener; without one, the button is hidden.
	 */
	public void setAssetMeta(AssetMeta meta) {
		this.assetMeta = meta;
		previewLayout.setVisibility(VISIBLE);
		previewLayout.bringToFront();
		reserveButton.bringToFront();
		if (assetMeta.getTrial() != null && assetMeta.getTrial().getMedia() != null) {
			videoView.setOnPreparedListener(new MediaPreparedListener(this,2));
			videoView.start();
			Uri firstURI = Uri.parse(assetMeta.getTrial().getMedia());
			videoView.setVideoURI(firstURI);
			playButton.setEnabled(true);
			playButton.setVisibility(VISIBLE);
		} else {
			playButton.setEnabled(false);
			playButton.setVisibility(GONE);
		}
		try {
			glideRequestManager.load(assetMeta.getCoverUrl()).transform(new BlurTransformation(10, 1)).into(coverView);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		titleView.setText(assetMeta.getTitle());
		publisherView.setText(assetMeta.getPublisher());
		publishDateView.setText(assetMeta.getPublishDate());
		authorView.setText(assetMeta.getAuthor());

		if (assetMeta.getCopies() == null) {
			findViewById(R.id.availableLL).setVisibility(GONE);
			findViewById(R.id.reserveLL).setVisibility(GONE);
		} else {
			// Totals are summed over all copies. Zero available shows the waiting count, 1 to
			// 99998 shows the available count, and 99999 or more hides both rows. For example, two
			// copies with 0 available each and 3 and 2 waiting show 5 waiting. Each count must
			// parse as an integer, or Integer.parseInt throws.
			int available = 0;
			int waiting = 0;
			int copiesCount = assetMeta.getCopies().size();
			for (int i = 0; i < copiesCount; i++) {
				AssetMeta.Copies copies = assetMeta.getCopies().get(i);
				available += Integer.parseInt(copies.getAvailable());
				waiting += Integer.parseInt(copies.getWaiting());
			}
			if (available == 0) {
				findViewById(R.id.reserveLL).setVisibility(VISIBLE);
				reserveCountView.setText(String.valueOf(waiting));
				findViewById(R.id.availableLL).setVisibility(GONE);
			} else if (available < 99999) {
				findViewById(R.id.reserveLL).setVisibility(GONE);
				findViewById(R.id.availableLL).setVisibility(VISIBLE);
				availableCountView.setText(String.valueOf(available));
			} else {
				findViewById(R.id.reserveLL).setVisibility(GONE);
				findViewById(R.id.availableLL).setVisibility(GONE);
			}


		}

		viewCountView.setText(assetMeta.getViewCount() != null ? assetMeta.getViewCount() : "0");
		viewCountView.setContentDescription(getContext().getString(R.string.store_menu_view_count_desc) + viewCountView.getText());

		// Like and collect controls are shown only when appDirName matches this value; otherwise
		// all three are hidden.
		if ("ralrelix3".equals(AppConfig.appDirName)) {
			// Looked up again by key and may be null. ActionClickListener receives it as is.
			final DrmContent entrance = EntranceRegistry.getInstance().findById(this.entrance.drmKey);
			if (assetMeta == null) {
				isLiked = false;
			} else {
				isLiked = assetMeta.getHaveCollection();
			}
			updateLikeButton();

			likeButton.setOnClickListener(new ActionClickListener(this,entrance,0));

			likeLabel.setOnClickListener(new ActionClickListener(this,entrance,1));
			collectButton.setOnClickListener(new ActionClickListener(this,entrance,2));

			// The collect tooltip shows once, tracked in the FIRST_TIME preferences. The flag is
			// saved before the tooltip appears, so it stays off even if the tooltip is dismissed
			// at once.
			SharedPreferences preferences = getContext().getSharedPreferences("FIRST_TIME", Context.MODE_PRIVATE);
			if (!preferences.getBoolean("USING_COLLECT_FUNCTION", false)) {
				preferences.edit().putBoolean("USING_COLLECT_FUNCTION", true).apply();
				Activity act = (Activity) getContext();
				TapTargetView.showFor(act, StoreActivity.createTooltip(likeButton, getContext().getString(R.string.hint_asset_menu_first_using_collect_function)), new DelayedDismissAction(this,2));
			}
		} else {
			likeButton.setVisibility(GONE);
			likeLabel.setVisibility(GONE);
			collectButton.setVisibility(GONE);
		}

		descriptionView.setEllipsize(TextUtils.TruncateAt.END);
		descriptionView.setMaxLines(getContext().getResources().getInteger(R.integer.store_menu_intro_max_lines));
		descriptionView.setText(assetMeta.getDescription());
		descriptionView.setOnClickListener(new DetailClickListener2(this,1));

		// With exactly one copy and none of it available, the reserve label switches to the
		// reserve text.
		if (assetMeta != null && assetMeta.getCopies() != null && assetMeta.getCopies().size() == 1 && Integer.valueOf(assetMeta.getCopies().get(0).getAvailable()) == 0) {
			reserveLabel.setText(getContext().getString(R.string.reserve));
		}

		// A new local Handler, not the handler field, posts a PlaybackProgressTask after 200 ms.
		Handler handler = new Handler();
		handler.postDelayed(new PlaybackProgressTask(this,1), 200);

			relativeAssets = assetMeta.getRelativeAssets();

			// Related assets use a three-column grid with an item height of 260 dp.
			WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(getContext(), 3);
			layoutManager.itemHeight = IoUtils.dpToPx(260);
			recyclerView.setLayoutManager(layoutManager);

			relativeAdapter = new RelatedAssetAdapter(this, adapterData);
			recyclerView.setAdapter(relativeAdapter);

		reserveButton.setOnClickListener(new DetailClickListener2(this,2));
	}
	
	public void setAssetMenuManager(SlideMenuManager manager) {
		this.assetMenuManager = manager;
	}
	
	public void setEntrance(DrmContent entrance) {
		this.entrance = entrance;
	}

	public void setPara(String para) {
		this.para = para;
	}

	/**
	 * Copies of type 5 or 6 first need a confirmation about the lending quota, and
	 * CopyDialogClickListener continues on confirm. All other types are borrowed straight away. No
	 * dialog is shown while the activity is finishing.
	 */
	public static void handleCopyClick(final AssetDetailView self, final AssetMeta.Copies _copy) {
		if ("5".equals(_copy.getRalrelixType()) || "6".equals(_copy.getRalrelixType())) {
			if (self.getContext() == null || ((StoreActivity) self.getContext()).isFinishing()) {
				return;
			}
			new AlertDialog.Builder(self.getContext()).setTitle(R.string.common_message).setMessage(R.string.lend_quota_msg)
					.setNegativeButton(R.string.common_cancel, null)
					.setPositiveButton(R.string.common_confirm, new CopyDialogClickListener(self, _copy)).show();
		} else {
			self.borrowCopy(_copy);
		}
	}

	/**
	 * With an entrance, starts a CollectTask for the asset's uuid and current isLiked state, with
	 * results coming back through a WeakCallback around this view. Without an entrance, shows the
	 * login-first dialog. Does nothing when no asset is set.
	 */
	public static void showEntranceLogin(AssetDetailView self, DrmContent entrance) {
		if (self.assetMeta != null) {
			if (entrance != null) {
				if (self.copiesTask == null) {
					self.copiesTask = new CollectTask(entrance, self.isLiked, self.assetMeta.getUuid());
					self.copiesTask.callbacks.add(new WeakCallback(self));
					self.copiesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else {
				if (self.getContext() == null || ((StoreActivity) self.getContext()).isFinishing()) {
					return;
				}
				new AlertDialog.Builder(self.getContext())
						.setTitle(R.string.common_message)
						.setMessage(self.getContext().getString(R.string.common_login_first, self.entrance.token))
						.setPositiveButton(R.string.common_confirm, null)
						.show();
			}
		}
	}
}
