/*
 * Holds one asset's descriptive fields plus the sync metadata inherited from SyncRecord; the
 * constructor sets only serial ID, type and cover, and every other field keeps its default until
 * assigned.
 */
package com.ralrelix.domain;

import java.io.Serializable;

public final class Asset2 extends SyncRecord implements Serializable {
    //文章的题名
    public String name;

    //文章的作者
    public String author;

    //文章对应的封面
    public String cover;

    //描述
    public String description;

    //文章的种类
    public AssetType assetType;

    public float progress;

    //文章序号ID
    public String serialId;

    //文件大小
    public long size;

    public Asset2(String serialId, AssetType type, String cover) {
        this.serialId = serialId;
        this.assetType = type;
        this.cover = cover;
    }
}
