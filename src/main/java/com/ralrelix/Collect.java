/*
 * Serializable record of one collected item: ids, title, type, vendor, cover URL and size,
 * collection time, format strings and a Format list, each behind a plain getter and setter. Only
 * getDelegateUserId computes anything: on every call it passes userId through
 * AppConfig.buildSignature.
 */
package com.ralrelix;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Format;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding,
 * removing or retyping fields changes it, and older serialized instances then fail to load.
 */
public class Collect implements Serializable {
    private long collectedDate;
    private int coverSizeH;
    private int coverSizeW;
    private String coverUrl;
    private String epubFormatString;
    private List<Format> formats;
    private String id;
    private String nonepubFormatString;
    private String title;
    private String type;
    private String userId;
    private String uuid;
    private String vendor;

    public long getCollectedDate() {
        return this.collectedDate;
    }

    public int getCoverSizeH() {
        return this.coverSizeH;
    }

    public int getCoverSizeW() {
        return this.coverSizeW;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    /**
     * Not stored: this is recomputed from the current userId on each call, so it follows setUserId
     * and has no setter of its own.
     */
    public String getDelegateUserId() {
        return AppConfig.buildSignature(this.userId);
    }

    public String getEpubFormatString() {
        return this.epubFormatString;
    }

    public List<Format> getFormats() {
        return this.formats;
    }

    public String getId() {
        return this.id;
    }

    public String getNonepubFormatString() {
        return this.nonepubFormatString;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getVendor() {
        return this.vendor;
    }

    public void setCollectedDate(long j) {
        this.collectedDate = j;
    }

    public void setCoverSizeH(int i) {
        this.coverSizeH = i;
    }

    public void setCoverSizeW(int i) {
        this.coverSizeW = i;
    }

    public void setCoverUrl(String str) {
        this.coverUrl = str;
    }

    public void setEpubFormatString(String str) {
        this.epubFormatString = str;
    }

    /**
     * Keeps the given list itself, so later changes to that list show through getFormats.
     */
    public void setFormats(List<Format> list) {
        this.formats = list;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setNonepubFormatString(String str) {
        this.nonepubFormatString = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setType(String str) {
        this.type = str;
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    public void setUuid(String str) {
        this.uuid = str;
    }

    public void setVendor(String str) {
        this.vendor = str;
    }
}
