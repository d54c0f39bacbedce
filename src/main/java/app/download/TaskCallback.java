package app.download;

/** What a finished NetworkCheckTask runs; the task's fields hold the result. */
public interface TaskCallback {
    void onResult();
}
