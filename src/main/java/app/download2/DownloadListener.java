/*
 * Callback contract for objects told that a download item has finished.
 */
package app.download2;

public interface DownloadListener {
    void downloadSuccessful(DownloadItem item);
}
