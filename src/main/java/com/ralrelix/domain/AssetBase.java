package com.ralrelix.domain;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a borrowed book and a reserved book share: whose shelf it is on (userId, vendor), its keys
 * (serialId in the Asset table, id and uuid on the server) and what the shelf shows of it.
 */
public class AssetBase implements Serializable {
    private String serialId;

    private String userId;

    private String vendor;

    private String uuid;

    private String id;

    private String type;

    private String title;

    private String coverUrl;

    private int coverSizeW;

    private int coverSizeH;

    private List<Format> formats = new ArrayList<>();

    public String getSerialId() {
        return serialId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The user's folder under the vendor's (vendor/{this}/), the same as the downloader's and the collects' (Collect):
     * the user's signature on this device.
     */
    public String getDelegateUserId() {
        return AppConfig.buildSignature(userId);
    }

    public String getVendor() {
        return vendor;
    }

    public String getUuid() {
        return uuid;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getCoverSizeW() {
        return coverSizeW;
    }

    public int getCoverSizeH() {
        return coverSizeH;
    }

    public List<Format> getFormats() {
        return formats;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCoverSizeW(int coverSizeW) {
        this.coverSizeW = coverSizeW;
    }

    public void setCoverSizeH(int coverSizeH) {
        this.coverSizeH = coverSizeH;
    }

    public void setFormats(List<Format> formats) {
        this.formats = formats;
    }
}
