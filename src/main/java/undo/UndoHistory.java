package undo;

import java.util.ArrayList;

/**
 * The edits of a pen tool, oldest first; index points at the last applied one (-1: none applied).
 * Pushing drops the entries that were undone after index.
 */
public final class UndoHistory {
    public final ArrayList items;
    public int index = -1;

    public UndoHistory(int capacity, boolean unused) {
        items = new ArrayList(capacity);
    }

    public void push(Object entry) {
        while (items.size() > index + 1) {
            items.remove(items.size() - 1);
        }
        items.add(entry);
        index = items.size() - 1;
    }

    /** An applied entry to undo. */
    public boolean hasPrevious() {
        return index >= 0 && index < items.size();
    }

    /** An undone entry to redo. */
    public boolean hasNext() {
        return index + 1 < items.size();
    }
}
