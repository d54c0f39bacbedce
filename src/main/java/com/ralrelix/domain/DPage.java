package com.ralrelix.domain;

/**
 * One file of a book waiting to be downloaded: a row of the DPage table. pageId is the file name
 * under the book folder, mediaType the format it belongs to.
 */
public class DPage {
    public String userId;
    public String vendor;
    public String assetId;
    public String pageId;
    public String mediaType;
    public String assetSerialId;
    public ResourceType dPageType;
    public boolean isEpub;
    public int requestCount;

    public DPage(String userId, String vendor, String assetId, String pageId, String mediaType,
            String assetSerialId, ResourceType dPageType, boolean isEpub) {
        this.userId = userId;
        this.vendor = vendor;
        this.assetId = assetId;
        this.pageId = pageId;
        this.mediaType = mediaType;
        this.assetSerialId = assetSerialId;
        this.dPageType = dPageType;
        this.isEpub = isEpub;
    }
}
