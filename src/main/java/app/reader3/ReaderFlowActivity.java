package app.reader3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.ralrelix.assetreader.R;
import com.ralrelix.assetreader.pageFlow.NewVerticalViewPager;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ReadingProgress;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.EpubUtils;
import com.ralrelix.domain.PublicationMetadata;
import com.ralrelix.vo.CommonUtils;
import com.jaltetix.drm.agent.domain.DRMActions;
import com.radaee.pdf.Global;

import app.media.MediaOverlayParser;
import app.cache2.PageCache;
import app.reader.TimeoutThread;
import app.rights.AgentDatabase;
import app.storage.SyncDatabase;

import tw.edu.fenveza.reader.RalrelixReaderActivity;
import tw.edu.fenveza.reader.RalrelixVerticalViewPagerFlowActivity;

public abstract class ReaderFlowActivity extends Activity {
    public NewVerticalViewPager pager;
    public PagePagerAdapter adapter;
    public int currentPage;
    public String bookId2;
    public Asset bookId;
    public AbstractDRMHelper drmHelper;
    public String bookType;
    public ReadingProgress progress;

    public final boolean isSpreadBook() {
        return ((String) bookId.getOpf().navItems.get(0)).indexOf(e_2.c(3135, "o$'")) > 0;
    }

    public final void switchToReader() {
        drmHelper.closeConvertSession(PageCache.basePath);
        PageCache.basePath = d_2.k(4, ")4");
        PageCache pageCache = PageCache.getInstance();
        pageCache.viewPager = null;
        pageCache.adapter = null;
        pageCache.listener = null;
        PageCache.getInstance().clearBitmaps();
        PageCache.getInstance().release();
        finish();
        RalrelixVerticalViewPagerFlowActivity activity = (RalrelixVerticalViewPagerFlowActivity) this;
        Intent intent = new Intent();
        intent.setClass(activity, RalrelixReaderActivity.class);
        intent.putExtra(d_2.k(30, "|pojRbpm"), activity.bookId2);
        intent.putExtra(d_2.k(3213, "l}|ue"), activity.bookId);
        intent.putExtra(d_2.k(3717, "atj@lf{i\u007f"),
                EntranceRegistry.getInstance().findById(activity.bookId.getVendor()).drmKey);
        activity.startActivity(intent);
        activity.overridePendingTransition(2130772012, 2130772013);
    }

    /**
     * 滑動直與橫向化
     */
    public final void setSwipeDirection(BoxClickListener dir) {
        if (pager != null)
            pager.setSwipeDirection(dir);
    }

    /**
     * 是否可左右滑頁，true-可滑, false-不可滑
     */
    public final void setPagerScrollable(boolean enable) {
        if (pager != null) {
            pager.setCanScroll(enable);
        }
    }

    public void onClickBackBtn(View v) {
        switchToReader();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            switchToReader();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pager == null || adapter == null) {
            return;
        }

        int viewHeight = PageCache.getInstance().viewHeight;
        int viewWidth = PageCache.getInstance().viewWidth;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        MediaOverlayParser.screenWidth = dm.widthPixels;
        MediaOverlayParser.screenHeight = dm.heightPixels;

        PageCache.getInstance().clearBitmaps();
        PageCache.getInstance().release();
        PageCache pageCache = PageCache.getInstance();
        pageCache.asset = bookId;
        pageCache.hdRender = false;
        pageCache.drmHelper = drmHelper;
        PageCache.getInstance().zoomed = true;

        pager.asset = bookId;
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        PageCache pagerCache = PageCache.getInstance();
        pagerCache.viewPager = pager;
        pagerCache.adapter = null;
        pagerCache.listener = null;
        pager.moveToPage(currentPage);
        PageCache.getInstance().fitWidthMode = true;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            PageCache.getInstance().fitByWidth = true;
        } else {
            PageCache.getInstance().fitByWidth = false;
        }
        PageCache.getInstance().viewHeight = viewWidth;
        PageCache.getInstance().viewWidth = viewHeight;
        setSwipeDirection(BoxClickListener.ALL);
        setPagerScrollable(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = getApplicationContext();
        AppConfig.initialize(context);
        String cacheRoot = AppConfig.cacheRoot;
        String cacheDir = AppConfig.cacheDir;
        String tempDir = AppConfig.tempDir;

        Global.mCompany = cacheRoot;
        Global.mEmail = cacheDir;
        Global.mKey = tempDir;
        Global.Init(this);

        AgentDatabase.init(getApplicationContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_new_flow_layout);

        PageCache.getInstance().zoomed = true;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        MediaOverlayParser.screenWidth = dm.widthPixels;
        MediaOverlayParser.screenHeight = dm.heightPixels;
        if (MediaOverlayParser.screenWidth > MediaOverlayParser.screenHeight) {
            PageCache.getInstance().fitByWidth = false;
        } else {
            PageCache.getInstance().fitByWidth = true;
        }

        bookId2 = (String) getIntent().getExtras().get(d_2.k(20, "vzy|Hxns"));
        bookId = (Asset) getIntent().getExtras().get(d_2.k(1175, "vkj\u007fo"));
        drmHelper = (AbstractDRMHelper) getIntent().getExtras().get(d_2.k(107, "/> \u0006*<!7!"));

        PublicationMetadata opf = EpubUtils.parseOpf(bookId2, bookId.getId());
        bookId.setOpf(opf);
        PageCache pageCache = PageCache.getInstance();
        pageCache.asset = bookId;
        pageCache.hdRender = false;
        pageCache.drmHelper = drmHelper;

        bookType = Asset.getBookType(bookId, false);
        if (bookType == null) {
            return;
        }

        String path = null;
        try {
            path = drmHelper.openConvertSession(bookId2, DRMActions.DISPLAY.getValue(), bookType);
        } catch (Exception ex) {
            d_2.k(3, "ga");
            ex.toString();
        }
        PageCache.basePath = d_2.k(6, "hrde").equals(path) ? null : path;

        try {
            Bitmap cbook = CommonUtils.loadBitmap(bookId.getOpf().titleText, (String) bookId.getOpf().navItems.get(0));
            double offset = cbook.getWidth();
            double x_scale = (MediaOverlayParser.screenWidth * 1.0d / offset);
            if (MediaOverlayParser.screenWidth >= MediaOverlayParser.screenHeight) {
                x_scale = (x_scale / 1.5d);
            }
            double max_height = (cbook.getHeight() * x_scale);
            MediaOverlayParser.screenHeight = (int) max_height;
        } catch (Exception ex) {
            d_2.k(13, "ik");
            ex.toString();
        }

        if (opf != null) {
            MediaOverlayParser.spreadBook = isSpreadBook();

            pager = findViewById(R.id.reader_flow_pager);
            pager.asset = bookId;
            pager.setPageTransformer(true, new DepthPageTransformer());
            pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            PageCache pagerCache = PageCache.getInstance();
            pagerCache.viewPager = pager;
            pagerCache.adapter = null;
            pagerCache.listener = null;
            pager.setOffscreenPageLimit(1);
            pager.addOnPageChangeListener(new PageChangeListener(this));

            adapter = new PagePagerAdapter();
            adapter.activity = this;
            adapter.asset = bookId;
            adapter.opf = bookId.getOpf();
            pager.setAdapter(adapter);

            pager.setCurrentItem(0, false);
        } else {
            Toast.makeText(this, d_2.k(6, "\u6278\u4e0a\u5238\u66f1\u7c47*,") + bookId2, Toast.LENGTH_LONG).show();
        }
        new TimeoutThread(8).start();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pager == null) {
            return;
        }
        SyncDatabase db = new SyncDatabase(16);
        progress = db.findLatestReadingProgress(bookId.getSerialId(), bookType);
        if (progress != null) {
            int toPage = bookId.getOpf().spineItems.indexOf(progress.itemId);
            pager.setCurrentItem(toPage);
        }
    }

    @Override
    public final void onPause() {
        if (progress != null) {
            int total = bookId.getOpf().spineItems.size();
            float p = (float) (currentPage * 1.0 / total);
            if (p > progress.progress) {
                progress.progress = p;
            }
            String pageFile = (String) bookId.getOpf().spineItems.get(currentPage);
            progress.itemId = pageFile;
            progress.refreshUpdateTime();
            SyncDatabase db = new SyncDatabase(16);
            db.updateReadingProgress(progress);
        }
        super.onPause();
    }
}
