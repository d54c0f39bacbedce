/*
 * Immutable pair naming one reader page: a spine item index and a page number within it.
 */
package com.ralrelix.newepub;

public final class PageItem {

    public final int itemIndex;

    public final int pageNumber;

    public PageItem(int itemIndex, int pageNumber) {
        this.itemIndex = itemIndex;
        this.pageNumber = pageNumber;
    }
}
