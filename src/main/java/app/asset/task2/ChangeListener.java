package app.asset.task2;

/** Told when a task has changed an asset (borrowed, returned, deleted, downloaded, synced ...). */
public interface ChangeListener {
    void onChanged();
}
