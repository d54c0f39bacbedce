/*
 * Opens an EPUB asset for reading, using numbered loaders to download it, load and decrypt its
 * content, and check its DRM. setupReader registers with DownloadScheduler. When the EPUB is
 * complete it starts the content and DRM-check loaders; otherwise it shows the preparing view and,
 * for an undownloaded asset, starts the download loader. loadEpub detaches from the download,
 * starts reading-time tracking and starts loader 2, whose result either opens the reader or shows
 * an error. releaseReader undoes the scheduler registration, cancels the download and clears web
 * data, while onPause and onResume feed the reading tracker.
 */
package tw.edu.fenveza.reader;

import android.content.Loader;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.AssetDownloadLoader;
import app.download.BookContentLoader;
import app.download.DrmCheckLoader;
import app.download2.DownloadItem;
import app.download2.DownloadListener;
import app.download2.DownloadScheduler;
import app.future.DownloadCallback;
import app.prepare.ReaderPrepareView;
import app.reader.TimeoutThread;
import app.reading.ReadingTracker;
import app.rights.AgentDatabase;

import com.bumptech.glide.d_2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.assetreader.R;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.frontepub.DelayedViewTask;
import com.ralrelix.frontepub.FrontEpubBaseActivity;
import com.ralrelix.frontepub.SleepModeRunnable;
import com.ralrelix.frontepub.TtsConfig;
import com.ralrelix.frontepub.TtsTextToSpeechObj;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RalrelixFrontEpubActivity extends FrontEpubBaseActivity implements DownloadListener {
    public static final int DEFAULT_CODE;
    public FirebaseCrashlytics crashlytics;
    public ReaderPrepareView prepareView;
    public ReadingTracker readingTracker;
    public AssetDownloadLoader downloadLoader;
    public int state;

    static {
        DEFAULT_CODE = 0;
    }

    public RalrelixFrontEpubActivity() {
        trialReading = false;
        menuShown = false;
        currentLocation = "";
        resumeStarted = false;
        orientation = "portrait";
        new ArrayList<>();
        // ttsConfig and ttsSetting both start with "voice1", at 1.0 and 0.5 respectively.
        ttsConfig = new TtsConfig("voice1", 1.0F);
        voiceMap = new HashMap<>();
        ttsSetting = new TtsTextToSpeechObj("voice1", 0.5F);
        newSessionFlag = false;
    }

    @Override
    public final void downloadSuccessful(DownloadItem item) {
        // Each finished item is passed to a DownloadCallback that runs on the UI thread.
        this.runOnUiThread(new DownloadCallback(this, item, 16));
    }

    @Override
    public final void releaseReader(boolean cleanup) {
        // resumeStarted is reset, so a later successful content load can start the delayed view
        // again.
        resumeStarted = false;

        if (pageState != null) {
            pageState.stop();
        }

        // The convert session is closed only when cleanup is requested. Setting cachedSubtitle to
        // null stops a second call from closing the same path again.
        if (drmHelper != null && cleanup) {
            drmHelper.closeConvertSession(cachedSubtitle);
            cachedSubtitle = null;
        }

        prepareView.finishing = true;
        // This undoes the listener and serial id registered in setupReader.
        DownloadScheduler.getInstance().removeListener(this);
        DownloadScheduler.getInstance().currentSerialId = null;
        if (downloadLoader != null) {
            downloadLoader.progressCallbacks.remove(prepareView);
            // The download loader stops reporting to the preparing view and is marked cancelled.
            downloadLoader.cancelled = true;
        }
        prepareView.hidePreparing();

        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            WebStorage.getInstance().deleteAllData();
        }
    }

    public final void setupReader(Bundle savedInstanceState) {
        // super.onCreate runs inside setupReader. requestWindowFeature follows it but must come
        // before setContentView.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // AppConfig and AgentDatabase are initialised before any loader starts, since the loaders
        // begin later in this method.
        AppConfig.initialize(getApplicationContext());
        AgentDatabase.init(getApplicationContext());
        crashlytics = FirebaseCrashlytics.getInstance();
        DownloadScheduler.getInstance().addListener(this);
        // asset must already be non-null at this point, since its serial id is read directly.
        DownloadScheduler.getInstance().currentSerialId = asset.getSerialId();
        setContentView(R.layout.epub_reader);
        prepareView = new ReaderPrepareView(this, this);
        titleView = (TextView) findViewById(R.id.frontLoading);
        prepareView.prepareLayout = (RelativeLayout) findViewById(R.id.reader_prepare_layout);

        // COMPLETED starts loaders 2 and 5 at once. UN_DOWNLOAD shows the preparing view and
        // starts loader 1. Any other status only shows the preparing view, and no loader is
        // started here.
        if (asset.getEpubDownloadStatus() == DownloadStatus.COMPLETED) {
            loadEpub();
            // forceLoad begins loading now rather than waiting for the loader's own start
            // handling.
            getLoaderManager().initLoader(5, null, this).forceLoad();
        } else {
            prepareView.showPreparing(asset);
            if (asset.getEpubDownloadStatus() == DownloadStatus.UN_DOWNLOAD) {
                downloadLoader = (AssetDownloadLoader) getLoaderManager().initLoader(1, null, this);
                // Progress from the download is reported to prepareView until loadEpub or
                // releaseReader removes it.
                downloadLoader.progressCallbacks.add(prepareView);
                downloadLoader.forceLoad();
            }
        }

        new TimeoutThread(11).start();
    }

    public final void loadEpub() {
        // The download loader may still be attached when content loading begins, so it is detached
        // and cancelled first.
        if (downloadLoader != null) {
            downloadLoader.progressCallbacks.remove(prepareView);
            downloadLoader.cancelled = true;
        }

        prepareView.hidePreparing();

        // The tracker is created only once, with lastTick and totalMillis both set to the same
        // current time.
        if (readingTracker == null) {
            readingTracker = new ReadingTracker(this, asset);
            readingTracker.lastTick = readingTracker.totalMillis = ReadingTracker.nowMillis();
        }

        // Example: bookRoot "/books/" and id "42" give "/books/42.zip". newSessionFlag is true
        // only when that file exists.
        settingsKey = bookRoot + asset.getId() + ".zip";
        newSessionFlag = new File(settingsKey).exists();

        getLoaderManager().initLoader(2, null, this).forceLoad();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setupReader(savedInstanceState);
    }

    @Override
    public final Loader onCreateLoader(int i, Bundle bundle) {
        // Loader ids: 1 downloads, passing trialReading; 2 loads content with squota disabled; 5
        // checks DRM. Any other id yields null.
        switch (i) {
            case 1:
                return new AssetDownloadLoader(this, asset, true, true, trialReading);
            case 2:
                boolean squotaEnabled = false;
                return new BookContentLoader(this, asset, bookRoot, drmHelper, squotaEnabled);
            case 5:
                return new DrmCheckLoader(this, drmHelper, asset);
            default:
                return null;
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object o) {
        final int action = loader.getId();
        if (action == 2) {
            BookContentLoader bookContentLoader = (BookContentLoader) loader;
            Asset updatedAsset = bookContentLoader.asset;

            // The OPF is checked first. A missing OPF always produces the not-found error,
            // whatever the content path is.
            if (updatedAsset.getOpf() == null) {
                prepareView.showErrorDialog(getString(R.string.reader_asset_not_found));
            } else {
                String contentPath = bookContentLoader.contentPath;
                // When there is no content path, the error is chosen in this order: DRM enabled
                // with the key downloaded, then a convert error from the DRM helper, then DRM
                // disabled, then every remaining case. Only the second and fourth cases are also
                // reported to Crashlytics.
                if (contentPath == null) {
                    if (bookContentLoader.drmEnabled && bookContentLoader.keyDownloaded) {
                        String msg = getString(R.string.reader_loader_dcf_check_sync_error);
                        prepareView.showErrorDialog(msg);
                    } else if (bookContentLoader.drmHelper != null && bookContentLoader.drmHelper.isOpenConvertError()) {
                        prepareView.showErrorDialog(getString(R.string.reader_loader_p12error));
                        String keyF = d_2.k(1575, "");
                        String valF = d_2.k(5, "");
                        crashlytics.setCustomKey(keyF, valF);
                        crashlytics.recordException(new Throwable(d_2.k(50, "")));
                    } else if (!bookContentLoader.drmEnabled) {
                        prepareView.showErrorDialog(getString(R.string.reader_loader_shoud_update_right_error));
                    } else {
                        prepareView.showErrorDialog(getString(R.string.reader_loader_dcf_check_error));
                        crashlytics.recordException(new Throwable(d_2.k(851, "")));
                    }
                } else {
                    // On success the path is cached so releaseReader can close its convert session
                    // later, and the loaded OPF is copied onto this activity's asset.
                    cachedSubtitle = contentPath;
                    asset.setOpf(updatedAsset.getOpf());
                    initReader();
                    if (pageState != null) {
                        pageState.decryptImages = true;
                        // resumeStarted ensures the DelayedViewTask starts only once, even if this
                        // loader delivers another result.
                        if (!resumeStarted) {
                            resumeStarted = true;
                            new DelayedViewTask(this, 0).start();
                        }
                    }
                }
            }
        } else if (action == 5 && !((DrmCheckLoader) loader).blocked) {
            EntranceRegistry registry = EntranceRegistry.getInstance();
            DrmContent content = registry.findById(asset.getVendor());
            String msg = getString(R.string.reader_loader_check_device_invalidation_msg, content.token);
            prepareView.showErrorDialog(msg);
            EntranceRegistry.getInstance().unregister(content);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        //do nothing
    }

    @Override
    public final void onPause() {
        // idleCheckpoint is segmentStart in whole seconds; for example, 125400 ms becomes 125.
        if (readingTracker != null) {
            readingTracker.running = true;
            readingTracker.segmentStart = ReadingTracker.nowMillis();
            readingTracker.idleCheckpoint = readingTracker.segmentStart / 1000L;
            final long current = readingTracker.idleCheckpoint;
            runOnUiThread(new SleepModeRunnable(this, current, 0));
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (readingTracker != null) {
            // pause() runs before lastSecond is read, so the runnable receives the value that
            // pause() leaves behind.
            readingTracker.pause();
            long idle = readingTracker.lastSecond;
            runOnUiThread(new SleepModeRunnable(this, idle, 1));
        }
    }
}
