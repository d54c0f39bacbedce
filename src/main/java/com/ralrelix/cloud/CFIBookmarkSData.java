/*
 * Holds one bookmark record keyed like CFIAnnotationSData (brn, userId, vendor, itemId, xpath) but
 * without color, notes or text, on top of SData's sync fields. The accessors only store and return
 * values.
 */
package com.ralrelix.cloud;

public class CFIBookmarkSData extends SData
{
    private String brn;
    private String itemId;
    private String userId;
    private String vendor;
    private String xpath;

    /**
     * The explicit no-argument constructor leaves every field null; values come in through the
     * setters.
     */
    public CFIBookmarkSData()
    {
    }

    public String getBrn()
    {
        return this.brn;
    }

    public String getItemId()
    {
        return this.itemId;
    }

    public String getUserId()
    {
        return this.userId;
    }

    public String getVendor()
    {
        return this.vendor;
    }

    public String getXpath()
    {
        return this.xpath;
    }

    public void setBrn(String brn)
    {
        this.brn = brn;
    }

    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }

    public void setXpath(String xpath)
    {
        this.xpath = xpath;
    }
}
