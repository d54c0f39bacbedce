/*
 * Runs a reflowable-book reader screen. onCreate sets up Global and the rights database, reads the
 * book id, asset and DRM helper from the launching intent, parses the OPF and opens a DRM convert
 * session whose path goes into the shared PageCache. It then connects a ReaderListView,
 * ReaderListAdapter, scroll listener and FlowReaderFrameLayout. Screen size is kept in static
 * MediaOverlayParser fields, which onCreate and onConfigurationChanged refresh. The back key and
 * the back button both go through exitReader, which saves progress, closes the session, empties
 * PageCache and relaunches RalrelixReaderActivity; onDestroy cancels the delayed tasks that the
 * Handler has posted.
 */
package app.reader2;

import com.ralrelix.assetreader.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.cache2.PageCache;
import app.future.DownloadCallback;
import app.reader.TimeoutThread;
import app.reader.ui.TapTargetTaskRunnable;
import app.reader3.ReaderListAdapter;
import app.reader3.ReaderScrollListener;
import app.rights.AgentDatabase;
import app.storage.SyncDatabase;
import app.media.MediaOverlayParser;

import com.bumptech.glide.StringCodec;
import com.bumptech.glide.TextCodec;
import com.ralrelix.assetreader.pageFlow.FlowReaderFrameLayout;
import com.ralrelix.assetreader.pageFlow.ReaderListView;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.EpubUtils;
import com.ralrelix.domain.PublicationMetadata;
import com.ralrelix.domain.ReadingProgress;
import com.ralrelix.vo.CommonUtils;
import com.jaltetix.drm.agent.domain.DRMActions;
import com.radaee.pdf.Global;

import tw.edu.fenveza.reader.RalrelixFlowReaderActivity;
import tw.edu.fenveza.reader.RalrelixReaderActivity;

/**
 * 流式翻頁閱讀器（reflowable EPUB），管理 ListView + ReaderListAdapter，
 * 使用 PageCache/DRMHelper 處理頁面渲染與共享快取。
 */
public abstract class ReaderBaseActivity extends Activity {
    /**
     * Stays null when onCreate returns before building views, which happens with no book type or
     * no OPF; listView and handler behave the same way.
     */
    public ReaderListAdapter adapter;
    public String bookId;
    public String bookType;
    public FlowReaderFrameLayout frameLayout;
    public Handler handler;
    public AbstractDRMHelper drmHelper;
    public String deviceModel;
    /**
     * When non-null, exitReader saves it, and its progress value only ever grows there.
     */
    public ReadingProgress progress;
    public ReaderListView listView;
    /**
     * Makes exitReader call insertReadingProgress instead of updateReadingProgress, so the
     * progress row is created rather than updated.
     */
    public boolean syncPending;
    public RelativeLayout topBar;
    public HorizontalScrollView scrollView;
    public Asset asset;

    /**
     * 隱藏工具列。
     */
    public void hideToolBar(View v) {
        Animation hideTopAnim = AnimationUtils.loadAnimation(this, R.anim.reader_hide_tool_bar);
        // INVISIBLE (4) keeps the bar's space in the layout while the hide animation plays.
        v.setVisibility(4);
        v.startAnimation(hideTopAnim);
    }

    /**
     * 顯示工具列。
     */
    public void showToolBar(View v) {
        Animation showTopAnim = AnimationUtils.loadAnimation(this, R.anim.reader_show_tool_bar);
        v.setVisibility(0);
        v.startAnimation(showTopAnim);

    }

    /**
     * 處理流式閱讀返回。
     */
    public void onClickBackBtn(View v) {
        exitReader();
    }

    /**
     * 點返回鍵時先存進度再退出。
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. Other keys get the default handling, and back is consumed so
        // the default back handling doesn't run alongside exitReader.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        exitReader();
        return true;
    }

    /**
     * 關閉閱讀器。
     */
    public final void exitReader() {
        // With an unknown book type or no publication, onCreate set up no views: the reader
        // only closes.
        if (listView == null) {
            finish();
            return;
        }
        // Input is disabled first so scrolling can't move the visible range while the position is
        // read and the book is torn down.
        scrollView.setEnabled(false);
        listView.setEnabled(false);
        frameLayout.setEnabled(false);
        int s = listView.getFirstVisiblePosition();
        int e = listView.getLastVisiblePosition();
        // use the middle of the visible range as the saved position
        if (e - s >= 2) {
            // Example: first visible 3 and last 7 give (7-3)/2 = 2, so s = 5. With fewer than
            // three visible items, the first one is kept.
            int position = (e - s) / 2;
            s = e - position;
        }
        if (progress != null) {
            // This is the share of spine items before the saved index: index 5 of 20 items gives
            // 0.25. It replaces the stored value only when larger, so reading backwards never
            // lowers progress.
            float spinePercent = (float) (1.0d * s / ((double) asset.getOpf().spineItems.size()));
            if (spinePercent > progress.progress) {
                progress.progress = spinePercent;
            }
            // The list position is used directly as a spine index, so list rows must map
            // one-to-one to spine items.
            progress.itemId = (String) asset.getOpf().spineItems.get(s);
            progress.refreshUpdateTime();
            SyncDatabase syncData = new SyncDatabase(16);
            if (syncPending) {
                syncData.insertReadingProgress(progress);
            } else {
                syncData.updateReadingProgress(progress);
            }
        }
        // The session opened in onCreate is closed with the same basePath. The singleton then
        // drops its links to this screen's adapter, listener and pager, clears its bitmaps and
        // releases, so nothing from this book stays shared after exit.
        drmHelper.closeConvertSession(PageCache.basePath);
        PageCache.basePath = TextCodec.decode(53, "");
        PageCache.getInstance().adapter = null;
        PageCache.getInstance().listener = null;
        PageCache.getInstance().viewPager = null;
        PageCache.getInstance().clearBitmaps();
        PageCache.getInstance().release();
        finish();
        // The cast means this exit path needs the concrete activity to be
        // RalrelixFlowReaderActivity. The next screen gets the book id, the asset and the license
        // URL of the entrance registered for the asset's vendor.
        RalrelixFlowReaderActivity activity = (RalrelixFlowReaderActivity) this;
        Intent intent = new Intent();
        intent.setClass(activity, RalrelixReaderActivity.class);
        intent.putExtra(StringCodec.decode(-7, ""), activity.bookId);
        intent.putExtra(StringCodec.decode(287, ""), activity.asset);
        intent.putExtra(StringCodec.decode(2, ""), EntranceRegistry.getInstance().findById(activity.asset.getVendor()).licenseUrl);
        activity.startActivity(intent);
        activity.overridePendingTransition(2130772012, 2130772013);
    }

    /** {@inheritDoc} */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // After rotation or resize, the display size is read again, zoom is reset to 1.0 and a
        // tap-target task is posted one second later.
        super.onConfigurationChanged(newConfig);
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        MediaOverlayParser.screenWidth = metrics.widthPixels;
        MediaOverlayParser.screenHeight = metrics.heightPixels;
        adapter.onZoomChanged(1.0f);
        handler.postDelayed(new TapTargetTaskRunnable(this, 14), 1000);
    }

    /**
     * 初始化 ListView、Adapter 與頁面快取。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppConfig must be initialized before its cacheRoot, cacheDir and tempDir are read into
        // Global, and Global's fields must be set before Global.Init uses them.
        AppConfig.initialize(getApplicationContext());
        String companyName = AppConfig.cacheRoot;
        String email = AppConfig.cacheDir;
        String serialKey = AppConfig.tempDir;
        Global.mCompany = companyName;
        Global.mEmail = email;
        Global.mKey = serialKey;
        Global.Init(this);
        AgentDatabase.init(
                getApplicationContext());
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before super.onCreate and
        // setContentView install the content.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_flow_activity);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        MediaOverlayParser.screenWidth = metrics.widthPixels;
        MediaOverlayParser.screenHeight = metrics.heightPixels;
        bookId = (String) getIntent().getExtras().get(TextCodec.decode(473, ""));
        asset = (Asset) getIntent().getExtras().get(TextCodec.decode(4, ""));
        drmHelper = (AbstractDRMHelper) getIntent().getExtras().get(TextCodec.decode(183, ""));
        deviceModel = Build.MODEL;
        // The parsed OPF is attached to the asset, and the asset and DRM helper are shared through
        // the PageCache singleton with HD rendering off.
        PublicationMetadata opf = EpubUtils.parseOpf(bookId, asset.getId());
        asset.setOpf(opf);
        PageCache.getInstance().asset = asset;
        PageCache.getInstance().hdRender = false;
        PageCache.getInstance().drmHelper = drmHelper;
        bookType = Asset.getBookType(asset, false);
        // An unknown book type ends setup here with no views, handler or timeout thread;
        // exitReader and onDestroy both allow for that state.
        if (bookType == null) {
            return;
        }
        String dest = null;
        // A failed open is only logged and leaves dest null. A result equal to the decoded
        // constant also becomes null, so basePath holds either the session result or null.
        try {
            dest = drmHelper.openConvertSession(bookId, DRMActions.DISPLAY.getValue(),
                    bookType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextCodec.decode(855, "").equals(dest)) {
            dest = null;
        }
        PageCache.basePath = dest;

        try {
            // The height is recomputed from the bitmap loaded from titleText and the first nav
            // item, scaled to screen width and divided by 1.5 in landscape. Example: screen
            // 1200x800 with a 600x900 image gives ratio 2, then 1.333, so height 1200. If loading
            // fails, the display height stays.
            final Bitmap bitmapBook = CommonUtils.loadBitmap(asset.getOpf().titleText, (String) asset.getOpf().navItems.get(0));
            final int iBookWidth = bitmapBook.getWidth();
            final int iBookHeight = bitmapBook.getHeight();
            double ratio = (double) ((1.0d * MediaOverlayParser.screenWidth) / ((double) iBookWidth));
            if (MediaOverlayParser.screenWidth >= MediaOverlayParser.screenHeight) {
                ratio /= 1.5d;
            }
            MediaOverlayParser.screenHeight = (int) (((double) iBookHeight) * ratio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (opf != null) {
            // The list starts INVISIBLE, and the loading dialog is handed to the DownloadCallback
            // posted one second later.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.epub_loading));
            progressDialog.show();
            // hasSpread is true only when the decoded marker occurs after the first character of
            // the first nav item, because indexOf must return more than 0.
            MediaOverlayParser.hasSpread = ((String) asset.getOpf().navItems.get(0)).indexOf(StringCodec.decode(825, "")) > 0;
            topBar = (RelativeLayout) findViewById(R.id.reader_flow_top_bar);
            listView = (ReaderListView) findViewById(R.id.reader_list_view);
            listView.setVisibility(4);
            adapter = new ReaderListAdapter(this, asset, listView);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new ReaderScrollListener(adapter, 0));
            frameLayout = (FlowReaderFrameLayout) findViewById(R.id.reader_list_frameLayout);
            scrollView = (HorizontalScrollView) findViewById(R.id.reader_list_horizontal_scrollview);
            frameLayout.setActivity(this);
            frameLayout.listView = listView;
            frameLayout.scrollView = scrollView;
            frameLayout.adapters.add(adapter);
            handler = new Handler();
            handler.postDelayed(new DownloadCallback(this, progressDialog, 8), 1000);
        } else {
            // With no OPF, only a long toast (duration 1) naming the book id is shown, and the
            // list, adapter and handler stay unset.
            Toast.makeText(this, TextCodec.decode(-102, "") + bookId, 1).show();
        }
        // The timeout thread starts whether or not the OPF was found.
        TimeoutThread timeoutThread = new TimeoutThread(3);
        timeoutThread.start();
    }

    /** {@inheritDoc} */
    @Override
    public final void onDestroy() {
        // Passing null removes every pending callback and message, so the delayed DownloadCallback
        // and TapTargetTaskRunnable can't run on a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
