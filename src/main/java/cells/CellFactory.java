package cells;

/**
 * The store grid's cell factory, made in StoreActivity.initViews with its cell kind count (7).
 * Nothing in the program reads it yet, so it holds only that count.
 */
public final class CellFactory {
    public final int kinds;

    public CellFactory(int kinds) {
        this.kinds = kinds;
    }
}
