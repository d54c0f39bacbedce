package com.ralrelix.newepub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelix.assetreader.R;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.ContentGroup;
import com.ralrelix.domain.PublicationMetadata;
import com.ralrelix.domain.EventLog;
import com.ralrelix.domain.ReadingProgress;
import com.ralrelix.domain.AssetType;
import com.ralrelix.domain.SpreadMode;
import com.ralrelix.domain.AccountStatus;
import com.ralrelix.domain.epub.EpubCFIAnnotation;
import com.ralrelix.domain.epub.EpubCFIBookmark;
import com.ralrelix.epub.domain.EpubMedia;
import com.ralrelix.frontepub.EmptyActionMode;
import com.ralrelix.frontepub.ReaderRunnable;
import com.ralrelix.newepub.search.NewWebsiteDrawerLayout;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteDatabase;

import app.rights.AgentDatabase;
import android.util.Base64;
import app.cache2.PageCache;
import app.storage.SyncDatabase;
import database.DatabaseProvider;
import app.download2.DownloadItem;
import app.download2.DownloadListener;
import app.download2.DownloadScheduler;
import app.search.SearchResultAdapter;
import app.search.SearchWebViewClient;
import app.reader4.FlowReaderActivity;
import listener.DialogClickListener;
import app.store.ui.ConsumeTouchListener;
import app.download.AssetDeleteLoader;
import app.download.AssetDownloadLoader;
import app.download.BookContentLoader;
import app.download.DrmCheckLoader;
import reader.bridge.PositionListener;
import epub.reader.ui.AnnotationActionListener;
import epub.reader.ui.MemoPopup;
import epub.reader.ui.MusicPlayerPopup;
import app.reader.TimeoutThread;
import app.future.DownloadCallback;
import util.StringUtils;

/**
 * The activity is its own callback for four loaders (download, startup, trial delete, device
 * check), for DownloadScheduler events (registered in onCreate, removed in release), for
 * annotation actions from the page views and for media overlay playback.
 */
public class NewEpubActivity extends Activity implements AnnotationActionListener, MediaOverlayCallback, DownloadListener, LoaderManager.LoaderCallbacks<Void> {

    /**
     * Comes from the intent extras; speak() decrypts chapter files through it and release() closes
     * its convert session.
     */
    private AbstractDRMHelper drmHelper;
    private boolean isFixedLayout = false;
    public boolean isPhone;
    private String bookRoot;
    /**
     * Set in initByMetaData when page-progression-direction is "rtl". It flips the sign used when
     * laying pages into pageList, so in that mode the filled range is (endCursor, frontCursor]
     * instead of [frontCursor, endCursor).
     */
    boolean isRtoL = false;
    /**
     * Once true it stays true (see setReturnWritingMode). It chooses "top" and heights instead of
     * "left" and widths when media rectangles and annotation panels are placed.
     */
    boolean isVertical;
    private List<ContentGroup> ncxTree;
    private ActionMode actionMode;
    private ActionMode.Callback actionModeCallback;
    /**
     * Chapter index of the sentence last passed to the TTS engine; generateTTSHistory writes it as
     * the first part of the saved position.
     */
    private int ttsNodeIndex;
    private Handler measuredHandler;
    private String searchWordIndexPath;
    /**
     * -1 means no search hit is pending; onClickSlideItem sets it with searchWordIndexPath and
     * clearSearch resets both.
     */
    private int searchWordNode = -1;
    /**
     * Moving end of the filled slot range: one past the last filled slot when left to right, one
     * below the last filled slot when right to left. Forward chapters are written from here.
     */
    int endCursor = 0;
    private boolean hasCover = false;
    private Handler waitingViewHandler;
    /**
     * WebView text zoom in percent, applied to every helper web view through setTextZoom and part
     * of the key of cached page counts; saved per asset in saveReadingProgress.
     */
    private int textSize = 110;
    private PublicationMetadata assetOpf;
    private String opfRoot;
    /**
     * Map from spine item id to the media overlay file of that item, taken from the package's
     * extra properties; refreshMediaBtn only shows the media button for items that have an entry.
     */
    private Map<String, String> mediaOverlay;
    private String mediaOverlayActiveClass;
    public Asset asset;
    private NewSearchWebView searchView;
    private NewSettingDrawerLayout settingDrawerView;
    NewLeftSlideDrawerLayout leftSlideDrawerView;
    RelativeLayout rightSlideDrawerView;
    private NewWebsiteDrawerLayout websiteDrawerView;
    NewSearchDrawerLayout searchDrawerView;
    public DrawerLayout mDrawerLayout;
    private SlideItemClickHandler slideDrawerClickListener;
    RelativeLayout topBar;
    private ImageButton mediaBtn;
    private EpubMedia topMedia;
    RelativeLayout bottomBar;
    private ImageButton searchBtn;
    LinearLayout seekTv;
    TextView seekTitleTv;
    TextView seekPageTv;
    SeekBar progressSeekBar;
    NewEpubViewPager pager;
    NewPagenationWebView pagenationView;
    RelativeLayout annotationPanel;
    private ImageView annotationPanelLeftAnchor;
    private ImageView annotationPanelTopAnchor;
    private ImageView annotationPanelRightAnchor;
    private ImageView annotationPanelBottomAnchor;
    LinearLayout annotationPanelWrapper;
    LinearLayout annotationPanelInner;
    LinearLayout annotationPanelMore;
    LinearLayout annotationPanelColor;
    /**
     * Panel size in pixels used by the placement helpers to keep the annotation panel beside the
     * selection and inside the screen.
     */
    int annotationPanelHeight;
    int annotationPanelWidth;
    private ImageButton panelSearchBtn;
    private ImageButton panelWikiBtn;
    private ImageButton panelTranslateBtn;
    private ImageButton panelShareBtn;
    private RelativeLayout firstReadHint;
    private HorizontalScrollView ePubHoriScrollview;
    private RelativeLayout ePubImageLayout;
    private ImageView ePubImageView;
    private RelativeLayout freeEndView;
    RelativeLayout waitingView;
    /**
     * True when the selection that opened the panel is on the left page of a spread; it decides on
     * which side of the selection the panel goes.
     */
    private boolean isSelectedAtLeftView = false;
    /**
     * Number of page slots. Pages are addressed by slot index, so a book longer than half of this
     * in one direction from the start has no room left on that side.
     */
    private final int MAX_COUNT = 80000;
    /**
     * Middle slot, 39999, where both cursors start and where the pager begins, so readers can move
     * backward and forward from the page they reopen on.
     */
    private final int START_POSITION = MAX_COUNT / 2 - 1;
    /**
     * Slot list of pages. null means not filled yet. A PageItem with node -1 is a blank
     * placeholder beside the cover in spread mode.
     */
    private List<PageItem> pageList = new ArrayList<PageItem>();
    /**
     * Moving front of the filled slot range: the first filled slot when left to right, the highest
     * filled slot when right to left. Earlier chapters are written in front of it.
     */
    int frontCursor = 0;
    private int screenWidth;
    private int screenHeight;
    private String coverPath;
    private int DEFAULT_TEXT_SIZE = 110;

    /**
     * Slot indexes into pageList of the pages on screen. In spread mode both are read as the left
     * and right halves; many methods look up PageItems through them.
     */
    int currentLeftPosition;
    int currentRightPosition;
    /**
     * View visibility of the top bar saved by keepTooBarStatus and restored on both bars when the
     * image viewer closes.
     */
    private int toolBarStatus = 0;
    /**
     * Chapter index where pagination and slot filling start. refreshPageStructure appends chapters
     * at or after it and prepends chapters before it.
     */
    int startIndex = 0;
    /**
     * Fraction of chapter startIndex already passed, from 0 up to below 1. It is stored as an int
     * scaled by 100000 and consumed once by moveToLastReadPage.
     */
    private double rationOfNode = 0;
    /**
     * Trial mode. It hides navigation controls, caps pages at freePageNumber, skips history,
     * events and TTS, and deletes the trial copy on release.
     */
    protected Boolean isFreeReading = false;
    private boolean annotationMode = false;
    PageItem annotationPageObject;
    private ReadingProgress readingProgress;
    ColorMode colorMode = ColorMode.BROWN;
    private AssetDownloadLoader downloadLoader;
    private MusicPlayerPopup epubMediaWindows;
    String selectedText;
    public MemoPopup memoWindow;
    /**
     * Number of pages a trial reader may reach, set in startupReader as the trial page plus one.
     */
    private int freePageNumber;
    /**
     * Page web view size in pixels, computed in onConfigurationChanged() from the screen, the
     * spread mode and the padding resources.
     */
    private int finalWebViewHeight;
    private int finalWebViewWidth;
    NewAnnoSerializerWebView serializerView;
    private BookmarkWebView bookmarkView;
    private ImageButton bookmarkBtn;
    public boolean isForTest = false;
    private String device;
    /**
     * Item ids already handed out by isNeedMergedAnnotation, so each item gets a single true
     * answer.
     */
    private List<String> mergedAnnotationList;
    private SharedPreferences assetFontPref;
    ImageButton ttsSpeakBtn;
    private final int TTS_CHECK_CODE = 111;
    private TextToSpeech mTts;
    /**
     * Sentences of the chapter being spoken; null forces speak() to decrypt and split the chapter
     * again.
     */
    List<String> ttsSentenceList;
    /**
     * Index into ttsSentenceList of the sentence last spoken.
     */
    int ttsTextIndex;
    /**
     * True while speech is stopped; set false by playTTS and true again when the user stops or no
     * sentence could be built.
     */
    boolean isTTsStopSpeak = true;
    /**
     * Drawable id last set on mediaBtn, so updateMediaBtn only changes the image when the state
     * changes.
     */
    private int mediaBtnBgId;
    /**
     * Name of the preferences file holding one saved speech position per asset id, in the form
     * "node/fraction".
     */
    private String TTS_PREF = "EPUB_SPEAK_POSITION";
    private boolean isFirstUsing;
    private float densityDpi;
    private ReaderPagerAdapter adapter;
    private String parentEventUUID;
    /**
     * Open page-reading events. keepReadingEvent adds to it when pages are shown and
     * saveReadingEvent writes and clears it.
     */
    private List<EventLog> eventLogList = new ArrayList<EventLog>();
    /**
     * Loader ids; onCreateLoader maps each to its loader class and onLoadFinished dispatches on
     * them.
     */
    private final int LOADER_ID_FOR_DOWNLOAD = 1;
    private final int LOADER_ID_FOR_STARTUP = 2;
    private final int LOADER_ID_FOR_DELETE_TRAIL = 4;
    private final int LOADER_ID_FOR_DEVICE_CHECK = 5;
    /**
     * True when no saved progress existed, so the next save inserts a row instead of updating one.
     */
    private boolean isNewReadingProgress = false;
    public int lastDownloadedProgress;
    /**
     * Two pages side by side. It is recomputed by checkSpreadMode after each configuration or text
     * size change and halves the page width.
     */
    boolean isSpreadMode;
    /**
     * True unless the book language contains "cn"; passed to the settings drawer as the book's own
     * script.
     */
    private boolean isDefaultLanguageTraditional = true;
    private boolean displayLanguageTraditional = true;
    /**
     * True when the book language contains "zh" (or no language is given). It enables the font
     * list, Chinese TTS punctuation and locale, and the font preference listener.
     */
    private boolean isShowTranslate = true;
    /**
     * Both listeners are created with the activity; release unregisters the font listener only
     * when isShowTranslate registered it.
     */
    private TextToSpeech.OnInitListener initListener = new TtsInitListener(this);
    private SharedPreferences.OnSharedPreferenceChangeListener assetFontListener = new PreferenceChangeHandler(this, 0);

    /**
     * Empty; onClickBackBtn calls it after finish(), so overriding it adds a step after the reader
     * closes.
     */
    public void startBackActivity() {
    }

    /**
     * Base intent for the flow reader; onClickFlowBtn fills in the book and position extras.
     */
    public Intent getFlowReaderIntent() {
        Intent intent = new Intent();
        intent.setClass(this, FlowReaderActivity.class);
        return intent;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        // Startup result. A missing OPF or a missing content path ends in an error dialog;
        // otherwise the table of contents, OPF and base directory are stored before any view is
        // built.
        if(loader.getId() == LOADER_ID_FOR_STARTUP) {
            BookContentLoader loader2 = (BookContentLoader)loader;
            if (loader2.asset.getOpf() == null) {
                prepareViewController.showErrorDialog(getString(R.string.reader_asset_not_found));
            } else if(loader2.contentPath == null) {
                prepareViewController.showErrorDialog(getString(R.string.reader_loader_dcf_check_error));
            } else {
                ncxTree = loader2.tocEntries;
                asset.setOpf(loader2.asset.getOpf());
                assetOpf = loader2.asset.getOpf();
                opfRoot = loader2.baseDir;
                // initByMetaData must run before initialUI, because the UI setup reads
                // isFixedLayout, isSpreadMode, textSize and colorMode, which it sets.
                initByMetaData();
                initialUI();
            }
        } else if(loader.getId() == LOADER_ID_FOR_DEVICE_CHECK) {
            DrmCheckLoader deviceLoader = (DrmCheckLoader) loader;
            // When the loader's blocked flag is false, the vendor entry is looked up, its token is
            // shown in the error dialog and the entry is unregistered.
            if (!deviceLoader.blocked) {
                DrmContent deviceInfo = EntranceRegistry.getInstance().findById(asset.getVendor());
                prepareViewController.showErrorDialog(getString(R.string.reader_loader_check_device_invalidation_msg,
                        deviceInfo.token));
                EntranceRegistry.getInstance().unregister(deviceInfo);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {

    }

    public BackButtonCallback prepareViewController;

    /**
     * The extras are read without a null check, so the launching intent must carry isTrialReading,
     * bookRoot, asset and drmHelper. The default text size is fixed before any saved size is read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppConfig.initialize(getApplicationContext());
        AgentDatabase.init(getApplicationContext());
        isFreeReading = (Boolean)getIntent().getExtras().get("isTrialReading");
        bookRoot = (String)getIntent().getExtras().get("bookRoot");
        asset = (Asset)getIntent().getExtras().get("asset");
        drmHelper = (AbstractDRMHelper)getIntent().getExtras().get("drmHelper");
        setupDefaultTextSize();
        // The listener is removed and currentSerialId cleared again in release.
        DownloadScheduler.getInstance().addListener(this);
        DownloadScheduler.getInstance().currentSerialId = asset.getSerialId();
        setContentView(R.layout.new_epub_layout);
        prepareViewController = new BackButtonCallback(this, this);
        prepareViewController.prepareLayout = (RelativeLayout)findViewById(R.id.reader_prepare_layout);
        assetFontPref = getSharedPreferences("ASSET_FONT", Context.MODE_PRIVATE);
        // A fully downloaded book goes straight to the startup and device-check loaders; any other
        // state shows the preparing view and starts the download loader, whose completion comes
        // back through downloadSuccessful.
        if (asset.getEpubDownloadStatus() == DownloadStatus.COMPLETED) {
            startupReader();
            startDeviceChecker();
        } else {
            prepareViewController.showPreparing(asset);
            initDownloadLoader();
        }
        new TimeoutThread(9).start();
    }


    /**
     * Detaches the download loader, then forces the startup loader; its result arrives in
     * onLoadFinished.
     */
    public final void startupReader () {
        destroyDownloadLoader();
        prepareViewController.hidePreparing();
        if (isFreeReading) {
            // Example: a trial page of "10" gives freePageNumber 11.
            freePageNumber = Integer.valueOf(asset.getTrial().getPage()) + 1;
        }
        getLoaderManager().initLoader(LOADER_ID_FOR_STARTUP, null, this).forceLoad();
    }

    public final void startDeviceChecker() {
        getLoaderManager().initLoader(LOADER_ID_FOR_DEVICE_CHECK, null, this).forceLoad();
    }

    /**
     * Detaches the preparing view from progress updates and flags the loader as cancelled; the
     * reference itself is kept.
     */
    private void destroyDownloadLoader () {
        if (downloadLoader != null) {
            downloadLoader.progressCallbacks.remove(prepareViewController);
            downloadLoader.cancelled = true;
        }
    }

    /**
     * Builds the reader once content is loaded. The order matters: history sets startIndex, and
     * onConfigurationChanged() then sets screen sizes and an empty slot list before any helper web
     * view is sized or paginated.
     */
    private void initialUI () {
        initOpenEventLog();
        ePubImageLayout = (RelativeLayout)findViewById(R.id.ePubImageLayout);
        ePubImageView = (ImageView)findViewById(R.id.ePubImageView);
        ePubHoriScrollview = (HorizontalScrollView)findViewById(R.id.ePubHoriScrollview);
        if (isFreeReading) {
            freeEndView = (RelativeLayout)findViewById(R.id.reader_free_end);
            LayoutInflater inflater = LayoutInflater.from(this);
            freeEndView.addView(inflater.inflate(R.layout.reader_free_end_view, null), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        firstReadHint = (RelativeLayout)findViewById(R.id.reader_first_read_hint);
        waitingView = (RelativeLayout)findViewById(R.id.reader_waiting_view);
        initialAnnotationPanel();
        // Trial reading never loads saved progress, so it always starts at chapter 0.
        if (!isFreeReading) {
            DatabaseProvider.getDatabase();
            loadHistory();
        }
        onConfigurationChanged();
        View controlBtn = (ImageButton)findViewById(R.id.controlBtn);
        bookmarkView = (BookmarkWebView) findViewById(R.id.epub_reader_bookmark_view);
        bookmarkView.init(this, asset, drmHelper);
        initBookmarkView();
        serializerView = (NewAnnoSerializerWebView)findViewById(R.id.epub_reader_serializer_view);
        serializerView.init(this, asset, drmHelper);
        initSerializerView();
        slideDrawerClickListener = new SlideItemClickHandler(this);
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer);
        rightSlideDrawerView = (RelativeLayout)findViewById(R.id.rightDrawerView);

        leftSlideDrawerView = (NewLeftSlideDrawerLayout)findViewById(R.id.leftSlideDrawerView);
        leftSlideDrawerView.addView(LayoutInflater.from(this).inflate(R.layout.reader_left_menu, null));
        leftSlideDrawerView.activity = this;
        leftSlideDrawerView.asset = asset;
        leftSlideDrawerView.titleList = ncxTree;
        leftSlideDrawerView.spineIds = asset.getOpf().navItems;
        leftSlideDrawerView.annoWebView = serializerView;
        leftSlideDrawerView.bookTitle = getString(R.string.reader_menu_tab_line);
        leftSlideDrawerView.sectionTitle = getString(R.string.reader_menu_tab_icon);
        leftSlideDrawerView.ncxContainer = (LinearLayout)leftSlideDrawerView.findViewById(R.id.reader_menu_tabs);
        leftSlideDrawerView.contentLayout = (RelativeLayout)leftSlideDrawerView.findViewById(R.id.reader_menu_toc_tab);
        View noteTab = (RelativeLayout)leftSlideDrawerView.findViewById(R.id.reader_menu_note_tab);
        View bookmarkTab = (RelativeLayout)leftSlideDrawerView.findViewById(R.id.reader_menu_bookmark_tab);
        DrawerClickListener tabClickListener = new DrawerClickListener(leftSlideDrawerView, 1);
        leftSlideDrawerView.contentLayout.setOnClickListener(tabClickListener);
        noteTab.setOnClickListener(tabClickListener);
        bookmarkTab.setOnClickListener(tabClickListener);
        leftSlideDrawerView.ncxListView = (ListView)leftSlideDrawerView.findViewById(R.id.reader_menu_list_view);
        ((TextView)leftSlideDrawerView.findViewById(R.id.reader_menu_title)).setText((CharSequence)asset.getOpf().renditionProperties.get("title"));
        leftSlideDrawerView.setClickListener(slideDrawerClickListener);

        // The language decides Chinese-specific features: "zh" enables translation and fonts, and
        // "cn" marks simplified as the default script.
        String language = (String)asset.getOpf().renditionProperties.get("language");
        if (language != null) {
            isShowTranslate = language.toLowerCase().contains("zh");
            boolean isDefaultSimplified = language.toLowerCase().contains("cn");
            isDefaultLanguageTraditional = !isDefaultSimplified;
        }
        // Fixed layout books that are not Chinese have nothing to adjust, so the control button is
        // hidden.
        if (isFixedLayout() && !isShowTranslate) {
            controlBtn.setVisibility(View.GONE);
        }

        settingDrawerView = (NewSettingDrawerLayout)findViewById(R.id.settingDrawerView);
        String allowGBConvert = asset.getAllowGBConvert();
        View settingView = LayoutInflater.from(this).inflate(R.layout.epub_setting_drawer, null);
        settingDrawerView.addView(settingView);
        settingDrawerView.activity = this;
        settingDrawerView.tag = language;
        settingDrawerView.fontPrefKey = getAssetFontKey();
        settingDrawerView.scrollView = (ScrollView)settingView.findViewById(R.id.epub_setting_layout);
        settingDrawerView.fontLayout = (RelativeLayout)settingView.findViewById(R.id.epub_font_list_layout);
        settingDrawerView.brownButton = (ImageButton)settingView.findViewById(R.id.epub_setting_bg_brown);
        settingDrawerView.brownButton.setOnClickListener(new SettingClickListener(settingDrawerView, 7));
        settingDrawerView.whiteButton = (ImageButton)settingView.findViewById(R.id.epub_setting_bg_white);
        settingDrawerView.whiteButton.setOnClickListener(new SettingClickListener(settingDrawerView, 8));
        settingDrawerView.nightButton = (ImageButton)settingView.findViewById(R.id.epub_setting_bg_night);
        settingDrawerView.nightButton.setOnClickListener(new SettingClickListener(settingDrawerView, 0));
        settingDrawerView.updateColorButtons();
        settingDrawerView.fontSize = textSize;
        settingDrawerView.fontSizeMinusButton = (ImageButton)settingView.findViewById(R.id.epub_setting_font_minus);
        settingDrawerView.fontSizeMinusButton.setOnClickListener(new SettingClickListener(settingDrawerView, 5));
        settingDrawerView.fontSizePlusButton = (ImageButton)settingView.findViewById(R.id.epub_setting_font_plus);
        settingDrawerView.fontSizePlusButton.setOnClickListener(new SettingClickListener(settingDrawerView, 6));
        settingDrawerView.updateFontSizeButtons();
        if (language != null) {
            settingDrawerView.enabled = language.toLowerCase().contains("zh");
            settingDrawerView.traditional = !language.toLowerCase().contains("cn");
        }
        // An asset marked "N" for conversion keeps the script switch off even for Chinese books.
        if ("N".equals(allowGBConvert)) {
            settingDrawerView.enabled = false;
        }
        settingDrawerView.simplifiedButton = (ImageButton)settingView.findViewById(R.id.epub_setting_simplified);
        settingDrawerView.simplifiedButton.setOnClickListener(new SettingClickListener(settingDrawerView, 3));
        settingDrawerView.traditionalButton = (ImageButton)settingView.findViewById(R.id.epub_setting_traditional);
        settingDrawerView.traditionalButton.setOnClickListener(new SettingClickListener(settingDrawerView, 4));
        // With conversion off, the simplified and traditional buttons are hidden.
        if (!settingDrawerView.enabled) {
            settingView.findViewById(R.id.epub_setting_translate).setVisibility(View.GONE);
        }
        settingDrawerView.updateFontStyleButtons();
        settingDrawerView.findViewById(R.id.epub_setting_none_fxl).setVisibility(isFixedLayout() ? View.GONE : View.VISIBLE);
        View fontTypeView = (RelativeLayout)settingView.findViewById(R.id.epub_setting_font_type);
        // The font list and its preference listener exist only for Chinese books; release
        // unregisters this listener through settingDrawerView.helper.
        if (settingDrawerView.tag != null && settingDrawerView.tag.toLowerCase().contains("zh")) {
            settingDrawerView.helper = new PreferenceChangeHandler(settingDrawerView, 1);
            settingDrawerView.prefs = settingDrawerView.activity.getSharedPreferences("FONT", Context.MODE_PRIVATE);
            settingDrawerView.prefs.registerOnSharedPreferenceChangeListener(settingDrawerView.helper);
            settingDrawerView.fontList = (RecyclerView)settingView.findViewById(R.id.epubFontListView);
            settingDrawerView.fontList.setLayoutManager(new LinearLayoutManager(settingDrawerView.getContext()));
            settingDrawerView.fontAdapter = new FontAdapter(settingDrawerView.getContext(), settingDrawerView.fontPrefKey);
            settingDrawerView.fontList.setAdapter(settingDrawerView.fontAdapter);
            ((ImageButton)settingView.findViewById(R.id.epubFontListBack)).setOnClickListener(new SettingClickListener(settingDrawerView, 1));
            fontTypeView.setOnClickListener(new SettingClickListener(settingDrawerView, 2));
            settingDrawerView.fontNameText = (TextView)settingView.findViewById(R.id.epub_setting_current_font);
        } else {
            settingView.findViewById(R.id.epub_setting_font).setVisibility(View.GONE);
        }

        searchDrawerView = (NewSearchDrawerLayout)findViewById(R.id.searchDrawerView);
        View searchDrawerContent = LayoutInflater.from(this).inflate(R.layout.epub_search_drawer, null);
        searchDrawerView.addView(searchDrawerContent);
        searchDrawerView.activityRef = new WeakReference<NewEpubActivity>(this);
        searchDrawerView.asset = asset;
        searchDrawerView.drmHelper = drmHelper;
        searchDrawerView.progressBar = (ProgressBar)searchDrawerContent.findViewById(R.id.epub_search_progress_bar);
        searchDrawerView.searchInput = (EditText)searchDrawerContent.findViewById(R.id.epub_search_edit_text);
        searchDrawerView.searchInput.setOnEditorActionListener(searchDrawerView.resultsCallback);
        ListView searchListView = (ListView)searchDrawerView.findViewById(R.id.epub_search_list_view);
        searchListView.setOnItemClickListener(new DrawerItemClickListener(searchDrawerView, 3));
        SearchResultAdapter searchListAdapter = new SearchResultAdapter();
        searchListAdapter.inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchListAdapter.activity = this;
        searchListAdapter.nodeIds = asset.getOpf().spineItems;
        searchListAdapter.chapterList = asset.getOpf().navItems;
        searchDrawerView.resultAdapter = searchListAdapter;
        searchListView.setAdapter(searchListAdapter);
        searchDrawerView.setClickListener(slideDrawerClickListener);

        websiteDrawerView = (NewWebsiteDrawerLayout)findViewById(R.id.searchWebsiteDrawerView);
        View websiteContent = LayoutInflater.from(this).inflate(R.layout.epub_website_drawer, null);
        websiteDrawerView.addView(websiteContent);
        websiteDrawerView.webView = (WebView)websiteContent.findViewById(R.id.epub_website_webView);
        websiteDrawerView.webView.setWebViewClient(new SearchWebViewClient(websiteDrawerView, 0));
        websiteDrawerView.progressBar = (ProgressBar)websiteContent.findViewById(R.id.epub_website_progress_bar);

        // Both drawers are locked closed, so they open only through the toolbar buttons and close
        // by code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftSlideDrawerView);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightSlideDrawerView);
        mDrawerLayout.addDrawerListener(new DrawerStateListener(this));
        topBar = (RelativeLayout)findViewById(R.id.topBar);
        mediaBtn = (ImageButton)findViewById(R.id.mediaBtn);
        bottomBar = (RelativeLayout)findViewById(R.id.bottomBar);
        bookmarkBtn = (ImageButton)findViewById(R.id.bookmarkBtn);
        searchBtn = (ImageButton)findViewById(R.id.searchBtn);
        initialSeekBar();
        searchView = (NewSearchWebView)findViewById(R.id.epub_reader_search_view);
        searchView.init(this, asset, drmHelper);
        initSearchView();
        pagenationView = (NewPagenationWebView)findViewById(R.id.epub_reader_pagenation_view);
        pagenationView.init(this, asset, drmHelper);
        initPagenationView();
        initPager();
        // Pagination progress comes back through this listener; scheduling starts at startIndex so
        // the chapter being reopened is measured first.
        pagenationView.setOnPagenationListener((PositionListener) new SearchResultCallback(this, 0));
        pagenationView.schedulePagination(startIndex);
        // Trial readers lose the table of contents, flow mode, settings, bookmarks and search.
        if (isFreeReading) {
            findViewById(R.id.contentBtn).setVisibility(View.INVISIBLE);
            findViewById(R.id.reader_flow_btn).setVisibility(View.INVISIBLE);
            leftSlideDrawerView.setVisibility(View.INVISIBLE);
            controlBtn.setVisibility(View.INVISIBLE);
            bookmarkBtn.setVisibility(View.INVISIBLE);
            searchBtn.setVisibility(View.INVISIBLE);
        }
        // For the vendors matched by isCooctp the flow reader button is hidden.
        if (isCooctp()) {
            topBar.findViewById(R.id.reader_flow_btn).setVisibility(View.INVISIBLE);
        }
        measuredHandler = new Handler();
        // ColorModeRunnable is posted one second after setup; release removes any still pending.
        measuredHandler.postDelayed(new ColorModeRunnable(this, 1), 1000);
        keepReadingEvent();
        // The first-read hint shows in trial mode or until saveReadingProgress stores FirstRead as
        // false.
        if (isFreeReading || isFirstUsing) {
            showFirstReadHintView();
        } else {
            removeFirstReadHintView();
        }
        // Only Chinese books listen for font changes stored in the ASSET_FONT preferences.
        if (isShowTranslate) {
            assetFontPref.registerOnSharedPreferenceChangeListener(assetFontListener);
        }
        ttsSpeakBtn = (ImageButton)findViewById(R.id.speakBtn);
        ttsSpeakBtn.setVisibility(View.INVISIBLE);
        ttsSpeakBtn.setClickable(false);
        // The system's voice data check; its answer (onActivityResult, TTS_CHECK_CODE) starts the engine.
        Intent ttsCheck = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        if (!isFreeReading && ttsCheck.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(ttsCheck, TTS_CHECK_CODE);
        }
    }


    /**
     * Loads the latest saved progress for this asset. With none, a new record is created and
     * flagged for insert; with a saved item id not in the spine, startIndex and rationOfNode stay
     * 0.
     */
    private void loadHistory() {
        device = Build.MODEL;
        SyncDatabase dao = new SyncDatabase(16);
        readingProgress = dao.findLatestReadingProgress(asset.getSerialId(), AssetType.EPUB.getType());
        if (readingProgress == null) {
            readingProgress = new ReadingProgress(asset.getSerialId(), AssetType.EPUB, device);
            readingProgress.newSData();
            isNewReadingProgress = true;
        } else {
            if (assetOpf.spineItems.contains(readingProgress.itemId)) {
                startIndex = assetOpf.spineItems.indexOf(readingProgress.itemId);
                // The position is stored scaled by 100000; for example 25000 becomes 0.25.
                rationOfNode = readingProgress.position * 1.0 / 100000.0;
            }
        }
    }

    /**
     * True only for the three vendor values listed; a null asset gives false. It gates event
     * logging and the flow button.
     */
    private boolean isCooctp() {
        return asset != null && ("cooctp".equals(asset.getVendor()) || "demo".equals(asset.getVendor()) || "cooctpdemo".equals(asset.getVendor()));
    }

    /**
     * Creates the parent "oa" event once per activity. If the insert fails the UUID is cleared,
     * which turns off keepReadingEvent and saveReadingEvent.
     */
    private void initOpenEventLog() {
        if (!isFreeReading && parentEventUUID == null && isCooctp()) {
            parentEventUUID = UUID.randomUUID().toString();
            EventLog event = new EventLog();
            event.newSData();
            event.eventUuid = parentEventUUID;
            event.vendor = asset.getVendor();
            event.uid = asset.getUserId();
            event.brn = asset.getId();
            event.assetUuid = asset.getUuid();
            event.mediaType = 2;
            event.eventType = "oa";
            event.startTime = StringUtils.currentTime(1000L);
            event.endTime = StringUtils.currentTime(1000L);
            event.tag = "android";
            event.refId = asset.getRefId();
            if (!new SyncDatabase(10).insertEventLog(event)) {
                parentEventUUID = null;
            }
        }
    }

    /**
     * Opens one "rp" event per shown page, left and, in spread mode, right. Events are only opened
     * once every chapter is paginated, because page numbers are needed; blank placeholder pages
     * are skipped.
     */
    final void keepReadingEvent() {
        if (!isFreeReading && parentEventUUID != null
                && asset.getOpf() != null
                && pager != null && pagenationView.getPagenationResult().size() == asset.getOpf().navItems.size()) {
            long timestamp = StringUtils.currentTime(1000L);
            // The right slot is handled the same way below.
            if (currentLeftPosition >= 0 && pageList.get(currentLeftPosition) != null) {
                PageItem nextPage = pageList.get(currentLeftPosition);
                if (nextPage != null && nextPage.itemIndex != -1) {
                    EventLog event = generateReadingEvent(timestamp, nextPage);
                    if (event != null) {
                        eventLogList.add(event);
                    }
                }
            }
            if (isSpreadMode()) {
                if (currentRightPosition >= 0 && pageList.get(currentRightPosition) != null) {
                    PageItem nextPage = pageList.get(currentRightPosition);
                    if (nextPage != null && nextPage.itemIndex != -1) {
                        EventLog event = generateReadingEvent(timestamp, nextPage);
                        if (event != null) {
                            eventLogList.add(event);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a reading event for one page, or returns null when its page number or chapter page
     * count is unknown. Global and local ranges are fractions of the book and of the chapter.
     */
    private EventLog generateReadingEvent(long timestamp, PageItem nextPage) {
        EventLog event = new EventLog();
        event.newSData();
        event.eventUuid = UUID.randomUUID().toString();
        event.vendor = asset.getVendor();
        event.uid = asset.getUserId();
        event.brn = asset.getId();
        event.assetUuid = asset.getUuid();
        event.mediaType = 2;
        event.eventType = "rp";
        event.startTime = timestamp;
        event.endTime = timestamp;
        event.tag = "android";
        event.refId = asset.getRefId();
        event.parentUuid = parentEventUUID;

        // getPageNo is split on "/" to get the page number and the book total.
        Integer pageCount = getPagenationResult().get(assetOpf.spineItems.get(nextPage.itemIndex));
        int node = nextPage.itemIndex;
        int pageNumOfNode = nextPage.pageNumber;
        String pageNo = getPageNo(node, pageNumOfNode);
        if (pageNo != null
                && pageCount != null
                && pageCount > 0
        ){
            String[] pageNoArray = pageNo.split("/");
            if (pageNoArray.length == 2) {
                int currentPage = Integer.parseInt(pageNoArray[0].trim());
                int startPagePosition = currentPage - 1;
                int totalPage = Integer.parseInt(pageNoArray[1].trim());
                if (totalPage > 0) {
                    double total = totalPage;
                    event.globalPages = totalPage;
                    // Example: page "13 / 23" gives a global range of 12/23 to 13/23.
                    event.globalRangeStart = (float) (startPagePosition * 1.0 / total);
                    event.globalRangeEnd = (float) (currentPage * 1.0 / total);
                    // Example: page index 2 of a 5-page chapter gives a local range of 0.4 to 0.6.
                    double lastProgressOfNode = pageNumOfNode * 1.0 / pageCount;
                    double currentProgressOfNode = (pageNumOfNode + 1) * 1.0 / pageCount;
                    event.localPages = pageCount;
                    event.localRangeStart = lastProgressOfNode;
                    event.localRangeEnd = currentProgressOfNode;
                    event.spineIndex = node;
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Closes and writes all open reading events with the current time as end time. The list is
     * cleared afterward, including events skipped for being too short.
     */
    final void saveReadingEvent() {
        if (!isFreeReading && parentEventUUID!= null
                && asset.getOpf() != null
                && pager != null && pagenationView.getPagenationResult().size()==asset.getOpf().navItems.size()
                && eventLogList!=null && eventLogList.size() > 0) {
            long currentTimestamp = StringUtils.currentTime(1000L);
            for (EventLog event : eventLogList) {
                // Events opened less than 3 units of StringUtils.currentTime(1000L) ago are dropped
                // rather than written. Only the same clock is compared here.
                if (currentTimestamp - event.startTime >= 3) {
                    event.endTime = currentTimestamp;
                    new SyncDatabase(10).insertEventLog(event);
                }
            }
            eventLogList.clear();
        }
    }

    /**
     * Saves settings and progress for non-trial reading once the pager exists and slots are
     * filled. The per-asset preferences record that the book has been opened, plus text size and
     * color mode.
     */
    private void saveReadingProgress () {
        if (!isFreeReading
                && readingProgress != null
                && progressSeekBar != null
                && pager != null
                && asset.getOpf() != null
                && pageList != null && pageList.size() > 0
        ) {
            SharedPreferences sharedPreferences = getSharedPreferences("EPUB_SETTING_" + asset.getId(), Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean("FirstRead", false).apply();
            sharedPreferences.edit().putInt("textSize", textSize).apply();
            sharedPreferences.edit().putString("colorMode", colorMode.getColorName()).apply();
            // Current chapter and fraction are refreshed from the pages on screen before they are
            // stored.
            computeRationOfNode();

            if (getPagenationResult() != null
                    && getPagenationResult().size() == assetOpf.spineItems.size()){
                // Progress is the seek bar's page over its maximum and only ever grows; for
                // example 13 of 23 stores 0.565 unless a larger value is saved.
                float progress = (float)(progressSeekBar.getProgress() * 1.0 / progressSeekBar.getMax());
                if (progress > readingProgress.progress) {
                    readingProgress.progress = progress;
                }
            }
            // The stored position is the spine item id of startIndex plus rationOfNode scaled by
            // 100000, for example 0.25 becomes 25000.
            readingProgress.itemId = asset.getOpf().spineItems.get(startIndex);
            //double to int 100000
            readingProgress.position = (int)(rationOfNode * 100000.0);
            readingProgress.refreshUpdateTime();
            SyncDatabase dao = new SyncDatabase(16);
            // After the first insert the record is reloaded so later saves update the stored row.
            if (isNewReadingProgress) {
                dao.insertReadingProgress(readingProgress);
                readingProgress = dao.findLatestReadingProgress(asset.getSerialId(), AssetType.EPUB.getType());
                isNewReadingProgress = false;
            } else {
                dao.updateReadingProgress(readingProgress);
            }
        }
    }

    /**
     * Prepares the pagination web view. Fixed layout counts each spine item as one page;
     * reflowable books load cached page counts and small-TOC page numbers for the current size and
     * font. When counts are cached, the slots are rebuilt from them at once.
     */
    final void initPagenationView() {
        pagenationView.getSettings().setTextZoom(textSize);
        pagenationView.setDensityDpi(densityDpi);
        pagenationView.setScreenHeight(finalWebViewHeight);
        pagenationView.setScreenWidth(finalWebViewWidth);
        pagenationView.getLayoutParams().width = finalWebViewWidth;
        pagenationView.getLayoutParams().height = finalWebViewHeight;
        pagenationView.clearCaches();
        // A fixed-layout item is one page, so the counts are known without measuring.
        if (pagenationView.activity.isFixedLayout()) {
            if (pagenationView.pageCounts == null) {
                pagenationView.pageCounts = new HashMap<String, Integer>();
            }
            for (int i = 0; i < pagenationView.asset.getOpf().spineItems.size(); i++) {
                pagenationView.pageCounts.put(pagenationView.asset.getOpf().spineItems.get(i), 1);
            }
        } else {
            // The font name is read from the same preference key the settings drawer writes.
            pagenationView.fontName = pagenationView.activity.getSharedPreferences("ASSET_FONT", Context.MODE_PRIVATE)
                    .getString(pagenationView.activity.getAssetFontKey(), "default");
            // The primary key includes screen width, height, font size and font name. Page counts
            // measured under another layout are therefore kept but never returned for this one.
            // The default of syncStatus is filled in from AccountStatus.ACTIVE.
            StringBuilder createPagenationTable = new StringBuilder("create table if not exists EpubExPagenation(assetSerialId Integer not null, itemId varchar(100) not null,screenWidth int default 0,screenHeight int default 0,pageCount int default 0,fontSize int default 0,fontName varchar(100) default 'default',syncObjectId varchar(200),syncCreateTime long default 0,syncUpdateTime long default 0,syncTime long default 0,syncStatus varchar(100) default '");
            String createPagenationSql = StringUtils.concat(AccountStatus.ACTIVE, createPagenationTable,
                    "',primary key(assetSerialId,itemId,screenWidth,screenHeight,fontSize,fontName),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
            SQLiteDatabase database = DatabaseProvider.getDatabase();
            database.execSQL(createPagenationSql);
            String assetSerialId = pagenationView.serialId;
            int pageWidth = (int) pagenationView.pageWidth;
            int pageHeight = (int) pagenationView.pageHeight;
            int fontSize = pagenationView.activity.getTextSize();
            String fontName = pagenationView.fontName;
            Map<String, Integer> pageCounts = new HashMap<String, Integer>();
            Cursor cursor = null;
            try {
                String[] columns = {"itemId", "pageCount"};
                String[] selectionArgs = {assetSerialId, String.valueOf(pageWidth), String.valueOf(pageHeight), String.valueOf(fontSize), fontName};
                cursor = database.query("EpubExPagenation", columns,
                        "assetSerialId=? and screenWidth=? and screenHeight=? and fontSize=? and fontName=?",
                        selectionArgs, null, null, null);
                // Each row maps an item id to its page count; the map remains empty when nothing
                // matches this layout.
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        pageCounts.put(cursor.getString(cursor.getColumnIndex("itemId")),
                                cursor.getInt(cursor.getColumnIndex("pageCount")));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.toString();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                SQLiteDatabase.releaseMemory();
            }
            // Any exception while reading leaves the map with the rows read so far.
            pagenationView.pageCounts = pageCounts;

            // Same lookup for TOC entries that point inside a chapter ("file#id"): item id to
            // entry id to page number.
            SQLiteDatabase smallNcxDatabase = DatabaseProvider.getDatabase();
            smallNcxDatabase.execSQL("create table if not exists EpubExSmallNcx(assetSerialId Integer not null, itemId varchar(100) not null,smallNcx varchar(100) not null,screenWidth int default 0,screenHeight int default 0,fontSize int default 0,pageNumber int default 0,fontName varchar(100) default 'default',primary key(assetSerialId,itemId,smallNcx,screenWidth,screenHeight,fontSize,fontName),FOREIGN KEY(assetSerialId) REFERENCES Asset(serialId) ON DELETE CASCADE);");
            String smallNcxSerialId = pagenationView.serialId;
            int smallNcxWidth = (int) pagenationView.pageWidth;
            int smallNcxHeight = (int) pagenationView.pageHeight;
            int smallNcxFontSize = pagenationView.activity.getTextSize();
            String smallNcxFontName = pagenationView.fontName;
            Map<String, Map<String, Integer>> smallNcxPageNumbers = new HashMap<String, Map<String, Integer>>();
            Cursor smallNcxCursor = null;
            try {
                String[] columns = {"itemId", "smallNcx", "pageNumber"};
                String[] selectionArgs = {smallNcxSerialId, String.valueOf(smallNcxWidth), String.valueOf(smallNcxHeight), String.valueOf(smallNcxFontSize), smallNcxFontName};
                smallNcxCursor = smallNcxDatabase.query("EpubExSmallNcx", columns,
                        "assetSerialId=? and screenWidth=? and screenHeight=? and fontSize=? and fontName=?",
                        selectionArgs, null, null, null);
                // Rows of the same item are merged into one inner map.
                if (smallNcxCursor.moveToFirst()) {
                    for (int i = 0; i < smallNcxCursor.getCount(); i++) {
                        String itemId = smallNcxCursor.getString(smallNcxCursor.getColumnIndex("itemId"));
                        String smallNcxId = smallNcxCursor.getString(smallNcxCursor.getColumnIndex("smallNcx"));
                        int pageNumber = smallNcxCursor.getInt(smallNcxCursor.getColumnIndex("pageNumber"));
                        Map<String, Integer> smallNcxPageNums = smallNcxPageNumbers.get(itemId);
                        if (smallNcxPageNums == null) {
                            smallNcxPageNums = new HashMap<String, Integer>();
                        }
                        smallNcxPageNums.put(smallNcxId, pageNumber);
                        smallNcxPageNumbers.put(itemId, smallNcxPageNums);
                        smallNcxCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.toString();
            } finally {
                if (smallNcxCursor != null) {
                    smallNcxCursor.close();
                }
                SQLiteDatabase.releaseMemory();
            }
            pagenationView.smallNcxPageNumbers = smallNcxPageNumbers;
        }
        // Every TOC entry with a fragment gets an entry, 0 until measured, so
        // getSmallNcxPageNumber can find it. navItems and spineItems are read as parallel lists by
        // index here and elsewhere.
        for (int i = 0; i < ncxTree.size(); i++) {
            String src = ncxTree.get(i).title;
            if (src.contains("#")) {
                String[] parts = src.split("#");
                String editedItemUrl = parts[0];
                String smallNcxId = parts[1];
                int itemIndexInSmallNcx = pagenationView.asset.getOpf().navItems.indexOf(editedItemUrl);
                if (itemIndexInSmallNcx > -1) {
                    String itemIdInSmallNcx = pagenationView.asset.getOpf().spineItems.get(itemIndexInSmallNcx);
                    Map<String, Integer> smallNcxPageNums = pagenationView.smallNcxPageNumbers.get(itemIdInSmallNcx);
                    if (smallNcxPageNums == null) {
                        smallNcxPageNums = new HashMap<String, Integer>();
                    }
                    if (!smallNcxPageNums.containsKey(smallNcxId)) {
                        smallNcxPageNums.put(smallNcxId, 0);
                    }
                    pagenationView.smallNcxPageNumbers.put(itemIdInSmallNcx, smallNcxPageNums);
                }
            }
        }
        // Pagination state is reset so the next schedulePagination starts a new first pass.
        pagenationView.firstPass = true;
        pagenationView.nodeOffset = 0;
        pagenationView.retryCount = 0;
        pagenationView.paginating = true;
        Map<String, Integer> pagenationResult = pagenationView.getPagenationResult();
        // Cached counts let the slots be rebuilt before any measuring. Example with startIndex 5:
        // chapters 5, 6, 4, 7, 3 in that order.
        if (!pagenationResult.isEmpty()) {
            // rebuild the page structure from cached page counts, walking outward from startIndex: 0, +1, -1, +2, -2, ...
            int offset = 0;
            int nodeIndex = startIndex;
            int loadedCount = 0;
            while (true) {
                if (nodeIndex >= 0 && nodeIndex < asset.getOpf().navItems.size()) {
                    Integer pageCount = pagenationResult.get(asset.getOpf().spineItems.get(nodeIndex));
                    // The first in-range chapter without a count ends the rebuild, so only a
                    // contiguous run around startIndex is laid out.
                    if (pageCount == null) {
                        return;
                    }
                    loadedCount++;
                    refreshPageStructure(nodeIndex, pageCount, true);
                    // Stops once every cached count has been placed.
                    if (loadedCount == pagenationResult.size()) {
                        return;
                    }
                }
                // Offset sequence 0, 1, -1, 2, -2: negate, then step up when not negative.
                offset *= -1;
                if (offset >= 0) {
                    offset++;
                }
                nodeIndex = startIndex + offset;
            }
        }
    }

    /**
     * Sizes the bookmark web view like a page and resets its item index to -1.
     */
    final void initBookmarkView() {
        bookmarkView.getSettings().setTextZoom(textSize);
        bookmarkView.setDensityDpi(densityDpi);
        bookmarkView.setScreenHeight(finalWebViewHeight);
        bookmarkView.setScreenWidth(finalWebViewWidth);
        bookmarkView.getLayoutParams().width = finalWebViewWidth;
        bookmarkView.getLayoutParams().height = finalWebViewHeight;
        bookmarkView.itemIndex = -1;
    }

    /**
     * Resizes the serializer web view and rebuilds its caches from the database. Annotations and
     * bookmarks are grouped by item id, and each item with either kind is listed once in itemIds.
     */
    final void initSerializerView() {
        serializerView.getSettings().setTextZoom(textSize);
        serializerView.setDensityDpi(densityDpi);
        serializerView.setScreenHeight(finalWebViewHeight);
        serializerView.setScreenWidth(finalWebViewWidth);
        serializerView.getLayoutParams().width = finalWebViewWidth;
        serializerView.getLayoutParams().height = finalWebViewHeight;
        serializerView.clearAnnotationCache();
        serializerView.itemIds = new ArrayList<String>();
        for (EpubCFIAnnotation annotation : (ArrayList<EpubCFIAnnotation>) new SyncDatabase(22).findEpubCfiAnnotations(serializerView.serialId)) {
            String itemId = annotation.getItemId();
            List<EpubCFIAnnotation> annotations = serializerView.annotationMap.get(itemId);
            if (annotations == null) {
                annotations = new ArrayList<EpubCFIAnnotation>();
            }
            annotations.add(annotation);
            serializerView.annotationMap.put(itemId, annotations);
            if (!serializerView.itemIds.contains(itemId)) {
                serializerView.itemIds.add(itemId);
            }
        }
        // Locked because cacheBookmarkData adds to the same map.
        synchronized (serializerView.bookmarkMap) {
            for (EpubCFIBookmark bookmark : (ArrayList<EpubCFIBookmark>) new SyncDatabase(23).loadBookmarks(serializerView.serialId)) {
                String itemId = bookmark.getItemId();
                List<EpubCFIBookmark> bookmarks = serializerView.bookmarkMap.get(itemId);
                if (bookmarks == null) {
                    bookmarks = new ArrayList<EpubCFIBookmark>();
                }
                bookmarks.add(bookmark);
                serializerView.bookmarkMap.put(itemId, bookmarks);
                if (!serializerView.itemIds.contains(itemId)) {
                    serializerView.itemIds.add(itemId);
                }
            }
        }
        // syncing is reset so a new pass starts from itemIndex -1, and advanceOrFinish runs only
        // when some item has data.
        serializerView.syncing = false;
        if (!serializerView.syncing) {
            serializerView.itemIndex = -1;
            if (serializerView.itemIds.size() > 0) {
                serializerView.syncing = true;
                serializerView.advanceOrFinish();
            }
        }
    }

    /**
     * Sizes the search web view like a page and clears earlier search results.
     */
    final void initSearchView() {
        searchView.getSettings().setTextZoom(textSize);
        searchView.setDensityDpi(densityDpi);
        searchView.setScreenHeight(finalWebViewHeight);
        searchView.setScreenWidth(finalWebViewWidth);
        searchView.getLayoutParams().width = finalWebViewWidth;
        searchView.getLayoutParams().height = finalWebViewHeight;
        searchDrawerView.reset();
    }

    /**
     * Builds a new pager only when none exists; onConfigurationChanged() sets it to null to force
     * this.
     */
    final void initPager() {
        pagenationView.setVisibility(View.GONE);
        if (pager == null) {
            pager = (NewEpubViewPager) findViewById(R.id.epub_reader_pager);
            pager.setActivity(this);
            // Single-page fixed layout keeps two pages on each side in memory, other modes one.
            if (isFixedLayout() && !isSpreadMode) {
                pager.setOffscreenPageLimit(2);
            } else {
                pager.setOffscreenPageLimit(1);
            }
            pager.addOnPageChangeListener(new PageChangeListener(this));
            ReaderPagerAdapter pagerAdapter = new ReaderPagerAdapter();
            pagerAdapter.inflater = LayoutInflater.from(this);
            pagerAdapter.asset = asset;
            pagerAdapter.context = this;
            pagerAdapter.mediaOverlayActiveClass = mediaOverlayActiveClass;
            pagerAdapter.drmHelper = drmHelper;
            adapter = pagerAdapter;
            pager.setAdapter(pagerAdapter);
            // The pager starts at START_POSITION so it can move both ways.
            pager.setCurrentItem(START_POSITION, false);
        }
    }

    /**
     * Fills pages that were created before their slot was ready, and refreshes page number labels
     * once every chapter is paginated. Each pager child holds a FrameLayout whose first child is a
     * RelativeLayout containing the NewEpubViews; the other pager walks here rely on the same
     * nesting.
     */
    final void refreshPager() {
        for (int j = 0; j < pager.getChildCount(); j++) {
            RelativeLayout pagerEpubRelativeLayout = (RelativeLayout)pager.getChildAt(j);
            FrameLayout frame = (FrameLayout)pagerEpubRelativeLayout.getChildAt(0);
            RelativeLayout pagerRelativeLayout = (RelativeLayout)frame.getChildAt(0);
            for (int i = 0; i < pagerRelativeLayout.getChildCount(); i++) {
                View view = pagerRelativeLayout.getChildAt(i);
                if (view instanceof NewEpubView && view.getVisibility() == View.VISIBLE) {
                    NewEpubView epubView = (NewEpubView) view;
                    // A view without a page is matched to its slot by getPositionInStructure and
                    // stays empty while that slot is null.
                    if (epubView.getPageObject() == null) {
                        PageItem pageObject = getPageList().get(epubView.getPositionInStructure());
                        if (pageObject != null) {
                            epubView.setPageObject(pageObject);
                        }
                    } else {
                        if (epubView.activity.getPagenationResult().size() == epubView.activity.getAsset().getOpf().navItems.size()) {
                            epubView.pageNumberView.setText(epubView.activity.getPageNo(epubView.pageObject.itemIndex, epubView.pageObject.pageNumber));
                        }
                    }
                }
            }
        }
    }

    /**
     * Lays one chapter of totalPage pages into the slots. Example left to right from 39999:
     * chapter 2 with 3 pages fills 39999–40001 and endCursor becomes 40002; chapter 1 with 4 pages
     * then moves frontCursor to 39995 and fills 39995–39998. isReverse marks a rebuild from cached
     * counts.
     */
    final void refreshPageStructure (int currentPage, int totalPage, boolean isReverse) {
        //free reading check
        if (isFreeReading) {
            // In trial mode the chapter is cut so the filled slot count does not pass
            // freePageNumber. Example: limit 11, 8 filled, 5 pages gives 3.
            int aheadRangeNumber = Math.abs(frontCursor - endCursor);
            //check if touch boundary
            if (aheadRangeNumber + totalPage > freePageNumber) {
                totalPage = freePageNumber - aheadRangeNumber;
            }
        }
        // Right to left fills toward lower slots.
        int positiveOrNegative = 1;
        if (isRtoL) {
            positiveOrNegative = -1;
        }
        // Chapters at or after startIndex go after endCursor, earlier ones before frontCursor, so
        // pages stay in reading order while chapters arrive out of order.
        if (currentPage >= startIndex) {
            for (int k = 0; k < totalPage; k++) {
                pageList.set(endCursor + positiveOrNegative * k, new PageItem(currentPage, k));
            }
            endCursor = endCursor + positiveOrNegative * totalPage;
        } else {
            if (currentPage < startIndex) {
                frontCursor = frontCursor - positiveOrNegative * totalPage;
                for (int k = 0; k < totalPage; k++) {
                    pageList.set(frontCursor + k * positiveOrNegative, new PageItem(currentPage, k));
                }
            }
        }

        // In spread mode the cover chapter is shifted by one slot when frontCursor has the parity
        // tested here (odd left to right, even right to left). This changes which slots later
        // pages pair with.
        if (currentPage == 0 && hasCover && isSpreadMode) {
            if ((isRtoL && frontCursor % 2 == 0) || (!isRtoL && frontCursor % 2 == 1)){
                // Normal pass: frontCursor gets a blank PageItem(-1,-1), the cover page moves one
                // slot further out and becomes the new front.
                if (!isReverse) {
                    pageList.set(frontCursor, new PageItem(-1, -1));
                    pageList.set(frontCursor - positiveOrNegative, new PageItem(currentPage, 0));
                    frontCursor = frontCursor - positiveOrNegative;
                } else {
                    // Rebuild pass: every filled slot moves one step toward the end, the old front
                    // slot is cleared and both cursors move with the range.
                    if (isRtoL) {
                        for (int k = endCursor + 1; k <= frontCursor; k++) {
                            pageList.set(k - 1, pageList.get(k));
                        }
                    } else {
                        for (int k = endCursor - 1; k >= frontCursor; k--) {
                            pageList.set(k + 1, pageList.get(k));
                        }
                    }
                    pageList.set(frontCursor, null);
                    endCursor = endCursor + positiveOrNegative;
                    frontCursor = frontCursor + positiveOrNegative;
                }
            }
        }
    }

    /**
     * Removes the hint and drops the reference, so later calls do nothing.
     */
    final void removeFirstReadHintView() {
        if (firstReadHint != null) {
            firstReadHint.removeAllViews();
            firstReadHint.setVisibility(View.GONE);
            firstReadHint = null;
        }
    }

    /**
     * Shows only the hint for the side that turns pages forward and dismisses it through
     * ReaderActionListener(this, 0).
     */
    private void showFirstReadHintView() {
        if (firstReadHint != null) {
            TextView textViewLeft = (TextView)firstReadHint.findViewById(R.id.reader_first_read_hint_text_left);
            TextView textViewRight = (TextView)firstReadHint.findViewById(R.id.reader_first_read_hint_text_right);
            ImageView leftImageView = (ImageView)firstReadHint.findViewById(R.id.reader_first_read_left);
            ImageView rightImageView = (ImageView)firstReadHint.findViewById(R.id.reader_first_read_right);
            if (!isRtoL) {
                textViewRight.setVisibility(View.GONE);
                rightImageView.setVisibility(View.GONE);
            } else {
                textViewLeft.setVisibility(View.GONE);
                leftImageView.setVisibility(View.GONE);
            }
            firstReadHint.setVisibility(View.VISIBLE);
            firstReadHint.setOnClickListener(new ReaderActionListener(this, 0));
        }
    }

    /**
     * Turns to a 1-based page of the whole book. Example with counts 10, 5, 8: page 13 is chapter
     * 1, index 2. Nothing happens until every chapter is paginated or when the page lies past the
     * end.
     */
    final void turnPageByPageNumOfBook(int desPage) {
        if (getPagenationResult() != null
                && getPagenationResult().size() == assetOpf.spineItems.size()){
            int pageCountOfAsset = 0;
            for (int i = 0; i < getPagenationResult().size(); i++) {
                // desPage 0 or less lands on index 0 of the first chapter.
                if (desPage <= pageCountOfAsset + getPagenationResult().get(assetOpf.spineItems.get(i))) {
                    turnPage(i, desPage - pageCountOfAsset - 1 >= 0 ? desPage - pageCountOfAsset - 1 : 0, false);
                    return;
                }
                pageCountOfAsset += getPagenationResult().get(assetOpf.spineItems.get(i));
            }
        }
    }

    /**
     * The seek bar stays hidden until refreshUI finds pagination complete.
     */
    private void initialSeekBar () {
        seekTv = (LinearLayout)findViewById(R.id.seekTv);
        seekTitleTv = (TextView)findViewById(R.id.seekTitleTv);
        seekPageTv = (TextView)findViewById(R.id.seekPageTv);
        progressSeekBar = (SeekBar)findViewById(R.id.progressSeekBar);
        progressSeekBar.setVisibility(View.INVISIBLE);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    }

    /**
     * Closes overlays, records the current chapter and fraction before the slots are cleared,
     * stops pagination and syncing, then rebuilds layout and helper views for the new screen.
     * Trial reading always returns to the start.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (ePubImageLayout != null && ePubImageLayout.getVisibility() == View.VISIBLE) {
            onClickCloseImageBtn(null);
        }
        closeSelectionMode();
        closeDrawerMenu();
        closeMediaWindow();
        closeMemoWindow();
        computeRationOfNode();
        if (isFreeReading) {
            startIndex = 0;
            rationOfNode = 0;
        }
        if (pagenationView != null) {
            pagenationView.cancelPagination();
            pagenationView.clearCaches();
        }
        if (serializerView != null) {
            if (serializerView.syncing) {
                serializerView.syncing = false;
            }
            serializerView.clearAnnotationCache();
        }
        if (searchDrawerView != null) {
            searchDrawerView.reset();
        }
        if (progressSeekBar != null) {
            progressSeekBar.setVisibility(View.INVISIBLE);
        }
        // Spread mode depends on the new orientation and must be known before sizes are computed.
        super.onConfigurationChanged(newConfig);
        isSpreadMode = checkSpreadMode();
        onConfigurationChanged();
        if (freeEndView != null) {
            freeEndView.setVisibility(View.GONE);
            freeEndView.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            freeEndView.addView(inflater.inflate(R.layout.reader_free_end_view, null), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Helper views exist only after initialUI ran; before that there is nothing to rebuild.
        if (pagenationView != null) {
            initPagenationView();
            initPager();
            pagenationView.schedulePagination(startIndex);
            initSerializerView();
            initSearchView();
            initBookmarkView();
        }
    }

    /**
     * Updates startIndex and rationOfNode from the page on screen. It uses the left page, or the
     * right page when the left slot is empty. Example: page index 3 of a 12-page chapter gives
     * 0.25. Nothing changes on the blank placeholder.
     */
    final void computeRationOfNode() {
        if (pageList.size() > 0) {
            PageItem object = currentLeftPosition >= 0 && pageList.get(currentLeftPosition) != null ? pageList.get(currentLeftPosition) : pageList.get(currentRightPosition);
            if (object != null && object.itemIndex >= 0 && object.pageNumber >= 0) {
                Integer pageCount = getPagenationResult().get(assetOpf.spineItems.get(object.itemIndex));
                if (pageCount != null && pageCount > 0) {
                    rationOfNode = object.pageNumber * 1.0 / pageCount;
                }
                // startIndex moves even when the chapter has no count yet, leaving the previous
                // fraction in place.
                startIndex = object.itemIndex;
            }
        }
    }

    /**
     * Back closes, in order, an open drawer, the selection panel, the image viewer, and otherwise
     * leaves the reader.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mDrawerLayout != null && (mDrawerLayout.isDrawerOpen(leftSlideDrawerView) || mDrawerLayout.isDrawerOpen(rightSlideDrawerView))) {
                closeDrawerMenu();
                return true;
            } else {
                if (annotationPanel != null && annotationPanel.getVisibility() == View.VISIBLE) {
                    closeSelectionMode();
                    return true;
                }
                if (ePubImageLayout != null && ePubImageLayout.getVisibility() == View.VISIBLE) {
                    onClickCloseImageBtn(null);
                    return true;
                }
                onClickBackBtn(null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * release() runs before finish() so listeners, media and the DRM session are closed first.
     */
    public void onClickBackBtn(View view) {
        release();
        finish();
        startBackActivity();
    }

    /**
     * Reopens reading events for the pages on screen; onPause writes them.
     */
    @Override
    public void onResume() {
        super.onResume();
        keepReadingEvent();
    }

    /**
     * The selection is closed first, then events and progress are saved.
     */
    @Override
    public void onPause() {
        closeSelectionMode();
        saveReadingEvent();
        saveReadingProgress();
        super.onPause();
    }

    /**
     * Result of the voice data check started in initialUI. On success the engine is created with
     * its init and utterance listeners; otherwise the voice install screen is opened, and if that
     * fails the speak button stays unclickable.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TTS_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                mTts = new TextToSpeech(this, initListener);
                mTts.setOnUtteranceProgressListener(new TtsUtteranceListener(this));
            } else {
                try {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ttsSpeakBtn.setClickable(false);
                }
            }
        }
    }

    /**
     * Shuts down everything the reader started and must run before the activity finishes. It marks
     * the controller as finishing, which isRelease reports.
     */
    public void release() {
        if (isShowTranslate) {
            if (assetFontListener != null) {
                assetFontPref.unregisterOnSharedPreferenceChangeListener(assetFontListener);
            }
        }
        stopAllAutoMedia();
        prepareViewController.finishing = true;
        DownloadScheduler.getInstance().removeListener(this);
        DownloadScheduler.getInstance().currentSerialId = null;
        // Pending waiting-view and color-mode callbacks are dropped so they cannot run after the
        // reader closes.
        if (waitingViewHandler != null) {
            waitingViewHandler.removeCallbacksAndMessages(null);
        }
        if (measuredHandler != null) {
            measuredHandler.removeCallbacksAndMessages(null);
        }
        if (searchDrawerView != null) {
            searchDrawerView.reset();
        }
        if (settingDrawerView != null) {
            SharedPreferences fontPref = settingDrawerView.prefs;
            if (fontPref != null) {
                PreferenceChangeHandler fontPrefListener = settingDrawerView.helper;
                if (fontPrefListener != null) {
                    fontPref.unregisterOnSharedPreferenceChangeListener(fontPrefListener);
                    settingDrawerView.helper = null;
                }
            }
        }
        // Cancels the download and hides the preparing view even when the book was complete.
        destroyDownloadLoader();
        prepareViewController.hidePreparing();
        // An incomplete download stops the scheduler and its workers; a trial copy is handed to
        // the delete loader instead.
        if (!isFreeReading) {
            if (asset.getEpubDownloadStatus() != DownloadStatus.COMPLETED) {
                DownloadScheduler.getInstance().running = false;
                DownloadScheduler.getInstance().stopWorkers();
                app.download2.DownloadScheduler.getInstance().running = false;
            }
        } else {
            getLoaderManager().initLoader(LOADER_ID_FOR_DELETE_TRAIL, null, this).forceLoad();
        }
        if (epubMediaWindows != null) {
            epubMediaWindows.stopMedia();
        }
        if (pagenationView != null) {
            pagenationView.cancelPagination();
        }
        if (serializerView != null) {
            if (serializerView.syncing) {
                serializerView.syncing = false;
            }
        }
        // The book's convert session is closed and the shared PageCache.basePath is set to "-1". Any
        // later decrypt needs a new session first.
        drmHelper.closeConvertSession(PageCache.basePath);
        PageCache.basePath = "-1";
        // If speech is still running, its position is saved under the asset id before shutdown, so
        // the next press of the speak button can resume.
        if (mTts != null) {
            if (mTts.isSpeaking()) {
                String history = generateTTSHistory();
                getSharedPreferences(TTS_PREF, MODE_PRIVATE).edit().putString(asset.getId(), history).apply();
            }
            mTts.shutdown();
        }
    }

    /**
     * Starts the download only for the not-downloaded state, and registers the preparing view for
     * progress.
     */
    private void initDownloadLoader () {
        if (asset.getEpubDownloadStatus() == DownloadStatus.UN_DOWNLOAD) {
            downloadLoader = (AssetDownloadLoader)getLoaderManager().initLoader(LOADER_ID_FOR_DOWNLOAD, null, this);
            downloadLoader.progressCallbacks.add(prepareViewController);
            downloadLoader.forceLoad();
        }
    }

    /**
     * Download events are forwarded to the UI thread through DownloadCallback.
     */
    @Override
    public void downloadSuccessful (DownloadItem item) {
        runOnUiThread(new DownloadCallback(this, item, 10));
    }

    public void onRightPageBtnClick(View view){
        moveToRight();
    }

    public void onLeftPageBtnClick(View view){
        moveToLeft();
    }

    /**
     * Unknown ids return null.
     */
    @Override
    public Loader<Void> onCreateLoader (int id, Bundle args) {
        if (id == LOADER_ID_FOR_DOWNLOAD) {
            return new AssetDownloadLoader(this, asset, true, true, isFreeReading);
        } else if (id == LOADER_ID_FOR_STARTUP) {
            return new BookContentLoader(this, asset, bookRoot, drmHelper, isForTest);
        } else if (id == LOADER_ID_FOR_DELETE_TRAIL) {
            return new AssetDeleteLoader(NewEpubActivity.this, bookRoot, asset);
        } else if (id == LOADER_ID_FOR_DEVICE_CHECK) {
            return new DrmCheckLoader(this, drmHelper, asset);
        }
        return null;
    }

    /**
     * Returns one shared EmptyActionMode instead of the window's own and keeps the callback, so
     * closeSelectionMode can end the selection itself.
     */
    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        if (actionMode == null) {
            actionMode = dummyActionMode();
        }
        actionModeCallback = callback;
        return actionMode;
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        if (actionMode == null) {
            actionMode = dummyActionMode();
        }
        actionModeCallback = callback;
        return actionMode;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
    }

    /**
     * Any finished action mode also ends annotation mode and hides the panel.
     */
    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        setAnnotationMode(false);
        annotationPanel.setVisibility(View.GONE);
    }

    /**
     * Shows the media button when a page on screen has media from the overlay map. The media found
     * becomes topMedia, which onClickMediaBtn plays; in spread mode the media of the earlier page
     * wins.
     */
    public void refreshMediaBtn() {
        if (isFreeReading) {
            return;
        }
        mediaBtn.setVisibility(View.GONE);
        // Without an overlay map the button stays hidden.
        if (mediaOverlay != null) {
            EpubMedia leftMedia = null;
            EpubMedia rightMedia = null;
            PageItem leftPage = (PageItem)getPageList().get(currentLeftPosition);
            PageItem rightPage = (PageItem)getPageList().get(currentRightPosition);
            // A side is used only when it is not blank, its item has an overlay file and its view
            // is attached.
            if (isSpreadMode) {
                if (leftPage != null && leftPage.itemIndex != -1) {
                    String smile = mediaOverlay.get(assetOpf.spineItems.get(leftPage.itemIndex));
                    if (smile != null) {
                        NewEpubView leftView = getEpubViewByPageObject(leftPage);
                        if (leftView != null) {
                            List<EpubMedia> leftMedias = leftView.getMediaDataList();
                            int leftNodeHeight = leftView.getWebViewHeight();
                            int leftNodeWidth = leftView.getWebViewWidth();
                            leftMedia = findTopMediaInCurrentPage(leftMedias, leftPage.pageNumber, leftNodeHeight, leftNodeWidth);
                            if (leftMedia != null) {
                                leftMedia.setMediaSmile(smile);
                                leftMedia.setNodeIndex(leftPage.itemIndex);
                            }
                        }
                    }
                }
                if (rightPage != null && rightPage.itemIndex != -1) {
                    String smile = mediaOverlay.get(assetOpf.spineItems.get(rightPage.itemIndex));
                    if (smile != null) {
                        NewEpubView rightView = getEpubViewByPageObject(rightPage);
                        if (rightView != null) {
                            List<EpubMedia> rightMedias = rightView.getMediaDataList();
                            int rightNodeHeight = rightView.getWebViewHeight();
                            int rightNodeWidth = rightView.getWebViewWidth();
                            rightMedia = findTopMediaInCurrentPage(rightMedias, rightPage.pageNumber, rightNodeHeight, rightNodeWidth);
                            if (rightMedia != null) {
                                rightMedia.setMediaSmile(smile);
                                rightMedia.setNodeIndex(rightPage.itemIndex);
                            }
                        }
                    }
                }
                // Both sides found media: the earlier page by chapter, then by page index,
                // supplies topMedia.
                if (rightMedia != null && leftMedia != null) {
                    if (leftPage.itemIndex == rightPage.itemIndex) {
                        if (rightPage.pageNumber >= leftPage.pageNumber) {
                            topMedia = leftMedia;
                        } else {
                            topMedia = rightMedia;
                        }
                    } else {
                        if (rightPage.itemIndex >= leftPage.itemIndex) {
                            topMedia = leftMedia;
                        } else {
                            topMedia = rightMedia;
                        }
                    }
                    mediaBtn.setVisibility(View.VISIBLE);
                } else if (rightMedia == null && leftMedia != null){
                    topMedia = leftMedia;
                    mediaBtn.setVisibility(View.VISIBLE);
                } else if (rightMedia != null && leftMedia == null) {
                    topMedia = rightMedia;
                    mediaBtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (leftPage != null) {
                    String smile = mediaOverlay.get(assetOpf.spineItems.get(leftPage.itemIndex));
                    if (smile != null) {
                        NewEpubView leftView = getEpubViewByPageObject(leftPage);
                        if (leftView != null) {
                            List<EpubMedia> leftMedias = leftView.getMediaDataList();
                            // In single-page mode the view size is divided by densityDpi before
                            // the media page is computed.
                            int leftNodeHeight = (int) (leftView.getWebViewHeight() / densityDpi );
                            int leftNodeWidth = (int) (leftView.getWebViewWidth() / densityDpi);
                            leftMedia = findTopMediaInCurrentPage(leftMedias, leftPage.pageNumber, leftNodeHeight, leftNodeWidth);
                            if (leftMedia != null) {
                                leftMedia.setMediaSmile(smile);
                                leftMedia.setNodeIndex(leftPage.itemIndex);
                                topMedia = leftMedia;
                                mediaBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the media whose first rectangle falls on page b and lies furthest left (or highest
     * when vertical). Example: width 500 and left 1230 gives page 2.
     */
    private EpubMedia findTopMediaInCurrentPage(List<EpubMedia> leftMedias, int b, int leftNodeHeight, int leftNodeWidth) {
        EpubMedia theTopMedia = null;
        if (leftMedias != null) {
            for (EpubMedia currentMedia : leftMedias) {
                String rectStr = currentMedia.getRect();
                try {
                    // The rect string holds JSON rectangles separated by ";"; only the first is
                    // used.
                    String[] rectList = rectStr.split(";");
                    if (rectList[0].length() > 0) {
                        JSONObject json = new JSONObject(rectList[0]);
                        int currentViewPosition = isVertical ? json.getInt("top")/leftNodeHeight : json.getInt("left")/leftNodeWidth;
                        if (b == currentViewPosition) {
                            // Ties on the same page go to the smaller left or top; JSON errors
                            // skip that media.
                            if (theTopMedia != null) {
                                String[] rectList2 = theTopMedia.getRect().split(";");
                                JSONObject json2 = new JSONObject(rectList2[0]);
                                if (isVertical) {
                                    if (json.getInt("top") < json2.getInt("top")){
                                        theTopMedia = currentMedia;
                                    }
                                } else {
                                    if (json.getInt("left") < json2.getInt("left")){
                                        theTopMedia = currentMedia;
                                    }
                                }
                            } else {
                                theTopMedia = currentMedia;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return theTopMedia;
    }

    /**
     * Ends the selection through the stored callback, clears focus on every page view and hides
     * the annotation panel.
     */
    public void closeSelectionMode() {
        if (pager != null) {
            // The callback is told first, then the mode is finished and both references cleared.
            if (actionMode != null) {
                actionModeCallback.onDestroyActionMode(actionMode);
                actionMode.finish();
                actionMode = null;
                actionModeCallback = null;
            }
            for (int j = 0; j < pager.getChildCount(); j++) {
                RelativeLayout pagerEpubRelativeLayout = (RelativeLayout)pager.getChildAt(j);
                FrameLayout frame = (FrameLayout)pagerEpubRelativeLayout.getChildAt(0);
                RelativeLayout pagerRelativeLayout = (RelativeLayout)frame.getChildAt(0);
                for (int i = 0; i < pagerRelativeLayout.getChildCount(); i++) {
                    View view = pagerRelativeLayout.getChildAt(i);
                    if (view instanceof NewEpubView) {
                        NewEpubView epubView = (NewEpubView)view;
                        epubView.clearFocus();
                    }
                }
            }
            if (annotationPanel != null) {
                setAnnotationMode(false);
                annotationPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the stored hit and posts WebActionTask 6 to every page web view.
     */
    public void clearSearch() {
        searchWordNode = -1;
        searchWordIndexPath = null;
        for (int j = 0; j < pager.getChildCount(); j++) {
            RelativeLayout pagerEpubRelativeLayout = (RelativeLayout)pager.getChildAt(j);
            FrameLayout frame = (FrameLayout)pagerEpubRelativeLayout.getChildAt(0);
            RelativeLayout pagerRelativeLayout = (RelativeLayout)frame.getChildAt(0);
            for (int i = 0; i < pagerRelativeLayout.getChildCount(); i++) {
                View view = pagerRelativeLayout.getChildAt(i);
                if (view instanceof NewEpubView) {
                    NewEpubView epubView = (NewEpubView) view;
                    NewBTWebView webView = epubView.webView;
                    webView.activity.runOnUiThread(new WebActionTask(webView, 6));
                }
            }
        }
    }

    public String getOpfRoot() {
        return opfRoot;
    }

    /**
     * Returns "current / total" for a page, or null until every chapter has a count. Example with
     * counts 10, 5, 8: chapter 1, index 2 gives "13 / 23".
     */
    public String getPageNo(int node, int pageNumOfNode) {
        List<String> itemIdList = assetOpf.spineItems;
        if (pagenationView.getPagenationResult().size() != itemIdList.size()) {
            return null;
        }
        int totalPage = getTotalPage();
        int currentPage = 0;
        int countPageWithoutNode = 0;
        // Adds the counts of the chapters before node, then the 1-based page inside it.
        for (int i = 0; ; i++) {
            if (i >= pagenationView.getPagenationResult().size()) {
                currentPage = countPageWithoutNode;
                break;
            }
            if (i >= node) {
                currentPage = countPageWithoutNode + (pageNumOfNode + 1);
                break;
            }
            // A missing earlier count stops the loop with currentPage still 0.
            if (pagenationView.getPagenationResult().get(itemIdList.get(i)) == null) {
                break;
            }
            countPageWithoutNode += pagenationView.getPagenationResult().get(itemIdList.get(i));
        }
        return String.valueOf(currentPage) + " / " + String.valueOf(totalPage);
    }

    /**
     * Sums the counts of the first N spine items, where N is the number of results; missing counts
     * are skipped.
     */
    public int getTotalPage () {
        List<String> itemIdList = assetOpf.spineItems;
        int totalPage = 0;
        for (int i = 0; i < pagenationView.getPagenationResult().size(); i++) {
            Integer pageCount = pagenationView.getPagenationResult().get(itemIdList.get(i));
            if (pageCount != null) {
                totalPage = totalPage + pageCount;
            }
        }
        return totalPage;
    }


    public ColorMode getColorMode(){
        return colorMode;
    }

    public Map<String, Integer> getPagenationResult() {
        return pagenationView.getPagenationResult();
    }

    public boolean isFixedLayout() {
        return isFixedLayout;
    }

    /**
     * Turns to the chosen page. When a search path is given, the hit is stored, WebActionTask 6 is
     * posted to each page and the pages of that chapter are sent the search index.
     */
    public void onClickSlideItem(int node, int pageNumOfNode, String searchWordIndexPath) {
        closeDrawerMenu();
        turnPage(node, pageNumOfNode, false);
        if (searchWordIndexPath != null) {
            this.searchWordNode = node;
            this.searchWordIndexPath = searchWordIndexPath;
            mDrawerLayout.closeDrawer(rightSlideDrawerView);
            for (int j = 0; j < pager.getChildCount(); j++) {
                RelativeLayout pagerEpubRelativeLayout = (RelativeLayout)pager.getChildAt(j);
                FrameLayout frame = (FrameLayout)pagerEpubRelativeLayout.getChildAt(0);
                RelativeLayout pagerRelativeLayout = (RelativeLayout)frame.getChildAt(0);
                for (int i = 0; i < pagerRelativeLayout.getChildCount(); i++) {
                    View view = pagerRelativeLayout.getChildAt(i);
                    if (view instanceof NewEpubView) {
                        NewEpubView epubView = (NewEpubView)view;
                        NewBTWebView webView = epubView.webView;
                        webView.activity.runOnUiThread(new WebActionTask(webView, 6));
                        if (epubView.getPageObject() != null && epubView.getPageObject().itemIndex == this.searchWordNode) {
                            epubView.sendSearchWordIndex();
                        }
                    }
                }
            }
        }
    }

    public String getSearchWordIndexPath() {
        return searchWordIndexPath;
    }

    public int getSearchWordNode() {
        return searchWordNode;
    }

    /**
     * Fades both bars out or in over 500 ms; BarAnimationListener mode 0 or 1 runs when the fade
     * ends.
     */
    public void changeToolBar() {
        closeMediaWindow();
        if (topBar.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(new BarAnimationListener(this, 0));
            topBar.startAnimation(alphaAnimation);
            bottomBar.startAnimation(alphaAnimation);
        } else {
            AlphaAnimation newAnimation = new AlphaAnimation(0.0f, 1.0f);
            newAnimation.setDuration(500);
            newAnimation.setAnimationListener(new BarAnimationListener(this, 1));
            topBar.startAnimation(newAnimation);
            bottomBar.startAnimation(newAnimation);
        }
    }

    /**
     * Slides the trial end view over the last allowed pages while paging. Nothing happens on the
     * starting pager item.
     */
    public void checkEndOfTrialReading(int position, int offsetPixels) {
        if (isFreeReading && freeEndView != null && position != START_POSITION) {
            // First and last filled slots for each direction.
            int firstPosition = isRtoL ? endCursor + 1 : frontCursor;
            int lastPosition = isRtoL ? frontCursor : endCursor - 1;
            // Spread pager positions are mapped to slots; example: position 40001 with
            // START_POSITION 39999 gives 40003, plus 2 when left to right.
            if (isSpreadMode()) {
                int spreadPosition = position - START_POSITION + position;
                position = !isRtoL ? spreadPosition + 2 : spreadPosition;
            }
            // Left to right: on the slot before the last, the view follows the swipe from the
            // right edge; past it, it covers the screen.
            if (!isRtoL) {
                int beforeLastPosition = lastPosition - 1;
                if (position >= beforeLastPosition) {
                    if (position == beforeLastPosition) {
                        freeEndView.setVisibility(offsetPixels != 0 ? View.VISIBLE : View.GONE);
                        freeEndView.setX(screenWidth - offsetPixels);
                        return;
                    }
                    freeEndView.setVisibility(View.VISIBLE);
                    freeEndView.setX(0.0f);
                    return;
                }
            }
            // Right to left: one slot past the first hides it, the first slot shows it offset by
            // the swipe, lower slots leave it unchanged.
            if (isRtoL) {
                int distance = position - firstPosition;
                if (distance <= 1) {
                    if (distance == 1) {
                        freeEndView.setVisibility(View.GONE);
                        return;
                    }
                    if (distance == 0) {
                        freeEndView.setVisibility(View.VISIBLE);
                        freeEndView.setX(0 - offsetPixels);
                    }
                    return;
                }
            }
            freeEndView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets pager and slots for new layout settings. The pager and adapter are discarded so
     * initPager builds fresh ones.
     */
    public void onConfigurationChanged() {
        showWaitingView();
        if (pager != null) {
            pager.clearOnPageChangeListeners();
            pager.setAdapter(null);
            pager.removeAllViews();
            pager.clearDisappearingChildren();
            pager = null;
            adapter.clearCache();
            adapter = null;
        }
        pageList.clear();
        pageList = new ArrayList<PageItem>();
        // The list gets MAX_COUNT null slots, so set() works at any index.
        for (int i = 0; i < MAX_COUNT; i ++) {
            pageList.add(null);
        }
        // Both cursors restart at the middle slot; nothing is filled yet.
        frontCursor = START_POSITION;
        endCursor = START_POSITION;
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Example: a 2000-pixel-wide screen in spread mode with 24-pixel side padding gives 1000 -
        // 48 = 952.
        int maxWidth = isSpreadMode() ? screenWidth/2 : screenWidth;
        int dpX = getResources().getDimensionPixelSize(R.dimen.epub_reader_epub_view_padding_left);
        int dpY = getResources().getDimensionPixelSize(R.dimen.epub_reader_epub_view_padding_top);
        int textHeight = getResources().getDimensionPixelSize(R.dimen.epub_reader_epub_view_text_height);
        // Fixed layout uses the whole screen; reflowable pages leave room for top padding and the
        // page number text.
        finalWebViewHeight = isFixedLayout() ? screenHeight : screenHeight - dpY - textHeight;
        finalWebViewWidth = maxWidth - ((isFixedLayout() ? 0 : dpX) * 2);
    }

    /**
     * Finds the slot holding the page within the filled range and moves the pager by the slot
     * distance. No move happens when the page has no slot yet.
     */
    public final void turnPage (int currentNode, int pageNumOfNode, boolean smoothTurn) {
        if (pager != null) {
            pager.setPagerEnable(true);
        }
        // Bounds of the filled range, whichever direction is used.
        int leftCount = isRtoL ? endCursor + 1 : frontCursor;
        int rightCount = isRtoL ? frontCursor + 1 : endCursor;

        for (int i = leftCount; i < rightCount; i++) {
            if (getPageList().get(i).itemIndex == currentNode && getPageList().get(i).pageNumber == pageNumOfNode) {
                int nowItem = pager.getCurrentItem();
                // In spread mode two slots make one pager item, so an even slot is moved to its
                // odd partner and the distance is halved. Example: target 40006 with the left page
                // at 40001 moves two items.
                if (isSpreadMode && (i % 2 == 0)) {
                    i = i - 1;
                }
                nowItem = nowItem + (isSpreadMode ? (i - currentLeftPosition) / 2 : (i - currentLeftPosition));
                pager.setCurrentItem(nowItem, smoothTurn);
                break;
            }
        }
    }

    public boolean isSpreadMode() {
        return isSpreadMode;
    }

    public List<PageItem> getPageList() {
        return pageList;
    }

    public int getStartPosition() {
        return START_POSITION;
    }

    public int getMaxCount() {
        return MAX_COUNT;
    }

    public void moveToLeft(){
        if(pager!=null) {
            moveToPosition(pager.getCurrentItem() - 1);
        }
    }

    public void moveToRight(){
        if(pager!=null) {
            moveToPosition(pager.getCurrentItem() + 1);
        }
    }

    /**
     * Re-enables swiping and jumps without animation.
     */
    public void moveToPosition (int position) {
        if (pager != null) {
            pager.setPagerEnable(true);
            pager.setCurrentItem(position, false);
        }
    }

    /**
     * Highlights the media element being played with the book's active class or
     * "my-media-overlay-active", and turns pages so it stays visible.
     */
    @Override
    public void showMediaOverlay(String audioSrc) {
        PageItem leftPage = (PageItem)getPageList().get(currentLeftPosition);
        PageItem rightPage = (PageItem)getPageList().get(currentRightPosition);
        NewEpubView leftNewEpubView = getEpubViewByPageObject(leftPage);
        NewBTWebView leftWebView = leftNewEpubView.webView;
        // In spread mode, when neither page contains the element, the reader moves to the next
        // page.
        if (leftWebView.activeClass == null) {
            leftWebView.activeClass = "my-media-overlay-active";
        }
        leftWebView.activity.runOnUiThread(new WebLoadTask(leftWebView, audioSrc, 1));
        leftWebView.activeMediaId = audioSrc;

        if (isSpreadMode) {
            NewEpubView rightNewEpubView = getEpubViewByPageObject(rightPage);
            NewBTWebView rightWebView = rightNewEpubView.webView;
            if (rightWebView.activeClass == null) {
                rightWebView.activeClass = "my-media-overlay-active";
            }
            rightWebView.activity.runOnUiThread(new WebLoadTask(rightWebView, audioSrc, 1));
            rightWebView.activeMediaId = audioSrc;
            boolean hasLeftGotMedia = leftNewEpubView.isMediaOnCurrentPage(audioSrc);
            boolean hasRightGotMedia = rightNewEpubView.isMediaOnCurrentPage(audioSrc);
            if (!hasLeftGotMedia && !hasRightGotMedia) {
                turnToNextPage();
            }
        } else {
            try {
                for (EpubMedia media : leftNewEpubView.getMediaDataList()){
                    if (media.getId().equals(audioSrc) && media.getPaintRect() != null && media.getPaintRect().get(0) != null) {
                        int top = -1;
                        int left = -1;
                        // Single page: the smallest top or left of the element's paint rectangles
                        // gives its page index; example: width 600 and left 1300 gives 2. A later
                        // page turns forward, an earlier one jumps back.
                        if (isVertical) {
                            for (Rect rect : media.getPaintRect()) {
                                if (top == -1 || rect.top < top) {
                                    top = rect.top;
                                }
                            }
                            top = top/leftNewEpubView.getWebViewHeight();
                            if (top != leftNewEpubView.getPageObject().pageNumber) {
                                if (top > leftNewEpubView.getPageObject().pageNumber) {
                                    turnToNextPage();
                                } else if (top < leftNewEpubView.getPageObject().pageNumber) {
                                    turnPage(leftNewEpubView.getPageObject().itemIndex, top, true);
                                }
                            }
                        } else {
                            for (Rect rect : media.getPaintRect()) {
                                if (left == -1 || rect.left < left) {
                                    left = rect.left;
                                }
                            }
                            left = left/leftNewEpubView.getWebViewWidth();
                            if (left != leftNewEpubView.getPageObject().pageNumber) {
                                if (left > leftNewEpubView.getPageObject().pageNumber) {
                                    turnToNextPage();
                                } else if (left < leftNewEpubView.getPageObject().pageNumber) {
                                    turnPage(leftNewEpubView.getPageObject().itemIndex, left, true);
                                }
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when spread mode shows the chapter after node on either side.
     */
    @Override
    public boolean canPlaySpreadAnotherPage(int node) {
        PageItem leftPage = (PageItem)getPageList().get(currentLeftPosition);
        PageItem rightPage = (PageItem)getPageList().get(currentRightPosition);
        if (isSpreadMode && ((leftPage != null && leftPage.itemIndex == node + 1) || (rightPage != null && rightPage.itemIndex == node + 1))) {
            return true;
        }
        return false;
    }

    /**
     * Calls the page script pauseAllMedias() in every page view that holds a page.
     */
    final void stopAllAutoMedia(){
        if (pager != null) {
            for (int j = 0; j < pager.getChildCount(); j++) {
                RelativeLayout pagerEpubRelativeLayout = (RelativeLayout) pager.getChildAt(j);
                FrameLayout frame = (FrameLayout)pagerEpubRelativeLayout.getChildAt(0);
                RelativeLayout pagerRelativeLayout = (RelativeLayout) frame.getChildAt(0);
                for (int i = 0; i < pagerRelativeLayout.getChildCount(); i ++) {
                    View view = pagerRelativeLayout.getChildAt(i);
                    if (view != null && view instanceof NewEpubView) {
                        NewEpubView epubView = (NewEpubView)view;
                        if (epubView.getPageObject() != null) {
                            epubView.webView.loadUrl("javascript:pauseAllMedias()");
                        }
                    }
                }
            }
        }
    }

    public void closeDrawerMenu() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(leftSlideDrawerView);
            mDrawerLayout.closeDrawer(rightSlideDrawerView);
        }
    }

    /**
     * Posts WebActionTask 3 on each shown page with an active media id, then redraws.
     */
    @Override
    public void cancelMediaOverlay() {
        PageItem leftPage = (PageItem)getPageList().get(currentLeftPosition);
        PageItem rightPage = (PageItem)getPageList().get(currentRightPosition);
        NewEpubView leftView = getEpubViewByPageObject(leftPage);
        NewBTWebView leftWebView = leftView.webView;
        if (leftWebView.activeMediaId != null) {
            leftWebView.activity.runOnUiThread(new WebActionTask(leftWebView, 3));
        }
        leftWebView.invalidate();
        if (isSpreadMode) {
            NewEpubView rightView = getEpubViewByPageObject(rightPage);
            NewBTWebView rightWebView = rightView.webView;
            if (rightWebView.activeMediaId != null) {
                rightWebView.activity.runOnUiThread(new WebActionTask(rightWebView, 3));
            }
            rightWebView.invalidate();
        }
    }

    public NewSearchWebView getSearchView(){
        return searchView;
    }

    /**
     * Splits text into sentences: first on double spaces, then on sentence punctuation, which is
     * dropped. Example: "Hi. Go!  Ok?" gives "Hi", "Go", "Ok".
     */
    public List<String> getSeparateSentence(String ncxPlainText) {
        List<String> sentenceList = new ArrayList<String>();
        try {
            for (String sentence : ncxPlainText.split("  ")) {
                if (!sentence.trim().equals("")) {
                    String[] textArray;
                    // Chinese books also split on full-width punctuation and semicolons.
                    if (isShowTranslate) {
                        textArray = sentence.split("。" + "|" + "；"+ "|" + ";"  + "|" + "！"+ "|" + "!"  + "|" + "？"+ "|" + "\\?");
                    } else {
                        textArray = sentence.split("\\." + "|" + "!"  + "|" + "\\?");
                    }
                    for (int j= 0; j < textArray.length; j++) {
                        String sentencePart = textArray[j].trim();
                        if (sentencePart.length() > 0) {
                            sentenceList.add(sentencePart);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentenceList;
    }

    /**
     * Turns to the page in the slot after the right page; nothing happens at the end of the filled
     * range.
     */
    @Override
    public void turnToNextPage() {
        PageItem rightPage = (PageItem)getPageList().get(currentRightPosition + 1);
        if (rightPage != null) {
            turnPage(rightPage.itemIndex, rightPage.pageNumber, true);
        }
    }

    /**
     * Looks up the chapter's path by spine index and returns the summary of the first TOC entry
     * with that path, or an empty string.
     */
    public String getChapterTitle(String itemId) {
        String editedItemUrl = assetOpf.navItems.get(assetOpf.spineItems.indexOf(itemId));
        String ncxTitleStr = "";
        for (ContentGroup ncxItem : ncxTree) {
            if (ncxItem.title.equals(editedItemUrl)) {
                return ncxItem.summary;
            }
        }
        return ncxTitleStr;
    }

    public boolean isAnnotationMode() {
        return annotationMode;
    }

    public float getDensityDpi() {
        return densityDpi;
    }

    public int getFinalWebViewHeight() {
        return finalWebViewHeight;
    }

    public int getFinalWebViewWidth() {
        return finalWebViewWidth;
    }

    public void setAnnotationMode(boolean annotationMode) {
        this.annotationMode = annotationMode;
    }

    public Map<String, String> getMediaOverlay() {
        return mediaOverlay;
    }

    /**
     * Answers true only the first time an item id is asked; synchronized so two callers cannot
     * both get true.
     */
    public synchronized boolean isNeedMergedAnnotation(String itemId) {
        if (mergedAnnotationList == null) {
            mergedAnnotationList = new ArrayList<String>();
        }
        if (mergedAnnotationList.contains(itemId)) {
            return false;
        }
        mergedAnnotationList.add(itemId);
        return true;
    }

    /**
     * Null when the chapter or the TOC entry has no stored page number.
     */
    public Integer getSmallNcxPageNumber(String itemId, String smallNcxId) {
        if (pagenationView.smallNcxPageNumbers.get(itemId) != null) {
            return pagenationView.smallNcxPageNumbers.get(itemId).get(smallNcxId);
        } else {
            return null;
        }
    }

    private void closeMediaWindow() {
        if (epubMediaWindows != null) {
            epubMediaWindows.dismiss();
        }
    }

    public void closeMemoWindow() {
        if(memoWindow != null) {
            memoWindow.dismiss();
        }
    }

    /**
     * Closes the settings drawer and repaints reflowable pages with the new background;
     * fixed-layout pages keep their colors.
     */
    public void setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;
        mDrawerLayout.closeDrawer(rightSlideDrawerView);
        for (int j = 0; j < pager.getChildCount(); j++) {
            RelativeLayout pagerEpubRelativeLayout = (RelativeLayout)pager.getChildAt(j);
            FrameLayout frame = (FrameLayout)pagerEpubRelativeLayout.getChildAt(0);
            RelativeLayout pagerRelativeLayout = (RelativeLayout)frame.getChildAt(0);
            for (int i = 0; i < pagerRelativeLayout.getChildCount(); i ++) {
                View view = pagerRelativeLayout.getChildAt(i);
                if (view instanceof NewEpubView) {
                    NewEpubView epubView = (NewEpubView)view;
                    if (!epubView.activity.isFixedLayout()){
                        ColorMode color = epubView.activity.getColorMode();
                        epubView.webView.applyColorMode();
                        epubView.contentLayout.setBackgroundColor(Color.parseColor(color.getHexColor()));

                    }
                }
            }
        }
    }

    /**
     * Stores the new zoom and repaginates from the current position; the calls mirror
     * onConfigurationChanged without closing windows.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        mDrawerLayout.closeDrawer(rightSlideDrawerView);
        // The position must be read before the slots are cleared.
        computeRationOfNode();
        if (pagenationView != null) {
            pagenationView.cancelPagination();
            pagenationView.clearCaches();
        }
        if (serializerView != null) {
            if (serializerView.syncing) {
                serializerView.syncing = false;
            }
            serializerView.clearAnnotationCache();
        }
        progressSeekBar.setVisibility(View.INVISIBLE);
        isSpreadMode = checkSpreadMode();
        onConfigurationChanged();
        initPagenationView();
        initPager();
        pagenationView.schedulePagination(startIndex);
        initSerializerView();
        initSearchView();
        initBookmarkView();
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Covers the page while it is rebuilt and posts ColorModeRunnable(this, 0) after 3 seconds;
     * the handler is created once and cleared in release.
     */
    private void showWaitingView() {
        if (waitingView != null) {
            if (!isFixedLayout()) {
                waitingView.setBackgroundColor(Color.parseColor(colorMode.getHexColor()));
            }
            waitingView.setVisibility(View.VISIBLE);
            if (waitingViewHandler == null) {
                waitingViewHandler = new Handler();
            }
            waitingViewHandler.postDelayed(new ColorModeRunnable(this, 0), 3000);
        }
    }

    /**
     * True in trial mode when the filled slot count equals the trial limit.
     */
    public boolean isAtFreeLimit(){
        if(isFreeReading){
            if(Math.abs(endCursor - frontCursor) == freePageNumber){
                return true;
            }
        }
        return false;
    }

    /**
     * Stops speech and saves its position, or starts it; with a saved position a dialog offers to
     * speak now or resume from that position.
     */
    public void onClickSpeakBtn(View view) {
        if (pager != null && mTts != null && !isFreeReading) {
            if (mTts.isSpeaking()) {
                isTTsStopSpeak = true;
                ttsSpeakBtn.setColorFilter(Color.WHITE);
                mTts.stop();
                String history = generateTTSHistory();
                getSharedPreferences(TTS_PREF, MODE_PRIVATE).edit().putString(asset.getId(), history).apply();
            } else {
                final String position = getSharedPreferences(TTS_PREF, MODE_PRIVATE).getString(asset.getId(), null);
                if (position == null) {
                    playTTS(null);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.epub_reader_speak_alert)
                            .setNegativeButton(R.string.epub_reader_speak_now, new TtsDialogClickListener(this))
                            .setPositiveButton(R.string.epub_reader_speak_from, new DialogClickListener(this, position, 8)).show();
                }
            }
        }
    }

    /**
     * Returns "node index / progress in node" of the sentence being read, or null when no sentence is loaded.
     */
    private String generateTTSHistory() {
        String history = null;
        if (ttsSentenceList != null && ttsSentenceList.size() > 0) {
            // Example: sentence 30 of 120 in chapter 4 gives "4/0.25".
            double progressOfNode = ttsTextIndex * 1.0 / ttsSentenceList.size();
            history = ttsNodeIndex + "/" + progressOfNode;
        }
        return history;
    }

    /**
     * Opens the flow reader at the current chapter and fraction and closes this reader; release
     * runs first.
     */
    public void onClickFlowBtn(View view) {
        if (getPageList() != null && getPageList().size() > 0) {
            closeSelectionMode();
            computeRationOfNode();

            // Uses the left page unless its slot is empty or blank.
            int currentNode = getPageList().get(currentLeftPosition) != null && getPageList().get(currentLeftPosition).itemIndex >= 0 ? getPageList().get(currentLeftPosition).itemIndex : getPageList().get(currentRightPosition).itemIndex;
            release();
            finish();
            Intent intent = getFlowReaderIntent();
            intent.putExtra("bookRoot", bookRoot);
            intent.putExtra("asset", asset);
            intent.putExtra("opfRoot", opfRoot);
            intent.putExtra("isVertical", isVertical);
            intent.putExtra("textSize", textSize);
            intent.putExtra("rationOfNode", rationOfNode);
            intent.putExtra("currentNode", currentNode);
            intent.putExtra("drmHelper", drmHelper);
            intent.putExtra("isTrialReading", isFreeReading);
            startActivity(intent);
            overridePendingTransition(R.anim.my_grow_fade_in_from_bottom, R.anim.my_shrink_fade_out_from_bottom);
        }
    }

    /**
     * The right drawer holds three panels; showing the settings panel hides the other two.
     */
    public void onClickControlBtn(View view) {
        closeSelectionMode();
        if (rightSlideDrawerView != null) {
            rightSlideDrawerView.bringToFront();
            settingDrawerView.showFontPanel();
            settingDrawerView.setVisibility(View.VISIBLE);
            websiteDrawerView.setVisibility(View.GONE);
            searchDrawerView.setVisibility(View.GONE);
            mDrawerLayout.openDrawer(rightSlideDrawerView);
        }
    }

    public void onClickSearchBtn(View view){
        closeSelectionMode();
        if (rightSlideDrawerView != null){
            rightSlideDrawerView.bringToFront();
            settingDrawerView.setVisibility(View.GONE);
            websiteDrawerView.setVisibility(View.GONE);
            searchDrawerView.setVisibility(View.VISIBLE);
            mDrawerLayout.openDrawer(rightSlideDrawerView);
        }
    }

    /**
     * On the first open the TOC tab is clicked to build it; later opens refresh the selected tab
     * with the current page counts.
     */
    public void onClickTocBtn (View view) {
        closeSelectionMode();
        if (leftSlideDrawerView != null) {
            leftSlideDrawerView.bringToFront();
            if (!leftSlideDrawerView.isOpen) {
                leftSlideDrawerView.isOpen = true;
                leftSlideDrawerView.contentLayout.performClick();
            } else {
                int selectedTabId = leftSlideDrawerView.selectedIndex;
                if (selectedTabId == R.id.reader_menu_toc_tab) {
                    leftSlideDrawerView.ncxAdapter.computePageNumbers(leftSlideDrawerView.activity.getPagenationResult());
                    leftSlideDrawerView.ncxAdapter.notifyDataSetChanged();
                } else if (selectedTabId == R.id.reader_menu_note_tab) {
                    leftSlideDrawerView.annoAdapter.loadItems(leftSlideDrawerView.activity.getPagenationResult(),
                            leftSlideDrawerView.annoWebView.getAllExistedAnnoMap());
                    leftSlideDrawerView.annoAdapter.notifyDataSetChanged();
                } else if (selectedTabId == R.id.reader_menu_bookmark_tab) {
                    leftSlideDrawerView.drawerAdapter.loadItems(leftSlideDrawerView.activity.getPagenationResult(),
                            leftSlideDrawerView.annoWebView.getAllExistedBookmarkMap());
                    leftSlideDrawerView.drawerAdapter.notifyDataSetChanged();
                }
            }
            mDrawerLayout.openDrawer(leftSlideDrawerView);
        }
    }

    /**
     * The argument is loaded as a URL into the website panel of the right drawer.
     */
    public void searchByBrowser(String keyword) {
        closeSelectionMode();
        if (rightSlideDrawerView != null){
            rightSlideDrawerView.bringToFront();
            websiteDrawerView.setVisibility(View.VISIBLE);
            searchDrawerView.setVisibility(View.GONE);
            settingDrawerView.setVisibility(View.GONE);
            mDrawerLayout.openDrawer(rightSlideDrawerView);
            websiteDrawerView.progressBar.setVisibility(View.VISIBLE);
            websiteDrawerView.webView.loadUrl(keyword);
        }
    }

    /**
     * These four set the selected text and click the matching panel button, so the page views
     * share the panel's action code.
     */
    @Override
    public void searchAnnotation(String selectedText) {
        this.selectedText = selectedText;
        panelSearchBtn.performClick();
    }

    @Override
    public void shareAnnotation(String selectedText) {
        this.selectedText = selectedText;
        panelShareBtn.performClick();
    }

    @Override
    public void wikiAnnotation(String selectedText) {
        this.selectedText = selectedText;
        panelWikiBtn.performClick();
    }

    @Override
    public void translateAnnotation(String selectedText) {
        this.selectedText = selectedText;
        panelTranslateBtn.performClick();
    }

    /**
     * Adds a bookmark when neither shown page has one, on the left page when its view is attached
     * and otherwise on the right; otherwise removes the bookmarks of both pages.
     */
    public void onClickBookmarkBtn(View view) {
        closeSelectionMode();
        if (getPageList() != null && getPageList().size() > 0) {
            PageItem leftPageObject = getPageList().get(currentLeftPosition);
            PageItem rightPageObject = getPageList().get(currentRightPosition);
            NewEpubView leftEpubView = getEpubViewByPageObject(leftPageObject);
            getEpubViewByPageObject(rightPageObject);
            boolean isAddBookmark = !hasBookmark();
            if (isAddBookmark) {
                if (leftEpubView != null) {
                    bookmarkView.selectItem(leftPageObject.itemIndex, leftPageObject.pageNumber);
                } else {
                    bookmarkView.selectItem(rightPageObject.itemIndex, rightPageObject.pageNumber);
                }
            } else {
                if (leftPageObject != null && leftPageObject.itemIndex != -1) {
                    serializerView.deleteBookmarksAt(leftPageObject.pageNumber, assetOpf.spineItems.get(leftPageObject.itemIndex));
                }
                if (rightPageObject != null && rightPageObject.itemIndex != -1) {
                    serializerView.deleteBookmarksAt(rightPageObject.pageNumber, assetOpf.spineItems.get(rightPageObject.itemIndex));
                }
            }
            refreshBookmarkBtn(isAddBookmark);
        }
    }

    /**
     * Sets the bookmark icon and its content description for the new state.
     */
    public void refreshBookmarkBtn(boolean isAddBookmark) {
        int bmId = isAddBookmark ? R.drawable.reader_bookmark_on : R.drawable.reader_bookmark;
        bookmarkBtn.setImageResource(bmId);
        int bmDescId = isAddBookmark ? R.string.reader_bookmark_remove_btn_desc : R.string.reader_bookmark_btn_desc;
        bookmarkBtn.setContentDescription(getString(bmDescId));
    }

    /**
     * Only the left page counts in single-page mode; blank or empty slots have no bookmark.
     */
    private boolean hasBookmark() {
        if (serializerView == null) {
            return false;
        }
        PageItem leftPageObject = getPageList().get(currentLeftPosition);
        PageItem rightPageObject = getPageList().get(currentRightPosition);
        //只要左或右page有一方有，就认为这一組page有 bookmark
        boolean hasBookmark = leftPageObject == null || leftPageObject.itemIndex == -1 ? false : serializerView.hasBookmarkAt(leftPageObject.pageNumber, assetOpf.spineItems.get(leftPageObject.itemIndex));
        if (!hasBookmark && isSpreadMode) {
            hasBookmark = rightPageObject == null || rightPageObject.itemIndex == -1 ? false : serializerView.hasBookmarkAt(rightPageObject.pageNumber, assetOpf.spineItems.get(rightPageObject.itemIndex));
        }
        return hasBookmark;
    }

    /**
     * Posts the jump to the UI thread through ReaderRunnable mode 2.
     */
    public void jumpByHyperLink(final int node, final int currentPageInNode) {
        runOnUiThread(new ReaderRunnable(this, node, currentPageInNode, 2));
    }

    /**
     * Waits until every chapter is paginated, then jumps to the first page of the linked chapter;
     * unknown paths are ignored.
     */
    public void jumpByHyperLink(String href, String anchor) {
        int nodeIndex = assetOpf.navItems.indexOf(href);
        if (pagenationView.getPagenationResult().size() != assetOpf.navItems.size()) {
            Toast.makeText(this, R.string.epub_processing, Toast.LENGTH_SHORT).show();
            return;
        }
        if (nodeIndex >= 0) {
            turnPage(nodeIndex, 0, false);
        }
    }

    /**
     * Opens the media popup below the button, creating it once with a size of 230 by 50 density
     * units.
     */
    public void onClickMediaBtn(View view){
        closeMediaWindow();
        if (epubMediaWindows == null) {
            epubMediaWindows = new MusicPlayerPopup(this, asset, mediaOverlay, opfRoot, this);
            epubMediaWindows.setFocusable(true);
            epubMediaWindows.setWidth(0);
            epubMediaWindows.setHeight(0);
            epubMediaWindows.setWidth((int)(densityDpi * 230));
            epubMediaWindows.setHeight((int)(densityDpi * 50));
            epubMediaWindows.setOutsideTouchable(true);
            epubMediaWindows.setOnDismissListener(new PopupDismissListener());
        }
        // When not playing, the popup loads the overlay of topMedia and starts at the entry whose
        // text source equals topMedia's id.
        if (!epubMediaWindows.playing) {
            epubMediaWindows.pageIndex = topMedia.getNodeIndex();
            epubMediaWindows.loadManifest(topMedia.getMediaSmile());
            for (int i = 0; i < epubMediaWindows.mediaList.size(); i++) {
                if (epubMediaWindows.mediaList.get(i).getTextSrc().equals(topMedia.getId())) {
                    epubMediaWindows.mediaIndex = i;
                    break;
                }
            }
        }
        epubMediaWindows.showAsDropDown(view);
    }

    /**
     * Updates seek bar, media button and bookmark button for the pages on screen; in trial mode
     * nothing changes.
     */
    public void refreshUI() {
        if (isFreeReading) {
            return;
        }
        if (pagenationView.getPagenationResult().size() == assetOpf.spineItems.size()) {
            progressSeekBar.setVisibility(View.VISIBLE);
            PageItem leftPage = (PageItem)getPageList().get(currentLeftPosition);
            PageItem rightPage = (PageItem)getPageList().get(currentRightPosition);
            String pageStr = null;
            String rightPageStr = null;
            if (leftPage != null && leftPage.itemIndex != -1) {
                pageStr = getPageNo(leftPage.itemIndex, leftPage.pageNumber);
            }
            if (rightPage != null && rightPage.itemIndex != -1) {
                rightPageStr = getPageNo(rightPage.itemIndex, rightPage.pageNumber);
            }
            // A blank or empty left slot falls back to the right page number.
            if (pageStr == null) {
                pageStr = rightPageStr;
            }

            if (pageStr != null) {
                // Example: "13 / 23" sets the maximum to 23 and the progress to 13.
                String[] pageArray = pageStr.split("/");
                int currentPage = Integer.parseInt(pageArray[0].trim());
                int totalPage = Integer.parseInt(pageArray[1].trim());
                progressSeekBar.setMax(totalPage);
                progressSeekBar.setProgress(currentPage);
                progressSeekBar.invalidate();
            }
        }
        refreshMediaBtn();
        refreshBookmarkBtn(hasBookmark());
    }

    /**
     * Refreshes only when the given item is on screen.
     */
    public void refreshUIBySerializer(String itemId) {
        PageItem leftPage = (PageItem)getPageList().get(currentLeftPosition);
        PageItem rightPage = (PageItem)getPageList().get(currentRightPosition);
        if (leftPage != null && leftPage.itemIndex != -1 && itemId.equals(assetOpf.spineItems.get(leftPage.itemIndex))) {
            refreshUI();
        } else if (rightPage != null && rightPage.itemIndex != -1 && itemId.equals(assetOpf.spineItems.get(rightPage.itemIndex))) {
            refreshUI();
        }
    }

    /**
     * Returns the visible page view showing the same chapter and page index, or null when none is
     * attached.
     */
    final NewEpubView getEpubViewByPageObject(PageItem currentPageObject) {
        if (currentPageObject != null) {
            for (int j = 0; j < pager.getChildCount(); j++) {
                RelativeLayout pagerEpubRelativeLayout = (RelativeLayout)pager.getChildAt(j);
                FrameLayout frame = (FrameLayout)pagerEpubRelativeLayout.getChildAt(0);
                RelativeLayout pagerRelativeLayout = (RelativeLayout)frame.getChildAt(0);
                for (int i = 0; i < pagerRelativeLayout.getChildCount(); i++) {
                    View view = pagerRelativeLayout.getChildAt(i);
                    if (view instanceof NewEpubView && view.getVisibility() == View.VISIBLE) {
                        NewEpubView epubView = (NewEpubView)view;
                        if(epubView.getPageObject() != null) {
                            if ((epubView.getPageObject().itemIndex == currentPageObject.itemIndex) && (epubView.getPageObject().pageNumber == currentPageObject.pageNumber)) {
                                return epubView;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shows an image scaled to the screen height. Bounds are read first without decoding pixels;
     * out of memory closes the viewer.
     */
    public void showImage(String absolutePath) {
        ePubImageLayout.setVisibility(View.VISIBLE);
        ePubImageLayout.setOnTouchListener(new ConsumeTouchListener(2));
        try {
            //show image and fit screen with ration
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            imageOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(absolutePath, imageOptions);
            int imageWidth = imageOptions.outWidth;
            int imageHeight = imageOptions.outHeight;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels - getResources().getDimensionPixelSize(R.dimen.epub_reader_epub_view_padding_top);
            ViewGroup.LayoutParams params = ePubImageView.getLayoutParams();
            params.height = screenHeight;
            // Width keeps the aspect ratio; example: 800 by 1200 on a 1900-pixel height gives
            // 1266.
            params.width = (int)(imageWidth * (screenHeight * 1.0 / imageHeight));
            ePubImageView.setLayoutParams(params);
            ePubImageView.invalidate();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeFile(absolutePath, opts);
            ePubImageView.setImageBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            onClickCloseImageBtn(null);
        }
    }

    /**
     * Restores the saved toolbar visibility, frees the bitmap and scrolls back to the start.
     */
    public void onClickCloseImageBtn(View view) {
        if (ePubImageLayout != null) {
            topBar.setVisibility(toolBarStatus);
            bottomBar.setVisibility(toolBarStatus);
            ePubImageLayout.setVisibility(View.GONE);
            ePubImageView.setImageBitmap(null);
            ePubHoriScrollview.scrollTo(0, 0);
        }
    }

    public Asset getAsset() {
        return asset;
    }

    /**
     * Base64 of vendor, user id and asset UUID, used as the per-book font key in the ASSET_FONT
     * preferences.
     */
    public String getAssetFontKey() {
        return Base64.encodeToString((getAsset().getVendor() + getAsset().getUserId() + getAsset().getUuid()).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Saves the top bar visibility for onClickCloseImageBtn.
     */
    public void keepTooBarStatus() {
        toolBarStatus = topBar.getVisibility();
    }

    /**
     * Once vertical, later calls cannot switch back.
     */
    public void setReturnWritingMode(boolean isVertical) {
        if (this.isVertical) {
            return;
        }
        this.isVertical = isVertical;
    }

    /**
     * Jumps once to the saved fraction; example: 0.25 of 12 pages gives index 3. The fraction is
     * cleared so later calls do nothing.
     */
    final void moveToLastReadPage() {
        if (rationOfNode != 0) {
            int desPage =  (int) (getPagenationResult().get(assetOpf.spineItems.get(startIndex)) * rationOfNode);
            rationOfNode = 0;
            turnPage(startIndex, desPage, true);
        }
    }

    /**
     * Shows the playing icon only while the popup exists and plays.
     */
    @Override
    public void updateMediaBtn() {
        int bgId = epubMediaWindows == null || !epubMediaWindows.playing ? R.drawable.reader_epub_mediaoverlay : R.drawable.reader_epub_mediaoverlay_on;
        if (mediaBtnBgId != bgId) {
            mediaBtnBgId = bgId;
            mediaBtn.setImageResource(bgId);
        }
    }

    /**
     * Finds the panel views; buttons 1–4 trigger search, wiki, translate and share, and 5–9 choose
     * highlight colors through ReaderActionListener.
     */
    private void initialAnnotationPanel () {
        annotationPanelLeftAnchor = (ImageView)findViewById(R.id.epub_annotation_panel_left_anchor);
        annotationPanelTopAnchor = (ImageView)findViewById(R.id.epub_annotation_panel_top_anchor);
        annotationPanelRightAnchor = (ImageView)findViewById(R.id.epub_annotation_panel_right_anchor);
        annotationPanelBottomAnchor = (ImageView)findViewById(R.id.epub_annotation_panel_bottom_anchor);
        annotationPanel = (RelativeLayout)findViewById(R.id.epub_annotation_panel);
        annotationPanelWrapper = (LinearLayout)findViewById(R.id.epub_annotation_panel_wrapper);
        annotationPanelInner = (LinearLayout)findViewById(R.id.epub_annotation_panel_inner);
        annotationPanelMore = (LinearLayout)findViewById(R.id.epub_annotation_panel_more);
        annotationPanelColor = (LinearLayout)findViewById(R.id.epub_annotation_panel_color);
        panelSearchBtn = (ImageButton)annotationPanel.findViewById(R.id.epub_annotation_search);
        panelSearchBtn.setOnClickListener(new ReaderActionListener(this, 1));
        panelWikiBtn = (ImageButton)annotationPanel.findViewById(R.id.epub_annotation_wiki);
        panelWikiBtn.setOnClickListener(new ReaderActionListener(this, 2));
        panelTranslateBtn = (ImageButton)annotationPanel.findViewById(R.id.epub_annotation_translate);
        panelTranslateBtn.setOnClickListener(new ReaderActionListener(this, 3));
        panelShareBtn = (ImageButton)annotationPanel.findViewById(R.id.epub_annotation_share);
        panelShareBtn.setOnClickListener(new ReaderActionListener(this, 4));
        ImageButton panelColor0Btn = (ImageButton)annotationPanel.findViewById(R.id.epub_annotation_color0);
        panelColor0Btn.setOnClickListener(new ReaderActionListener(this, 5));
        ImageButton panelColor1Btn = (ImageButton)annotationPanel.findViewById(R.id.epub_annotation_color1);
        panelColor1Btn.setOnClickListener(new ReaderActionListener(this, 6));
        ImageButton panelColor2Btn = (ImageButton)annotationPanel.findViewById(R.id.epub_annotation_color2);
        panelColor2Btn.setOnClickListener(new ReaderActionListener(this, 7));
        ImageButton panelColor3Btn = (ImageButton)annotationPanel.findViewById(R.id.epub_annotation_color3);
        panelColor3Btn.setOnClickListener(new ReaderActionListener(this, 8));
        ImageButton panelColor4Btn = (ImageButton)annotationPanel.findViewById(R.id.epub_annotation_color4);
        panelColor4Btn.setOnClickListener(new ReaderActionListener(this, 9));
    }

    /**
     * Stores the selection and its page, then places the panel on the UI thread.
     */
    public void showAnnotationPanel(Rect rect, PageItem pageObject, String selectedText) {
        this.selectedText = selectedText;
        annotationPageObject = pageObject;
        runOnUiThread(new MultiTaskRunnable(this, rect, pageObject, 0));
    }

    /**
     * Places the panel next to a selection on one spread page: right of it on the left page,
     * toward the screen middle on the right page.
     */
    public void showAnnotationPanelForSpread(View view, Rect rect, PageItem pageObject) {
        PageItem currentLeftPageObject = getPageList().get(currentLeftPosition);
        isSelectedAtLeftView = false;
        if (currentLeftPageObject != null && currentLeftPageObject.itemIndex == pageObject.itemIndex && currentLeftPageObject.pageNumber == pageObject.pageNumber) {
            isSelectedAtLeftView = true;
        }
        int left = 0;
        int top = 0;
        int childX = 0;
        int childY = 0;
        //x为这个view在屏幕中的X坐标。
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        left = location[0];
        top = location[1];
        // Reflowable pages use the padding resources instead of the view's screen position.
        if (!isFixedLayout) {
            left = getResources().getDimensionPixelOffset(R.dimen.epub_reader_epub_view_padding_left);
            top = getResources().getDimensionPixelOffset(R.dimen.epub_reader_epub_view_padding_top);
        }
        if (isVertical) {
            rect = new Rect(left + rect.left, top + rect.top, left + rect.left + rect.width(), top + rect.top + rect.height());
            // Vertical text uses the panel height across and its width along; only here is the
            // vertical position kept on screen.
            childX = isSelectedAtLeftView ? rect.right : rect.left + screenWidth / 2 - annotationPanelHeight;
            childY = rect.centerY() - annotationPanelWidth / 2;
            childY = childY < 0 ? 0 : childY;
            childY = childY + annotationPanelWidth > screenHeight ? screenHeight - annotationPanelWidth : childY;
            showAnnotationPanelAnchor(isSelectedAtLeftView, false, !isSelectedAtLeftView, false);
        } else {
            rect = new Rect(left + rect.left, top + rect.top, left + rect.left + rect.width(), top + rect.top + rect.height());
            childX = isSelectedAtLeftView ? rect.right : rect.left + screenWidth / 2 - annotationPanelWidth;
            childY = rect.centerY() - annotationPanelHeight / 2;
            showAnnotationPanelAnchor(isSelectedAtLeftView, false, !isSelectedAtLeftView, false);
        }
        annotationPanel.setX(childX);
        annotationPanel.setY(childY);
    }

    /**
     * Centers the panel along the text line and puts it before or after the selection; the anchor
     * arrow points back toward the selection.
     */
    public void showAnnotationPanelForNonSpread(View view, Rect rect, PageItem pageObject) {
        int left = 0;
        int top = 0;
        int childX = 0;
        int childY = 0;
        //x为这个view在屏幕中的X坐标。
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        left = location[0];
        top = location[1];
        if (!isFixedLayout) {
            left = getResources().getDimensionPixelOffset(R.dimen.epub_reader_epub_view_padding_left);
            top = getResources().getDimensionPixelOffset(R.dimen.epub_reader_epub_view_padding_top);
        }
        if (isVertical) {
            rect = new Rect(left + rect.left, top + rect.top, left + rect.left + rect.width(), top + rect.top + rect.height());
            childY = getAnnotationPanelCenterPos(rect.centerY(), screenHeight);
            childX = getAnnotationPanelSidePos(rect.left, rect.right, screenWidth);
            // Left arrow when the panel sits right of the selection, right arrow when left of it.
            showAnnotationPanelAnchor(childX > rect.left, false, childX < rect.left, false);
        } else {
            rect = new Rect(left + rect.left, top + rect.top, left + rect.left + rect.width(), top + rect.top + rect.height());
            childX = getAnnotationPanelCenterPos(rect.centerX(), screenWidth);
            childY = getAnnotationPanelSidePos(rect.top, rect.bottom, screenHeight);
            showAnnotationPanelAnchor(false, childY > rect.top, false, childY  < rect.top);
        }
        annotationPanel.setX(childX);
        annotationPanel.setY(childY);
    }

    /**
     * Centers a panel of annotationPanelWidth on the value and keeps it on screen. Example: center
     * 1000 on 1080 gives 780.
     */
    private int getAnnotationPanelCenterPos(int centerValue, int screenSize) {
        int x = centerValue - annotationPanelWidth/2;
        x = x < 0 ? 0 : x;
        x = x + annotationPanelWidth > screenSize ? screenSize - annotationPanelWidth : x;
        return x;
    }

    /**
     * Prefers the space before the selection, then after it, and centers the panel when neither
     * fits. Example: height 120 and top 80 gives the bottom edge.
     */
    private int getAnnotationPanelSidePos(int smallerSideValue, int biggerSideValue, int screenSize) {
        int x = smallerSideValue - annotationPanelHeight;
        x =  x > 0 ? x : biggerSideValue;
        x =  x + annotationPanelHeight > screenSize ? screenSize/2 - annotationPanelHeight/2 : x;
        return x;
    }

    /**
     * Hidden anchors stay INVISIBLE, so the panel keeps its size.
     */
    private void showAnnotationPanelAnchor(boolean leftVisible, boolean topVisible, boolean rightVisible, boolean bottomVisible) {
        annotationPanelLeftAnchor.setVisibility(leftVisible ? View.VISIBLE : View.INVISIBLE);
        annotationPanelTopAnchor.setVisibility(topVisible ? View.VISIBLE : View.INVISIBLE);
        annotationPanelRightAnchor.setVisibility(rightVisible ? View.VISIBLE : View.INVISIBLE);
        annotationPanelBottomAnchor.setVisibility(bottomVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Adds the annotation to the item's cached list under the same lock as updateAnnotation.
     */
    public void cacheAnnotationData(String itemId, EpubCFIAnnotation annotation) {
        synchronized (serializerView.annotationMap) {
            List<EpubCFIAnnotation> annotations = serializerView.annotationMap.get(itemId);
            if (annotations == null) {
                annotations = new ArrayList<EpubCFIAnnotation>();
            }
            annotations.add(annotation);
            serializerView.annotationMap.put(itemId, annotations);
        }
    }

    /**
     * Same as cacheAnnotationData for bookmarks.
     */
    public void cacheBookmarkData(String itemId, EpubCFIBookmark bookmark) {
        synchronized (serializerView.bookmarkMap) {
            List<EpubCFIBookmark> bookmarks = serializerView.bookmarkMap.get(itemId);
            if (bookmarks == null) {
                bookmarks = new ArrayList<EpubCFIBookmark>();
            }
            bookmarks.add(bookmark);
            serializerView.bookmarkMap.put(itemId, bookmarks);
        }
    }

    /**
     * Deletes by marking the row DELETED with a new update time, then asks each shown page of that
     * chapter to remove the highlight and drops it from the cache.
     */
    @Override
    public void deleteAnnotation(EpubCFIAnnotation annotation) {
        SyncDatabase dao = new SyncDatabase(22);
        annotation.refreshUpdateTime();
        annotation.setSyncStatus(AccountStatus.DELETED);
        dao.updateEpubCfiAnnotation(annotation);
        for (int j = 0; j < pager.getChildCount(); j++) {
            RelativeLayout pagerEpubRelativeLayout = (RelativeLayout)pager.getChildAt(j);
            FrameLayout frame = (FrameLayout)pagerEpubRelativeLayout.getChildAt(0);
            RelativeLayout pagerRelativeLayout = (RelativeLayout)frame.getChildAt(0);
            for (int i = 0; i < pagerRelativeLayout.getChildCount(); i++) {
                View view = pagerRelativeLayout.getChildAt(i);
                if (view instanceof NewEpubView && view.getVisibility() == View.VISIBLE) {
                    NewEpubView epubView = (NewEpubView)view;
                    if (epubView.getPageObject() != null && annotation.getItemId().equals(assetOpf.spineItems.get(epubView.getPageObject().itemIndex))) {
                        NewBTWebView webView = epubView.webView;
                        try {
                            // The CFI is stored as JSON text and sent as the "xpath" value.
                            JSONObject xpath = new JSONObject(annotation.getCfi());
                            JSONObject param = new JSONObject();
                            param.put("xpath", xpath);
                            String paramStr = param.toString();
                            webView.activity.runOnUiThread(new WebLoadTask(webView, paramStr, 4));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        serializerView.removeAnnotation(annotation.getItemId(), annotation);
    }

    public void removeCacheAnnotationData(String itemId, EpubCFIAnnotation annotation) {
        serializerView.removeAnnotation(itemId, annotation);
    }

    /**
     * Writes the new color or notes, redraws the highlight on shown pages of the chapter and
     * copies the changes into cached entries with the same CFI.
     */
    @Override
    public void updateAnnotation(EpubCFIAnnotation annotation) {
        SyncDatabase dao = new SyncDatabase(22);
        annotation.refreshUpdateTime();
        dao.updateEpubCfiAnnotation(annotation);
        for (int j = 0; j < pager.getChildCount(); j++) {
            RelativeLayout pagerEpubRelativeLayout = (RelativeLayout)pager.getChildAt(j);
            FrameLayout frame = (FrameLayout)pagerEpubRelativeLayout.getChildAt(0);
            RelativeLayout pagerRelativeLayout = (RelativeLayout)frame.getChildAt(0);
            for (int i = 0; i < pagerRelativeLayout.getChildCount(); i++) {
                View view = pagerRelativeLayout.getChildAt(i);
                if (view instanceof NewEpubView && view.getVisibility() == View.VISIBLE) {
                    NewEpubView epubView = (NewEpubView) view;
                    if (epubView.getPageObject() != null && annotation.getItemId().equals(assetOpf.spineItems.get(epubView.getPageObject().itemIndex))) {
                        NewBTWebView webView = epubView.webView;
                        try {
                            JSONObject xpath = new JSONObject(annotation.getCfi());
                            JSONObject param = new JSONObject();
                            param.put("xpath", xpath);
                            param.put("color", annotation.getColor());
                            String paramStr = param.toString();
                            webView.activity.runOnUiThread(new WebLoadTask(webView, paramStr, 3));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        String itemId = annotation.getItemId();
        synchronized (serializerView.annotationMap) {
            for (EpubCFIAnnotation cachedAnnotation : serializerView.annotationMap.get(itemId)) {
                if (cachedAnnotation.getCfi().equals(annotation.getCfi())) {
                    cachedAnnotation.setColor(annotation.getColor());
                    cachedAnnotation.setNotes(annotation.getNotes());
                }
            }
        }
    }

    /**
     * Opens the annotation window on the UI thread through DownloadCallback mode 9.
     */
    public void showAnnotationWindow(EpubCFIAnnotation annotation) {
        runOnUiThread(new DownloadCallback(this, annotation, 9));
    }

    public void setPagerEnable(boolean enable) {
        pager.setPagerEnable(enable);
    }

    /**
     * Speaks one sentence of a chapter, building the sentence list first when it is null. The
     * utterance id is the chapter index.
     */
    public void speak(int nodeIndex, int textIndex, double rationOfNode) {
        // textIndex is replaced by the fraction only when the list is newly built.
        if (ttsSentenceList == null) {
            String ncxRelativePath = asset.getOpf().navItems.get(nodeIndex);
            try {
                ncxRelativePath = URLDecoder.decode(ncxRelativePath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.toString();
            }
            // The chapter file is decrypted through the DRM helper from the OPF root plus the
            // decoded path.
            String html = new String(drmHelper.convertData(PageCache.basePath, getOpfRoot() + ncxRelativePath).convertedBytes);
            // Text from "</head>" to "</body>" is stripped of markup, double spaces and angle
            // brackets, then split.
            int headerBegin = html.indexOf("</head>");
            int headerEnd = html.indexOf("</body>");
            if (headerEnd > -1) {
                String result = html.substring(headerBegin, headerEnd);
                result = Html.fromHtml(result).toString();
                result = result.replaceAll("  ", "");
                result = result.replaceAll("<", "");
                result = result.replaceAll(">", "");
                ttsSentenceList = getSeparateSentence(result);
            }
            // Example: 120 sentences at 0.25 start at (119 × 0.25) = 29.
            if (ttsSentenceList.size() > 0) {
                textIndex = (int)((ttsSentenceList.size() - 1) * rationOfNode);
            }
        }
        if (ttsSentenceList.size() > 0) {
            ttsNodeIndex = nodeIndex;
            ttsTextIndex = textIndex;
            String ttsFlag = Integer.toString(nodeIndex);
            HashMap<String, String> myHashAlarm = new HashMap<String, String>();
            // QUEUE_FLUSH replaces any speech still queued.
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ttsFlag);
            String spokenText = ttsSentenceList.get(textIndex);
            mTts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
        } else {
            Toast.makeText(this, R.string.epub_reader_speak_failed, Toast.LENGTH_SHORT).show();
            isTTsStopSpeak = true;
            ttsSpeakBtn.setColorFilter(Color.WHITE);
        }
    }

    /**
     * Starts speech from the later page on screen or from a saved "node/fraction" position.
     */
    public final void playTTS(String position) {
        Toast.makeText(this, getString(R.string.epub_reader_speak), Toast.LENGTH_SHORT).show();
        int nodeIndex = 0;
        double rationOfNode = 0;
        // Chinese books use the Chinese locale, all others US English.
        if (isShowTranslate){
            mTts.setLanguage(Locale.CHINESE);
        } else {
            mTts.setLanguage(Locale.US);
        }
        ttsSpeakBtn.setColorFilter(Color.RED);
        isTTsStopSpeak = false;
        // Without a saved position, the left page counts only for chapter 1 or later, and the
        // right page replaces it when its chapter is later.
        if (position == null) {
            if (getPageList() != null && getPageList().size() > 0) {
                PageItem leftPageObject = getPageList().get(currentLeftPosition);
                PageItem rightPageObject = getPageList().get(currentRightPosition);
                if (leftPageObject != null && leftPageObject.itemIndex > 0) {
                    nodeIndex = leftPageObject.itemIndex;
                    Integer pageCount = getPagenationResult().get(assetOpf.spineItems.get(nodeIndex));
                    if (pageCount != null) {
                        rationOfNode = leftPageObject.pageNumber * 1.0 / pageCount;
                    }
                }
                if (rightPageObject != null && rightPageObject.itemIndex > nodeIndex) {
                    nodeIndex = rightPageObject.itemIndex;
                    Integer pageCount = getPagenationResult().get(assetOpf.spineItems.get(nodeIndex));
                    if (pageCount != null) {
                        rationOfNode = rightPageObject.pageNumber * 1.0 / pageCount;
                    }
                }
            }
        } else {
            String[] positionArray = position.split("/");
            nodeIndex = Integer.parseInt(positionArray[0]);
            rationOfNode = Double.parseDouble(positionArray[1]);
        }
        // Clearing the list makes speak rebuild it for the new chapter.
        ttsSentenceList = null;
        speak(nodeIndex, 0, rationOfNode);
    }

    /**
     * Adds the resource scale to the base of 110; example: 10 gives 120. It runs before
     * initByMetaData uses this default.
     */
    private void setupDefaultTextSize() {
        int zoomScale = getResources().getInteger(R.integer.new_epub_default_text_size_scale);
        DEFAULT_TEXT_SIZE = DEFAULT_TEXT_SIZE + zoomScale;
    }

    /**
     * Landscape allows spreads for AUTO, BOTH and LANDSCAPE, portrait only for BOTH and PORTRAIT.
     * A square screen counts as portrait.
     */
    public boolean checkSpreadMode() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        if (asset != null && asset.getOpf() != null) {
            //Landscape
            if (widthPixels > heightPixels) {
                if (asset.getOpf().getSpread() == SpreadMode.AUTO
                        || asset.getOpf().getSpread() == SpreadMode.BOTH
                        || asset.getOpf().getSpread() == SpreadMode.LANDSCAPE) {
                    return true;
                }
            } else {//Portrait
                if (asset.getOpf().getSpread() == SpreadMode.BOTH
                        || asset.getOpf().getSpread() == SpreadMode.PORTRAIT
                        ) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPhone() {
        return isPhone;
    }

    public boolean hasCover() {
        return hasCover;
    }

    /**
     * Set true by release.
     */
    public boolean isRelease() {
        return prepareViewController.finishing;
    }

    /**
     * Switches script, clears adapter cache and search, and reloads every page web view with its
     * progress bar showing.
     */
    public void setDisplayLanguageTraditional(boolean isDisplayLanguageTraditional) {
        this.displayLanguageTraditional = isDisplayLanguageTraditional;
        mDrawerLayout.closeDrawer(rightSlideDrawerView);
        showWaitingView();
        if (searchDrawerView != null) {
            searchDrawerView.reset();
        }
        adapter.clearCache();
        for (int j = 0; j < pager.getChildCount(); j++) {
            RelativeLayout pagerEpubRelativeLayout = (RelativeLayout)pager.getChildAt(j);
            FrameLayout frame = (FrameLayout)pagerEpubRelativeLayout.getChildAt(0);
            RelativeLayout pagerRelativeLayout = (RelativeLayout)frame.getChildAt(0);
            for (int i = 0; i < pagerRelativeLayout.getChildCount(); i ++) {
                View view = pagerRelativeLayout.getChildAt(i);
                if (view instanceof NewEpubView) {
                    NewEpubView epubView = (NewEpubView) view;
                    if (epubView.pageObject != null) {
                        epubView.progressBar.setVisibility(View.VISIBLE);
                        epubView.pageUnchanged = false;
                        epubView.webView.reload();
                    }
                }
            }
        }
    }

    public boolean isDefaultLanguageTraditional() {
        return isDefaultLanguageTraditional;
    }

    public boolean isDisplayLanguageTraditional() {
        return displayLanguageTraditional;
    }

    public boolean isShowTranslate() {
        return isShowTranslate;
    }

    /**
     * Reads the package settings that decide layout; runs before the UI is built.
     */
    private void initByMetaData () {
        isPhone = getResources().getBoolean(R.bool.is_phone);
        mediaOverlay = assetOpf.extraProperties;
        // The cover path comes from the OPF creator field; any value marks the book as having a
        // cover for spread placement.
        coverPath = asset.getOpf().creator;
        if (coverPath != null) {
            hasCover = true;
        }
        // "pre-paginated" means fixed layout.
        String layoutMode = assetOpf.renditionProperties.get("rendition:layout");
        if (layoutMode != null && layoutMode.equals("pre-paginated")) {
            isFixedLayout = true;
        }
        String directionMode = assetOpf.renditionProperties.get("page-progression-direction");
        if (directionMode != null && directionMode.equals("rtl")) {
            isRtoL = true;
        }
        isSpreadMode = checkSpreadMode();
        mediaOverlayActiveClass = assetOpf.renditionProperties.get("media:active-class");
        String screenMode = assetOpf.renditionProperties.get("rendition:orientation");
        if (screenMode != null) {
            if (screenMode.equals("landscape") && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (screenMode.equals("portrait") && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Saved size and color apply only to reflowable books outside trial mode; unknown color
        // names keep brown.
        SharedPreferences sharedPreferences = getSharedPreferences("EPUB_SETTING_" + asset.getId(), Context.MODE_PRIVATE);
        isFirstUsing = sharedPreferences.getBoolean("FirstRead", true);
        if (!isFixedLayout && !isFreeReading) {
            textSize = sharedPreferences.getInt("textSize", DEFAULT_TEXT_SIZE);
            String colorName = sharedPreferences.getString("colorMode", "brown");
            if ("white".equals(colorName)) {
                colorMode = ColorMode.WHITE;
            } else if ("night".equals(colorName)) {
                colorMode = ColorMode.NIGHT;
            }
        }
    }

    /**
     * Each call creates a new EmptyActionMode(1).
     */
    public ActionMode dummyActionMode() {
        return new EmptyActionMode(1);
    }
}
