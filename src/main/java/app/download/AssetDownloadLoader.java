/*
 * Prepares and queues one asset download on a loader thread and reports each stage to the
 * registered overlays. The background run checks connectivity and requests the content URL for the
 * chosen format. It then broadcasts the asset identity, installs the DCF file at the request's
 * local path, may fetch a language resource, records the download and hands the serial id to the
 * shared scheduler. Progress goes out as 10, 30, 50, 80 and 100; a failure sends an error status
 * code through the same callback instead. Cancellation is polled between stages and only stops
 * stages that have not yet begun.
 */
package app.download;

import request.ContentUrlRequest;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.storage.SyncDatabase;
import app.download2.DownloadScheduler;
import recorder.DownloadRecorder;
import app.network.ConnectionMonitor;
import app.reader2.ReaderPrepareOverlay;
import tasks.ActivityTask;

import com.bumptech.glide.d_2;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.EpubUtils;
import com.ralrelix.domain.PublicationMetadata;

import java.util.ArrayList;
import java.util.Iterator;

public final class AssetDownloadLoader extends AsyncTaskLoader {
    public final Asset asset;
    /**
     * Set from cancelLoadInBackground while loadInBackground reads it between stages.
     */
    public boolean cancelled;
    public final boolean epub;
    public final boolean forceReinstall;
    /**
     * Used both to detect an already active download and to write the chosen status column.
     */
    public final SyncDatabase downloadDao = new SyncDatabase(4);
    /**
     * Becomes true only after the record was added and the scheduler was started.
     */
    public boolean downloaded = false;
    public final DownloadRecorder options = new DownloadRecorder();
    /**
     * Holds ReaderPrepareOverlay entries; notifyProgress casts each one, so an entry of any other
     * type fails with ClassCastException.
     */
    public final ArrayList progressCallbacks;
    /**
     * Looked up from the asset's vendor at construction; its drmKey and drmHelper are read during
     * the download, so a registered vendor is expected.
     */
    public final DrmContent vendorConfig;

    public AssetDownloadLoader(Context context, Asset asset, boolean epub, boolean forceReinstall, boolean flag) {
        super(context);
        this.cancelled = false;
        // The flag argument is only passed on to the recorder.
        this.options.flag = flag;
        this.asset = asset;
        this.epub = epub;
        this.forceReinstall = forceReinstall;
        this.vendorConfig = EntranceRegistry.getInstance().findById(asset.getVendor());
        this.progressCallbacks = new ArrayList();
    }

    /**
     * The loader runs off the main thread, so each value is posted as an ActivityTask, with the
     * constant 1, to the UI thread of the overlay's activity; values are either percentages or
     * error status codes.
     */
    public final void notifyProgress(int value) {
        Iterator it = this.progressCallbacks.iterator();
        while(it.hasNext()) {
            ReaderPrepareOverlay callback = (ReaderPrepareOverlay) it.next();
            this.getId();
            ((Activity)callback.activityRef.get()).runOnUiThread(new ActivityTask(callback, value, 1));
        }
    }

    @Override
    public final void cancelLoadInBackground() {
        this.cancelled = true;
    }

    @Override
    public final Object loadInBackground() {
        if(ConnectionMonitor.getInstance().checkInternetAccess()) {
            if(!this.cancelled) {
                this.notifyProgress(10);
                SyncDatabase downloadDao = this.downloadDao;
                // queue behind a download that is already active
                DownloadStatus downloadStatus = downloadDao.findDownloadedSerialIds() != null ? DownloadStatus.WAIT_DOWNLOAD : DownloadStatus.DOWNLOADING;
                String formatName = "";
                // The epub flag picks which format string is requested and, later, which status
                // field and column are set.
                boolean epub = this.epub;
                Asset asset = this.asset;
                if(epub) {
                    formatName = asset.getEpubFormatString();
                } else {
                    formatName = asset.getNonepubFormatString();
                }
                DrmContent drm = this.vendorConfig;
                String contentUrl = null;

                ContentUrlRequest request = new ContentUrlRequest(asset.getContentServer(), drm.drmKey, formatName, asset.getId(),
                        asset.getDelegateUserId(), asset.getUuid(), asset.getUserId());
                // A failed fetch is only printed, so contentUrl stays null, and after the
                // broadcast the run ends with OPF_ERROR.
                try {
                    contentUrl = request.fetchContentUrl();
                } catch(Exception e) {
                    e.printStackTrace();
                }

                if(!this.cancelled) {
                     this.notifyProgress(30);
                     if(!this.cancelled) {
                        // The broadcast is sent whether or not a URL was obtained.
                        Intent intent = new Intent(d_2.k(3, ""));
                        Bundle extras = new Bundle();
                        extras.putString(d_2.k(18, ""), asset.getUuid());
                        extras.putString(d_2.k(6, ""), asset.getUserId());
                        extras.putString(d_2.k(81, ""), drm.drmKey);
                        extras.putString(d_2.k(3249, ""), Asset.getBookType(asset, true));
                        extras.putString(d_2.k(170, ""), d_2.k(-38, ""));
                        intent.putExtras(extras);
                        this.getContext().sendBroadcast(intent);
                        if(contentUrl != null) {
                            // installDcf works on the request's localPath, not on contentUrl; a
                            // false result ends the run with DCF_INSTALL_ERROR.
                            boolean result = drm.drmHelper.installDcf((String)request.localPath);
                            if(!result) {
                                // The fully qualified app.download.DownloadStatus is a separate
                                // type from the imported domain DownloadStatus; its codes go
                                // through notifyProgress like percentages.
                                this.notifyProgress(app.download.DownloadStatus.DCF_INSTALL_ERROR.getStatusCode());
                            } else {
                                this.notifyProgress(50);
                                if(!this.cancelled) {
                                    // Epub downloads and assets of the matched type skip the OPF
                                    // parse; the others parse the OPF at localPath and request a
                                    // resource named after its language, and a failure there is
                                    // printed and ignored.
                                    if(this.epub || d_2.k(144, "").equals(asset.getType())) {
                                        ;
                                    } else {
                                        PublicationMetadata publication = EpubUtils.parseOpf((String)request.localPath, asset.getId());
                                        if(publication != null && publication.language != null) {
                                            try {
                                                request.requestResource(d_2.k(6, "") + publication.language);
                                            } catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    if(!this.cancelled) {
                                        this.options.getClass();
                                        // addRecord receives the content URL and the reinstall
                                        // flag; its result alone decides success, and progress 80
                                        // is sent before that result is checked.
                                        boolean status = this.options.addRecord(asset, formatName, this.forceReinstall, this.epub, contentUrl);
                                        this.notifyProgress(80);
                                        if(status) {
                                            String key;
                                            if(this.epub) {
                                                asset.setEpubDownloadStatus(downloadStatus);
                                                key = d_2.k(3, "");
                                            } else {
                                                asset.setNonepubDownloadStatus(downloadStatus);
                                                key = d_2.k(-93, "");
                                            }

                                            // Example: with another download already active the
                                            // status is WAIT_DOWNLOAD, so that value is set on the
                                            // asset and its numeric value is written to the
                                            // column.
                                            downloadDao.updateAssetColumn(asset.getSerialId(), key, String.valueOf(downloadStatus.value));
                                            // The scheduler's currentSerialId is assigned before
                                            // startDownloads is called.
                                            DownloadScheduler.getInstance().currentSerialId = asset.getSerialId();
                                            DownloadScheduler.getInstance().startDownloads();
                                            this.downloaded = true;
                                            this.notifyProgress(100);
                                        } else {
                                            this.notifyProgress(app.download.DownloadStatus.GEN_DOWNLOAD_ITEM_ERROR.getStatusCode());
                                        }
                                    }
                                }
                            }
                        } else {
                            this.notifyProgress(app.download.DownloadStatus.OPF_ERROR.getStatusCode());
                        }
                   }
                }
            }
        } else {
            // Without connectivity no other stage runs and only NETWORK_ERROR is sent.
            this.notifyProgress(app.download.DownloadStatus.NETWORK_ERROR.getStatusCode());
        }

        return null;
    }

    @Override
    public final void onStartLoading() {
        super.onStartLoading();
    }

}
