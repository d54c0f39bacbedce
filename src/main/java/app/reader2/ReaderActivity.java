/*
 * Runs a paged reader screen for one asset. onCreate reads the asset, path and DRM helper from the
 * intent, then starts the download loader (id 1), or otherwise the content and DRM-check loaders
 * (ids 2 and 5). A successful content load wires the paint toolbar, drawers, tracker and
 * bookmarks, builds the pager in setupPager and starts a sync. findAdjacentPage, goToPage and
 * currentPageIndex map pager items to spine pages: they reverse indexes for backward order and
 * pair pages in two-page mode. The shared PageCache, DownloadScheduler and SyncManager singletons
 * are bound here and released in releaseResources, and onPause writes queued page records and
 * progress.
 */
package app.reader2;

import app.store.ui.DialogButtonListener;
import app.store.ui.SyncPopup;

import app.pageview.ReaderAudioPlayer;
import app.pageview.ReaderVideoPlayerView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.assetreader.R;
import com.ralrelix.assetreader.ReaderThumbsActivity;
import com.ralrelix.assetreader.pageRender.ReaderShareView;
import com.ralrelix.assetreader.search.SearchResultMenu;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ReadingProgress;
import com.ralrelix.domain.AssetType;
import com.ralrelix.domain.ContentEntry;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.EventLog;
import com.ralrelix.domain.PublicationMetadata;
import com.ralrelix.domain.SpreadMode;
import com.ralrelix.domain.DrmContent;
import com.radaee.pdf.Global;

import app.pdf.viewer.PageZoomView;
import app.pdf.viewer.PdfPagerAdapter;
import app.pdf.viewer.PdfViewPager;
import app.pdf.viewer.SpreadPagerAdapter;
import app.pdf.viewer.SpreadViewPager;

import app.pen.AnnotationHost;
import app.pen.AnnotationPalette;
import app.pen.AnnotationToolbar;
import app.pen.PaintStyleClickListener;
import app.pen.ThicknessPanel;
import app.pen.ToolDrawable;
import app.pen.ToolbarClickListener;
import app.pen.ToolbarModeListener;
import pen.PenMode;

import app.data.Record;
import app.data.Wrapper;

import util.StringUtils;
import app.media.MediaOverlayParser;
import tasks.ActivityTask;
import app.opf.OpfLoader;
import app.sync.SyncManager;
import app.reader.ui.ClickDispatcher;
import app.zalnetor.menu.ActionCallback;
import app.zalnetor.ui.ActionDialogListener;
import app.asset.task2.AssetRenewTask;
import app.asset.task2.AssetLoadTask;
import app.zalnetor.ZalneTorAnimationListener;
import app.reader.TimeoutThread;
import app.reader.DelayedTask;
import popup.AnchorPopup;
import popup.PopupActionListener;
import popup.SimplePopup;
import popup.PopupHost;
import app.cache2.PageCache;
import app.reader3.ReaderFlowActivity;
import app.download.AssetDeleteLoader;
import app.download.AssetDownloadLoader;
import app.download.BookContentLoader;
import app.download.DrmCheckLoader;
import app.download.NetworkCheckTask;
import app.syncconflict.SyncConflictPopup;
import app.syncconflict.InterruptCountDown;
import app.syncconflict.SyncProgressPopup;
import app.reading.ReadingTracker;
import callbacks.CallbackTask;
import reader.menu.ReaderMenuController;
import reader.menu.ReaderMenuHost;
import app.sync.page.SyncAction;
import app.storage.SyncDatabase;
import app.rights.AgentDatabase;
import app.download2.DownloadItem;
import app.download2.DownloadListener;
import app.download2.DownloadScheduler;
import app.future.DownloadCallback;
import app.context.ServiceRedirectContext;
import reader.thumbs.ThumbnailSeekListener;
import reader.thumbs.SpreadThumbSeekListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.UUID;

/**
 * Abstract base for the reader. A subclass supplies onReaderDestroyed, which the back path calls
 * after finish() when exit sync is turned off. The class also serves as the loader callbacks for
 * ids 1 to 5 and as the download listener registered in onCreate.
 */
public abstract class ReaderActivity extends Activity implements ReaderMenuHost, AnnotationHost, DownloadListener,
        PopupHost, LoaderManager.LoaderCallbacks, ReaderActivityBase {

    /**
     * Request code whose permission results onRequestPermissionsResult swallows instead of passing
     * them to the default handling.
     */
    private static final int PERMISSION_REQUEST_READ_PHONE_STATE = 101;

    /**
     * Created when the class is initialised, using that thread's looper. Because it is static,
     * every reader instance shares it: refreshHighlights posts delayed work to it and
     * releaseResources calls removeCallbacks on it.
     */
    public static final Handler mainHandler = new Handler();

    /**
     * Base directory of the book content, taken from the intent. It prefixes rootPath and page
     * file paths, and is passed to the loaders, the flow reader and the thumbnail screen.
     */
    public String filePath;
    public String rootPath;
    public String groupName;
    /**
     * Set by prepareSearchIndex when the index group directory exists, and handed to the search
     * drawer by onSearchBtnClick; it is not cleared when a later scan finds nothing.
     */
    public Record hyFtdInfo;
    public Asset asset;
    public AbstractDRMHelper drmHelper;
    public String bookType;
    /**
     * Decides many branches: no page-change listener, no text loading, no progress or event
     * records, hidden bottom bar, and content deletion in releaseResources.
     */
    public boolean isTrial = false;
    /**
     * One more than the trial page value read in onCreate, or 0 when not in trial mode or when
     * parsing fails; findAdjacentPage treats 0 as no page limit.
     */
    public int trialPageCount = 0;
    /**
     * Per-asset preferences, whose file name ends with the asset id. They hold the first-read hint
     * flag and the saved pen settings.
     */
    public SharedPreferences prefs;
    /**
     * Application-wide preferences read for the sync switches, the auto-save switch and the last
     * sync time; assigned in onCreate before scheduleAutoSave reads it.
     */
    public SharedPreferences globalPrefs;

    // views
    public ReaderShareView shareView;
    public PdfViewPager pager;
    /**
     * Snapshot of isTwoPageMode taken in setupPager. onConfigurationChanged relies on it still
     * describing the old layout when it reads the page that was on screen.
     */
    public boolean isLandscapeTwoPage;
    public LinearLayout menuLayout;
    public SearchResultMenu searchMenu;
    public RelativeLayout pagerWrapper;
    public DrawerLayout drawerLayout;
    public boolean isPhone;
    public RelativeLayout topBar;
    public RelativeLayout bottomBar;
    public RelativeLayout bottomThumbBar;
    public ImageButton bookmarkButton;
    public ImageButton syncButton;
    public ImageButton backButton;
    public SeekBar pageSeekBar;
    public TextView pageLegend;
    /**
     * Seek bar listener that also builds page labels; setupPager uses the spread variant in
     * two-page mode.
     */
    public ThumbnailSeekListener pageRenderHelper;
    /**
     * Item count of the current pager adapter, refreshed each time setupPager builds a new
     * adapter.
     */
    public int pageCount;
    public ImageButton pageLeftButton;
    public ImageButton pageRightButton;
    public LinearLayout shareActionBar;
    public SyncPopup syncPopup;
    public ReaderMenuController menuController;
    /**
     * Audio player panel. Several methods null-check only this panel before also using
     * rightPanelController.
     */
    public ReaderAudioPlayer leftPanelController;
    /**
     * Video player panel, the one getIsAudioPlaying and stopAudioPlayback act on.
     */
    public ReaderVideoPlayerView rightPanelController;
    public View playerBackground;
    public RelativeLayout firstReadHint;
    public RelativeLayout freeEndLayout;
    public int screenWidth;

    // paint
    public RelativeLayout paintBar;
    public AnnotationToolbar paintController;

    // features
    public ArrayList bookmarks;
    /**
     * Lists keyed by boxed page index, read by getPageBookmarks; emptied whenever
     * loadPageTextAsync starts a load.
     */
    public HashMap pageBookmarkMap = new HashMap<>();
    /**
     * Both media lists are emptied by loadPageTextAsync, and their sizes decide whether the audio
     * and video buttons appear in updateToolBarVisibility and the more popup.
     */
    public ArrayList audioItems = new ArrayList<>();
    public ArrayList videoItems = new ArrayList<>();

    public ReaderCallStateListener phoneStateListener;

    // reading progress
    public boolean isPageOrderForward;
    /**
     * Latest stored progress for this asset. It is loaded or created in onLoadFinished and
     * rewritten by saveReadingProgress.
     */
    public ReadingProgress readingProgress;
    /**
     * When non-null, this id is put on a newly inserted progress record by saveReadingProgress.
     */
    public String syncObjectId;

    public String deviceModel = "";
    public ArrayList bookmarkPages;
    public SimplePopup morePopup;
    public AnchorPopup moreTrianglePopup;
    public int triangleHeight;
    public int triangleWidth;
    /**
     * Overlay shown while content is prepared. Once releaseResources sets its finishing flag,
     * setupPager, the content branch of onLoadFinished and loadPageTextAsync all stop early.
     */
    public ReaderPrepareOverlay prepareController;
    /**
     * Guards the one-time cache and DRM session teardown in releaseResources.
     */
    public boolean isDestroyedFlag;
    public AssetDownloadLoader downloadLoader;
    public OpfLoader thumbLoaderTask;
    public AssetLoadTask textLoadTask;
    /**
     * True while the progress record exists only in memory; the next saveReadingProgress inserts
     * it instead of updating it.
     */
    public boolean progressUploaded;
    /**
     * Set in onPause when the video panel was playing and was paused, so that onResume restarts
     * it.
     */
    public boolean resumeNeedsSave;
    /**
     * Same as resumeNeedsSave, but for the audio panel, under the permission condition checked in
     * onPause and onResume.
     */
    public boolean resumeNeedsSave2;
    public SyncProgressPopup syncProgressPopup;
    public SyncConflictPopup syncDetailPopup;
    /**
     * Page-view EventLogs queued by saveRecentRecord and written and cleared by
     * flushPendingRecords.
     */
    public final ArrayList pendingRecords;
    public AnimationDrawable syncAnimation;
    /**
     * Sync status shown by the toolbar. In the shown code, 1 gives the success icon, 2 the syncing
     * label, 3 the conflict popup, 4 the no-wifi icon and 5 the off icon.
     */
    public int syncState;
    public boolean unusedFlag;
    /**
     * Raised by startSync before the network check runs; while it is set, startSync does not start
     * another check.
     */
    public boolean isSyncing;
    /**
     * Why the current sync runs. EXIT makes a repeated startSync show the progress popup, OPEN is
     * set after loading, and RESOLVECONFLICT triggers refreshLightPensIfNeeded.
     */
    public SyncAction exitReason;
    /**
     * UUID of the open EventLog, used as the parent of page records. While it is null,
     * saveRecentRecord and flushPendingRecords do nothing.
     */
    public String remoteRecordId;
    /**
     * Created in the content branch of onLoadFinished. Key and touch dispatch, pause/resume and
     * the back path all act on it once it exists.
     */
    public ReadingTracker readingTimer;
    /**
     * Read from the per-asset preferences, default true; it is one of the conditions for showing
     * the first-read hint.
     */
    public boolean showFirstReadHint;
    /**
     * Daemon timer started by scheduleAutoSave and cancelled in onDestroy.
     */
    public Timer autoSaveTimer;

    public FirebaseCrashlytics crashLogger;

    /**
     * Listener of kind 0. It is also invoked with a null view to leave paint mode from onKeyDown
     * and onConfigurationChanged, and it is attached to the paint bar's complete button.
     */
    public final ReaderClickListener pageClickListener;

    /**
     * Sets the teardown and sync flags to their starting values. pendingRecords and
     * pageClickListener are final, so they exist before onCreate runs.
     */
    public ReaderActivity() {
        com.bumptech.glide.d_2.k(-23, "");
        isDestroyedFlag = false;
        progressUploaded = false;
        resumeNeedsSave = false;
        resumeNeedsSave2 = false;
        pendingRecords = new ArrayList<>();
        syncAnimation = null;
        syncState = 0;
        pageClickListener = new ReaderClickListener(this, 0);
    }

    /**
     * Resumes the light-pen controller of every page view attached to the pager. It acts only
     * after a sync changed data or a conflict was resolved, and only when isRightToLeft() is true.
     * Unlike refreshLightPens, it does not invalidate the views. Every pager child must be a
     * PageZoomView, or the cast throws.
     */
    public static void refreshLightPensIfNeeded(ReaderActivity activity) {
        if (SyncManager.getInstance().dataChanged || activity.exitReason == SyncAction.RESOLVECONFLICT) {
            if (activity.pager != null)
                if (activity.isRightToLeft()) {
                    for (int i=0; i < activity.pager.getChildCount(); i++) {
                        // refresh light pens for all the children
                        PageZoomView pageView = (PageZoomView)activity.pager.getChildAt(i);
                        pageView.getLightPenController().onResume();
                    }
                }
        }
    }

    /*
     * Release resources such as the PdfWriter as soon as possible
     */
    public final void releaseResources() {
        // Called by the back and flow buttons before leaving. Setting finishing first makes
        // setupPager, the content branch of onLoadFinished and loadPageTextAsync return early if
        // they run afterwards, so no new pager or loader chain starts during teardown.
        prepareController.finishing = true;
        try {
            // remove pager listeners
            PageCache cache = PageCache.getInstance();
            // Drops the singleton cache's references to this screen's listener, adapter and pager.
            // This runs on every call, unlike the guarded block below.
            cache.listener = null;
            cache.adapter = null;
            cache.viewPager = null;

            // The bitmap release, cache release and DRM session close run only once per activity,
            // even if this method is called again.
            if (!isDestroyedFlag) {
                isDestroyedFlag = true;
                PageCache.getInstance().clearBitmaps();
                PageCache.getInstance().release();
                // The convert session is closed with the current basePath before basePath is
                // overwritten, so these two lines must keep their order.
                drmHelper.closeConvertSession(PageCache.basePath);
                PageCache.basePath = com.bumptech.glide.d_2.k(5, "");
            }

        } catch (ConcurrentModificationException e) {
            // Only a ConcurrentModificationException from the cache teardown is printed and
            // swallowed, so the listener removal and player release below still run; any other
            // exception propagates.
            e.printStackTrace();
        }

        // dispose download scheduler listener
        DownloadScheduler.getInstance().removeListener(this);
        // Clears the serial id that onCreate gave the scheduler for this asset.
        DownloadScheduler.getInstance().currentSerialId = null;

        // Only the audio panel is checked for null; the video panel is released whenever the audio
        // panel exists.
        if (leftPanelController != null) {
            leftPanelController.releasePlayers();
            rightPanelController.releasePlayers();
        }

        // initLoader returns the existing loader if id 4 was already created, and forceLoad starts
        // its work again. Id 4 maps to AssetDeleteLoader in onCreateLoader.
        if (isTrial) {
            // delete content if in free reading mode
            Loader loader = getLoaderManager().initLoader(4, null, this);
            loader.forceLoad();
        }

        mainHandler.removeCallbacks(null);
    }

    /**
     * Begins a sync unless one is already running; a running sync with exitReason EXIT only brings
     * up the progress popup. When the global sync preference is false (default true), state 5 and
     * the off icon are set and nothing else happens. Otherwise isSyncing is raised before the
     * network check is queued on the thread pool, and SyncResultCallback receives its result. If
     * starting the task throws, the exception is printed but isSyncing stays true.
     */
    public final void startSync() {
        if (isSyncing) {
            if (exitReason == SyncAction.EXIT) {
                showSyncProgress();
            }
            return;
        }
        if (!globalPrefs.getBoolean(com.bumptech.glide.d_2.k(319, ""), true)) {
            syncState = 5;
            syncButton.setBackground(getResources().getDrawable(R.drawable.reader_toolbar_sync_off));
            return;
        }
        isSyncing = true;
        try {
            NetworkCheckTask task = new NetworkCheckTask();
            SyncResultCallback callback = new SyncResultCallback(this, task, 0);
            task.listeners.add(callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts ReaderFlowActivity with the same file path, asset and DRM helper as extras.
     * onClickFlowBtn releases resources and finishes this activity before calling it.
     */
    public void openFlowReader() {
        Intent intent = new Intent();
        intent.setClass(this, ReaderFlowActivity.class);
        intent.putExtra(com.bumptech.glide.e_2.c(531, ""), filePath);
        intent.putExtra(com.bumptech.glide.e_2.c(35, ""), asset);
        intent.putExtra(com.bumptech.glide.e_2.c(4, ""), drmHelper);
        startActivity(intent);
        overridePendingTransition(R.anim.my_grow_fade_in_from_bottom, R.anim.my_shrink_fade_out_from_bottom);
    }

    /**
     * Wraps the base context in ServiceRedirectContext before Activity attaches it, so the calls
     * this activity delegates to its base context go through the wrapper.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        ServiceRedirectContext redirectContext = new ServiceRedirectContext(newBase, 1);
        super.attachBaseContext(redirectContext);
    }

    /**
     * Returns true only when the permission is granted; this method itself requests nothing. When
     * the permission is missing and the rationale check returns false, which Android also does
     * before the first request, an explanation dialog with a confirm button is shown. Every
     * missing case returns false.
     */
    public final boolean ensurePhonePermission() {
        boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(this,
                com.bumptech.glide.e_2.c(172, ""));
        if (ContextCompat.checkSelfPermission(this, com.bumptech.glide.e_2.c(69, ""))
                != PackageManager.PERMISSION_GRANTED) {
            if (!canAskAgain) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.reader_phone_permission_explain)
                        .setPositiveButton(R.string.common_confirm, new ActionDialogListener(this, 12))
                        .show();
            }

            return false;
        }

        return true;
    }

    /**
     * Flips the top bar between shown and hidden, and the bottom bar with it outside trial mode.
     * Nothing changes while the paint bar is visible, so paint mode keeps its own layout.
     */
    public final void toggleToolBars() {
        if (paintBar.getVisibility() == View.VISIBLE) {
            // has opened paint bar
            return;
        }

        // isShown also requires every ancestor to be visible, so a hidden parent sends this call
        // to the show branch.
        if (topBar.isShown()) {
            // hide toolbars
            hideToolBar(topBar);
            if (!isTrial) {
                hideToolBar(bottomBar);
            }
        } else {
            // show toolbars
            showToolBar(topBar);
            if (!isTrial) {
                showToolBar(bottomBar);
            }
        }
    }

    /**
     * Scans for a search index under filePath plus a fixed suffix and stores the result in
     * rootPath, groupName and hyFtdInfo. The group name comes from directory entries that pass the
     * name filter, with the last match winning. If root plus group exists, a fresh Record with an
     * empty index list is stored and true is returned. The method rescans the disk on every call,
     * from both the more popup and updateToolBarVisibility.
     */
    public final boolean prepareSearchIndex() {
        this.rootPath = this.filePath + com.bumptech.glide.e_2.c(6, "");
        File file = new File(this.rootPath);
        boolean found = false;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (!f.getName().contains("")) {
                    this.groupName = f.getName();
                }
            }
        }
        // If no entry matched, groupName keeps its previous value, which is null on the first
        // call.
        File hyFtdGroup = new File(this.rootPath + "" + this.groupName);
        if (hyFtdGroup.exists()) {
            Record record = new Record();
            com.bumptech.glide.e_2.c(187, "");
            record.rootPath = "";
            record.groupName = "";
            new ArrayList<>();
            new ArrayList<>();
            Wrapper index = new Wrapper();
            index.items = null;
            index.items = new ArrayList<>();
            record.index = index;
            // The blank values set above are replaced here by the real root path and group name
            // before the record is published.
            record.rootPath = this.rootPath;
            record.groupName = this.groupName;
            this.hyFtdInfo = record;
            found = true;
        }
        return found;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Each key event lets the reading tracker apply its idle cap before normal dispatch; the
        // tracker exists only once content has loaded.
        if (this.readingTimer != null) {
            this.readingTimer.applyIdleCap();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (this.readingTimer != null) {
            this.readingTimer.applyIdleCap();
        }
        // do not operate when dialog shows
        boolean ok = this.syncProgressPopup == null || !this.syncProgressPopup.isShowing();
        // Returning false without calling super drops the touch, so the reader cannot be operated
        // while the sync progress popup is up; the tracker's idle cap is still applied first.
        return ok ? super.dispatchTouchEvent(event) : false;
    }

    /**
     * runOnUiThread runs the DownloadCallback at once when already on the UI thread and posts it
     * otherwise, so the download result is handled on the UI thread.
     */
    @Override
    public final void downloadSuccessful(DownloadItem item) {
        runOnUiThread(new DownloadCallback(this, item, 7));
    }

    /**
     * Detaches the preparing overlay from the download loader's progress callbacks and sets the
     * loader's cancelled flag. When the content was already downloaded, downloadLoader is null and
     * nothing happens. Called from onDestroy and when the content branch hides the overlay.
     */
    public final void unregisterPrepareListener() {
        if (downloadLoader != null) {
            this.crashLogger.log(com.bumptech.glide.d_2.k(90, ""));
            downloadLoader.progressCallbacks.remove(prepareController);
            downloadLoader.cancelled = true;
        }
    }

    /**
     * Builds the sync progress popup on first use, then shows it centred over pagerWrapper. Its
     * size is 230 by 180 dp converted with the display density; at density 2.0 that is 460 by 360
     * px. The interrupt text view gets a ClickDispatcher, and the progress button's frame
     * animation is kept on the popup.
     */
    public final void showSyncProgress() {
        if (syncProgressPopup == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float scale = metrics.density;
            SyncProgressPopup popup = new SyncProgressPopup(this);
            popup.animation = null;
            popup.context = this;
            View contentView = View.inflate(this, R.layout.reader_sync_progressbar_layout, null);
            popup.setContentView(contentView);
            View progressButton = (ImageButton) contentView.findViewById(R.id.progressBtn);
            (popup.timerView = (TextView) contentView.findViewById(R.id.interruptSyncBtn))
                    .setOnClickListener(new ClickDispatcher(popup, 16));
            AnimationDrawable background = (AnimationDrawable) progressButton.getBackground();
            popup.animation = background;
            // AnimationDrawable.start does nothing while already running, so stop comes first to
            // force a fresh start.
            background.stop();
            background.start();
            syncProgressPopup = popup;
            syncProgressPopup.setWidth((int) (230*scale));
            syncProgressPopup.setHeight((int) (180*scale));
            syncProgressPopup.setOutsideTouchable(false);
            syncProgressPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Each time the popup is not showing, a new InterruptCountDown is created and started,
        // even when the guard below then declines to show the popup.
        if (!syncProgressPopup.isShowing()) {
            (syncProgressPopup.timer = new InterruptCountDown(syncProgressPopup)).start();
            // Showing a popup needs a live window, so the wrapper must exist, sync must still be
            // running, and the activity must be neither finishing nor destroyed.
            if (pagerWrapper != null && isSyncing && !isFinishing() && !isDestroyed()) {
                syncProgressPopup.showAtLocation(pagerWrapper, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Converts a pager item into the spine index shown on the left or right half of a spread, or
     * -1 when that half is empty. Forward with 9 pages: item 0 is the cover alone on the right
     * (left -1, right 0), item 2 gives 3 and 4, and item 4 gives 7 and 8. Backward with 9 pages:
     * item 0 gives left 8 and right 7, and item 4 gives left 0 and right -1. With a trial count of
     * 5, pages above 4 become -1.
     */
    public final int findAdjacentPage(int pageIndex, boolean isLeft) {
        int count = isTrial ? trialPageCount : asset.getOpf().navItems.size();
        boolean forward = this.isPageOrderForward;
        if (!forward) {
            // In backward order the item is mirrored around count / 2 before pairing, so item i
            // becomes 4 - i when there are 9 pages.
            pageIndex = count / 2 - pageIndex;
        }
        int leftPage = 0;
        int clampedRightPage = -1;
        int rightPage;
        if (forward) {
            // Item 0 in forward order is the cover, which stands alone on the right.
            if (pageIndex == 0) {
                // cover
                rightPage = 0;
                leftPage = -1;
            } else {
                rightPage = pageIndex * 2;
                leftPage = rightPage - 1;
                // count is decremented in place to the last valid index, and a right page beyond
                // it is dropped. For example, with 10 pages, item 5 gives right 10 > 9, so right
                // becomes -1 and left stays 9.
                if (rightPage > --count) {
                    rightPage = -1;
                }
            }
        } else if (pageIndex != --count) {
            leftPage = pageIndex * 2;
            rightPage = leftPage - 1;
            if (leftPage > count) {
                leftPage = -1;
            }
        } else {
            // Reached when the mirrored index equals the last index; left keeps its starting value
            // 0.
            rightPage = -1;
        }
        int lastTrialPage = trialPageCount;
        // A trialPageCount of 0 means no limit. Otherwise --lastTrialPage gives the last readable
        // index, and clampedRightPage keeps its -1 default unless the right page lies within it.
        if (lastTrialPage != 0) {
            // pages beyond the free reading range are not available
            if (leftPage > --lastTrialPage) {
                leftPage = -1;
            }
            if (rightPage <= lastTrialPage) {
                clampedRightPage = rightPage;
            }
        } else {
            clampedRightPage = rightPage;
        }

        return !isLeft ? clampedRightPage : leftPage;
    }

    /**
     * Looks up the list stored under the boxed page index. It returns null when the page has no
     * entry, and the map is emptied whenever loadPageTextAsync starts.
     */
    public final List getPageBookmarks(int pageIndex) {
        return (List) pageBookmarkMap.get(pageIndex);
    }

    /**
     * The view is set INVISIBLE before the fade so it keeps its layout space; showToolBar is the
     * matching show step.
     */
    public void hideToolBar(View actionBar) {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.reader_hide_tool_bar);
        actionBar.setVisibility(View.INVISIBLE);
        actionBar.startAnimation(fadeOut);
    }

    /**
     * Returns the spine index of the page on screen and records crash keys along the way. In
     * two-page mode the right page of the spread is preferred. With no pager the result is 0, and
     * callers never receive a negative index.
     */
    public final int currentPageIndex() {
        int index = 0;
        int pageIndex;
        if (pager != null) {
            com.bumptech.glide.e_2.c(111, "");
            com.bumptech.glide.e_2.c(2679, "");
            pager.getCurrentItem();
            if (isTwoPageMode()) {
                crashLogger.setCustomKey(com.bumptech.glide.e_2.c(287, ""), true);
                crashLogger.setCustomKey(com.bumptech.glide.e_2.c(6, ""), pager.getCurrentItem());
                pageIndex = findAdjacentPage(pager.getCurrentItem(), false);
                crashLogger.setCustomKey(com.bumptech.glide.e_2.c(130, ""), pageIndex);
                // -1 appears on spreads whose right half is empty, for example 10 pages forward at
                // item 5, and the left page is used instead.
                if (pageIndex == -1) {
                    pageIndex = findAdjacentPage(pager.getCurrentItem(), true);
                }
                crashLogger.setCustomKey(com.bumptech.glide.e_2.c(-72, ""), pageIndex);
            } else {
                crashLogger.setCustomKey(com.bumptech.glide.e_2.c(66, ""), false);
                crashLogger.setCustomKey(com.bumptech.glide.e_2.c(6, ""), pager.getCurrentItem());
                crashLogger.setCustomKey(com.bumptech.glide.e_2.c(-43, ""), asset.getOpf().navItems.size());
                pageIndex = pager.getCurrentItem();
                if (!isPageOrderForward) {
                    // Mirrors the item for backward order. With 9 nav items, item 0 is page 8 and
                    // item 8 is page 0.
                    pageIndex = asset.getOpf().navItems.size() - 1 - pageIndex;
                }
                crashLogger.setCustomKey(com.bumptech.glide.e_2.c(5, ""), pageIndex);
            }
        } else {
            pageIndex = 0;
        }
        // A negative index, such as both halves of a spread lying beyond the trial limit, is
        // reported with the asset title as a non-fatal exception and replaced by 0.
        if (pageIndex < 0) {
            com.bumptech.glide.e_2.c(4, "");
            com.bumptech.glide.e_2.c(88, "");
            crashLogger.setCustomKey(com.bumptech.glide.e_2.c(325, ""), asset.getTitle());
            crashLogger.recordException(new Throwable(com.bumptech.glide.e_2.c(127, "")));
        } else {
            index = pageIndex;
        }
        return index;
    }

    /**
     * Rebuilds the pager for the current orientation and jumps to the given spine page. It picks
     * the thumbnail seek helper, records the view size for media overlays and clears the page
     * cache. If teardown has begun, it returns before creating any pager. Otherwise it loads the
     * cache with asset, mode and DRM helper, sizes the seek bar, swaps in a new pager and adapter,
     * and moves to the page. onLoadFinished calls it with 0, and onConfigurationChanged calls it
     * with the page shown before the change.
     */
    public final void setupPager(int page) {

        // setup pdf horizontal viewer
        isLandscapeTwoPage = isTwoPageMode();
        if (isLandscapeTwoPage) {
            SpreadThumbSeekListener spreadHelper = new SpreadThumbSeekListener(this, asset, bottomThumbBar);
            // adjust size of spread thumb image
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The spread thumbnail is 280 by 170 dp, which at density 2.0 is 560 by 340 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(280.0F * metrics.density), (int)(metrics.density * 170.0F));
            spreadHelper.thumbImage.setLayoutParams(params);

            pageRenderHelper = spreadHelper;
        } else {
            pageRenderHelper = new ThumbnailSeekListener(this, asset, bottomThumbBar);
        }

        pageSeekBar.setOnSeekBarChangeListener(pageRenderHelper);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // In two-page mode each page gets half the screen width, so overlays are sized against
        // that half: a 1920 px wide screen gives 960.
        MediaOverlayParser.viewWidth = isLandscapeTwoPage ? screenWidth/2 : screenWidth;
        MediaOverlayParser.viewHeight = metrics.heightPixels;

        // clear bitmap cache
        PageCache.getInstance().clearBitmaps();
        // The cache is cleared even when the early return below follows, so a closing screen drops
        // its rendered bitmaps.
        PageCache.getInstance().release();

        // setup pager only if content is ready
        if (prepareController.finishing) return;

        // pdfReader cache data
        PageCache cache = PageCache.getInstance();
        cache.asset = asset;
        cache.twoPageMode = isLandscapeTwoPage;
        cache.drmHelper = drmHelper;

        // Counts pager items, and the seek bar then spans 0 to that count minus 1. A trial uses
        // the incremented trial page from onCreate, grouped as (n + 2) / 2 spreads in two-page
        // mode, so 5 pages give 3. A full book uses the nav item count for spreads (9 gives 5, 10
        // gives 6) and the spine item count for single pages.
        int pageTotal;
        if (isTrial) {
            pageTotal = Integer.valueOf(asset.getTrial().getPage());
            if (isLandscapeTwoPage) {
                pageTotal += 2;
                pageTotal /= 2;
            }
        } else {
            PublicationMetadata opf = asset.getOpf();
            if (isLandscapeTwoPage) {
                pageTotal = (opf.navItems.size() + 2) / 2;
            } else {
                pageTotal = opf.spineItems.size();
            }
        }

        // initialize seek bar
        pageSeekBar.setMax(pageTotal - 1);
        pageSeekBar.setProgress(0);
        // An existing pager is removed from the wrapper and a new one is created, so a rotation
        // replaces the view instead of reconfiguring it.
        PdfViewPager oldPager = pager;
        if (oldPager != null) {
            pagerWrapper.removeView(oldPager);
        }
        pager = (isLandscapeTwoPage)?
                new SpreadViewPager(this) :
                new PdfViewPager(this);

        // The 300 ms fade-in is applied only on the first build, not after a rotation.
        if (oldPager == null) {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(300);
            pagerWrapper.setAnimation(fadeIn);
            fadeIn.start();
        }

        pagerWrapper.addView(pager);
        pager.setup(this, asset, isPageOrderForward, isTrial);

        // set adapter
        PdfPagerAdapter pageAdapter = (isLandscapeTwoPage)?
                new SpreadPagerAdapter(this, asset, isPageOrderForward, isTrial) :
                new PdfPagerAdapter(this, asset, isPageOrderForward, isTrial);

        pager.setAdapter(pageAdapter);
        pageCount = pageAdapter.getCount();

        // In trial mode no page-change listener is added, so page turns do not pass through
        // ReaderPageChangeListener.
        if(!isTrial) {
            pager.addOnPageChangeListener(new ReaderPageChangeListener(this));
        }
        goToPage(page);

        // Forward page 0 maps to item 0, which a fresh pager already shows, so progress and
        // preloading are done directly here and do not wait for a page-change event.
        if (page == 0) {
            updatePageProgress(0);
            pager.preloadPages(0);
        }

    }

    /**
     * True when the asset's vendor equals one of three fixed vendor strings, and false for a null
     * asset. Cloud books get an open record in onLoadFinished and lose the flow button in
     * updateToolBarVisibility.
     */
    public final boolean isCloudBook() {
        return asset != null && (com.bumptech.glide.d_2.k(43, "").equals(asset.getVendor())
                || com.bumptech.glide.d_2.k(137, "").equals(asset.getVendor())
                || com.bumptech.glide.d_2.k(215, "").equals(asset.getVendor()));
    }

    /**
     * True when the first nav item contains a fixed marker string at a position after its first
     * character; a match at index 0 does not count. It needs a loaded OPF with at least one nav
     * item. Its result sets the event records' media type and the overlay flag, and gates the
     * light-pen and highlight refreshes.
     */
    public final boolean isRightToLeft() {
        return ((String) asset.getOpf().navItems.get(0)).indexOf(com.bumptech.glide.d_2.k(10, "")) > 0;
    }

    /**
     * Decides the spread layout from the live display size and the OPF spread setting. Landscape
     * (width greater than height) allows AUTO, BOTH and LANDSCAPE, while portrait allows only BOTH
     * and PORTRAIT, and a square screen counts as portrait. Because it reads the display on every
     * call, it can differ from isLandscapeTwoPage, which only setupPager refreshes.
     */
    public final boolean isTwoPageMode() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        boolean landscape = (metrics.widthPixels > metrics.heightPixels);

        if (landscape) {
            if (asset.getOpf().getSpread() == SpreadMode.AUTO ||
                    asset.getOpf().getSpread() == SpreadMode.BOTH ||
                    asset.getOpf().getSpread() == SpreadMode.LANDSCAPE) {
                return true;
            }
        } else if (asset.getOpf().getSpread() == SpreadMode.BOTH ||
                asset.getOpf().getSpread() == SpreadMode.PORTRAIT) {
            return true;
        }
        return false;
    }

    /**
     * Queues one page-view EventLog per visible page into pendingRecords, each parented to the
     * open record; nothing is written until flushPendingRecords. It is skipped for trials, when no
     * open record exists, and before the OPF and pager are ready. onResume and the content branch
     * of onLoadFinished call it.
     */
    public final void saveRecentRecord() {
        // record current position
        if (this.isTrial || this.remoteRecordId == null || this.asset.getOpf() == null || pager == null) {
            return;
        }
        int total = this.asset.getOpf().spineItems.size();
        ArrayList<Integer> positions = new ArrayList<>();
        if (this.isTwoPageMode()) {
            int leftPage = this.findAdjacentPage(pager.getCurrentItem(), true);
            int rightPage = this.findAdjacentPage(pager.getCurrentItem(), false);
            // A full spread queues both pages. When one half is -1 and neither half is page 0,
            // total - 1 is queued, as on the last spread of an even page count. The forward cover
            // (left -1, right 0) queues 0.
            if (leftPage != -1 && rightPage != -1) {
                positions.add(leftPage);
                positions.add(rightPage);
            } else if (leftPage != 0 && rightPage != 0) {
                positions.add(total-1);
            } else {
                positions.add(0);
            }
        } else {
            int pageIndex = pager.getCurrentItem();
            if (!this.isPageOrderForward)
                pageIndex = total-pageIndex-1;
            // A mirrored index is negative when the pager item exceeds the spine count, and such
            // an item queues nothing.
            if (pageIndex >= 0) {
                positions.add(pageIndex);
            }
        }

        // Every record from one call shares a start and end timestamp; flushPendingRecords later
        // replaces the end with the flush time.
        long timestamp = StringUtils.currentTimeIn(1000L);
        for (Integer position : positions) {
            int pageIndex = position;
            EventLog record = new EventLog();
            record.newSData();
            record.eventUuid = UUID.randomUUID().toString();
            record.vendor = this.asset.getVendor();
            record.uid = this.asset.getUserId();
            record.brn = this.asset.getId();
            record.assetUuid = this.asset.getUuid();
            record.mediaType = !isRightToLeft()? 1: 0;
            record.eventType = com.bumptech.glide.e_2.c(4, "");
            record.startTime = timestamp;
            record.endTime = timestamp;
            record.tag = com.bumptech.glide.e_2.c(459, "");
            record.refId = this.asset.getRefId();
            record.parentUuid = this.remoteRecordId;
            int pageTotal = this.asset.getOpf().spineItems.size();
            double totalPages = pageTotal;
            record.globalPages = pageTotal;
            // The global range is the page's slice of the whole book, so page 3 of 10 gives 0.3 to
            // 0.4; the local range is fixed at 0 to 1 of a single page.
            record.globalRangeStart = (float) (pageIndex * 1.0 / totalPages);
            record.globalRangeEnd = (float) ((pageIndex + 1) * 1.0 / totalPages);
            record.localPages = 1;
            record.localRangeStart = 0.0;
            record.localRangeEnd = 1.0;
            record.spineIndex = pageIndex;
            this.pendingRecords.add(record);
        }
    }

    /**
     * Moves the pager, without animation, to the item that shows the given spine page, after every
     * attached page view is reset to fit. Backward order mirrors the index first, using the trial
     * page count in trial mode. In two-page mode, forward page 3 gives (3 + 1) / 2 = item 2, which
     * shows pages 3 and 4. Backward with 9 pages, page 8 mirrors to 0 and lands on item 0, while
     * page 0 mirrors to 8 and lands on item 4, matching findAdjacentPage.
     */
    public final void goToPage(int page) {
        int destinationPage = page;

        if (!isPageOrderForward) {
            // reverse the index for backward page order
            destinationPage = (isTrial ? Integer.valueOf(asset.getTrial().getPage()): asset.getOpf().navItems.size()) - destinationPage - 1;
        }
        if (isTwoPageMode()) {
            int count = isTrial ? trialPageCount: asset.getOpf().navItems.size();
            // An odd count in backward order uses plain halving; every other case rounds up, which
            // keeps forward page 0 on item 0.
            if (count % 2 == 1 && !isPageOrderForward) {
                destinationPage = destinationPage /2;
            } else {
                destinationPage = ((destinationPage + 1) / 2);
            }
        }
        // reset zoom scale
        for (int i=0;i<pager.getChildCount(); i++) {
            PageZoomView pdfView = (PageZoomView)pager.getChildAt(i);
            pdfView.resetToFit();
        }
        pager.setCurrentItem(destinationPage, false);
    }

    // callback when exiting thumbnails
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the thumbnail screen's result. Request code 100, set by onClickExpandBtn, parses
        // the returned string as a page index, so it must be a decimal integer or parseInt throws.
        // Any other request code with a non-null result goes to page 0. A trial page at or past
        // trialPageCount is ignored.
        if (data != null) {
            String result = data.getExtras().getString(com.bumptech.glide.e_2.c(4, ""));
            if (pager != null && result != null) {
                int position = 0;
                if (requestCode == 100) {
                    position = Integer.parseInt(result);
                }
                if (isTrial && position >= trialPageCount) return; // ignore out of range pages
                goToPage(position);
            }
        }
    }

    /**
     * Switches to the audio panel. The video panel is stopped and hidden first so only one player
     * runs, then the backdrop is shown. An exception, for example from a panel that was never
     * created, is reported as non-fatal instead of ending the activity.
     */
    public void onClickAudioBtn(View v) {
        try {
            rightPanelController.stopPlayback();
            rightPanelController.hidePlayer();
            leftPanelController.showPlayer();
            playerBackground.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            crashLogger.recordException(new Throwable(com.bumptech.glide.e_2.c(247, "")));
        }
    }

    /**
     * Leaves the reader, releasing resources first in both branches. With exit sync on (a global
     * preference, default true), it only starts a sync with exitReason EXIT and does not finish
     * here. With exit sync off, it finishes and calls onReaderDestroyed. The back key handler and
     * the preparing overlay's back button also land here.
     */
    public void onClickBackBtn(View view) {
        releaseResources();

        if (globalPrefs.getBoolean(com.bumptech.glide.e_2.c(25, ""), true)) {
            this.exitReason = SyncAction.EXIT;
            this.unusedFlag = true;
            this.startSync();
        } else {
            // Both toolbar actions registered in onCreate point at this activity, so they are
            // nulled before the screen finishes.
            SyncManager.getInstance().primaryAction = null;
            SyncManager.getInstance().secondaryAction = null;

            finish();
            onReaderDestroyed();
        }
        // After the idle cap is applied, the time since the tracker was created is measured, and
        // 2000 ms or more is passed to splitByHour. For example, a tracker created 125000 ms ago
        // passes 125000 together with its creation time and a calendar set to that instant in a
        // fixed time zone.
        ReadingTracker captured = this.readingTimer;
        if (captured != null) {
            captured.applyIdleCap();
            long lingeringDuration = ReadingTracker.nowMillis() - captured.totalMillis;
            if (lingeringDuration >= 2000L) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone(com.bumptech.glide.e_2.c(-92, "")));
                calendar.setTimeInMillis(captured.totalMillis);
                String.valueOf(calendar.get(Calendar.YEAR));
                String.valueOf(calendar.get(Calendar.MONTH) + 1);
                String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                com.bumptech.glide.e_2.c(3, "");
                com.bumptech.glide.e_2.c(92, "");
                com.bumptech.glide.e_2.c(141, "");
                com.bumptech.glide.e_2.c(184, "");
                com.bumptech.glide.e_2.c(64, "");
                captured.splitByHour(calendar, lingeringDuration, captured.totalMillis);
            }
        }

    }

    /**
     * Toggles a bookmark on the current page, keyed by the page's spine item id. An existing
     * database row is switched between DELETED and ACTIVE with a fresh update time instead of
     * being removed or duplicated, and a page without a row gets a new entry. The in-memory
     * bookmarks list changes in step, and the icon and accessibility text follow it. Without a
     * pager or loaded bookmarks, a non-fatal exception is recorded.
     */
    public void onClickBookmarkBtn(View view) {
        if (pager != null && bookmarks != null) {
            int index = currentPageIndex();
            String pageKey = (String) asset.getOpf().spineItems.get(index);
            SyncDatabase db = new SyncDatabase(3);
            ContentEntry bookmark = db.findAssetBookmark(asset.getSerialId(), pageKey);
            if (bookmarks.contains(pageKey)) {
                if (bookmark != null) {
                    bookmark.setSyncStatus(AccountStatus.DELETED);
                    bookmark.refreshUpdateTime();
                    db.updateAssetBookmark(bookmark);
                }
                bookmarks.remove(pageKey);
            } else {
                if (bookmark != null) {
                    bookmark.setSyncStatus(AccountStatus.ACTIVE);
                    bookmark.refreshUpdateTime();
                    db.updateAssetBookmark(bookmark);
                } else {
                    // create bookmark
                    ContentEntry entry = new ContentEntry(asset.getSerialId(), pageKey);
                    entry.newSData();

                    // The new entry's mimeType field receives the current time, formatted with a
                    // fixed pattern in the default locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(com.bumptech.glide.e_2.c(79, ""), Locale.getDefault());
                    entry.mimeType = dateFormat.format(new Date());
                    db.insertAssetBookmark(entry);
                }
                bookmarks.add(pageKey);
            }
            // update icon
            if (bookmarks.contains(pageKey)) {
                bookmarkButton.setImageResource(R.drawable.reader_bookmark_on);
                bookmarkButton.setContentDescription(getString(R.string.reader_bookmark_remove_btn_desc));
            } else {
                bookmarkButton.setImageResource(R.drawable.reader_bookmark);
                bookmarkButton.setContentDescription(getString(R.string.reader_bookmark_btn_desc));
            }
        } else {
            crashLogger.recordException(new Throwable(com.bumptech.glide.e_2.c(2501, "")));
        }
    }

    /**
     * Enters paint mode on the page view currently shown. The toolbar is bound to that view, the
     * top bar leaves the layout while the bottom bar only turns invisible, and the pager stops
     * scrolling and enters edit mode. pageClickListener, the paint bar's complete button, is what
     * onKeyDown and onConfigurationChanged call to leave this mode.
     */
    public void onClickEditBtn(View view) {
        if (this.pager != null && paintController != null) {
            paintController.bindPageView(pager.getCurrentChild());
            paintController.setPanelVisible(true);
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.INVISIBLE);
            pager.setCanScroll(false);
            pager.setEditMode(true);
        } else {
            crashLogger.recordException(new Throwable(com.bumptech.glide.e_2.c(95, "")));
        }
    }

    /**
     * Opens the thumbnail screen at the current spine page. In a spread it prefers the left half
     * and falls back to the right, whereas currentPageIndex prefers the right; single mode mirrors
     * the item for backward order. Request code 100 routes the chosen page back through
     * onActivityResult.
     */
    public void onClickExpandBtn(View view) {
        if (pager != null) {
            int pageIndex;
            if (isTwoPageMode()) {
                pageIndex = findAdjacentPage(pager.getCurrentItem(), true);
                pageIndex = (pageIndex == -1)? findAdjacentPage(pager.getCurrentItem(), false): pageIndex;
            } else {
                pageIndex = pager.getCurrentItem();
                if (!isPageOrderForward)
                    pageIndex = asset.getOpf().navItems.size() -1 - pageIndex;
            }

            Intent intent = new Intent(this, ReaderThumbsActivity.class);
            intent.putExtra(com.bumptech.glide.d_2.k(731, ""), pageIndex);
            intent.putExtra(com.bumptech.glide.d_2.k(-43, ""), filePath);
            intent.putExtra(com.bumptech.glide.d_2.k(6, ""), asset);
            intent.putExtra(com.bumptech.glide.d_2.k(49, ""), isPageOrderForward);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.my_grow_fade_in_from_bottom, R.anim.my_shrink_fade_out_from_bottom);
        } else {
            crashLogger.recordException(new Throwable(com.bumptech.glide.d_2.k(78, "")));
        }

    }

    /**
     * Switches to the flow reader. Resources are released and this activity finished before the
     * flow activity starts, and no exit sync runs on this path.
     */
    public void onClickFlowBtn(View view) {
        if (pager != null) {
            releaseResources();
            finish();
            openFlowReader();
        } else {
            crashLogger.recordException(new Throwable(com.bumptech.glide.e_2.c(5, "")));
        }
    }

    /**
     * Toggles the side menu. Before opening, only the list of the last selected tab, notes or
     * bookmarks, is reloaded so recent changes appear; the other tab is left as it was.
     */
    public void onClickMenuBtn(View view) {
        if (drawerLayout != null) {
            if (!drawerLayout.isDrawerOpen(menuLayout)) {

                if (menuController != null) {
                    int selectedTab = menuController.selectedTab;
                    if (selectedTab == R.id.reader_menu_note_tab) {
                        menuController.noteAdapter.reloadItems();
                    } else if (selectedTab == R.id.reader_menu_bookmark_tab) {
                        menuController.bookmarkAdapter.reloadItems();
                    }
                }

                drawerLayout.openDrawer(menuLayout);
            } else {
                drawerLayout.closeDrawer(menuLayout);
            }
        } else {
            crashLogger.recordException(new Throwable(com.bumptech.glide.e_2.c(1935, "")));
        }
    }

    /**
     * Toggles the overflow popup and its arrow. The popup is built on the first click only, so its
     * search, audio and video buttons keep the visibility they had at that moment; later changes
     * to audioItems or videoItems do not update them.
     */
    public void onClickMoreBtn(View view) {
        if (pager != null && paintController != null) {
            if (morePopup == null) {
                // prepareSearchIndex also refreshes rootPath, groupName and hyFtdInfo, which
                // onSearchBtnClick later passes to the search drawer.
                boolean hasSearchIndex = prepareSearchIndex();
                boolean hasAudio = audioItems.size() > 0;
                boolean hasVideo = videoItems.size() > 0;

                SimplePopup popup = new SimplePopup(this);
                View popupContentView = View.inflate(this, R.layout.reader_more_window, null);
                popup.setContentView(popupContentView);

                // search button
                ImageButton searchBtn = (ImageButton) popupContentView.findViewById(R.id.reader_more_search_btn);
                searchBtn.setVisibility(hasSearchIndex ? View.VISIBLE : View.GONE);
                searchBtn.setOnClickListener(new PopupActionListener(this, 0));
                // audio button
                ImageButton audioBtn = (ImageButton) popupContentView.findViewById(R.id.reader_more_audio_btn);
                audioBtn.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
                audioBtn.setOnClickListener(new PopupActionListener(this, 1));
                // video button
                ImageButton videoBtn = (ImageButton) popupContentView.findViewById(R.id.reader_more_video_btn);
                videoBtn.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
                videoBtn.setOnClickListener(new PopupActionListener(this, 2));
                // share button
                ImageButton shareBtn = (ImageButton) popupContentView.findViewById(R.id.reader_more_share_btn);
                shareBtn.setOnClickListener(new PopupActionListener(this, 3));

                morePopup = popup;
                morePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                morePopup.setOutsideTouchable(true);
                morePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                morePopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent));
            }

            // The arrow is a separate popup, and its drawable's intrinsic size is cached so both
            // popups can be placed relative to the button.
            if (moreTrianglePopup == null) {
                moreTrianglePopup = new AnchorPopup(this, 0);
                moreTrianglePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                moreTrianglePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                moreTrianglePopup.setOutsideTouchable(true);
                moreTrianglePopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent));
                Drawable triangle = ContextCompat.getDrawable(this, R.drawable.reader_edit_popup_triangle);
                if (triangle != null) {
                    triangleHeight = triangle.getIntrinsicHeight();
                    triangleWidth = triangle.getIntrinsicWidth();
                }
            }

            if (morePopup.isShowing()) {
                moreTrianglePopup.dismiss();
                morePopup.dismiss();
            } else {
                // Centres the arrow under the button and drops the menu below it by the arrow's
                // height. For example, a 96 px button with a 24 px arrow gives an x offset of 36.
                int xOffset = (view.getWidth() - triangleWidth) / 2;
                moreTrianglePopup.showAsDropDown(view, xOffset, 0);
                morePopup.showAsDropDown(view, 0, triangleHeight);
            }
        } else {
            crashLogger.recordException(new Throwable(com.bumptech.glide.e_2.c(13, "")));
        }
    }

    /**
     * Opens the share-crop overlay unless the count read from a preferences file, under user id
     * plus asset uuid, is already 10 or more. The overlay receives screen metrics, 15 dp corners
     * and the action bar, then a centred 230 dp square. At density 2.0 on a 1080 by 1920 px
     * screen, halfSize is 230 and the rectangle is 310, 730, 770, 1190. The tool bars are hidden
     * if the top bar was showing.
     */
    public void onClickShareBtn(View view) {
        if (pager != null) {

            int downloads = getSharedPreferences(com.bumptech.glide.d_2.k(6, ""), Context.MODE_PRIVATE).getInt(asset.getUserId() + "" + asset.getUuid(), 0);
            if (downloads >= 10) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.share_book_over_limit, com.bumptech.glide.d_2.k(195, "")))
                        .setPositiveButton(R.string.common_confirm, null)
                        .show();
                return;
            }

            shareView.setVisibility(View.VISIBLE);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float density = displayMetrics.density;
            shareView.density = density;
            shareView.cornerSize = (int) (15.0F * density);
            shareView.screenWidth = displayMetrics.widthPixels;
            shareView.screenHeight = displayMetrics.heightPixels;
            shareView.actionBar = shareActionBar;
            // centered square of 230dp
            int centerX = shareView.screenWidth / 2;
            int halfSize = (int) (density * 230.0F) / 2;
            int centerY = shareView.screenHeight / 2;
            shareView.sharedRect = new RectF(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize);
            shareView.topLeftRect = new RectF();
            shareView.topRightRect = new RectF();
            shareView.bottomLeftRect = new RectF();
            shareView.bottomRightRect = new RectF();
            shareView.initPaint();
            shareView.maskPaint.setColor(Color.parseColor(com.bumptech.glide.d_2.k(60, "")));
            shareView.showShare();
            if (topBar.getVisibility() == View.VISIBLE) {
                toggleToolBars();
            }
        } else {
            crashLogger.recordException(new Throwable(com.bumptech.glide.d_2.k(3, "")));
        }
    }

    /**
     * Closes the share overlay. onClickShareBtn leaves the top bar hidden, so the toggle normally
     * brings the tool bars back. onConfigurationChanged also calls this with a null view.
     */
    public void onClickShareCancelBtn(View view) {
        if (pager != null) {
            shareActionBar.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            toggleToolBars();
        } else {
            crashLogger.recordException(new Throwable(com.bumptech.glide.e_2.c(6, "")));
        }
    }

    /**
     * Captures the current page view through its drawing cache at low quality. The bitmap and the
     * overlay's selected rectangle, truncated to whole pixels, go to AssetRenewTask, and an
     * ActionCallback is registered for its result.
     */
    public void onClickShareUploadBtn(View view) {
        View childPage = pager.getCurrentChild();
        childPage.setDrawingCacheEnabled(true);
        childPage.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        childPage.buildDrawingCache();
        Bitmap bitmap = childPage.getDrawingCache();
        Rect cutRect = new Rect((int)shareView.getSharedRectF().left, (int)shareView.getSharedRectF().top, (int)shareView.getSharedRectF().right, (int)shareView.getSharedRectF().bottom);

        AssetRenewTask task = new AssetRenewTask(this, bitmap, cutRect);
        task.callbacks.add(new ActionCallback(task, this));
        task.execute();
    }

    /**
     * Mirror of onClickAudioBtn: the audio panel is stopped and hidden before the video panel and
     * backdrop are shown, and any exception is recorded as non-fatal.
     */
    public void onClickVideoBtn(View v) {
        try {
            leftPanelController.stopPlayback();
            leftPanelController.hidePlayer();
            rightPanelController.showPlayer();
            playerBackground.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            crashLogger.recordException(new Throwable(com.bumptech.glide.e_2.c(1519, "")));
        }
    }

    /**
     * Rebuilds the reader after a handled configuration change and keeps the same page. Paint mode
     * and the share overlay are closed first. The page number is read from the old pager before
     * super runs; with no pager it is 0. The trial end view is re-inflated, the players are
     * re-laid out, the pager is rebuilt through setupPager, and crop mode is switched off with the
     * crop button's tint cleared.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        if (paintBar != null && paintBar.getVisibility() == View.VISIBLE) {
            pageClickListener.onClick(null);
        }
        if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
            onClickShareCancelBtn(null);
        }
        int pageNumber;
        if (pager != null) {
            // isLandscapeTwoPage still describes the old layout here, so it is used instead of
            // isTwoPageMode. A spread reports its right page, or its left page when the right half
            // is empty.
            if (isLandscapeTwoPage) {
                pageNumber = pager.getRightPageNumber();
            } else {
                pageNumber = pager.getCurrentPageNumber();
            }
            if (isLandscapeTwoPage && pageNumber == -1) {
                pageNumber = pager.getLeftPageNumber();
            }
        } else {
            pageNumber = 0;
        }
        super.onConfigurationChanged(configuration);
        if (freeEndLayout != null) {
            freeEndLayout.setVisibility(View.GONE);
            freeEndLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            freeEndLayout.addView(inflater.inflate(R.layout.reader_free_end_view, null),
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        if (leftPanelController != null) {
            leftPanelController.refreshLayout();
            rightPanelController.refreshLayout();
        }
        if (pagerWrapper != null) {
            // pagerWrapper is set only once content has loaded, so no pager is built here before
            // that.
            setupPager(pageNumber);
        }
        if (!isTrial) {
            if (pager != null) {
                pager.setCropMode(false);
                ((ImageButton) findViewById(R.id.cropBtn)).setColorFilter(null);
            }
        }
    }

    /**
     * Initialises the PDF library and the rights database, sets up the window, reads the reader's
     * inputs from the intent and starts loading. The main reader setup waits for the content
     * loader in onLoadFinished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppConfig.initialize(getApplicationContext());

        String company = AppConfig.pdfCompany;
        String email = AppConfig.pdfEmail;
        String serial = AppConfig.pdfKey;

        // The library's company, email and key fields are set before Global.Init is called.
        Global.mCompany = company;
        Global.mEmail   = email;
        Global.mKey     = serial;

        Global.Init(this);
        AgentDatabase.init(getApplicationContext());

        // requestWindowFeature must come before content is set, so it runs before super.onCreate
        // and setContentView; the window is also kept on while reading.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_activity);

        // set reader sound control to media
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // PageCache is a singleton, so its zoom flag is reset for this reader.
        PageCache.getInstance().zoomed = false;
        crashLogger = FirebaseCrashlytics.getInstance();

        // The intent must carry extras, since getExtras() is dereferenced directly.
        filePath = (String)getIntent().getExtras().get(com.bumptech.glide.e_2.c(589, ""));
        asset = (Asset)getIntent().getExtras().get(com.bumptech.glide.e_2.c(4, ""));
        isTrial = getIntent().getExtras().getBoolean(com.bumptech.glide.e_2.c(4, ""));
        drmHelper = (AbstractDRMHelper) getIntent().getExtras().get(com.bumptech.glide.e_2.c(4, ""));

        // The trial page is read, incremented and written back. For example, "4" gives
        // trialPageCount 5 and the asset's trial page becomes "5", so setupPager and goToPage
        // later read the incremented value. A non-numeric value is printed and leaves
        // trialPageCount at 0.
        if (this.isTrial) {
            try {
                trialPageCount = Integer.parseInt(asset.getTrial().getPage()) + 1;
                asset.getTrial().setPage(String.valueOf(trialPageCount));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Per-asset preferences: the file name is a fixed prefix followed by the asset id.
        this.prefs = this.getSharedPreferences(com.bumptech.glide.e_2.c(74, "") + asset.getId(), MODE_PRIVATE);
        this.showFirstReadHint = prefs.getBoolean(com.bumptech.glide.e_2.c(4, ""), true);

        bookType = Asset.getBookType(asset, false);

        // With no book type, nothing beyond the layout is set up: no views are bound and no
        // loaders start.
        if (bookType == null) {
            return;
        }

        crashLogger.log(com.bumptech.glide.e_2.c(1887, "") + asset.getUuid());
        crashLogger.setCustomKey(com.bumptech.glide.e_2.c(777, ""), asset.getTitle());
        crashLogger.setCustomKey(com.bumptech.glide.e_2.c(6, ""), asset.getVendor());
        crashLogger.setCustomKey(com.bumptech.glide.e_2.c(1485, ""), isTrial);
        crashLogger.setCustomKey(com.bumptech.glide.e_2.c(85, ""), asset.getId());

        // free reading end view
        if (isTrial) {
            freeEndLayout = (RelativeLayout) findViewById(R.id.reader_free_end);
            LayoutInflater inflater = LayoutInflater.from(this);
            freeEndLayout.addView(inflater.inflate(R.layout.reader_free_end_view, null),
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        firstReadHint = (RelativeLayout) findViewById(R.id.reader_first_read_hint);
        //Whether the device is phone or tablet
        isPhone = getResources().getBoolean(R.bool.is_phone);

        pageSeekBar = (SeekBar) findViewById(R.id.reader_seek_bar);
        pageLegend = (TextView) findViewById(R.id.reader_bottom_legend);
        playerBackground = findViewById(R.id.reader_player_background);
        playerBackground.setOnClickListener(new ReaderClickListener(this, 1));
        topBar = (RelativeLayout) findViewById(R.id.reader_top_bar);
        bottomBar = (RelativeLayout) findViewById(R.id.reader_bottom_bar);
        bookmarkButton = (ImageButton) findViewById(R.id.reader_bookmark_btn);
        syncButton = (ImageButton)findViewById(R.id.reader_syn_btn);
        backButton = (ImageButton)findViewById(R.id.reader_back_btn);
        bottomThumbBar = (RelativeLayout) findViewById(R.id.reader_bottom_thumb);
        bottomThumbBar.setElevation(1f);
        // The overlay's back button is routed to this activity's onClickBackBtn, so leaving during
        // preparation takes the same exit path as the toolbar.
        prepareController = new ReaderPrepareOverlay(this) {
            @Override
            public void onClickBackBtn(View view) {
                ReaderActivity.this.onClickBackBtn(view);
            }
        };
        prepareController.prepareLayout =  (RelativeLayout) findViewById(R.id.reader_prepare_layout);
        shareView = (ReaderShareView) findViewById(R.id.shareView);
        shareActionBar = (LinearLayout) findViewById(R.id.shareActionBar);

        // download book precondition check
        DownloadScheduler.getInstance().addListener(this);
        // Tells the scheduler which asset is open; releaseResources clears this again.
        DownloadScheduler.getInstance().currentSerialId = asset.getSerialId();
        // Content that is not downloaded shows the preparing overlay and runs loader 1 with the
        // overlay as progress callback. onLoadFinished then starts loaders 2 and 5 once the
        // download succeeds. Otherwise the content loader (2) and the DRM check (5) start at once.
        if (asset.getNonepubDownloadStatus() == DownloadStatus.UN_DOWNLOAD) {
            prepareController.showPreparing(asset);
            downloadLoader = (AssetDownloadLoader)getLoaderManager().initLoader(1, null, this);
            downloadLoader.progressCallbacks.add(prepareController);
            downloadLoader.forceLoad();
        } else {
            crashLogger.log(com.bumptech.glide.e_2.c(4, ""));
            getLoaderManager().initLoader(2,null,this).forceLoad();
            getLoaderManager().initLoader(5,null,this).forceLoad();
        }

        TimeoutThread thread = new TimeoutThread(2);
        thread.start();

        // startSync and scheduleAutoSave read globalPrefs, so it is assigned before
        // scheduleAutoSave is called below.
        globalPrefs = getSharedPreferences(com.bumptech.glide.e_2.c(203, ""), MODE_PRIVATE);

        // SyncManager keeps two toolbar actions bound to this activity; the back path without exit
        // sync clears them.
        SyncManager.getInstance().primaryAction = new SyncToolbarAction(this, 0);
        SyncManager.getInstance().secondaryAction = new SyncToolbarAction(this, 1);

        scheduleAutoSave();

    }

    /**
     * Maps loader ids to loaders: 1 AssetDownloadLoader, 2 BookContentLoader, 3 OpfLoader, 4
     * AssetDeleteLoader, 5 DrmCheckLoader. Any other id returns null.
     */
    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1:
                return new AssetDownloadLoader(this, asset, false, false, isTrial);
            case 2:
                return new BookContentLoader(this, asset, filePath, drmHelper, false);
            case 3:
                return new OpfLoader(this, asset.getOpf(), filePath);
            case 4:
                return new AssetDeleteLoader(this, filePath, asset);
            case 5:
                return new DrmCheckLoader(this, drmHelper, asset);
        }
        return null;
    }

    /**
     * Toggles crop mode on the pager outside trial mode. The crop button is tinted green while
     * crop is on, and a short toast appears either way; onConfigurationChanged turns crop off
     * again after rebuilding the pager.
     */
    public void onCropBtnClick(View view) {
        if (!isTrial) {
            pager.setCropMode(!pager.cropMode);
            if (pager.cropMode) {
                int color = getResources().getColor(R.color.reader_paint_color_green);
                ((ImageButton) findViewById(R.id.cropBtn)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                Toast.makeText(this, R.string.reader_crop_function_enable, Toast.LENGTH_SHORT).show();
            } else {
                ((ImageButton) findViewById(R.id.cropBtn)).setColorFilter(null);
                Toast.makeText(this, R.string.reader_crop_function_disable, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stops what this screen started. It unregisters the phone-state listener with LISTEN_NONE,
     * flags the OPF loader cancelled and cancels the auto-save timer. It also detaches and hides
     * the preparing overlay, drops the pager's adapter and views, and closes an open menu drawer
     * before super runs. PageCache and the download scheduler are released separately in
     * releaseResources.
     */
    @Override
    public final void onDestroy() {

        if (phoneStateListener != null) {
            TelephonyManager telephonyManager=(TelephonyManager)getSystemService(com.bumptech.glide.e_2.c(53, ""));
            telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
        }
        if (thumbLoaderTask != null) {
            thumbLoaderTask.cancelled = true;
        }
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        unregisterPrepareListener();
        prepareController.hidePreparing();
        if (pager != null) {
            // free memory to avoid leakage
            pager.setAdapter(null);
            pager.removeAllViews();
            pager.clearDisappearingChildren();
        }
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(this.menuLayout)) {
            this.drawerLayout.closeDrawer(this.menuLayout);
        }
        super.onDestroy();
    }

    // key events

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and handled in priority order. The audio panel closes
        // first, then the video panel, the menu drawer, the search drawer and paint mode; only
        // after those does the normal exit run through onClickBackBtn.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.leftPanelController != null && this.leftPanelController.isVisible) {
                this.leftPanelController.closeButton.performClick();
                return true;
            }
            if (this.rightPanelController != null && this.rightPanelController.isVisible) {
                this.rightPanelController.closeButton.performClick();
                return true;
            }
            if (drawerLayout != null && drawerLayout.isDrawerOpen(menuLayout)) {
                drawerLayout.closeDrawer(menuLayout);
                return true;
            }
            if (drawerLayout != null && drawerLayout.isDrawerOpen(searchMenu)) {
                drawerLayout.closeDrawer(searchMenu);
                return true;
            }
            if (paintBar != null && paintBar.getVisibility() == View.VISIBLE) {
                pageClickListener.onClick(null);
                return true;
            }
            onClickBackBtn(null);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (this.leftPanelController != null && this.rightPanelController != null) {
                this.leftPanelController.volumeBar.setProgress(leftPanelController.volumeBar.getProgress() - 1);
                this.rightPanelController.volumeBar.setProgress(rightPanelController.volumeBar.getProgress() - 1);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (this.leftPanelController != null && this.rightPanelController != null) {
                this.leftPanelController.volumeBar.setProgress(leftPanelController.volumeBar.getProgress() + 1);
                this.rightPanelController.volumeBar.setProgress(rightPanelController.volumeBar.getProgress() + 1);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the results of the loaders started here and branches on the id. Id 1 chains to the
     * content and DRM loaders after a download, and id 2 either shows a loading error or runs the
     * main reader setup. Id 3 destroys the finished OPF loader, and id 5 reacts to the DRM check.
     * Id 4 and unknown ids are ignored.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == 1) {
            boolean downloaded = ((AssetDownloadLoader) loader).downloaded;
            if (downloaded) {
                // after downloaded, check content
                if (!prepareController.finishing) {
                    // A download that finishes after teardown began starts no further loaders.
                    crashLogger.log(com.bumptech.glide.e_2.c(4, ""));
                    getLoaderManager().initLoader(2,null,this).forceLoad();
                    getLoaderManager().initLoader(5,null,this).forceLoad();
                }
            }
        } else if (loader.getId() == 2) {
            crashLogger.log(com.bumptech.glide.d_2.k(46, ""));
            // Content that arrives after releaseResources is discarded, so no pager or toolbar is
            // built for a closing screen.
            if (prepareController.finishing)return;
            BookContentLoader contentLoader = (BookContentLoader) loader;
            Asset loadedAsset = contentLoader.asset;
            // Errors are checked in order: no OPF, then no content path. A missing path gives one
            // message in trial mode, another when the DRM helper reports a convert error, and a
            // generic check message otherwise.
            if (loadedAsset.getOpf() == null) {
                crashLogger.log(com.bumptech.glide.d_2.k(2301, ""));
                prepareController.showErrorDialog(getString(R.string.reader_asset_not_found));
                crashLogger.recordException(new Throwable(com.bumptech.glide.d_2.k(-3, "")));
            } else if (contentLoader.contentPath == null) {
                crashLogger.log(com.bumptech.glide.d_2.k(6, ""));
                if (isTrial) {
                    prepareController.showErrorDialog(getString(R.string.reader_loader_dcf_check_error_unknown));
                } else if (contentLoader.drmHelper != null && contentLoader.drmHelper.isOpenConvertError()) {
                    prepareController.showErrorDialog(getString(R.string.reader_loader_p12error));
                    crashLogger.setCustomKey(com.bumptech.glide.d_2.k(765, ""), com.bumptech.glide.d_2.k(96, ""));
                    crashLogger.recordException(new Throwable(com.bumptech.glide.d_2.k(211, "")));
                } else {
                    prepareController.showErrorDialog(getString(R.string.reader_loader_dcf_check_error));
                    crashLogger.recordException(new Throwable(com.bumptech.glide.d_2.k(3, "")));
                }
            } else {
                // The content loader's toc entries become bookmarkPages, which the menu controller
                // receives below.
                bookmarkPages = contentLoader.tocEntries;

                // The loaded OPF replaces the one from the intent, since every later page
                // calculation reads asset.getOpf().
                asset.setOpf(loadedAsset.getOpf());

                pageLeftButton = (ImageButton) findViewById(R.id.reader_page_left_btn);
                pageLeftButton.setOnClickListener(new ReaderClickListener(this, 2));
                pageRightButton = (ImageButton) findViewById(R.id.reader_page_right_btn);
                pageRightButton.setOnClickListener(new ReaderClickListener(this, 3));

                // setup paint tools
                paintBar = (RelativeLayout) findViewById(R.id.reader_paint_bar);
                View memoBar = (RelativeLayout) findViewById(R.id.reader_paint_memo_bar);
                RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.reader_paint_action_bar);
                RelativeLayout paintLayout = paintBar;
                // Sets the paint toolbar defaults before the saved preferences are applied: full
                // opacity, yellow, thickness resource 3, curve pen, select mode, memo slot 0 and
                // eraser off. The page arrow buttons are handed to it as its highlight and pen
                // buttons.
                AnnotationToolbar toolbar = new AnnotationToolbar();
                toolbar.opacity = 1.0F;
                int defaultColor = toolbar.colorRes = R.color.reader_paint_color_yellow;
                toolbar.thicknessRes = R.integer.reader_paint_thickness_3;
                PenMode curve = PenMode.CURVE;
                toolbar.tool = curve;
                toolbar.selectMode = true;
                toolbar.memoSlot = 0;
                toolbar.eraserOn = false;
                // A single ToolbarClickListener instance serves all four memo buttons below.
                ToolbarClickListener memoListener = new ToolbarClickListener(toolbar, 0);
                toolbar.panel = paintLayout;
                toolbar.context = this;
                toolbar.highlightButton = pageLeftButton;
                toolbar.penButton = pageRightButton;
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                Bitmap opacityBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.reader_edit_opacity);
                toolbar.penIconDrawable = new ToolDrawable(opacityBitmap);
                float density = displayMetrics.density;
                // icon of the current pen style
                ToolDrawable styleDrawable = new ToolDrawable();
                styleDrawable.mode = curve;
                styleDrawable.bitmapPaint = new Paint();
                Paint strokePaint = new Paint();
                styleDrawable.paint = strokePaint;
                strokePaint.setAntiAlias(true);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                styleDrawable.bitmap = null;
                styleDrawable.density = density;
                // The pen-style icon is a stroke path scaled by density. At density 2.0 it starts
                // at (6, 50), curves via (10, 20) to (30, 30), then via (54, 40) to (54, 10).
                Path path = new Path();
                styleDrawable.path = path;
                path.moveTo(3.0F * density, density * 25.0F);
                float x1 = 5.0F * density;
                float y1 = density * 15.0F;
                path.quadTo(x1, 10.0F * density, y1, y1);
                float x2 = 27.0F * density;
                path.quadTo(x2, density * 20.0F, x2, x1);
                toolbar.toolIconDrawable = styleDrawable;
                styleDrawable.paint.setColor(ContextCompat.getColor(this, toolbar.colorRes));
                styleDrawable.paint.setStrokeWidth(getResources().getInteger(toolbar.thicknessRes));
                ((TextView) paintLayout.findViewById(R.id.reader_complete_btn)).setOnClickListener(this.pageClickListener);
                ImageButton styleButton = (ImageButton) paintLayout.findViewById(R.id.reader_paint_style_btn);
                toolbar.toolButton = styleButton;
                styleButton.setImageDrawable(styleDrawable);
                styleButton.setOnClickListener(new ToolbarClickListener(toolbar, 1));
                (toolbar.closeButton = (ImageButton) paintLayout.findViewById(R.id.reader_freehand_color_btn))
                        .setOnClickListener(new ToolbarClickListener(toolbar, 2));
                ((ImageButton) paintLayout.findViewById(R.id.reader_thickness_btn))
                        .setOnClickListener(new ToolbarClickListener(toolbar, 3));
                // The popup triangle's intrinsic height and width become the toolbar's popup
                // offset and width.
                Drawable triangle = ContextCompat.getDrawable(this, R.drawable.reader_edit_popup_triangle);
                toolbar.popupYOffset = triangle.getIntrinsicHeight();
                toolbar.popupWidth = triangle.getIntrinsicWidth();
                // Each of these four popups is created only when its field is empty; the toolbar
                // was just created, so all four are built here.
                if (toolbar.dropdownPopup == null) {
                    AnchorPopup trianglePopup = new AnchorPopup(this, 1);
                    toolbar.dropdownPopup = trianglePopup;
                    trianglePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    trianglePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    trianglePopup.setOutsideTouchable(true);
                    trianglePopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent));
                }
                // In the style chooser, the SyncPopup's imageView holds the inflated layout, and
                // its titleView and timerCheckBox fields hold the curve and straight buttons.
                if (toolbar.toolGroup == null) {
                    SyncPopup stylePopup = new SyncPopup(this);
                    stylePopup.preferences = curve;
                    View styleView = View.inflate(this, R.layout.reader_paint_style, null);
                    stylePopup.imageView = styleView;
                    stylePopup.setContentView(styleView);
                    stylePopup.context = this;
                    (stylePopup.titleView = (ImageButton) styleView.findViewById(R.id.paint_style_curve))
                            .setOnClickListener(new PaintStyleClickListener(stylePopup, toolbar, 0));
                    (stylePopup.timerCheckBox = (ImageButton) styleView.findViewById(R.id.paint_style_straight))
                            .setOnClickListener(new PaintStyleClickListener(stylePopup, toolbar, 1));
                    toolbar.toolGroup = stylePopup;
                    stylePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    stylePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    stylePopup.setOutsideTouchable(true);
                    stylePopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.white));
                    stylePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                if (toolbar.colorPopup == null) {
                    AnnotationPalette palette = new AnnotationPalette(this);
                    palette.translucent = false;
                    // All eight palette buttons share one ClickDispatcher, and yellow starts
                    // highlighted to match the toolbar's default colour.
                    ClickDispatcher colorListener = new ClickDispatcher(palette, 21);
                    View colorView = View.inflate(this, R.layout.reader_paint_color, null);
                    palette.contentView = colorView;
                    palette.setContentView(colorView);
                    palette.toolbar = toolbar;
                    (palette.purpleButton = (ImageButton) colorView.findViewById(R.id.paint_color_purple)).setOnClickListener(colorListener);
                    ImageButton yellowButton = (ImageButton) colorView.findViewById(R.id.paint_color_yellow);
                    palette.yellowButton = yellowButton;
                    yellowButton.setOnClickListener(colorListener);
                    (palette.redButton = (ImageButton) colorView.findViewById(R.id.paint_color_red)).setOnClickListener(colorListener);
                    (palette.blueButton = (ImageButton) colorView.findViewById(R.id.paint_color_blue)).setOnClickListener(colorListener);
                    (palette.greenButton = (ImageButton) colorView.findViewById(R.id.paint_color_green)).setOnClickListener(colorListener);
                    (palette.blackButton = (ImageButton) colorView.findViewById(R.id.paint_color_black)).setOnClickListener(colorListener);
                    (palette.greyButton = (ImageButton) colorView.findViewById(R.id.paint_color_grey)).setOnClickListener(colorListener);
                    (palette.opacityButton = (ImageButton) colorView.findViewById(R.id.paint_color_opacity)).setOnClickListener(colorListener);
                    int selectedBackground = palette.selectedColor = ContextCompat.getColor(this, R.color.reader_paint_selected_thickness_bg);
                    palette.colorResId = defaultColor;
                    palette.colorDrawableResId = R.drawable.reader_paint_color_yellow;
                    yellowButton.setBackgroundColor(selectedBackground);
                    toolbar.colorPopup = palette;
                    palette.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    palette.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    palette.setOutsideTouchable(true);
                    palette.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.white));
                    palette.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                if (toolbar.thicknessPanel == null) {
                    ThicknessPanel thicknessPanel = new ThicknessPanel(this);
                    thicknessPanel.clickListener = new ClickDispatcher(thicknessPanel, 22);
                    thicknessPanel.setContentView(thicknessPanel.contentView = View.inflate(this, R.layout.reader_paint_thickness, null));
                    thicknessPanel.context = this;
                    thicknessPanel.toolbar = toolbar;
                    toolbar.thicknessPanel = thicknessPanel;
                    thicknessPanel.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    thicknessPanel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    thicknessPanel.setOutsideTouchable(true);
                    thicknessPanel.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.white));
                    thicknessPanel.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                (toolbar.redoButton = (ImageButton) paintLayout.findViewById(R.id.reader_paint_redo))
                        .setOnClickListener(new ToolbarClickListener(toolbar, 4));
                (toolbar.undoButton = (ImageButton) paintLayout.findViewById(R.id.reader_paint_undo))
                        .setOnClickListener(new ToolbarClickListener(toolbar, 5));
                (toolbar.eraserButton = (ImageButton) paintLayout.findViewById(R.id.reader_paint_eraser))
                        .setOnClickListener(new ToolbarClickListener(toolbar, 6));
                (toolbar.selectTab = (ImageButton) paintLayout.findViewById(R.id.reader_memo_btn))
                        .setOnClickListener(new ToolbarModeListener(toolbar, memoBar, actionBar, 0));
                (toolbar.drawTab = (ImageButton) paintLayout.findViewById(R.id.reader_paint_btn))
                        .setOnClickListener(new ToolbarModeListener(toolbar, actionBar, memoBar, 1));
                ((ImageButton) paintLayout.findViewById(R.id.reader_clear_btn)).setOnClickListener(new ToolbarClickListener(toolbar, 7));
                (toolbar.memo0Button = (ImageButton) memoBar.findViewById(R.id.reader_memo_0_btn)).setOnClickListener(memoListener);
                (toolbar.memo1Button = (ImageButton) memoBar.findViewById(R.id.reader_memo_1_btn)).setOnClickListener(memoListener);
                (toolbar.memo2Button = (ImageButton) memoBar.findViewById(R.id.reader_memo_2_btn)).setOnClickListener(memoListener);
                (toolbar.memo3Button = (ImageButton) memoBar.findViewById(R.id.reader_memo_3_btn)).setOnClickListener(memoListener);
                // The toolbar is published only after its buttons and popups are wired.
                this.paintController = toolbar;

                crashLogger.log(com.bumptech.glide.d_2.k(-54, ""));

                // setup drawer layout
                drawerLayout = (DrawerLayout) findViewById(R.id.reader_drawer);
                menuLayout = (LinearLayout) findViewById(R.id.reader_menu_layout);
                searchMenu = (SearchResultMenu) findViewById(R.id.reader_search_menu);
                searchMenu.setActivity(this);
                searchMenu.setAsset(asset);
                // Both drawers are locked closed, so they open only through the menu and search
                // buttons and not by swiping; DrawerLockListener is attached for drawer events.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, menuLayout);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, searchMenu);
                DrawerLayout.DrawerListener drawerListener = new DrawerLockListener(this);
                drawerLayout.addDrawerListener(drawerListener);
                menuController = new ReaderMenuController(this, menuLayout, drawerLayout, asset, bookmarkPages);
                menuController.menuHelper = this;

                // The tracker's creation time goes into both lastTick and totalMillis, and
                // onClickBackBtn measures the time spent from totalMillis.
                ReadingTracker tracker = new ReadingTracker(this, asset);
                readingTimer = tracker;
                tracker.lastTick = tracker.totalMillis = ReadingTracker.nowMillis();
                readingTimer.setListener(new CallbackTask(8));

                // A cloud book opened outside trial mode gets an open EventLog, whose UUID becomes
                // remoteRecordId and the parent of later page records. If the insert fails, the id
                // is cleared, and saveRecentRecord and flushPendingRecords then return without
                // doing anything.
                if (!isTrial && remoteRecordId == null && isCloudBook()) {
                    // generate a reading record for open
                    remoteRecordId = UUID.randomUUID().toString();
                    EventLog record = new EventLog();
                    record.newSData();
                    record.eventUuid = remoteRecordId;
                    record.vendor = asset.getVendor();
                    record.uid = asset.getUserId();
                    record.brn = asset.getId();
                    record.assetUuid = asset.getUuid();
                    record.mediaType = !isRightToLeft()? 1: 0;
                    record.eventType = com.bumptech.glide.e_2.c(5, "");
                    record.startTime = StringUtils.currentTimeIn(1000L);
                    record.endTime = StringUtils.currentTimeIn(1000L);
                    record.tag = com.bumptech.glide.e_2.c(3213, "");
                    record.refId = asset.getRefId();
                    boolean saved = new SyncDatabase(10).insertEventLog(record);
                    if (!saved) {
                        remoteRecordId = null;
                    }
                }

                pagerWrapper = (RelativeLayout) findViewById(R.id.reader_wrapper);

                // load book marks
                bookmarks = new SyncDatabase(3).findBookmarkedItemIds(asset.getSerialId());

                // Page order is forward only when the rendition property under a fixed key equals
                // a fixed value; any other value, or a missing property, means backward order.
                isPageOrderForward = com.bumptech.glide.e_2.c(4, "")
                        .equals(asset.getOpf().renditionProperties.get(com.bumptech.glide.e_2.c(16, "")));

                MediaOverlayParser.isRightToLeft = isRightToLeft();

                // setupPager needs isPageOrderForward and pagerWrapper, both set above.
                // updateToolBarVisibility then reads audioItems and videoItems just after
                // loadPageTextAsync has emptied them.
                setupPager(0);
                loadPageTextAsync();
                updateToolBarVisibility(isTrial);

                crashLogger.log(com.bumptech.glide.e_2.c(33, ""));

                if (getLoaderManager().getLoader(3) == null) {
                    thumbLoaderTask = (OpfLoader)getLoaderManager().initLoader(3, null, this);
                    thumbLoaderTask.forceLoad();
                }
                deviceModel = Build.MODEL;

                if (!isTrial) {
                    // show the pdfCrop function button
                    ((ImageButton) findViewById(R.id.cropBtn)).setVisibility(View.VISIBLE);

                    // The page at item 0 is queued as a page-view record right after the pager is
                    // built.
                    if (pager.getCurrentItem() == 0) {
                        // update recent record as soon as opened book
                        saveRecentRecord();
                    }

                    // init paint tool
                    int defaultMemoSlot = this.prefs.getInt(com.bumptech.glide.e_2.c(667, ""), 0);
                    // Saved pen settings override the defaults: memo slot, pen style and opacity
                    // (default 0.5). Colour and width are stored as resource names and turned back
                    // into ids with getIdentifier, which gives 0 for a name it cannot find.
                    // saveReadingProgress writes these values back using getResourceName.
                    int defaultPenStyle = this.prefs.getInt(com.bumptech.glide.e_2.c(5, ""), curve.value);
                    float defaultHighlight = this.prefs.getFloat(com.bumptech.glide.e_2.c(27, ""), 0.5f);

                    String defaultPenColor = this.prefs.getString(com.bumptech.glide.e_2.c(-8, ""),
                            com.bumptech.glide.e_2.c(147, ""));
                    String colorType = com.bumptech.glide.e_2.c(6, "");
                    Context colorContext = this.paintController.context;
                    int defaultColorResId = colorContext.getResources()
                            .getIdentifier(defaultPenColor, colorType, colorContext.getPackageName());

                    String defaultPenWidth = this.prefs.getString(com.bumptech.glide.e_2.c(47, ""),
                            com.bumptech.glide.e_2.c(4, ""));
                    String widthType = com.bumptech.glide.e_2.c(147, "");
                    Context widthContext = this.paintController.context;
                    int defaultThicknessResId = widthContext.getResources()
                            .getIdentifier(defaultPenWidth, widthType, widthContext.getPackageName());

                    paintController.memoSlot = defaultMemoSlot;
                    paintController.tool = PenMode.getPenStyle(defaultPenStyle);
                    paintController.thicknessRes = defaultThicknessResId;
                    paintController.opacity = defaultHighlight;
                    paintController.colorRes = defaultColorResId;

                    // The latest stored progress for this serial id and book type decides where
                    // the reader opens. When none exists, a new record is made and
                    // progressUploaded is set, so the next saveReadingProgress inserts it.
                    readingProgress = new SyncDatabase(16).findLatestReadingProgress(asset.getSerialId(), bookType);
                    if (readingProgress == null) {
                        // add reading progress
                        readingProgress = new ReadingProgress(asset.getSerialId(), AssetType.getAssetType(bookType), deviceModel);
                        readingProgress.newSData();
                        progressUploaded = true;
                    } else if (readingProgress.itemId != null && asset.getOpf().spineItems.contains(readingProgress.itemId)) {
                        // show reading progress if it is not the first page
                        int position = asset.getOpf().spineItems.indexOf(readingProgress.itemId);
                        // Position 0 needs no jump. The dialog shows a one-based page, so spine
                        // index 12 is offered as page 13, while DialogButtonListener receives the
                        // zero-based position.
                        if (position != 0) {
                            String pagePath = filePath + com.bumptech.glide.e_2.c(3, "") + asset.getOpf().navItems.get(position);
                            String prevDeviceModel = readingProgress.device;
                            if (!deviceModel.equals(prevDeviceModel) ||!new File(pagePath).exists()) {
                                // ask before jumping when the progress comes from another device or the page file is missing
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(getString(R.string.reader_jump_to_reading_progress, String.valueOf(position + 1)))
                                        .setPositiveButton(R.string.common_confirm, new DialogButtonListener(this, position, 1))
                                        .setNegativeButton(R.string.common_cancel, null)
                                        .show();
                            } else {
                                goToPage(position);
                            }
                        }
                    }
                }

                // The first-read hint appears in trial mode, while the per-asset flag is true, or
                // when a download loader was used in this session. Only the hint on the side that
                // matches the page order stays visible.
                if (isTrial || showFirstReadHint || downloadLoader != null) {
                    final TextView leftHintText = (TextView) firstReadHint.findViewById(R.id.reader_first_read_hint_text_left);
                    final TextView rightHintText = (TextView) firstReadHint.findViewById(R.id.reader_first_read_hint_text_right);
                    final ImageView leftHintImage = (ImageView) firstReadHint.findViewById(R.id.reader_first_read_left);
                    final ImageView rightHintImage = (ImageView) firstReadHint.findViewById(R.id.reader_first_read_right);
                    if (isPageOrderForward) {
                        rightHintText.setVisibility(View.GONE);
                        rightHintImage.setVisibility(View.GONE);
                    } else {
                        leftHintText.setVisibility(View.GONE);
                        leftHintImage.setVisibility(View.GONE);
                    }
                    firstReadHint.setVisibility(View.VISIBLE);
                    firstReadHint.setOnClickListener(new ReaderClickListener(this, 4));
                }

                // If the preparing overlay is still showing, it is detached from the download
                // loader and hidden now that the reader is ready.
                View prepareLayout = prepareController.prepareLayout;
                if (prepareLayout != null && prepareLayout.getVisibility() == View.VISIBLE) {
                    unregisterPrepareListener();
                    prepareController.hidePreparing();
                }
                // exitReason OPEN separates this sync, run right after opening, from the EXIT sync
                // of the back path.
                exitReason = SyncAction.OPEN;
                startSync();
            }
        } else if (loader.getId() == 3) {
            // Destroying loader 3 when it finishes keeps getLoader(3) null, so a later content
            // load starts it again.
            getLoaderManager().destroyLoader(3);
        } else if (loader.getId() == 5) {
            DrmCheckLoader drmCheckLoader = (DrmCheckLoader)loader;

            crashLogger.log(com.bumptech.glide.d_2.k(945, "") + drmCheckLoader.blocked);
            crashLogger.log(com.bumptech.glide.d_2.k(99, "") + drmCheckLoader.checkedOnline);
            // When the DRM check reports blocked as false, the vendor's token goes into the
            // invalidation message and the vendor is unregistered from EntranceRegistry; when it
            // reports true, nothing more happens. findById must return a vendor for the asset's
            // vendor id.
            if (!drmCheckLoader.blocked) {
                DrmContent vendor = EntranceRegistry.getInstance().findById(asset.getVendor());
                Object[] params = {vendor.token};
                prepareController.showErrorDialog(getString(R.string.reader_loader_check_device_invalidation_msg, params));

                // unregister the vendor entry
                EntranceRegistry.getInstance().unregister(vendor);
            }
        }

    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }

    /**
     * Pauses media and saves state. A playing video is paused and remembered in resumeNeedsSave
     * for onResume. The audio panel is handled the same way through resumeNeedsSave2, but only
     * when the permission checked here is not granted.
     */
    @Override
    public final void onPause() {
        if (rightPanelController != null && rightPanelController.isVisible) {
            resumeNeedsSave = rightPanelController.isPlaying();
            if (resumeNeedsSave) {
                rightPanelController.togglePlayback();
            }
        }

        if (ContextCompat.checkSelfPermission(this, com.bumptech.glide.d_2.k(429, "")) != PackageManager.PERMISSION_GRANTED) {
            if (leftPanelController != null && leftPanelController.isVisible) {
                resumeNeedsSave2 = leftPanelController.isPlaying();
                if (resumeNeedsSave2) {
                    leftPanelController.togglePlayback();
                }
            }
        }

        if (readingTimer != null){
            readingTimer.running = true;
            readingTimer.segmentStart = ReadingTracker.nowMillis();
            // idleCheckpoint holds the same instant in whole seconds, so 125400 ms gives 125.
            readingTimer.idleCheckpoint = readingTimer.segmentStart / 1000L;
        }

        com.bumptech.glide.d_2.k(185, "");
        com.bumptech.glide.d_2.k(-9, "");
        // Queued page records are written before the progress is saved, and both steps do nothing
        // for trial readers.
        this.flushPendingRecords();
        // flush reading progress
        this.saveReadingProgress();
        super.onPause();
    }

    /**
     * Results for PERMISSION_REQUEST_READ_PHONE_STATE are swallowed, and every other request code
     * goes to the default handling.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_READ_PHONE_STATE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Resumes what onPause stopped. A video paused there restarts through its play button and its
     * flag is cleared, and the audio panel resumes under the same permission condition as in
     * onPause. The tracker's pause() is called, and a new page-view record is queued for the
     * current page, to be written by the next onPause.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (rightPanelController != null && rightPanelController.isVisible && resumeNeedsSave) {
            rightPanelController.clickPlayButton();
            resumeNeedsSave = false;
        }

        if (readingTimer != null){
            readingTimer.pause();
        }

        if (ContextCompat.checkSelfPermission(this, com.bumptech.glide.d_2.k(143, "")) != PackageManager.PERMISSION_GRANTED) {
            if (leftPanelController != null && leftPanelController.isVisible && resumeNeedsSave2) {
                leftPanelController.clickPlayButton();
                resumeNeedsSave2 = false;
            }
        }

        saveRecentRecord();
    }

    /**
     * Toggles the search drawer. Before opening, it passes rootPath, groupName and hyFtdInfo as
     * last computed by prepareSearchIndex; if that scan never found an index, these can be null or
     * left over from an earlier scan.
     */
    public void onSearchBtnClick(View view) {
        if (drawerLayout != null) {
            if (!drawerLayout.isDrawerOpen(searchMenu)) {
                searchMenu.setIndexRootPath(rootPath);
                searchMenu.setHyftdGroupName(groupName);
                searchMenu.setHyFtd(this.hyFtdInfo);
                drawerLayout.openDrawer(searchMenu);
            } else {
                drawerLayout.closeDrawer(searchMenu);
            }
        } else {
            crashLogger.recordException(new Throwable(com.bumptech.glide.e_2.c(5, "")));
        }
    }

    /**
     * Shows the sync status for syncState. State 3 opens the conflict popup, 293 by 560 dp,
     * anchored 32 and 16 px from the back button. States 1, 2, 4 and 5 use a status popup 300 dp
     * wide and 240 or 135 dp high, depending on a global preference. Any other state, such as the
     * starting 0, does nothing while no popup exists. Each click toggles the popup and refreshes
     * its label, and also its icon except in state 2.
     */
    public void onSyncBtnClick(View view) {
        if (pager != null) {
            if (this.syncState != 3) {
                String label = "";
                // The last-sync text is built only when the popup is first created, so later
                // clicks keep the time from that moment; a missing time defaults to 0 and is
                // formatted as that instant.
                if (syncPopup == null) {
                    Format dateFormat = new SimpleDateFormat(com.bumptech.glide.e_2.c(459, ""));
                    Long lTime = globalPrefs.getLong(com.bumptech.glide.e_2.c(3, ""), 0L);
                    String message = getString(R.string.cloud_sync_last_time) + " " + dateFormat.format(lTime);
                    switch (syncState) {
                        case 1:
                            syncPopup = new SyncPopup(this, message);
                            break;
                        case 2:
                            syncPopup = new SyncPopup(this, "");
                            break;
                        case 4:
                            syncPopup = new SyncPopup(this, message);
                            break;
                        case 5:
                            syncPopup = new SyncPopup(this, message);
                            break;
                        default:
                            return;
                    }

                    syncPopup.setOutsideTouchable(true);
                    syncPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    syncPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent));
                }
                DisplayMetrics dm = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                float scale = dm.density;
                // At density 2.0 the popup is 600 px wide and either 480 or 270 px high.
                int hSize = !globalPrefs.getBoolean(com.bumptech.glide.e_2.c(189, ""), true) ? 135 : 240;
                syncPopup.setWidth((int) (300 * scale));
                syncPopup.setHeight((int) (hSize * scale));
                int state = this.syncState;
                Context popupContext = syncPopup.context;
                if (state == 1) {
                    label = popupContext.getString(R.string.cloud_sync_completed);
                } else if (state == 2) {
                    label = popupContext.getString(R.string.cloud_syncing);
                } else if (state == 4) {
                    label = popupContext.getString(R.string.cloud_sync_no_wifi);
                } else if (state == 5) {
                    label = popupContext.getString(R.string.cloud_sync_closed);
                }
                ((TextView) syncPopup.titleView).setText(label);
                View icon = syncPopup.imageView;
                if (state == 1) {
                    icon.setBackground(popupContext.getResources().getDrawable(R.drawable.reader_cloud_sync_success));
                } else if (state == 4) {
                    icon.setBackground(popupContext.getResources().getDrawable(R.drawable.reader_cloud_sync_no_wifi));
                } else if (state == 5) {
                    icon.setBackground(popupContext.getResources().getDrawable(R.drawable.reader_cloud_sync_off));
                }
                if (syncPopup.isShowing()) {
                    syncPopup.dismiss();
                } else {
                    syncPopup.showAsDropDown(view, 0,0);
                }
            } else {
                if (this.syncState == 3) {
                    if (syncDetailPopup == null) {
                        DisplayMetrics dm = new DisplayMetrics();
                        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        float scale = dm.density;
                        syncDetailPopup = new SyncConflictPopup(this, asset);
                        syncDetailPopup.setWidth((int) (293.0F * scale));
                        syncDetailPopup.setHeight((int) (scale * 560.0F));
                        syncDetailPopup.setOutsideTouchable(true);
                        syncDetailPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        syncDetailPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent));
                    }
                    if (syncDetailPopup.isShowing()) {
                        syncDetailPopup.dismiss();
                    } else {
                        syncDetailPopup.showAsDropDown(backButton, 32, 16);
                    }
                }
            }
        }
    }

    /**
     * Resumes the light-pen controller of every attached page view and invalidates each view so it
     * redraws, with no sync or direction condition. It needs a pager whose children are all
     * PageZoomView.
     */
    public final void refreshLightPens() {
        for (int i=0; i < pager.getChildCount(); i++) {
            // refresh light pens for all the children
            PageZoomView pageView = (PageZoomView) pager.getChildAt(i);
            pageView.getLightPenController().onResume();
            pageView.invalidate();
        }
    }

    /**
     * Moves the seek bar to the given index and flashes the page label, which fades out over 1500
     * ms. In two-page mode the label comes from the pager's left and right page numbers instead of
     * the index. The bookmark icon is then refreshed, and in trial mode only the label is hidden.
     */
    public final void updatePageProgress(int pageIndex) {
        if (!isTrial) {
            pageSeekBar.setProgress(pageIndex);

            String label = isTwoPageMode() ?
                    pageRenderHelper.pageLabel(0, pager.getLeftPageNumber(), pager.getRightPageNumber()) :
                    pageRenderHelper.pageLabel(pageIndex, 0, 0);
            pageLegend.setText(label);

            if (!isTrial) {
                pageLegend.setVisibility(View.VISIBLE);
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(1500);
                fadeOut.setAnimationListener(new ZalneTorAnimationListener(this, 1));
                pageLegend.startAnimation(fadeOut);
            } else {
                pageLegend.setVisibility(View.GONE);
            }
            updateBookmarkIcon();
        } else {
            pageLegend.setVisibility(View.GONE); // hide page number of trial
        }
    }

    /**
     * Starts the background text load at most once per activity, since textLoadTask is never reset
     * here; it is skipped once teardown has begun and in trial mode. The page bookmark map and
     * media lists are emptied before the task starts. synchronized keeps two callers from both
     * seeing a null task.
     */
    public final synchronized void loadPageTextAsync() {

        if (prepareController.finishing || textLoadTask != null || isTrial) return;
        pageBookmarkMap.clear();
        audioItems.clear();
        videoItems.clear();

        textLoadTask = new AssetLoadTask(asset, filePath, drmHelper);
        ((ArrayList) textLoadTask.payload).add(new WeakCallback(this));
        textLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]); // start a new thread for loading text

    }

    /**
     * Sets the bookmark button from whether the current page's spine id is in bookmarks. It relies
     * on currentPageIndex never being negative and on bookmarks having been loaded.
     */
    public final void updateBookmarkIcon() {
        int pageIndex = currentPageIndex();
        String pageKey = (String) asset.getOpf().spineItems.get(pageIndex);
        if (bookmarks.contains(pageKey)) {
            bookmarkButton.setImageResource(R.drawable.reader_bookmark_on);
            bookmarkButton.setContentDescription(getString(R.string.reader_bookmark_remove_btn_desc));
        } else {
            bookmarkButton.setImageResource(R.drawable.reader_bookmark);
            bookmarkButton.setContentDescription(getString(R.string.reader_bookmark_btn_desc));
        }
    }

    /**
     * The view is made VISIBLE before the fade-in animation starts; hideToolBar is the matching
     * hide step.
     */
    public void showToolBar(View actionBar) {
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.reader_show_tool_bar);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.startAnimation(fadeIn);
    }

    /**
     * Redraws highlights when isRightToLeft() is true. Page bitmaps are dropped, every attached
     * page view leaves big-page mode, and pages around the current item are preloaded again. If
     * the view at the current item is cropped or scaled, an ActivityTask for its child index is
     * posted to mainHandler one second later.
     */
    public final void refreshHighlights() {
        if (pager != null && isRightToLeft()) {
            PageCache.getInstance().clearBitmaps();
            int currentIndex=-1;
            // cropped page draw highlights
            for (int i=0;i<pager.getChildCount(); i++) {
                PageZoomView pdfView = (PageZoomView)pager.getChildAt(i);
                pdfView.setSetBigPage(false);
                if ((pdfView.cropEnabled || pdfView.scaleMode) && pdfView.getPosition() == pager.getCurrentItem()) {
                    currentIndex = i;
                }
            }

            pager.preloadPages(pager.getCurrentItem());
            if (currentIndex != -1) {
                mainHandler.postDelayed(new ActivityTask(this, currentIndex, 2), 1000L);
            }
        }
    }

    /** Whether the video panel plays (its sound would run over the audio panel's). */
    public final boolean getIsAudioPlaying() {
        return rightPanelController != null && rightPanelController.isPlaying();
    }

    /**
     * Stops the video panel's player, the same panel getIsAudioPlaying reports on; that panel must
     * exist.
     */
    public final void stopAudioPlayback() {
        rightPanelController.stopPlayback();
    }

    /**
     * Registers a call-state listener once, and later calls do nothing while phoneStateListener is
     * set. The listener reaches the activity only through a WeakReference, and onDestroy
     * unregisters it with LISTEN_NONE.
     */
    public final void registerPhoneListener() {
        if (phoneStateListener == null) {
            ReaderCallStateListener listener = new ReaderCallStateListener();
            listener.activityRef = new WeakReference<>(this);
            phoneStateListener = listener;
            TelephonyManager telephonyManager=(TelephonyManager)getSystemService(com.bumptech.glide.d_2.k(4, ""));
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Writes queued page records with their end time set to now, under the same conditions as
     * saveRecentRecord. A record started less than 3 units of currentTimeIn(1000L) earlier is
     * skipped, yet the whole queue is cleared afterwards, so skipped records are lost. For
     * example, a record queued at 1000 is dropped if flushed at 1002, and written with end 1005 if
     * flushed at 1005.
     */
    public final void flushPendingRecords() {
        if (!this.isTrial && this.remoteRecordId != null && this.asset.getOpf() != null && pager != null) {
            if (this.pendingRecords != null && this.pendingRecords.size() > 0) {
                long now = StringUtils.currentTimeIn(1000L);
                for (int i = 0; i < pendingRecords.size(); i++) {
                    EventLog record = (EventLog) pendingRecords.get(i);
                    if (now - record.startTime < 3L) {
                        // elapsed time < 3s, ignored
                        continue;
                    }
                    record.endTime = now;
                    SyncDatabase db = new SyncDatabase(10);
                    db.insertEventLog(record);

                }
                this.pendingRecords.clear();
            }
        }
    }

    /**
     * Saves the pen settings to the per-asset preferences and writes the current page as reading
     * progress. It is skipped in trial mode and while the OPF or pager is missing;
     * currentPageIndex never returns -1, so the -1 check covers only that missing case. Progress
     * is the page's share of the spine, so index 25 of 100 gives 0.25.
     */
    public final void saveReadingProgress() {
        if (!this.isTrial) {
            int pageIndex;
            if (this.asset.getOpf() != null && pager != null) {
                pageIndex = this.currentPageIndex();
            } else {
                pageIndex = -1;
            }
            if (pageIndex == -1) return; // still loading page
            if (this.prefs != null) {
                prefs.edit().putBoolean(com.bumptech.glide.d_2.k(95, ""), false).apply();
                // Colour and thickness are stored as resource names, the form onLoadFinished turns
                // back into ids with getIdentifier.
                String colorName = this.getResources().getResourceName(this.paintController.colorRes);
                String thicknessName = this.getResources().getResourceName(this.paintController.thicknessRes);
                this.prefs.edit().putInt(com.bumptech.glide.d_2.k(-43, ""), this.paintController.memoSlot).apply();
                this.prefs.edit().putInt(com.bumptech.glide.d_2.k(91, ""), this.paintController.tool.value).apply();
                this.prefs.edit().putFloat(com.bumptech.glide.d_2.k(3599, ""), this.paintController.opacity).apply();
                this.prefs.edit().putString(com.bumptech.glide.d_2.k(435, ""), colorName).apply();
                this.prefs.edit().putString(com.bumptech.glide.d_2.k(39, ""), thicknessName).apply();
                if (this.readingProgress != null) {
                    this.readingProgress.progress = (float) (pageIndex * 1.0 / this.asset.getOpf().spineItems.size());
                    this.readingProgress.itemId = (String) this.asset.getOpf().spineItems.get(pageIndex);
                    this.readingProgress.refreshUpdateTime();
                    this.readingProgress.setSyncStatus(AccountStatus.ACTIVE);
                    SyncDatabase db = new SyncDatabase(16);
                    // The first save after a new progress record inserts it, using syncObjectId
                    // when known, then reloads the row from the database so later saves update
                    // that stored row.
                    if (this.progressUploaded) {
                        if (this.syncObjectId != null) {
                            // use remote objectId
                            readingProgress.setSyncObjectId(this.syncObjectId);
                        }
                        db.insertReadingProgress(this.readingProgress);
                        this.readingProgress = db.findLatestReadingProgress(this.asset.getSerialId(), this.bookType);
                        this.progressUploaded = false;
                    } else {
                        db.updateReadingProgress(readingProgress);
                    }
                }
            }
        }
    }

    /**
     * Replaces any running auto-save timer. When the global auto-save preference is on (default
     * off), it starts a daemon Timer that runs DelayedTask every 300000 ms (five minutes), with
     * the first run after the same delay. Being a daemon, the timer does not keep the process
     * alive.
     */
    public final void scheduleAutoSave() {
        boolean autoSave = globalPrefs.getBoolean(com.bumptech.glide.e_2.c(-53, ""), false);
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
        if (!autoSave) return;
        autoSaveTimer = new Timer(true);
        autoSaveTimer.schedule(new DelayedTask(this, 1), 300000L, 300000L);
    }

    /**
     * Stores the new state, which onSyncBtnClick reads. States 1, 5 and 4 also change the sync
     * button background; other states, such as 2 or 3, keep the previous icon.
     */
    public final void updateSyncIcon(int state) {
        this.syncState = state;
        if (state == 1) {
            this.syncButton.setBackground(this.getResources().getDrawable(R.drawable.reader_toolbar_sync_success));
        } else if (state == 5) {
            this.syncButton.setBackground(this.getResources().getDrawable(R.drawable.reader_toolbar_sync_off));
        } else if (state == 4) {
            this.syncButton.setBackground(this.getResources().getDrawable(R.drawable.reader_toolbar_sync_no_internet));
        }
    }

    /**
     * Shows or hides the bar controls for trial versus full reading. Tablets show the search,
     * audio, video and share buttons one by one, with search only when an index is found. Phones
     * keep one more button, hidden only in trial mode when no feature is available. The flow
     * button is hidden for cloud books whatever the trial setting.
     */
    public final void updateToolBarVisibility(boolean isTrial) {

        View pdf_title = topBar.findViewById(R.id.reader_toc_btn);
        pdf_title.setVisibility(isTrial ? View.GONE : View.VISIBLE);

        View fileName = topBar.findViewById(R.id.reader_flow_btn);
        fileName.setVisibility(isTrial ? View.GONE : View.VISIBLE);

        View buttonPanel = topBar.findViewById(R.id.reader_top_right_bar);
        buttonPanel.setVisibility(isTrial ? View.GONE : View.VISIBLE);

        if (!this.isPhone) {
            View searchBtn = topBar.findViewById(R.id.reader_search_btn);
            searchBtn.setVisibility(!isTrial && prepareSearchIndex() ? View.VISIBLE : View.GONE);

            View audioBtn = topBar.findViewById(R.id.reader_audio_btn);
            audioBtn.setVisibility(!isTrial && audioItems.size() > 0 ? View.VISIBLE : View.GONE);

            View videoBtn = topBar.findViewById(R.id.reader_video_btn);
            videoBtn.setVisibility(!isTrial && videoItems.size() > 0 ? View.VISIBLE : View.GONE);

            View shareBtn = topBar.findViewById(R.id.reader_share_btn);
            shareBtn.setVisibility(isTrial? View.GONE: View.VISIBLE);
        } else {
            // prepareSearchIndex is evaluated first in this condition, so on phones the search
            // fields are refreshed even in trial mode, unlike the tablet branch, which skips the
            // scan in trial mode.
            if (!prepareSearchIndex() && audioItems.size() <= 0 && videoItems.size() <= 0 && isTrial) {
                // hide more button if no feature is enabled
                View moreBtn = topBar.findViewById(R.id.reader_more_btn);
                moreBtn.setVisibility(View.GONE);
            }
        }

        bottomBar.setVisibility(isTrial? View.GONE: View.VISIBLE);

        if (isCloudBook()) {
            View pdfFlow = topBar.findViewById(R.id.reader_flow_btn);
            pdfFlow.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the back path right after finish() when exit sync is off, as the subclass's final
     * step.
     */
    public abstract void onReaderDestroyed();
}
