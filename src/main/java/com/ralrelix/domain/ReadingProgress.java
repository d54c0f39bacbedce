package com.ralrelix.domain;

/**
 * Where the reader stands in a book on one device: a row of the ReadingProgress table.
 * progressSerialId is null until the row is read back from the table.
 */
public class ReadingProgress extends SyncRecord implements java.io.Serializable {
    public String progressSerialId;
    public String assetSerialId;
    public String itemId;
    public String device;
    public AssetType assetType;
    public long position;
    public float progress;

    public ReadingProgress(String assetSerialId, AssetType assetType, String device) {
        this.assetSerialId = assetSerialId;
        this.assetType = assetType;
        this.device = device;
    }
}
