/*
 * Holds one bookmark record for sync, adding asset, domain, OS, spine and text fields to the ids,
 * status and times inherited from SData. The accessors only store and return values, with no
 * checks, and every String field starts null.
 */
package com.ralrelix.cloud;

/**
 * One instance carries both the bookmark's content and its sync state, since the base class holds
 * objectId, status and the create, update and sync times.
 */
public class BookmarkSData extends SData
{
    private String assetUUID;
    private String brn;
    private String domainId;
    private String os;
    private String spineId;
    private String text;

    public String getAssetUUID()
    {
        return assetUUID;
    }

    public String getBrn()
    {
        return brn;
    }

    public String getDomainId()
    {
        return domainId;
    }

    public String getOs()
    {
        return os;
    }

    public String getSpineId()
    {
        return spineId;
    }

    public String getText()
    {
        return text;
    }

    public void setAssetUUID(String assetUUID)
    {
        this.assetUUID = assetUUID;
    }

    public void setBrn(String brn)
    {
        this.brn = brn;
    }

    public void setDomainId(String domainId)
    {
        this.domainId = domainId;
    }

    public void setOs(String os)
    {
        this.os = os;
    }

    public void setSpineId(String spineId)
    {
        this.spineId = spineId;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
