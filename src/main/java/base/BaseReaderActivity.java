package base;

import app.reader2.ReaderActivity;

/**
 * The page reader opened from the store for a trial: the same reader, and leaving it goes back to
 * the store (openStore) rather than to the shelf.
 */
public abstract class BaseReaderActivity extends ReaderActivity {
    public abstract void openStore();

    @Override
    public void onReaderDestroyed() {
        openStore();
    }
}
