/*
 * Holds one search hit as a mutable bean: the matched text, where it sits (index, path and node),
 * the page it falls on and a rects string, each set and read through paired accessors with no
 * checks.
 */
package com.ralrelix.newepub.search;

public class NewEpubSearchWord {
    private int index;
    private String indexPath;
    private int nodeIndex;
    /**
     * Starts at -1 rather than 0, so a hit whose page was never set differs from one on page 0.
     */
    private int pageNumber = -1;
    private int pageNumberOfBook;
    private String rects;
    private String text;

    public int getIndex() {
        return this.index;
    }

    public String getIndexPath() {
        return this.indexPath;
    }

    public int getNodeIndex() {
        return this.nodeIndex;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    /**
     * Kept apart from pageNumber; nothing here derives one from the other.
     */
    public int getPageNumberOfBook() {
        return this.pageNumberOfBook;
    }

    public String getRects() {
        return this.rects;
    }

    public String getText() {
        return this.text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageNumberOfBook(int pageNumberOfBook) {
        this.pageNumberOfBook = pageNumberOfBook;
    }

    public void setRects(String rects) {
        this.rects = rects;
    }

    public void setText(String text) {
        this.text = text;
    }
}
