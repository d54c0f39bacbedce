/*
 * Serializable holder for one format row. Each setter stores its argument unchanged and each
 * getter returns it, and no field is derived from another. Being Serializable lets it travel
 * inside AssetBase's serializable format list.
 */
package com.ralrelix.domain;

import java.io.Serializable;

/**
 * One file format of a book: a row of the AssetFormat table (assetSerialId, mimetype, size,
 * downloadedItem, totalItemOrSize, isNewFile, lastReadTime).
 */
public class Format implements Serializable {
    private String assetSerialId;

    private String mimetype;

    /**
     * size, downloadedItem and totalItemOrSize are separate fields that all start at 0; no code
     * here keeps them equal, ordered or in range.
     */
    private long size;

    private long downloadedItem;

    private long totalItemOrSize;

    /**
     * Exposed through isHasNewFile and setHasNewFile, so bean-style tools see the property as
     * hasNewFile.
     */
    private boolean hasNewFile;

    private long lastReadTime;

    public String getAssetSerialId() {
        return assetSerialId;
    }

    public String getMimetype() {
        return mimetype;
    }

    public long getSize() {
        return size;
    }

    public long getDownloadedItem() {
        return downloadedItem;
    }

    public long getTotalItemOrSize() {
        return totalItemOrSize;
    }

    public boolean isHasNewFile() {
        return hasNewFile;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setAssetSerialId(String assetSerialId) {
        this.assetSerialId = assetSerialId;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDownloadedItem(long downloadedItem) {
        this.downloadedItem = downloadedItem;
    }

    public void setTotalItemOrSize(long totalItemOrSize) {
        this.totalItemOrSize = totalItemOrSize;
    }

    public void setHasNewFile(boolean hasNewFile) {
        this.hasNewFile = hasNewFile;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }
}
