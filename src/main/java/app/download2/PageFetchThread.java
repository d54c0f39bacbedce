/*
 * Worker thread for DownloadManager. It takes content descriptors off the shared pending list and
 * saves each as a single 000.jpg file, under a directory built from the descriptor's path, label
 * signature and category. For each task it asks the server for the size with a HEAD request and
 * skips tasks whose size is unknown. It resumes a partial file with a Range request, and once the
 * file on disk matches the remote size it posts a DownloadCallback to the main thread. The loop
 * ends when running is cleared or the list is empty.
 */
package app.download2;

import app.future.DownloadCallback;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.ContentDescriptor;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import util.IoUtils;

public final class PageFetchThread extends Thread {
    public final DownloadManager manager;
    
    public PageFetchThread(DownloadManager mgr) {
        this.manager = mgr;
    }
    
    @Override
    public final void run() {
        // Priority 19 is the lowest Android thread priority, which keeps downloads behind UI work.
        android.os.Process.setThreadPriority(19);
        // The unlocked check is repeated under the lock below because another worker may take the
        // last task in between; if the list is empty there, running is also cleared for all
        // workers.
        while (manager.running && !manager.pending.isEmpty()) {
            ContentDescriptor task;
            synchronized (manager.pending) {
                if (!manager.pending.isEmpty()) {
                    task = (ContentDescriptor) manager.pending.remove(0);
                } else {
                    manager.running = false;
                    task = null;
                }
            }
            
            if (task != null) {
                String baseDir = AppConfig.appFolderPath + task.path + "/"
                        + AppConfig.buildSignature(task.label) + "/"
                        + IoUtils.appendMimeSuffix(task.category, task.owner) + "";
                File dir = new File(baseDir);
                IoUtils.ensureDirectoryWithNoMedia(dir);
                
                File dest = new File(dir.getPath() + "/000.jpg");
                // The descriptor's version field carries the source URL here, and tasks without
                // one are dropped.
                String srcUrl = task.version;
                if (srcUrl == null || srcUrl.isEmpty()) {
                    continue;
                }
                
                // Ask the server for the file size first
                long remoteSize = -1;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(srcUrl).openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        remoteSize = conn.getContentLengthLong();
                    }
                } catch (Exception hdrEx) {
                    hdrEx.getMessage();
                } finally {
                    if (conn != null) conn.disconnect();
                }
                
                // A failed HEAD, a non-2xx status or a missing Content-Length (reported as -1)
                // leaves remoteSize at or below zero, so the task is skipped.
                if (remoteSize <= 0) continue;
                
                // Example with a remote size of 1000: a local file of 1000 bytes posts the
                // callback without downloading, 1200 bytes is deleted so the download restarts
                // from zero, and 400 bytes is resumed.
                if (dest.exists()) {
                    long local = dest.length();
                    if (local == remoteSize) {
                        if (task.label != null && !task.label.isEmpty()) {
                            manager.mainHandler.post(new DownloadCallback(manager, task, 15));
                        }
                        continue;
                    }
                    if (local > remoteSize) dest.delete();
                }
                
                boolean success = false;
                RandomAccessFile raf = null;
                InputStream is = null;
                HttpURLConnection c = null;
                
                try {
                    // Resume from the bytes already on disk
                    raf = new RandomAccessFile(dest, "");
                    long downloaded = raf.length();
                    raf.seek(downloaded);
                    
                    c = (HttpURLConnection) new URL(srcUrl).openConnection();
                    c.setConnectTimeout(30000);
                    c.setReadTimeout(30000);
                    c.setRequestMethod("GET");
                    
                    // With 400 bytes already stored, the header is bytes=400-, so the server is
                    // asked only for the rest.
                    if (downloaded > 0) {
                        c.setRequestProperty("Range", "bytes=" + downloaded + "-");
                    }
                    
                    int resp = c.getResponseCode();
                    if (resp == 200 || resp == 206) {
                        is = c.getInputStream();
                        byte[] buf = new byte[65536];
                        int read;
                        // Clearing manager.running stops the copy after the current buffer and
                        // leaves a partial file for a later resume.
                        while ((read = is.read(buf)) != -1 && manager.running) {
                            raf.write(buf, 0, read);
                            downloaded += read;
                        }
                        // Success requires the byte count to equal the HEAD size exactly; the sync
                        // forces the data to storage before the file is reported.
                        if (downloaded == remoteSize) {
                            raf.getFD().sync();
                            success = true;
                        }
                    }
                } catch (Exception ex) {
                    success = false;
                    ex.getMessage();
                    ex.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ignore) {
                            }
                        }
                        if (raf != null) {
                            try {
                                raf.close();
                            } catch (Exception ignore) {
                            }
                        }
                    } finally {
                        if (c != null) c.disconnect();
                    }
                    
                    // Only an empty leftover file is removed; a partial file is kept so the next
                    // attempt can resume it.
                    if (!success && dest.exists() && dest.length() == 0L) {
                        dest.delete();
                    }
                }
                
                // As in the already-complete case above, the callback is posted only for tasks
                // that have a label.
                if (success && dest.exists() && dest.length() == remoteSize) {
                    if (task.label != null && !task.label.isEmpty()) {
                        manager.mainHandler.post(new DownloadCallback(manager, task, 15));
                    }
                }
            }
        }
    }
}
