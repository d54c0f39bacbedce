/*
 * Abstract base of the EPUB reader screen. onCreate takes the book root, asset and DRM helper from
 * the intent extras. initReader needs those fields: it points the shared local page server at the
 * book, loads or creates the reading progress, configures the web view and turns global and
 * per-book preferences into one pretty-printed preLoadJson. Loading then starts through a
 * TextToSpeech init listener when speech is enabled, otherwise through a ReaderLoadTask posted a
 * second later. onPause saves the progress, onResume starts one DelayedViewTask, onDestroy stops
 * speech and releases the reader, and selection action modes are answered with one EmptyActionMode
 * whose callback is kept for closing.
 */
package com.ralrelix.frontepub;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ReadingProgress;
import com.ralrelix.domain.epub.FrontEpubAnnotation;
import com.ralrelix.assetreader.R;
import com.ralrelix.domain.AssetType;
import com.ralrelix.domain.ReadableType;

import app.search.SearchWebViewClient;
import app.storage.SyncDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import tw.edu.fenveza.reader.RalrelixFrontEpubActivity;
import tw.edu.fenveza.reader.NlpiApplication;
import tw.edu.fenveza.reader.StoreZalneTorActivity;
import font.FontEntry;
import listeners.ReaderKeyListener;
import bookmark.Bookmark;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

@SuppressWarnings("deprecation")
public abstract class FrontEpubBaseActivity extends Activity implements FrontEpubCallbacks, android.app.LoaderManager.LoaderCallbacks {

    /**
     * Handle
     */
    public Handler handler = null;
    public boolean resumed = false;
    /**
     * Set on the first resume that finds pageState, so the DelayedViewTask starts at most once per
     * activity instance.
     */
    public boolean resumeStarted = false;

    /**
     * Web
     */
    public MyWebView webView = null;
    /**
     * Holds the shared EpubLocalServer.instance. initReader overwrites its fields each time, so
     * the reader that ran initReader last decides its root, DRM helper and paths. It is null until
     * initReader runs, which onResume checks.
     */
    public EpubLocalServer pageState = null;

    /**
     * Data
     */
    public AbstractDRMHelper drmHelper = null;
    public String relativeBookPath = null;
    public ReadingProgress readingProgress = null;
    /**
     * True while readingProgress exists only in memory. onPause inserts it once and clears this
     * flag, and later pauses then update the stored row.
     */
    public boolean newReadingRecord = false;
    public String deviceModel = null;

    /**
     * UI
     */
    public ActionMode.Callback actionModeCallback = null;
    public EmptyActionMode actionMode = null;
    public TextView messageView = null;
    public TextView titleView = null;
    public boolean menuShown = false;
    public String currentLocation = null;

    public HashMap voiceMap = null;
    public int utteranceCount = 0;
    public int unusedCount = 0;
    public List pendingPaginations = null;
    public List ttsSegments = null;

    public SharedPreferences preferences = null;
    public PreLoadState preLoadState = null;

    /**
     * tts
     */
    public TextToSpeech tts = null;
    public TtsConfig ttsConfig = null;
    public TtsTextToSpeechObj ttsSetting = null;
    /**
     * new session
     **/
    public boolean newSessionFlag = false;
    public String settingsKey = null;

    public String bookRoot;
    public String preLoadJson;
    public String cachedSubtitle;
    public Asset asset;
    public String orientation;
    public ArrayList<FrontEpubAnnotation> annotations = new ArrayList<>();
    public ArrayList<Bookmark> bookmarks = new ArrayList<>();


    /**
     * Read from the "isTrialReading" extra in onCreate; that extra must be present, because the
     * Boolean cast is unboxed there.
     */
    public boolean trialReading;

    /**
     * Releases the reader with cleanup, blanks the page, finishes and opens StoreZalneTorActivity.
     * The cast requires this activity to be a RalrelixFrontEpubActivity. onKeyDown calls this with
     * a null view, and the view is never read.
     */
    public void onClickBackBtn(View view) {
        releaseReader(true);
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        finish();
        RalrelixFrontEpubActivity activity = (RalrelixFrontEpubActivity) this;
        activity.startActivity(new Intent(activity, StoreZalneTorActivity.class));
    }

    public abstract void releaseReader(boolean cleanup);

    /**
     * Must run after onCreate, since it reads asset, drmHelper, relativeBookPath and bookRoot. It
     * also assigns webView before applyColorFilter uses it further down.
     */
    public final void initReader() {
        Objects.toString(asset.getOpf());
        if (EpubLocalServer.instance == null) {
            EpubLocalServer.instance = new EpubLocalServer();
        }
        pageState = EpubLocalServer.instance;
        pageState.webRoot = AppConfig.sdcardPath;
        pageState.drmHelper = drmHelper;
        pageState.zipMode = newSessionFlag;
        pageState.settingsKey = settingsKey;
        pageState.relativeBookPath = relativeBookPath;
        // encrypted is true exactly when onCreate received a DRM helper.
        pageState.encrypted = drmHelper != null;

        deviceModel = Build.MODEL;
        SyncDatabase sqlite = new SyncDatabase(16);
        // Looks up the newest stored epub progress for this asset. When none exists, a fresh
        // record with this device model is made and flagged new, so onPause inserts it rather than
        // updating it.
        this.readingProgress = sqlite.findLatestReadingProgress(asset.getSerialId(), "epub");
        if (this.readingProgress == null) {
            this.readingProgress = new ReadingProgress(asset.getSerialId(), AssetType.getAssetType("epub"), deviceModel);
            readingProgress.newSData();
            this.newReadingRecord = true;
        }

        handler = new Handler();

        // init web settings
        webView = findViewById(R.id.frontWebView);
        RalrelixFrontEpubActivity activity = (RalrelixFrontEpubActivity) this;
        webView.setFloatingOnKeyDownListener(new ReaderKeyListener(activity));

        webView.setTouchListener(new ReaderKeyListener(activity));

        FrontJSInterface fjsi = new FrontJSInterface(this, this);
        // The bridge object is registered under its own interface name, which is the name page
        // scripts use to reach FrontJSInterface.
        webView.addJavascriptInterface(fjsi, fjsi.getInterfaceName());
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Plain file access stays on, but scripts loaded from file URLs may not read other file
        // URLs or any other origin.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Global reader preferences. Per-book values come from the "EPUB_SETTING_" file read below
        // and take precedence where both exist.
        preferences = getSharedPreferences("USER_EPUB_SETTING", Context.MODE_PRIVATE);
        preLoadState = new PreLoadState();

        preLoadState.setEnablePageRecord(true);
        preLoadState.setEnableRestTimer(true);
        preLoadState.setShouldPreload(false);

        preLoadState.setEnableSystemSettings(false);

        preLoadState.setEnableOrientation(true);

        preLoadState.setEnablePseudoDomParser(true);

        // Flow reading is offered for every asset except imported ones.
        preLoadState.setEnableFlowReading(ReadableType.IMPORT != asset.getStatus());

        // 翻頁設置
        boolean enableVolumeToTurnPage = preferences.getBoolean("enableVolumeToTurnPage", true);
        preLoadState.setEnableVolumeToTurnPage(enableVolumeToTurnPage);
        boolean volumeToTurnPage = preferences.getBoolean("volumeToTurnPage", false);
        preLoadState.setVolumeToTurnPage(volumeToTurnPage);

        Gson jParser2 = new Gson();

        SettingDefaultDataObj defaultSettings = new SettingDefaultDataObj();

        // Defaults used when a key is missing: line height and letter spacing 1, both margins 0,
        // turner 0, empty writing mode, left alignment and font "default".
        int progressLineHeight = preferences.getInt("lineHeight", 1);
        int progressLetterSpacing = preferences.getInt("letterSpacing", 1);
        int progressMarginVertical = preferences.getInt("marginVertical", 0);
        int progressMarginHorizontal = preferences.getInt("marginHorizontal", 0);
        int progressTurner = preferences.getInt("turner", 0);
        String writingMode = preferences.getString("writingMode", "");
        String textAlign = preferences.getString("textAlign", "left");
        String fontFamily = preferences.getString("EPUB_FONT_NAME", "default");
        defaultSettings.setEnablePagination(preferences.getBoolean("ENABLE_PAGINATION", false));
        // The face name is the family plus "-normal", e.g. "default-normal", even when bold is
        // chosen; bold goes through fontWeight instead.
        defaultSettings.setSelectedFontFace(fontFamily + "-normal");
        String fontWeight = (preferences.getBoolean("EPUB_FONT_BOLD", false)) ? "bold" : "normal";
        defaultSettings.setFontWeight(fontWeight);
        defaultSettings.setLineHeight(progressLineHeight);
        defaultSettings.setLetterSpacing(progressLetterSpacing);
        Margins margins = new Margins();
        margins.setHorizontal(progressMarginHorizontal);
        margins.setVertical(progressMarginVertical);
        defaultSettings.setMargins(margins);
        defaultSettings.setWritingMode(writingMode);
        defaultSettings.setTextAlign(textAlign);
        Turner turner = new Turner();
        turner.setPreviewing(true);
        // The stored turner index maps 1 to LEFT and 2 to RIGHT; any other value, including the
        // default 0, maps to NORMAL.
        switch (progressTurner) {
            case 1:
                turner.setTurnerType("LEFT");
                break;
            case 2:
                turner.setTurnerType("RIGHT");
                break;
            default:
                turner.setTurnerType("NORMAL");
                break;
        }
        defaultSettings.setTurner(turner);
        // The flag is inverted: PAGE_NUM_TOOL_BAR true hides pagination, and its default false
        // shows it.
        boolean enablePagination = !getSharedPreferences("SCREEN_CLICK_SETTING", Context.MODE_PRIVATE).getBoolean("PAGE_NUM_TOOL_BAR",
                false);
        defaultSettings.setPaginationVisible(enablePagination);
        // These defaults are serialized now but reach preLoadState only when the book has no saved
        // settings.
        String defaultSettingsData = jParser2.toJson(defaultSettings);

        int oldTextSize = preferences.getInt("fontSize", 0);
        SharedPreferences settings = getSharedPreferences("EPUB_SETTING_" + asset.getId(), Context.MODE_PRIVATE);
        // text size
        int textSize = settings.getInt("textSize", oldTextSize);
        if (textSize != 0) {
            preLoadState.setFontSize(textSize);
        }
        // settings
        String settingsData = settings.getString("settings", null);
        preLoadState.setSettings(settingsData);
        // Saved settings override the defaults: they choose the contrast filter, lock the
        // orientation and supply the turner. applyColorFilter here relies on webView having been
        // assigned above.
        if (settingsData != null) {
            SettingDataObj sData = (SettingDataObj) jParser2.fromJson(settingsData, SettingDataObj.class);

            int contrast = sData.getContrast();
            applyColorFilter(contrast);

            String sOrientation = sData.getOrientation();

            // Only "portrait" locks portrait; any other value, including null, locks landscape.
            if ("portrait".equals(sOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else { // landscape
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            orientation = sOrientation;

            // Only previewing and type are copied from the saved turner, and sData.getTurner()
            // must be non-null here.
            Turner tempTurner = new Turner();
            tempTurner.setPreviewing(sData.getTurner().isPreviewing());
            tempTurner.setTurnerType(sData.getTurner().getTurnerType());
            preLoadState.setTurner(tempTurner);
        } else {
            preLoadState.setSettings(defaultSettingsData);
        }

        // pagination
        String pagenationData = settings.getString("pagination", null);
        // The saved pagination JSON is parsed as a list through PaginationListToken's type.
        // Without it, no paginations are set here.
        if (pagenationData != null) {
            List<Pagination> pagination = (List) jParser2.fromJson(pagenationData,
                    new PaginationListToken().getType());
            preLoadState.setPaginations(pagination);
        }
        // sync
        if (ReadableType.IMPORT != asset.getStatus() && !"free".equals(asset.getVendor())) {
            String sync = settings.getString("cloudSyncConfig", null);
            // On the first open a default config is built with all sync times at 0 and a
            // lower-cased domainId, e.g. vendor "Lib" and user "AB12" give "lib-ab12".
            if (sync == null) {
                String domainId = asset.getVendor() + "-" + asset.getUserId();
                domainId = domainId.toLowerCase();
                HashMap<String, Object> syncConfig = new HashMap<String, Object>();
                syncConfig.put("enable", true);
                syncConfig.put("domainId", domainId);
                syncConfig.put("assetUUID", asset.getUuid());
                syncConfig.put("brn", asset.getId());
                syncConfig.put("platform", deviceModel);
                syncConfig.put("os", "android");
                syncConfig.put("syncAfterFiveMinutes", false);
                syncConfig.put("readingProgressSyncTime", 0);
                syncConfig.put("bookmarkSyncTime", 0);
                syncConfig.put("annotationSyncTime", 0);
                String cloudService = ((String) NlpiApplication.cloudConfig.cloudService);
                // Only one trailing slash is stripped, so "svc/" becomes "svc" and "svc//" becomes
                // "svc/".
                if (cloudService.endsWith("/")) {
                    cloudService = cloudService.substring(0, cloudService.length() - 1);
                }
                syncConfig.put("cloudService", cloudService);
                syncConfig.put("cloudAppId", (String) NlpiApplication.cloudConfig.cloudAppId);
                syncConfig.put("cloudApiKey", (String) NlpiApplication.cloudConfig.cloudApiKey);
                syncConfig.put("vendor", asset.getVendor());
                syncConfig.put("userId", asset.getUserId());
                syncConfig.put("ownerCode", asset.getOwner());
                sync = jParser2.toJson(syncConfig);
            } else {
                // The stored config is kept as it is when its text mentions userId and either the
                // asset has no owner or the text lacks an empty ownerCode. Otherwise it is parsed,
                // and its vendor, userId and ownerCode are rewritten from the asset.
                if (sync.contains("userId") && (asset.getOwner() == null || !sync.contains("\"ownerCode\":\"\""))) {
                    // stored config already carries the user and owner info
                } else {
                    try {
                        Gson j = new Gson();
                        CloudSyncConfig config = (CloudSyncConfig) j.fromJson(sync, CloudSyncConfig.class);
                        Objects.toString(config);
                        config.setVendor(asset.getVendor());
                        config.setUserId(asset.getUserId());
                        config.setOwnerCode(asset.getOwner());
                        sync = jParser2.toJson(config);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            preLoadState.setCloudSyncConfig(sync);
        }

        // custom fonts, offered only when the font files are present
        ArrayList<FontEntry> fontFaces = new ArrayList<FontEntry>();
        // Only the first file's existence is checked. When it exists all four entries are offered;
        // when it is absent the list stays empty.
        File customfont = new File(AppConfig.filesDirPath, "DFFangSong-W4-WIN-BF-01.ttf");
        if (customfont.exists()) {
            FontEntry f = new FontEntry();
            f.file = "DFFangSong-W4-WIN-BF-01.ttf";
            fontFaces.add(f);

            f = new FontEntry();
            f.file = "DFKaiShu-W5-WIN-BF-01.ttf";
            fontFaces.add(f);

            f = new FontEntry();
            f.file = "DFMing-W5-WIN-BF-01.ttf";
            fontFaces.add(f);

            f = new FontEntry();
            f.file = "DFPUDGothicTC1-W6.ttf";
            fontFaces.add(f);
        }
        preLoadState.setFontFaces(fontFaces);

        // Chinese conversion is enabled only when the asset's flag is exactly "Y".
        preLoadState.setEnableChineseConverter("Y".equals(asset.getAllowGBConvert()));

        PackageManager pm = getPackageManager();
        boolean installed = false;
        // getPackageInfo throws when the package is absent, which leaves installed false.
        try {
            pm.getPackageInfo("com.google.android.tts", 0);
            installed = true;
        } catch (Exception e) {
        }
        int isInstalledTTS = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // only support 26(>=8) then enable TTS
        boolean enableTTS = installed && isInstalledTTS == ConnectionResult.SUCCESS && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && "Y".equals(asset.getAllowTTS());
        preLoadState.setEnableTTS(enableTTS);
        preLoadState.setTtsConfig(ttsConfig);

        // env
        FrontEnv env = new FrontEnv();
        env.setDevice("app");
        env.setFormat("epub");

        env.setBookPath("http://localhost:5001/" + this.relativeBookPath);
        env.setMediaServer(newSessionFlag ? "http://localhost:5001/" + relativeBookPath : "file://" + bookRoot);
        env.setLocalization(AppConfig.language);
        env.setEnableAnnotation(true);
        // Media is enabled only when the asset flag is "Y" and the app package differs from the
        // one named here; that package instead gets the unit "nlpi" below.
        env.setMedia("Y".equals(asset.getIsMedia()) && !"tw.edu.fenveza.reader".equals(getApplicationContext().getPackageName()));
        if ("tw.edu.fenveza.reader".equals(getApplicationContext().getPackageName())) {
            env.setUnit("nlpi");
        }
        preLoadState.setEnv(env);

        // reading record
        if (this.readingProgress.itemId != null) {
            FrontLastReadingProgress recordprogress = new FrontLastReadingProgress();
            // The stored position is divided by 100000, so 25000 becomes 0.25. The spine index
            // stays null, so only the spine id locates the page.
            recordprogress.setSpineId(this.readingProgress.itemId);
            recordprogress.setSpineIndex(null);
            recordprogress.setPosition(this.readingProgress.position * 1.0D / 100000D);
            preLoadState.setReadingProgress(recordprogress);
        }

        GsonBuilder bPaser = new GsonBuilder();
        bPaser.setPrettyPrinting();
        Gson gsonBuilder = bPaser.create();
        // preLoadJson is built after every preLoadState setter above, so a setter placed after
        // this line would not reach it.
        preLoadJson = gsonBuilder.toJson(preLoadState);

        // With speech enabled, loading is left to TtsInitListener. Otherwise the
        // SearchWebViewClient is set and a ReaderLoadTask is posted to run after 1000 ms.
        if (enableTTS) {
            tts = new TextToSpeech(this, new TtsInitListener(activity));
        } else {
            webView.setWebViewClient(new SearchWebViewClient(this, 4));
            handler.postDelayed(new ReaderLoadTask(this, 0), 1000);
        }
    }

    // contrast presets, applied as a color matrix on the web view
    public final void applyColorFilter(int contrast) {
        ColorMatrix matrix;
        // Values 1, 2 and -1 install a matrix and 0 removes the filter; any other value leaves the
        // current filter in place. Each matrix maps every color channel c to scale times c plus
        // offset and keeps alpha.
        switch (contrast) {
            case 1:
                matrix = new ColorMatrix();
                // Worked case: a channel value of 200 becomes 1.25 × 200 − 70 = 180.
                matrix.set(new float[]{1.25F, 0.0F, 0.0F, 0.0F, -70.0F, 0.0F, 1.25F, 0.0F, 0.0F, -70.0F, 0.0F, 0.0F,
                        1.25F, 0.0F, -70.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                webView.colorFilter = new ColorMatrixColorFilter(matrix);
                webView.applyColorFilterLayer();
                break;
            case 2:
                matrix = new ColorMatrix();
                matrix.set(new float[]{2.0F, 0.0F, 0.0F, 0.0F, -225.0F, 0.0F, 2.0F, 0.0F, 0.0F, -225.0F, 0.0F,
                        0.0F, 2.0F, 0.0F, -225.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                webView.colorFilter = new ColorMatrixColorFilter(matrix);
                webView.applyColorFilterLayer();
                break;
            case -1:
                matrix = new ColorMatrix();
                // Adds 65 to each color channel at unchanged scale, so 100 becomes 165.
                matrix.set(new float[]{1.0F, 0.0F, 0.0F, 0.0F, 65.0F, 0.0F, 1.0F, 0.0F, 0.0F, 65.0F, 0.0F, 0.0F, 1.0F, 0.0F,
                        65.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                webView.colorFilter = new ColorMatrixColorFilter(matrix);
                webView.applyColorFilterLayer();
                break;
            case 0:
                webView.colorFilter = null;
                webView.applyColorFilterLayer();
                break;
            default:
                break;
        }
    }

    /**
     * Any existing FRONT_WEB dialog is removed in the same transaction that adds the new one, so a
     * second call replaces the first. The transaction goes on the back stack, and nothing is
     * committed while the activity is finishing.
     */
    public final void showWebPage(int width, int height, String url) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("FRONT_WEB");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        WebDialogFragment newFragment = new WebDialogFragment();
        newFragment.url = url;
        newFragment.width = width;
        newFragment.height = height;
        ft.add(newFragment, "FRONT_WEB");
        if (!FrontEpubBaseActivity.this.isFinishing()) {
            ft.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // readingProgress is null before initReader runs, so an early pause saves nothing.
        if (this.readingProgress != null) {
            SyncDatabase sqlite = new SyncDatabase(16);
            if (newReadingRecord) {
                sqlite.insertReadingProgress(this.readingProgress);
                // The record is read back after the insert and the flag is cleared, so later
                // pauses update the stored row instead of inserting again.
                this.readingProgress = sqlite.findLatestReadingProgress(asset.getSerialId(), "epub");
                newReadingRecord = false;
            } else {
                sqlite.updateReadingProgress(this.readingProgress);
            }
        }
        // Any open selection mode is ended on every pause.
        closeActionMode();
    }

    public final void closeActionMode() {
        if (actionMode != null) {
            android.view.ActionMode.Callback a = actionModeCallback;
            ActionMode mode = actionMode;
            // The callback is told the mode is destroyed before both fields are cleared, so a
            // second call finds actionMode null and does nothing.
            a.onDestroyActionMode(mode);
            actionMode = null;
            actionModeCallback = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // pageState is null until initReader runs, so resumes before that do nothing here.
        if (pageState != null) {
            pageState.decryptImages = true;

            if (!resumeStarted) {
                resumeStarted = true;
                new DelayedViewTask(this, 0).start();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // 銷毀語音機
        if (tts != null) {
            // Speech is stopped and shut down before releaseReader(false), and the field is nulled
            // so the closed engine is not used again.
            tts.stop();
            tts.shutdown();

            tts = null;
        }
        releaseReader(false);

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first back event is handled here; repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeActionMode();
            onClickBackBtn(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle = getIntent().getExtras();
        // Both isTrialReading and bookRoot must be present: a missing flag fails the unboxing, and
        // a missing root fails the replace below.
        trialReading = (Boolean) bundle.get("isTrialReading");
        bookRoot = (String) bundle.get("bookRoot");
        asset = ((Asset) bundle.get("asset"));
        drmHelper = ((AbstractDRMHelper) getIntent().getExtras().get("drmHelper"));
        // Stripping the storage root gives the path below the local server root, e.g. root "/sd/"
        // and bookRoot "/sd/books/a" give "books/a". This matches initReader setting webRoot to
        // AppConfig.sdcardPath.
        relativeBookPath = bookRoot.replace(AppConfig.sdcardPath, "");
    }

    @SuppressWarnings("deprecation")
    @Override
    public final ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback) {
        // One EmptyActionMode is created and then reused, and the system's callback is stored on
        // each call so closeActionMode can end it.
        if (actionMode == null) {
            actionMode = new EmptyActionMode(0);
        }
        actionModeCallback = callback;

        return actionMode;
    }

    @Override
    public final ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int type) {
        // Behaves like the overload above; the type argument is ignored.
        if (actionMode == null) {
            actionMode = new EmptyActionMode(0);
        }
        actionModeCallback = callback;

        return actionMode;
    }
}
