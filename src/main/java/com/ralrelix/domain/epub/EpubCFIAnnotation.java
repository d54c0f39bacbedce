/*
 * Sync-tracked EPUB note: the book it belongs to by asset serial ID and brn, the item ID and cfi
 * of the marked place, the marked text, the notes, a highlight colour, its own serial ID and two
 * page numbers. Every field is private behind one plain getter and setter, with no checks or
 * derived values.
 */
package com.ralrelix.domain.epub;

import com.ralrelix.domain.SyncRecord;

/**
 * 阅读笔记
 */
public class EpubCFIAnnotation extends SyncRecord {
    private String brn;

    private String assetSerialId;

    private String itemId;

    /**
     * Stored as given; nothing here parses or checks the cfi string.
     */
    private String cfi;

    private String text;

    private String notes;

    /**
     * Starts at -1, not 0, so a number never set stays distinct from page zero; pageNumberOfBook
     * has no such default and starts at 0.
     */
    private int pageNumber = -1;

    private int pageNumberOfBook;

    private String color; // 高亮显示的颜色

    private String cfiAnnoSerialId;

    public String getAssetSerialId() {
        return assetSerialId;
    }

    public String getBrn() {
        return brn;
    }

    public String getCfi() {
        return cfi;
    }

    public String getCfiAnnoSerialId() {
        return cfiAnnoSerialId;
    }

    public String getColor() {
        return color;
    }

    public String getItemId() {
        return itemId;
    }

    public String getNotes() {
        return notes;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageNumberOfBook() {
        return pageNumberOfBook;
    }

    public String getText() {
        return text;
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

    public void setCfiAnnoSerialId(String cfiAnnoSerialId) {
        this.cfiAnnoSerialId = cfiAnnoSerialId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageNumberOfBook(int pageNumberOfBook) {
        this.pageNumberOfBook = pageNumberOfBook;
    }

    public void setText(String text) {
        this.text = text;
    }
}
