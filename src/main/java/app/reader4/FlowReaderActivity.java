/*
 * Hosts a vertically paged EPUB reader. onCreate reads its settings from the Intent extras, opens
 * a DRM convert session, loads or creates the saved reading progress, applies the book's
 * orientation and layout properties, and then fills a VerticalViewPager with one web view per
 * navigation item through ReaderPagerAdapter. ReaderPageListener keeps currentPosition in step
 * with the pager. The back key and the back button both run onClickBackBtn, which saves progress
 * for the visible page, closes the convert session, clears PageCache.basePath and hands the book
 * to another reader activity.
 */
package app.reader4;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import app.cache2.PageCache;
import app.reader4.EdgeCallback;
import app.storage.SyncDatabase;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.ralrelix.assetreader.R;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetType;
import com.ralrelix.domain.ReadingProgress;
import com.ralrelix.epub.flow.ObservableWebView;
import com.ralrelix.epub.flow.VerticalViewPager;
import com.jaltetix.drm.agent.domain.DRMActions;

import java.util.List;

import tw.edu.fenveza.reader.RalrelixEpub3ReaderBetaActivity;
import tw.edu.fenveza.reader.RalrelixEpubFlowActivity;

/**
 * Most fields are public because the pager adapter, page listener, viewport tasks and web views
 * read them from this activity, for example rtl and currentPosition.
 */
public abstract class FlowReaderActivity extends Activity {
    public EdgeCallback edgeCallback;
    public View maskView;
    public RelativeLayout topBar;
    public VerticalViewPager pager;

    public String epubPath;

    public int currentPosition;
    public int initialPosition;

    public boolean rtl;
    public boolean preview;
    public boolean fixedLayout;
    public boolean isNewRecord;
    public Asset asset;
    public double progress; // Fraction of the current page already read

    public String bookId;
    public String deviceModel;
    public AbstractDRMHelper drmHelper;
    public ReadingProgress progressRecord;
    public Integer textZoom;

    // Pages are laid out in reverse order for right-to-left books
    public final int toPagerIndex(int i) {
        return this.rtl ? (this.asset.getOpf().navItems.size() - i) - 1 : i;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epub_reader_flow_layout);

        Bundle extras = this.getIntent().getExtras();
        this.preview = (boolean) extras.get(d_2.k(135, ""));
        this.epubPath = (String) extras.get(d_2.k(2475, ""));
        this.bookId = (String) extras.get(d_2.k(2915, ""));
        this.currentPosition = (int) extras.get(d_2.k(178, ""));
        this.asset = (Asset) getIntent().getExtras().get(d_2.k(3, ""));
        this.rtl = (boolean) extras.get(d_2.k(3, ""));
        this.drmHelper = (AbstractDRMHelper) extras.get(d_2.k(5, ""));
        this.textZoom = (Integer) extras.get(d_2.k(3, ""));
        this.progress = (double) extras.get(d_2.k(-3, ""));
        // Keeps the starting position separately, because currentPosition changes as the user
        // pages.
        this.initialPosition = this.currentPosition;

        String convert_key = Asset.getBookType(this.asset, false);
        String convert_dir = null;
        try {
            // If opening the session throws, convert_dir stays null and the whole setup below is
            // skipped, leaving pager and progressRecord null; onClickBackBtn checks for both
            // before saving.
            convert_dir = this.drmHelper.openConvertSession(
                    this.epubPath,
                    DRMActions.DISPLAY.getValue(),
                    convert_key
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (convert_dir != null) {
            if (!d_2.k(99, "").equals(convert_dir)) {
                // Shared static base path for converted content; onClickBackBtn closes the session
                // with this same value and then resets it.
                PageCache.basePath = convert_dir;

                this.deviceModel = Build.MODEL;
                SyncDatabase db = new SyncDatabase(16);

                this.progressRecord = db.findLatestReadingProgress(
                        this.asset.getSerialId(),
                        AssetType.EPUB.getType()
                );

                // With no stored record, a new one is built and marked so that the first save
                // inserts instead of updating.
                if (this.progressRecord == null) {
                    this.progressRecord = new ReadingProgress(
                            this.asset.getSerialId(),
                            AssetType.EPUB,
                            this.deviceModel
                    );

                    this.progressRecord.newSData();
                    this.isNewRecord = true;
                } else {
                    List<String> pageList = this.asset.getOpf().navItems;
                    // Saved progress is restored only if its item still exists in the navigation
                    // list; otherwise the value from the Intent extras stays.
                    if (pageList.contains(this.progressRecord.itemId)) {
                        // Progress is stored as an integer scaled by 100000, so a stored 25000
                        // becomes 0.25 of the page.
                        this.progress = (double) this.progressRecord.progress * 1f / 100000f;
                    }
                }

                String orientation = (String) this.asset.getOpf().renditionProperties.get(d_2.k(1989, ""));
                // Requested orientation 0 is landscape and 1 is portrait; it is set only when the
                // current request differs.
                if (orientation != null) {
                    if (orientation.equals(d_2.k(6, ""))
                            && getRequestedOrientation() != 0) {
                        setRequestedOrientation(0);
                    }

                    if (orientation.equals(d_2.k(84, ""))
                            && getRequestedOrientation() != 1) {
                        setRequestedOrientation(1);
                    }
                }

                if ((orientation = (String) this.asset.getOpf().renditionProperties.get(d_2.k(6, "")))
                        != null &&
                        orientation.equals(d_2.k(52, ""))) {
                    this.fixedLayout = true;
                }

                this.topBar = (RelativeLayout) findViewById(R.id.reader_flow_top_bar);
                this.maskView = findViewById(R.id.epub_reader_flow_mask);
                this.pager = (VerticalViewPager) findViewById(R.id.epub_reader_flow_pager);

                // The fade-and-slide transformer and disabled overscroll apply only to
                // left-to-right books.
                if (!this.rtl) {
                    this.pager.setPageTransformer(true, new PageFadeTransformer());
                    this.pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }

                // Keeps at most one page on each side of the current page alive, so the pager has
                // only a few child web views to scan when saving progress.
                this.pager.setOffscreenPageLimit(1);
                this.pager.addOnPageChangeListener(new ReaderPageListener(this));

                ReaderPagerAdapter adapter = new ReaderPagerAdapter(
                        this,
                        this.asset,
                        this.bookId,
                        this.edgeCallback,
                        this.drmHelper,
                        this.rtl,
                        this.textZoom
                );

                this.pager.setAdapter(adapter);
                // Jumps without animation to the pager index of the starting reading position.
                this.pager.setCurrentItem(this.toPagerIndex(this.currentPosition), false);
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled and consumed; repeated events from a held key
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.onClickBackBtn(null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void hideToolBar(View view) {
        Animation bar = AnimationUtils.loadAnimation(this, R.anim.reader_hide_tool_bar);
        // The view's visibility is set before the animation starts, so it keeps its final state
        // once the animation ends.
        view.setVisibility(View.INVISIBLE);
        view.startAnimation(bar);
    }

    public void showToolBar(View view) {
        Animation bar = AnimationUtils.loadAnimation(this, R.anim.reader_show_tool_bar);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(bar);
    }

    public void onClickBackBtn(View view) {
        // Store the reading position of the current page before switching readers
        if (!this.preview) {
            if (this.progressRecord != null) {
                if (this.pager != null) {
                    double progress = 0f;

                    // Searches the pager's live children for the web view showing the current
                    // reading position; if none matches, progress stays 0.
                    for (int i = 0; i < this.pager.getChildCount(); i++) {
                        ObservableWebView webView = (ObservableWebView) this.pager.getChildAt(i);
                        if (webView.getIndex() == this.currentPosition) {
                            if (this.rtl) {
                                float scrollX = webView.getScrollX();
                                // In right-to-left mode the book scrolls sideways, so progress is
                                // 1 minus the horizontal scroll over the scaled content size plus
                                // the view width.
                                float contentWidth = (webView.getContentHeight() * webView.getScale()) + webView.getWidth();
                                progress = 1f - (scrollX / contentWidth);
                            } else {
                                float scrollY = webView.getScrollY();
                                float contentHeight = webView.getContentHeight() * webView.getScale();
                                // For example, scrollY 500 with content height 1000 at scale 2
                                // gives 500 / 2000 = 0.25, stored below as 25000.
                                progress = scrollY / contentHeight;
                            }
                        }
                    }

                    this.progressRecord.itemId = (String) this.asset.getOpf().navItems.get(this.currentPosition);
                    this.progressRecord.progress = (int) (progress * 100000f);
                    this.progressRecord.refreshUpdateTime();

                    SyncDatabase db = new SyncDatabase(16);
                    if (this.isNewRecord) {
                        // After inserting, the record is read back and the flag cleared, so any
                        // later save takes the update path.
                        db.insertReadingProgress(this.progressRecord);
                        this.progressRecord = db.findLatestReadingProgress(
                                this.asset.getSerialId(),
                                AssetType.EPUB.getType()
                        );

                        this.isNewRecord = false;
                    } else {
                        db.updateReadingProgress(this.progressRecord);
                    }
                }
            }
        }

        // The session must be closed with the base path before that path is reset on the next
        // line.
        this.drmHelper.closeConvertSession(PageCache.basePath);
        PageCache.basePath = e_2.c(265, "");

        // The activity finishes and then starts the other reader, passing on the book path, asset,
        // DRM helper and preview flag.
        this.finish();

        RalrelixEpubFlowActivity activity = (RalrelixEpubFlowActivity) this;
        Intent intent = new Intent();
        intent.setClass(activity, RalrelixEpub3ReaderBetaActivity.class);
        intent.putExtra(e_2.c(1431, ""), this.epubPath);
        intent.putExtra(e_2.c(5, ""), this.asset);
        intent.putExtra(e_2.c(-6, ""), this.drmHelper);
        intent.putExtra(e_2.c(-83, ""), this.preview);
        this.startActivity(intent);

        this.overridePendingTransition(
                R.anim.my_grow_fade_in_from_bottom,
                R.anim.my_shrink_fade_out_from_bottom
        );
    }
}
