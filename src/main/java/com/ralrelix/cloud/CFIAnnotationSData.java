/*
 * Holds one annotation record for sync on top of SData's ids, status and times. Unlike
 * BookmarkSData it is keyed by userId, vendor, itemId and xpath rather than asset and spine ids,
 * and adds color and notes. The accessors only store and return values and check nothing.
 */
package com.ralrelix.cloud;

public class CFIAnnotationSData extends SData
{
    private String brn;
    /**
     * Kept as a free String; no color format is enforced here.
     */
    private String color;
    private String itemId;
    private String notes;
    private String text;
    private String userId;
    private String vendor;
    /**
     * Locates the annotated text as a String; nothing here parses or checks it.
     */
    private String xpath;

    public String getBrn()
    {
        return this.brn;
    }

    public String getColor()
    {
        return this.color;
    }

    public String getItemId()
    {
        return this.itemId;
    }

    public String getNotes()
    {
        return this.notes;
    }

    public String getText()
    {
        return this.text;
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

    public void setColor(String color)
    {
        this.color = color;
    }

    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public void setText(String text)
    {
        this.text = text;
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
