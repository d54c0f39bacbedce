/*
 * Mode 0 resets local data. It stops the download workers, waits until all have finished, clears a
 * fixed set of SharedPreferences files, and deletes the files and app folders. It then hides the
 * progress and runs the Callback listeners. In mode 1 the constructor reads the app's first
 * signing certificate and stores a string in payload. In the background the task builds a CertInfo
 * from that string and sends it with CertReporter when internet is available. payload is a
 * WeakReference<Context> in mode 0 and in any mode other than 1, and a String (possibly null) in
 * mode 1.
 */
package app.asset.task;

import app.zalnetor.ui2.ActivityStateHolder;
import app.zalnetor.ui2.ZalneTorView;
import app.network.ConnectionMonitor;
import util.IoUtils;
import app.download2.DownloadManager;
import app.download2.DownloadScheduler;
import drm.rights.Callback;
import cert.CertReporter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Base64;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;
import com.jaltetix.cert.manager.CertInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

public final class LocalDataResetTask extends AsyncTask<Void, Void, Void> {

    /**
     * The type depends on mode (see the constructor). Every use casts it back to the type that
     * mode stored.
     */
    public final Object payload;
    public final int mode;
    /**
     * Run on the UI thread after the background work, in every mode. In mode 0 they are skipped
     * when the activity is gone.
     */
    public final ArrayList<Callback> listeners = new ArrayList<>();

    /**
     * In mode 1 the package and certificate work runs on the constructing thread, not in
     * doInBackground.
     */
    public LocalDataResetTask(Context implementation, int type) {
        super();
        mode = type;
        if (mode != 0) {
            if (type != 1) {
                this.payload = new WeakReference<Context>(implementation);
                return;
            }
            String implementation2 = null;
            try {
                PackageInfo packInfo = implementation
                        .getPackageManager()
                        .getPackageInfo(implementation.getPackageName(), PackageManager.GET_SIGNATURES);
                // Only the first entry of the signatures array is read.
                ByteArrayInputStream bytes = new ByteArrayInputStream(packInfo.signatures[0].toByteArray());
                Certificate ce = CertificateFactory.getInstance(com.bumptech.glide.e_2.c(10, "")).generateCertificate(bytes);
                MessageDigest digest = MessageDigest.getInstance(com.bumptech.glide.e_2.c(3, ""));
                byte data[] = digest.digest(ce.getEncoded());
                com.bumptech.glide.e_2.c(129, "");
                Base64.encodeToString(data, Base64.NO_PADDING | Base64.NO_WRAP);
                implementation2 = com.bumptech.glide.e_2.c(897, "");
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            this.payload = implementation2;
            return;
        }

        this.payload = new WeakReference<Context>(implementation);
    }

    @Override
    public final Void doInBackground(Void[] nos) {
        switch (mode) {
            case 0:
                // Both download singletons are marked not running, and the workers are told to
                // stop, before the wait below.
                DownloadManager.getInstance().running = false;
                DownloadScheduler.getInstance().running = false;
                DownloadScheduler.getInstance().stopWorkers();
                // The application context is taken before the wait: the screen may be gone
                // before the downloads end, and its reference cleared.
                Context context = ((Context) ((WeakReference) payload).get()).getApplicationContext();

                // Polls every 500 ms with no time limit, so the reset waits as long as any worker
                // runs. An interrupt is printed and the polling continues.
                while (!DownloadScheduler.getInstance().allFinished()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // xml files
                context.getSharedPreferences("FILTER_FORMAT",
                        Activity.MODE_PRIVATE).edit().clear().apply();
                context.getSharedPreferences("FILTER_TYPE",
                        Context.MODE_PRIVATE).edit().clear().apply();
                context.getSharedPreferences("FILTER_DOWNLOAD",
                        Context.MODE_PRIVATE).edit().clear().apply();
                context.getSharedPreferences("sdcard_folder", Context.MODE_PRIVATE).edit().clear().apply();
                SharedPreferences sp5 = context.getSharedPreferences("ENTRANCE_UPDATE_TIME",
                        Context.MODE_PRIVATE);
                if (sp5 != null) {
                    sp5.edit().clear().apply();
                }
                context.getSharedPreferences("FIRST_TIME", Context.MODE_PRIVATE)
                        .edit().clear().apply();
                context.getSharedPreferences("SYNC_TIME",
                        Context.MODE_PRIVATE).edit().clear().apply();
                context.getSharedPreferences("COMMON",
                        Context.MODE_PRIVATE).edit().clear().apply();
                context.getSharedPreferences("Box",
                        Context.MODE_PRIVATE).edit().clear().apply();
                context.getSharedPreferences("FONT",
                        Context.MODE_PRIVATE).edit().clear().apply();
                context.getSharedPreferences("ASSET_FONT",
                        Context.MODE_PRIVATE).edit().clear().apply();
                // file folders
                IoUtils.deleteRecursively(new File(AppConfig.filesDirPath));
                IoUtils.deleteRecursively(new File(AppConfig.appFolderPath));
                break;

            default:
                // Offline, nothing is sent and nothing is retried, but the listeners still run
                // afterwards.
                if (ConnectionMonitor.getInstance().checkInternetAccess()) {
                    CertInfo cert = new CertInfo(
                            com.bumptech.glide.e_2.c(10, ""),
                            com.bumptech.glide.e_2.c(6, ""),
                            com.bumptech.glide.e_2.c(125, "")
                            , (String) this.payload
                    );
                    try {
                        // A failed report is only printed.
                        CertReporter.report(cert, com.bumptech.glide.e_2.c(609, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Void result) {
        switch (mode) {
            case 0:
                if (((WeakReference) payload).get() == null || ((Activity) ((WeakReference) payload).get()).isFinishing()
                        || ((ActivityStateHolder) ((WeakReference) payload).get()).isActivityClosed()) {
                    // if activity be destroyed
                    return;
                }
                ((ZalneTorView) ((WeakReference) this.payload).get()).hideProgress();
                for (final Callback l : listeners) {
                    l.run();
                }
                break;
            default:
                // Outside mode 0 there is no activity check, so the listeners run unconditionally.
                super.onPostExecute(result);
                for (final Callback l : listeners) {
                    l.run();
                }
                break;
        }
    }

    /**
     * Mode 0 needs the referenced context to be alive and a ZalneTorView when execute is called.
     * Other modes show nothing.
     */
    @Override
    public void onPreExecute() {
        switch (mode) {
            case 0:
                ((ZalneTorView) ((WeakReference) this.payload).get()).showMessage(
                        ((Context) ((WeakReference) this.payload).get()).getString(R.string.common_wait),
                        ((Context) ((WeakReference) this.payload).get()).getString(R.string.deleting)
                                + "...");
                break;
            default:
                super.onPreExecute();
                break;
        }
    }
}
