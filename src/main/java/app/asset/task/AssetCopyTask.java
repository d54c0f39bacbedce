/*
 * Moves a directory tree to a new storage location in the background with an Android AsyncTask.
 * doInBackground first stops the download manager and the download scheduler, then waits until all
 * scheduler work has finished. It then clears any earlier copy at the target, checks free space
 * against the size that directorySize reports, copies the tree, and deletes the source only if the
 * copied size matches. resultCode and copied hold the outcome for the listeners, which
 * onPostExecute runs on the UI thread before it hides the progress dialog that onPreExecute
 * opened. The context held by contextRef must also be a ZalneTorView.
 */
package app.asset.task;

import app.zalnetor.ui2.ZalneTorView;

import app.download2.DownloadManager;
import app.download2.DownloadScheduler;

import drm.rights.Callback;

import android.content.Context;
import android.os.AsyncTask;

import com.ralrelix.zalnetor.R;
import com.ralrelix.domain.AppConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import util.IoUtils;

public final class AssetCopyTask extends AsyncTask
{
    /**
     * The reference is weak so that a closed screen can be collected while the copy runs;
     * onPostExecute skips all UI work once it is gone.
     */
    public final WeakReference contextRef;
    public final ArrayList listeners;
    public final File sourceDir;
    public final String targetDir;
    /**
     * 0 means no failure was recorded, -1 means the target lacks free space, and -2 means an
     * exception occurred during the stop, delete or copy steps.
     */
    public int resultCode;
    public boolean copied;
    public final String message;

    public AssetCopyTask(Context ctx, String targetDir, File sourceDir)
    {
        resultCode = 0;
        copied = false;
        contextRef = new WeakReference(ctx);
        listeners = new ArrayList();
        this.sourceDir = sourceDir;
        this.targetDir = targetDir;
        // The label is read once here, so ctx must be non-null at construction; onPreExecute
        // reuses it.
        message = (new StringBuilder()).append(((Context) contextRef.get()).getString(R.string.asset_box_copying)).append("...").toString();
    }

    /**
     * Total size in bytes of all files below the given directory.
     */
    public static long directorySize(File dir)
    {
        // The sum is recursive, and a missing directory or one whose listing returns null counts
        // as 0. Example: files of 100 and 200 bytes plus a subdirectory holding a 50-byte file
        // give 350.
        long size = 0L;

        if (dir.exists())
        {
            File entries[] = dir.listFiles();

            if (entries != null)
            {
                File list[] = entries;
                int count = list.length;

                for (int i = 0; i < count; i++)
                {
                    File entry = list[i];
                    size += ((entry.isDirectory()) ? directorySize(entry) : entry.length());
                }
            }
        }

        return size;
    }

    @Override
    public final Object doInBackground(Object objects[])
    {
        File sourceDir = this.sourceDir;
        // The flag is raised for the whole job and lowered at the end, also after an exception,
        // because the catch does not return.
        AppConfig.networkFlag = true;

        try
        {
            DownloadManager.getInstance().running = false;
            DownloadScheduler.getInstance().running = false;
            DownloadScheduler.getInstance().stopWorkers();

            // Polls once a second with no time limit; an interrupt is printed and the wait goes
            // on.
            while (!DownloadScheduler.getInstance().allFinished())
            {
                try
                {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ie)
                {
                    ie.printStackTrace();
                }
            }

            File targetDir = new File(this.targetDir);
            if (!targetDir.exists()) targetDir.mkdir();
            File targetDataDir = new File(targetDir, AppConfig.appName);
            File parentDir;
            long freeSpace;
            long neededSpace;

            targetDataDir.getAbsolutePath();

            // An old copy is removed first so that the later size comparison measures only what
            // this run copied.
            if (targetDataDir.exists()) IoUtils.deleteRecursively(targetDataDir);

            freeSpace = targetDataDir.getParentFile().getUsableSpace();
            parentDir = targetDataDir.getParentFile();
            parentDir.getUsableSpace();
            neededSpace = directorySize(sourceDir);

            // The test is strict: free space equal to the needed size is refused with -1.
            if (freeSpace > neededSpace)
            {
                // A missing source is created empty, so the copy and the size check still run with
                // 0 bytes.
                if (!sourceDir.exists()) sourceDir.mkdir();
                IoUtils.copyRecursive(sourceDir, targetDataDir);
                copied = true;

                // The source is deleted only when the byte totals match exactly; on a mismatch
                // both trees stay, and copied is still true.
                if (directorySize(targetDataDir) == neededSpace) IoUtils.deleteRecursively(sourceDir);
            }
            else
            {
                resultCode = -1;
            }
        }
        catch (Exception e)
        {
            resultCode = -2;
            e.printStackTrace();
        }

        AppConfig.networkFlag = false;
        return null;
    }

    @Override
    public final void onPostExecute(Object result)
    {
        WeakReference ref;

        // Listeners run only while the context is reachable, and they are not removed after
        // running.
        if((ref = contextRef).get() != null) {
            final Iterator iterator = listeners.iterator();
            while (iterator.hasNext())
                ((Callback)iterator.next()).run();

            ((ZalneTorView)ref.get()).hideProgress();
        }
    }

    @Override
    public final void onPreExecute()
    {
        ((ZalneTorView)contextRef.get()).showMessage(((Context)contextRef.get()).getString(R.string.common_wait), message);
    }
}
