/*
 * Holds one tag-to-item link for sync, adding brn, tag id, user id and vendor Strings to SData's
 * ids, status and times, all stored without checks.
 */
package com.ralrelix.cloud;

public class TagMapSData extends SData
{
    private String brn;
    private String tagId;
    private String userId;
    private String vendor;

    public String getBrn()
    {
        return this.brn;
    }

    public String getTagId()
    {
        return this.tagId;
    }

    public String getUserId()
    {
        return this.userId;
    }

    public String getVendor()
    {
        return this.vendor;
    }

    public void setBrn(String brn)
    {
        this.brn = brn;
    }

    public void setTagId(String tagId)
    {
        this.tagId = tagId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }
}
