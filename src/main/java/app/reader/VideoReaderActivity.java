/*
 * Plays a downloaded video asset, logs viewing sessions and saves how far the user watched.
 * onCreate either calls initViews and starts the DRM check loader (id 5) at once, or, when the
 * download is incomplete, pauses the DownloadScheduler and runs the prepare loader (id 1), whose
 * completion does the same. initViews starts the content loader (id 2). When it finishes, the OPF
 * document is parsed, a content item is picked, a local MediaServer is set up to serve the video's
 * directory, and the VideoView is pointed at it and resumed from the stored ReadingProgress.
 * beginPlaySession and endPlaySession bracket each visible stretch of playback. releasePlayer
 * tears everything down and sets prepareController.finishing, which makes later loader callbacks
 * do nothing.
 */
package app.reader;

import com.ralrelix.assetreader.R;

import app.cache2.PageCache;
import app.context.ServiceRedirectContext;
import database.DatabaseProvider;
import app.download.BookContentLoader;
import app.download.DrmCheckLoader;
import app.download2.DownloadScheduler;
import epub.EpubState;
import app.pageview.PageInfo;
import app.pageview.PageItem;
import app.reader.ui.OpfParser;
import app.rights.AgentDatabase;
import app.server.MediaServer;
import app.storage.SyncDatabase;
import util.StringUtils;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.domain.AbstractDRMHelper;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.ReadingProgress;
import com.ralrelix.domain.AssetType;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.EventLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public abstract class VideoReaderActivity extends Activity implements LoaderManager.LoaderCallbacks {
    /**
     * Handler created in initViews with a weak reference back to this activity. releasePlayer
     * clears its queue.
     */
    public MediaHandler progressHandler;
    /**
     * Set only when the asset was not fully downloaded in onCreate. It is detached and cancelled
     * once views exist, or on release.
     */
    public EpubLoader prepareLoader;
    public boolean downloadComplete;
    /**
     * True while readingRecord has been built in memory but not yet inserted. saveReadingProgress
     * inserts it once and then switches to updates.
     */
    public boolean recordIsNew;
    public Handler handler;
    /**
     * Playback position saved in onPause and sought back to in onResume.
     */
    public int savedPosition;
    /**
     * Whether the video was playing when paused, so onResume can resume it through the play
     * button.
     */
    public boolean wasPlaying;
    /**
     * Parent id for play-session events, created in initViews only for certain vendors. While it
     * is null, no play sessions are recorded.
     */
    public String sessionId;
    /**
     * The open play-session event, or null when none is open. Only one is open at a time.
     */
    public EventLog playSession;
    /**
     * Owns the preparing layout and error dialogs. Its finishing flag is checked before any loader
     * result is acted on.
     */
    public BackButtonListener prepareController;
    public FirebaseCrashlytics crashlytics;
    public String sourceId;
    public Asset asset;
    public VideoView videoView;
    public ProgressBar progressBar;
    public boolean active;
    public boolean dataLoaded;
    public PageItem contentItem;
    public MediaServer localServer;
    /**
     * Content path returned by the content loader. It is given to the MediaServer and used as the
     * key when releasePlayer closes the DRM convert session.
     */
    public String contentKey;
    public int maxVolume;
    public AudioManager audioManager;
    public Timer progressTimer;
    public RelativeLayout topToolbarLayout;
    public RelativeLayout bottomToolbarLayout;
    public Button closeButton;
    public SeekBar volumeSeekBar;
    public SeekBar progressSeekBar;
    public ImageButton playButton;
    public ImageButton volumeMinusButton;
    public ImageButton volumePlusButton;
    public TextView startTxt;
    public TextView endTxt;
    public boolean toolbarsReady;
    public AbstractDRMHelper drmHelper;
    public String deviceModel;
    /**
     * Latest stored progress for this asset as a video, or a new unsaved record when none existed.
     */
    public ReadingProgress readingRecord;

    /**
     * Seeks to a point given in thousandths of the duration, since progressSeekBar's maximum is
     * 1000. For example, progress 250 on a 120000 ms video gives 30000 ms. A play session is
     * opened first even when the change did not come from the user; beginPlaySession ignores the
     * call if one is already open.
     */
    public static void seekToPermille(VideoReaderActivity videoReaderActivity, int seekbarProgress,
                                      boolean fromUser) {
        videoReaderActivity.beginPlaySession();

        if (fromUser) {
            if (videoReaderActivity.videoView != null) {
                long duration = videoReaderActivity.videoView.getDuration();
                long seekPositionMs = ((long) seekbarProgress * duration) / 1000;

                // Caps the target at the full duration, so a computed position past the end seeks
                // to the end instead.
                if (seekPositionMs <= duration) {
                    duration = seekPositionMs;
                }

                videoReaderActivity.videoView.seekTo((int) duration);
            }
        }
    }

    // Formats a time given in seconds
    public static String formatTime(double paramDouble) {
        String str2;
        Date date = new Date((long)paramDouble * 1000L);

        if (paramDouble / 3600.0 > 1.0) {
            str2 = com.bumptech.glide.e_2.c(-30, "");
        } else {
            str2 = com.bumptech.glide.e_2.c(137, "");
        }

        SimpleDateFormat simpledateformat = new SimpleDateFormat(str2);
        // The formatter's time zone is set explicitly instead of the device default, because the
        // Date holds an elapsed time and not a moment of the day.
        simpledateformat.setTimeZone(TimeZone.getTimeZone(com.bumptech.glide.e_2.c(5, "")));
        return simpledateformat.format(date);
    }

    @Override
    public final void attachBaseContext(Context baseContext) {
        // Wraps the base context before the activity uses it, so context calls made through this
        // activity go through ServiceRedirectContext.
        super.attachBaseContext(new ServiceRedirectContext(baseContext, 1));
    }

    /**
     * Opens a play-session event, recording start and end as now and the start and end of the
     * global range as the current fraction of the duration. For example, position 30000 of 120000
     * gives 0.25. globalPages holds the duration in milliseconds.
     */
    public final void beginPlaySession() {
        long startTimestamp;
        EventLog eventLog;
        // Nothing is logged without a parent session id or a parsed OPF.
        if (this.sessionId == null || this.asset.getOpf() == null) {
            return;
        }
        if (this.videoView != null) {
            // A duration of zero or less means the media is not ready yet. An already open session
            // is kept, so repeated calls from seeks and onResume do not replace it.
            if (this.videoView.getDuration() <= 0 || this.playSession != null) {
                return;
            }
            startTimestamp = StringUtils.timestamp(1000L);
            this.playSession = new EventLog();
            this.playSession.newSData();
            this.playSession.eventUuid = UUID.randomUUID().toString();
            this.playSession.vendor = this.asset.getVendor();
            this.playSession.uid = this.asset.getUserId();
            this.playSession.brn = this.asset.getId();
            this.playSession.assetUuid = this.asset.getUuid();
            eventLog = this.playSession;
            eventLog.mediaType = 3;
            eventLog.eventType = com.bumptech.glide.e_2
                    .c(48, "");
            this.playSession.startTime = startTimestamp;
            this.playSession.endTime = startTimestamp;
            this.playSession.tag = com.bumptech.glide.e_2
                    .c(68, "");
            this.playSession.refId = this.asset.getRefId();
            this.playSession.parentUuid = this.sessionId;
            float progressPercent = (float) (this.videoView.getCurrentPosition() * 1.0d / this.videoView.getDuration());
            eventLog = this.playSession;
            eventLog.globalPages = this.videoView.getDuration();
            eventLog.globalRangeEnd = progressPercent;
            eventLog.globalRangeStart = progressPercent;
            eventLog.localPages = 0;
            eventLog.localRangeStart = 0.0d;
            eventLog.localRangeEnd = 0.0d;
            eventLog.spineIndex = 0;
        }
    }

    /**
     * Order matters here: the session is ended and progress saved while videoView still exists,
     * because both read it and videoView is set to null afterwards. Setting finishing first makes
     * any loader result that arrives later skip its work.
     */
    public final void releasePlayer() {
        endPlaySession();
        this.prepareController.finishing = true;
        if (this.playButton != null) {
            this.playButton.setOnClickListener(null);
            this.volumeMinusButton.setOnClickListener(null);
            this.volumePlusButton.setOnClickListener(null);
            this.closeButton.setOnClickListener(null);
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.progressHandler != null) {
            this.progressHandler.removeCallbacksAndMessages(null);
        }
        if (this.prepareLoader != null) {
            // Detaching the controller before cancelling keeps the prepare loader from reporting
            // to a closing screen.
            this.prepareLoader.listeners.remove(this.prepareController);
            this.prepareLoader.cancelled = true;
        }
        this.prepareController.hidePreparing();
        if (this.videoView != null) {
            saveReadingProgress();
            this.videoView.suspend();
            this.videoView.setOnClickListener(null);
            this.videoView.setOnTouchListener(null);
            this.videoView.setOnCompletionListener(null);
            this.videoView.setOnErrorListener(null);
            this.videoView.setOnPreparedListener(null);
            this.videoView = null;
        }
        this.active = false;
        this.progressTimer.cancel();
        // Closes the DRM convert session opened for the content path from the content loader.
        this.drmHelper.closeConvertSession(this.contentKey);
        PageCache.basePath = com.bumptech.glide.d_2.k(-87, "");
        MediaServer localServer = this.localServer;
        if (localServer != null) {
            localServer.stop();
        }
        // Restarts the downloads that onCreate paused when the asset was not yet complete.
        if (this.asset.getNonepubDownloadStatus() != DownloadStatus.COMPLETED) {
            DownloadScheduler.getInstance().startDownloads();
        }
    }

    /**
     * Closes the open play session. It reads videoView without a null check, so callers run it
     * while the view still exists.
     */
    public final void endPlaySession() {
        if(this.playSession != null) {
            if(this.videoView.getDuration() > 0 && this.sessionId != null) {
                long endTimestamp = StringUtils.timestamp(1000L);
                // The event is stored only if at least 3 units, as returned by
                // StringUtils.timestamp(1000L), have passed since it started. Shorter sessions are
                // dropped but still cleared below.
                if(endTimestamp - this.playSession.startTime >= 3L) {
                    this.playSession.endTime = endTimestamp;
                    float progress = (float)((((double)this.videoView.getCurrentPosition())) / (((double)this.videoView.getDuration())));
                    this.playSession.globalRangeEnd = progress;
                    new SyncDatabase(10).insertEventLog(this.playSession);
                }

                // Clearing lets the next beginPlaySession open a new event. When the duration is
                // unknown or sessionId is null, the session stays open.
                this.playSession = null;
            }

        }

    }

    /**
     * Stores the watched fraction and the current position. The fraction only grows, for example a
     * stored 0.6 with a current 0.4 stays 0.6, while the position always takes the current value.
     */
    public final void saveReadingProgress() {
        if (this.videoView != null && this.readingRecord != null) {
            float progress = (float)(1.0D * (double) this.videoView.getCurrentPosition()/ (double) this.videoView.getDuration());

            if (progress > this.readingRecord.progress) {
                this.readingRecord.progress = progress;
            }

            this.readingRecord.position = this.videoView.getCurrentPosition();
            this.readingRecord.refreshUpdateTime();
            SyncDatabase syncDatabase = new SyncDatabase(16);

            // After the first insert the record is read back from the database, so later updates
            // apply to the stored row.
            if (this.recordIsNew) {
                syncDatabase.insertReadingProgress(this.readingRecord);
                this.readingRecord = syncDatabase.findLatestReadingProgress(this.asset.getSerialId(), AssetType.VIDEO.getType());
                this.recordIsNew = false;
            } else {
                syncDatabase.updateReadingProgress(this.readingRecord);
            }
        }
    }

    public final void initViews() {
        // Only assets from three vendor values get a parent session event. If inserting it fails,
        // sessionId goes back to null and play sessions are not logged.
        if(this.sessionId == null && this.asset != null && ((com.bumptech.glide.e_2.c(51, "").equals(this.asset.getVendor())) || (com.bumptech.glide.e_2.c(1265, "").equals(this.asset.getVendor())) || (com.bumptech.glide.e_2.c(3477, "").equals(this.asset.getVendor())))) {
            this.sessionId = UUID.randomUUID().toString();
            EventLog sessionLog = new EventLog();
            sessionLog.newSData();
            sessionLog.eventUuid = this.sessionId;
            sessionLog.vendor = this.asset.getVendor();
            sessionLog.uid = this.asset.getUserId();
            sessionLog.brn = this.asset.getId();
            sessionLog.assetUuid = this.asset.getUuid();
            sessionLog.mediaType = 3;
            sessionLog.eventType = com.bumptech.glide.d_2.k(40, "");
            sessionLog.startTime = StringUtils.timestamp(1000L);
            sessionLog.endTime = StringUtils.timestamp(1000L);
            sessionLog.tag = com.bumptech.glide.d_2.k(6, "");
            sessionLog.refId = this.asset.getRefId();
            if(!new SyncDatabase(10).insertEventLog(sessionLog)) {
                this.sessionId = null;
            }
        }

        this.topToolbarLayout = ((RelativeLayout)this.findViewById(R.id.topToolbarLayout));
        this.bottomToolbarLayout = ((RelativeLayout)this.findViewById(R.id.bottomToolbarLayout));
        this.closeButton = ((Button)this.findViewById(R.id.closeBtn));
        this.progressSeekBar = ((SeekBar)this.findViewById(R.id.progressSeekBar));
        this.volumeSeekBar = ((SeekBar)this.findViewById(R.id.volumnSeekBar));
        this.playButton = ((ImageButton)this.findViewById(R.id.playBtn));
        this.volumeMinusButton = ((ImageButton)this.findViewById(R.id.volumnMinusBtn));
        this.volumePlusButton = ((ImageButton)this.findViewById(R.id.volumnPlusBtn));
        this.startTxt = ((TextView)this.findViewById(R.id.startTxt));
        this.endTxt = ((TextView)this.findViewById(R.id.endTxt));
        this.audioManager = ((AudioManager)(this.getSystemService(com.bumptech.glide.e_2.c(2907, ""))));
        // The volume bar's range runs from 0 to the music stream's maximum and starts at that
        // stream's current volume.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.maxVolume = maxVolume;
        this.volumeSeekBar.setMax(maxVolume);
        this.volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        this.volumeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(VideoReaderActivity.this, 1));
        // 1000 steps, matching the thousandths used by seekToPermille.
        this.progressSeekBar.setMax(1000);
        MediaHandler handler = new MediaHandler();
        handler.target = new WeakReference(VideoReaderActivity.this);
        this.progressHandler = handler;
        this.videoView = (VideoView)(this.findViewById(R.id.videoView));
        this.progressBar = (ProgressBar)(this.findViewById(R.id.progressbar));
        // ControlClickListener chooses its action by index: 0 volume down, 1 volume up, 2 close, 3
        // play.
        this.volumeMinusButton.setOnClickListener(new ControlClickListener(VideoReaderActivity.this, 0));
        this.volumePlusButton.setOnClickListener(new ControlClickListener(VideoReaderActivity.this, 1));
        this.closeButton.setOnClickListener(new ControlClickListener(VideoReaderActivity.this, 2));
        this.progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener(VideoReaderActivity.this, 0));
        this.handler = new Handler();
        this.playButton.setOnClickListener(new ControlClickListener(VideoReaderActivity.this, 3));
        this.toolbarsReady = true;
        this.videoView.setOnTouchListener(new TouchListener(this));
        this.videoView.setOnCompletionListener(new CompletionListener(this));
        this.videoView.setOnErrorListener(new ErrorListener(this));
        // Kind 0 of MediaPreparedListener, which holds this activity weakly.
        this.videoView.setOnPreparedListener(new MediaPreparedListener(this));
        // Starts the content loader. Its result in onLoadFinished sets up the local server and
        // playback.
        Loader loader = this.getLoaderManager().initLoader(2, null, this);
        loader.forceLoad();
        // If views were built after preparing, the prepare loader is detached and cancelled so it
        // no longer drives the preparing layout.
        if (this.prepareLoader != null) {
            this.prepareLoader.listeners.remove(this.prepareController);
            this.prepareLoader.cancelled = true;
        }
    }

    /**
     * Back and close both release the player before finishing, so the session, progress, server
     * and DRM session are settled first.
     */
    public void onClickBackBtn(View paramView) {
        this.releasePlayer();
        com.bumptech.glide.e_2.c(123, "");
        com.bumptech.glide.e_2.c(65, "");
        this.finish();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        this.crashlytics = FirebaseCrashlytics.getInstance();
        AppConfig.initialize(this.getApplicationContext());
        AgentDatabase.init(this.getApplicationContext());
        // 1 is Window.FEATURE_NO_TITLE and 128 is FLAG_KEEP_SCREEN_ON. The feature request must
        // come before setContentView.
        this.requestWindowFeature(1);
        this.getWindow().addFlags(128);
        super.onCreate(paramBundle);
        this.setContentView(R.layout.video_reader_activity);
        // The source id, asset and DRM helper all come from intent extras, and later steps assume
        // all three are present.
        this.sourceId = (String)this.getIntent().getExtras().get(com.bumptech.glide.e_2.c(82, ""));
        this.asset = (Asset)this.getIntent().getExtras().get(com.bumptech.glide.e_2.c(15, ""));
        this.drmHelper = (AbstractDRMHelper)this.getIntent().getExtras().get(
                com.bumptech.glide.e_2.c(1645, "")
        );
        this.prepareController = new BackButtonListener(this, this);
        this.prepareController.prepareLayout = ((RelativeLayout)(this.findViewById(R.id.reader_prepare_layout)));
        // A completed download skips preparation and goes straight to the views and the DRM check.
        if(this.asset.getNonepubDownloadStatus() == DownloadStatus.COMPLETED) {
            this.downloadComplete = true;
            this.initViews();
            Loader loader = this.getLoaderManager().initLoader(5, null, this);
            loader.forceLoad();
        }
        else {
            // The download scheduler is paused while this asset is being prepared. releasePlayer
            // restarts downloads.
            DownloadScheduler.getInstance().running = false;
            DownloadScheduler.getInstance().stopWorkers();
            this.prepareController.showPreparing(this.asset);
            this.prepareLoader = ((EpubLoader)this.getLoaderManager().initLoader(1, null, this));
            this.prepareLoader.listeners.add(this.prepareController);
            this.prepareLoader.forceLoad();
        }

        new TimeoutThread(0).start();
    }

    // Loader ids: 1 prepares the asset, 2 loads its content, 5 runs the DRM check
    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // Any id other than 1, 2 or 5 returns null.
        Loader ret = null;
        if(id == 1) {
            Asset asset = this.asset;
            EpubLoader epubLoader = new EpubLoader(this);
            // Each prepare loader starts unfinished and uncancelled with an empty listener list.
            // onCreate then adds the controller.
            epubLoader.finished = false;
            epubLoader.cancelled = false;
            epubLoader.listeners = new ArrayList<>();
            epubLoader.asset = asset;
            epubLoader.session = EntranceRegistry.getInstance().findById(asset.getVendor());
            EpubState epubState = new EpubState(3);
            DatabaseProvider.getDatabase()
                    .execSQL("");
            DatabaseProvider.getDatabase()
                    .execSQL("");
            epubLoader.epub = epubState;
            ret = epubLoader;
        }
        else {
            if(id == 2) {
                ret = new BookContentLoader(this, this.asset, this.sourceId, this.drmHelper, false);
            }
            else {
                if(id == 5) {
                    ret = new DrmCheckLoader(this, this.drmHelper, this.asset);
                }
            }
        }

        return ret;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        com.bumptech.glide.d_2.k(119, "");
        com.bumptech.glide.d_2.k(-73, "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bl;

        // 4 is KeyEvent.KEYCODE_BACK. Only the first event of a held key triggers release, so
        // holding back does not release twice.
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            this.onClickBackBtn(null);
            bl = true;
        } else {
            bl = super.onKeyDown(keyCode, event);
        }

        return bl;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object result) {
        int lid = loader.getId();
        Document document = null;

        // The prepare loader's result counts only if its finished flag is set. Views and the DRM
        // check start unless the screen is already closing.
        if (lid == 1 && ((EpubLoader) loader).finished) {
            if (!this.prepareController.finishing) {
                this.initViews();

                LoaderManager loaderManager = this.getLoaderManager();
                loaderManager.initLoader(5, null, this).forceLoad();
            }
        } else if (loader.getId() == 2) {
            if (!this.prepareController.finishing) {
                BookContentLoader bookContentLoader = ((BookContentLoader) loader);
                // A missing OPF or a missing content path ends with an error dialog, and playback
                // is not set up.
                if (bookContentLoader.asset.getOpf() == null) {
                    this.prepareController.showErrorDialog(this.getString(
                            R.string.reader_asset_not_found));
                } else if (bookContentLoader.contentPath == null) {
                    this.prepareController.showErrorDialog(this.getString(
                            R.string.reader_loader_dcf_check_error));
                } else {
                    this.asset.setOpf(bookContentLoader.asset.getOpf());
                    this.contentKey = bookContentLoader.contentPath;

                    synchronized (this) {
                        this.crashlytics.log(com.bumptech.glide.d_2.k(637, ""));

                        // A parse failure is swallowed and leaves document null, which is still
                        // passed to the OpfParser below.
                        try (FileInputStream opfInput = new FileInputStream(new File(this.asset.getOpf().identifier))) {
                            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                    .parse(opfInput);
                            document.getDocumentElement().normalize();
                        } catch (Exception exception) {
                            com.bumptech.glide.d_2.k(125, "");
                            com.bumptech.glide.d_2.k(97, "");
                            exception.getMessage();
                        }

                        OpfParser opfParser = new OpfParser(this.drmHelper, 11);
                        // Every navigation entry is parsed and each item's links are checked. The
                        // break leaves only the innermost loop, so a later matching item replaces
                        // an earlier one.
                        for (int index = 0; index < this.asset.getOpf().navItems.size(); index++) {
                            List contentList = opfParser.parse(this.sourceId,
                                    (String) this.asset.getOpf().navItems.get(index), document);

                            if (contentList != null) {
                                for (int index1 = 0; index1 < contentList.size(); index1++) {
                                    PageItem pageItem = (PageItem) contentList.get(index1);
                                    for (PageInfo pageInfo : (List<PageInfo>) pageItem.links) {
                                        if (pageInfo.id.contains(com.bumptech.glide.d_2.k(77, ""))) {
                                            this.contentItem = pageItem;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    PageItem contentItem = this.contentItem;
                    if (contentItem != null) {
                        this.crashlytics.log(com.bumptech.glide.e_2.c(231, ""));

                        List links = contentItem.links;
                        if (links != null && links.size() != 0) {
                            PageInfo videoInfo = (PageInfo) contentItem.links.get(0);
                            MediaServer localServer = this.localServer;
                            // The local server is created and started on first use, or restarted
                            // if it has stopped. Start failures are swallowed.
                            if (localServer == null) {
                                MediaServer httpServer = this.localServer = new MediaServer(com.bumptech.glide.e_2.c(
                                        73, ""));

                                try {
                                    httpServer.start();
                                } catch (IOException ex) {
                                    ex.getMessage();
                                }
                            } else {
                                if (!localServer.isAlive()) {
                                    try {
                                        this.localServer.start();
                                    } catch (IOException e) {
                                        e.getMessage();
                                    }
                                }
                            }

                            try {
                                MediaServer httpServer1 = this.localServer;
                                httpServer1.contentKey = this.contentKey;
                                httpServer1.drmHelper = this.drmHelper;
                                File videoFile = new File(videoInfo.path);
                                // A missing video file is reported with a toast and a recorded
                                // exception, but setup continues.
                                if (!videoFile.exists()) {
                                    Toast toast = Toast.makeText(this, R.string.reader_ncx_page_all_media_unready, 0);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    this.crashlytics.setCustomKey(com.bumptech.glide.e_2.c(7, ""), this.asset.getVendor());
                                    this.crashlytics.setCustomKey(com.bumptech.glide.e_2.c(121, ""), this.asset.getTitle());
                                    this.crashlytics.setCustomKey(com.bumptech.glide.e_2.c(-73, ""), videoInfo.path);
                                    Throwable throwable = new Throwable(
                                            com.bumptech.glide.e_2.c(86, ""));
                                    this.crashlytics.recordException(throwable);
                                }

                                // The server's root becomes the file's directory, and the path
                                // given to the VideoView is built from a constant prefix and the
                                // file name only.
                                this.localServer.rootPath = videoFile.getAbsolutePath().replace(
                                        videoFile.getName(), "");

                                String videoPath = com.bumptech.glide.e_2.c(28, "")
                                        + videoFile.getName();
                                this.videoView.setVideoPath(videoPath);

                                this.crashlytics.log(com.bumptech.glide.e_2.c(6, ""));
                                this.videoView.requestFocus();
                                this.videoView.start();
                                this.deviceModel = Build.MODEL;
                                SyncDatabase syncDatabase = new SyncDatabase(16);
                                String serialId = this.asset.getSerialId();
                                AssetType assetType = AssetType.VIDEO;
                                ReadingProgress record = syncDatabase.findLatestReadingProgress(serialId, assetType.getType());
                                this.readingRecord = record;
                                // Without a stored record, a new one is created and flagged for
                                // insertion. Otherwise playback seeks to the saved position.
                                if(record == null) {
                                    this.readingRecord = new ReadingProgress(this.asset.getSerialId(), assetType, this.deviceModel);
                                    this.readingRecord.newSData();
                                    this.recordIsNew = true;
                                }
                                else {
                                    this.videoView.seekTo((int)record.position);
                                }

                                // Runs DelayedTask every second, starting one second from now.
                                this.progressTimer.schedule(new DelayedTask(this, 0), 1000L, 1000L);
                            } catch (Exception exception1) {
                                com.bumptech.glide.e_2.c(84, "");
                                com.bumptech.glide.e_2.c(1, "");
                                exception1.getMessage();
                            } catch (Error e1) {
                                com.bumptech.glide.e_2.c(5, "");
                                com.bumptech.glide.e_2.c(2805, "");
                                e1.getMessage();
                            }

                        } else {
                            this.crashlytics.setCustomKey(com.bumptech.glide.e_2.c(22, ""), this.asset.getVendor());
                            this.crashlytics.setCustomKey(com.bumptech.glide.e_2.c(3, ""), this.asset.getTitle());
                            Throwable throwable = new Throwable(com.bumptech.glide.e_2.c(121, ""));
                            this.crashlytics.recordException(throwable);
                        }
                    } else {
                        this.crashlytics.setCustomKey(com.bumptech.glide.e_2.c(66, ""), this.asset.getVendor());
                        this.crashlytics.setCustomKey(com.bumptech.glide.e_2.c(75, ""), this.asset.getTitle());
                        Throwable t = new Throwable(com.bumptech.glide.e_2.c(5, ""));
                        this.crashlytics.recordException(t);
                        Toast toast = Toast.makeText(VideoReaderActivity.this, R.string.file_error, 0);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        } else if (loader.getId() == 5 && !this.prepareController.finishing
                && !((DrmCheckLoader) loader).blocked) {
            DrmContent drmContent = EntranceRegistry.getInstance().findById(
                    this.asset.getVendor());
            String message = this.getString(
                    R.string.reader_loader_check_device_invalidation_msg,
                    drmContent.token);
            this.prepareController.showErrorDialog(message);
            EntranceRegistry.getInstance().unregister(drmContent);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }

    @Override
    public final void onPause() {
        super.onPause();

        if (this.videoView != null) {

            // The session is closed and progress saved before playback is paused.
            this.endPlaySession();
            this.saveReadingProgress();

            // The assignment records whether the video was playing. Pausing goes through the play
            // button so its click handler also runs.
            if (this.wasPlaying = this.videoView.isPlaying()) {
                ImageButton playBtn = this.playButton;
                playBtn.performClick();
            }

            this.savedPosition = this.videoView.getCurrentPosition();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (this.videoView != null) {
            // A new play session opens, playback returns to the position saved in onPause, and the
            // play button is clicked only if the video was playing before.
            this.beginPlaySession();
            VideoView videoView = this.videoView;
            int spos = this.savedPosition;
            videoView.seekTo(spos);

            if (this.wasPlaying) {
                ImageButton playBtn = this.playButton;
                playBtn.performClick();
                this.wasPlaying = false;
            }
        }
    }
}
