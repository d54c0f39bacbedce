/*
 * Sync-tracked EPUB bookmark holding asset serial ID, brn, item ID, cfi, two page numbers and its
 * own serial ID, each behind a plain getter and setter. It keeps the same location fields as
 * EpubCFIAnnotation, without text, notes or colour.
 */
package com.ralrelix.domain.epub;

import com.ralrelix.domain.SyncRecord;

public class EpubCFIBookmark extends SyncRecord {
    private String assetSerialId;

    private String brn;

    private String cfi;

    private String itemId;

    /**
     * Defaults to -1 like EpubCFIAnnotation, while pageNumberOfBook starts at 0.
     */
    private int pageNumber = -1;

    private int pageNumberOfBook;

    private String cfiBookmarkSerialId;

    /**
     * Leaves every field at its default, so a bookmark is filled through the setters.
     */
    public EpubCFIBookmark() {
    }

    public String getAssetSerialId() {
        return this.assetSerialId;
    }

    public String getBrn() {
        return this.brn;
    }

    public String getCfi() {
        return this.cfi;
    }

    public String getCfiBookmarkSerialId() {
        return this.cfiBookmarkSerialId;
    }

    public String getItemId() {
        return this.itemId;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public int getPageNumberOfBook() {
        return this.pageNumberOfBook;
    }

    public void setAssetSerialId(String assetSerialId) {
        this.assetSerialId = assetSerialId;
    }

    public void setBrn(String brn) {
        this.brn = brn;
    }

    public void setCfi(String cfi) {
        this.cfi = cfi;
    }

    public void setCfiBookmarkSerialId(String cfiBookmarkSerialId) {
        this.cfiBookmarkSerialId = cfiBookmarkSerialId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageNumberOfBook(int pageNumberOfBook) {
        this.pageNumberOfBook = pageNumberOfBook;
    }
}
