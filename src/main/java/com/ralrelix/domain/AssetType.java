/*
 * Enumerates the asset kinds, each paired with a lowercase string key that getType returns and
 * getAssetType maps back to a constant.
 */
package com.ralrelix.domain;

import java.io.Serializable;

//资源类型定义
public enum AssetType implements Serializable {
    EPUB("epub"),
    HEJ("hej"),
    PHEJ("phej"),
    VIDEO("video");

    private final String type;

    private AssetType(String type) {
        this.type = type;
    }

    /**
     * @return type of Asset
     */
    public String getType() {
        return type;
    }

    /**
     * Matching is exact and case-sensitive, and any string other than "epub", "hej" or "phej"
     * yields VIDEO, unknown values included; a null argument throws NullPointerException.
     */
    public static AssetType getAssetType(String assetType) {
        if (assetType.equals("epub"))
            return EPUB;
        else if (assetType.equals("hej"))
            return HEJ;
        if (assetType.equals("phej"))
            return AssetType.PHEJ;
        else
            return VIDEO;
    }
}
