/*
 * Prepares one asset download off the main thread and reports the result on the Activity that
 * started it. doInBackground checks connectivity, sends a "start" log broadcast, fetches the
 * content URL and installs the DRM file. It then stores the new download status, adds a download
 * record and starts the scheduler. Three flags set in the background (connected, hasRight,
 * downloaded) decide whether onPostExecute shows an error dialog or runs the registered
 * ChangeListener callbacks. The progress dialog is opened in onPreExecute, retitled by the
 * progress update and hidden in onPostExecute.
 */
package app.asset.task2;

import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.BaseZalneTorActivity;
import app.zalnetor.ui2.ZalneTorView;
import app.download2.DownloadScheduler;
import app.network.ConnectionMonitor;
import recorder.DownloadRecorder;
import request.ContentUrlRequest;
import app.storage.SyncDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.assetboxbasic.R;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.EpubUtils;
import com.ralrelix.domain.PublicationMetadata;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class AssetDownloadTask extends AsyncTask<Void, Integer, Void> {
    public final FirebaseCrashlytics crashlytics;
    public final Asset asset;
    public final DownloadRecorder recorder;
    public final SyncDatabase db;
    public final boolean epub;
    public final DrmContent vendor;
    public final String bookType;
    public final boolean keepRecord;
    /**
     * Held weakly so the task does not keep a closed Activity alive; every UI step reads it again
     * instead of keeping its own copy.
     */
    public final WeakReference<Context> contextRef;
    /**
     * ChangeListener instances to notify once the download is queued; they run only when connected
     * and hasRight are both still true.
     */
    public final ArrayList callbacks;

    /**
     * Set true only at the end of doInBackground, after the record is added and the scheduler
     * started.
     */
    public boolean downloaded;
    public boolean hasRight;
    public boolean connected;

    public AssetDownloadTask(Asset asset, Context context, boolean epub, boolean keepRecord, DrmContent vendor, String bookType) {
        super();
        this.db = new SyncDatabase(4);
        this.callbacks = new ArrayList();
        this.downloaded = false;
        // Starts true and is cleared only when the DRM file cannot be installed; connected is set
        // at the start of doInBackground.
        this.hasRight = true;
        this.contextRef = new WeakReference<>(context);
        this.recorder = new DownloadRecorder();
        this.asset = asset;
        this.epub = epub;
        this.keepRecord = keepRecord;
        this.vendor = vendor;
        this.bookType = bookType;
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public final Void doInBackground(Void[] voids) {
        // Without access the task stops here with connected false, so onPostExecute shows the
        // network error dialog.
        this.connected = ConnectionMonitor.getInstance().checkInternetAccess();
        if (!this.connected) {
            return null;
        }
        // No values are passed; onProgressUpdate only switches the progress text to the
        // downloading message.
        this.publishProgress();
        Asset current = this.asset;

        Intent intent = new Intent("broadcast.send.log");
        Bundle bundle = new Bundle();
        bundle.putString("uuid", current.getUuid());
        bundle.putString("userId", current.getUserId());
        String vendorName = this.vendor.drmKey;
        bundle.putString("vendor", vendorName);
        bundle.putString("bookType", this.bookType);
        bundle.putString("logType", "start");
        intent.putExtras(bundle);
        // The broadcast is skipped when the context has already been collected.
        Context context = this.contextRef.get();
        if (context != null) {
            context.sendBroadcast(intent);
        }

        // WAIT_DOWNLOAD when the database returns any serial id list, even an empty one, and
        // DOWNLOADING only when it returns null.
        DownloadStatus readableStatus = db.findDownloadedSerialIds() != null ? DownloadStatus.WAIT_DOWNLOAD : DownloadStatus.DOWNLOADING;

        String format = this.epub ? current.getEpubFormatString() : current.getNonepubFormatString();

        ContentUrlRequest client = new ContentUrlRequest(
                current.getContentServer(),
                this.vendor.drmKey,
                format,
                current.getId(),
                current.getDelegateUserId(),
                current.getUuid(),
                current.getUserId()
        );

        // A failed request is logged and clears connected, so onPostExecute shows the error
        // dialog and the callbacks do not run.
        String url = null;
        try {
            url = client.fetchContentUrl();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.connected = false;
        }

        // A null URL returned without an exception leaves connected and hasRight true, so
        // onPostExecute still runs the callbacks.
        if (url == null) {
            return null;
        }

        // Installs the DRM file at the path the request filled in; a failure clears hasRight and
        // onPostExecute shows the no-right dialog.
        boolean installed = vendor.drmHelper.installDcf((String) client.localPath);
        if (!installed) {
            this.hasRight = false;
            return null;
        }

        // The in-memory asset and its database column are updated together, using the epub column
        // or the other status column.
        if (epub) {
            current.setEpubDownloadStatus(readableStatus);
            db.updateAssetColumn(current.getSerialId(), "downloadEpubStatus", String.valueOf(readableStatus.value));
        } else {
            current.setNonepubDownloadStatus(readableStatus);
            db.updateAssetColumn(current.getSerialId(), "downloadHejStatus", String.valueOf(readableStatus.value));
        }

        // Only non-epub assets that are not video have their OPF parsed; the language found there
        // names an extra resource to request, and a failure of that request does not stop the
        // download.
        if (!epub && !("video".equals(current.getType()))) {
            PublicationMetadata md = EpubUtils.parseOpf((String) client.localPath, current.getId());
            if (md != null && md.language != null) {
                try {
                    client.requestResource("JALTETIX/" + md.language);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        DownloadRecorder dHelper = this.recorder;
        dHelper.getClass();
        // The URL and chosen format go into the download record before the scheduler starts, so
        // the scheduler finds the new record.
        dHelper.addRecord(current, format, this.keepRecord, this.epub, url);
        DownloadScheduler.getInstance().startDownloads();
        downloaded = true;
        return null;
    }


    @Override
    public final void onPostExecute(Void unused) {
        Context ctx = this.contextRef.get();
        // The context must be an Activity that is also an ActivityStateHolder, ZalneTorView and
        // ZalneTorActivity. Nothing is shown once it is gone, finishing or closed.
        if (ctx == null || ((Activity) ctx).isFinishing() || ((ActivityStateHolder) ctx).isActivityClosed()) {
            return;
        }

        Object holder = this.contextRef.get();
        ((ZalneTorView) holder).hideProgress();

        // The network check comes before the right check, so a failed connection never shows the
        // no-right dialog.
        if (!this.connected) {
            StringBuilder sb = new StringBuilder();
            sb.append("[B] download book error: userId=");
            sb.append(this.asset.getUserId());
            sb.append("&brn=");
            sb.append(this.asset.getId());
            sb.append("&vendor=");
            sb.append(this.vendor.drmKey);

            // The exception is only recorded, never thrown; its message carries the user id, brn
            // and vendor of the failed asset.
            Exception exception = new Exception(sb.toString());
            this.crashlytics.recordException(exception);

            Context ctx2 = this.contextRef.get();
            ((BaseZalneTorActivity) holder).getClass();
            new AlertDialog.Builder(ctx2, 0)
                    .setTitle(R.string.common_error)
                    .setMessage(R.string.asset_load_error_network)
                    .setPositiveButton(R.string.common_confirm, null)
                    .show();
            return;
        }

        if (!this.hasRight) {
            Context ctx2 = this.contextRef.get();
            ((BaseZalneTorActivity) holder).getClass();
            new AlertDialog.Builder(ctx2, 0)
                    .setMessage(R.string.asset_box_no_download_right)
                    .setPositiveButton(R.string.common_confirm, null)
                    .show();
            return;
        }

        Iterator iterator = this.callbacks.iterator();
        while (iterator.hasNext()) {
            ((ChangeListener) iterator.next()).onChanged();
        }
    }


    @Override
    public final void onPreExecute() {
        // Shows the waiting message before doInBackground runs; the context must also be a
        // ZalneTorView.
        Context context = this.contextRef.get();
        ((ZalneTorView) this.contextRef.get()).showProgress(context.getString(R.string.common_wait));
    }


    @Override
    public final void onProgressUpdate(Integer[] integers) {
        Context context = this.contextRef.get();
        ((ZalneTorView) this.contextRef.get()).showProgress(context.getString(R.string.downloading));
    }
}
