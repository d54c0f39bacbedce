/*
 * Holds one synced memo as plain properties on top of SData. Every setter stores its argument as
 * given and every getter returns it, with no checks, parsing or defaults beyond Java's own.
 */
package com.ralrelix.cloud;

/**
 * Synced memo (a note pinned on a page of a page book): where it sits (point "{x,y}" on a canvas
 * of canvasWidth x canvasHeight), its text, and whose book it belongs to (userId, vendor, brn).
 */
public class MemoSData extends SData
{
    private String brn;
    /**
     * Canvas height and width start at 0.0 until set, and nothing here relates them to point or
     * checks that they are positive.
     */
    private double canvasHeight;
    private double canvasWidth;
    private String itemId;
    private String memoId;
    /**
     * Kept as text only; this class never parses it or checks its coordinates against the canvas
     * size.
     */
    private String point;
    private String text;
    private String userId;
    /**
     * uuid, memoId and itemId are independent strings; nothing here checks them or ties one to
     * another, so duplicates or nulls pass through.
     */
    private String uuid;
    private String vendor;

    public String getBrn()
    {
        return this.brn;
    }

    public double getCanvasHeight()
    {
        return this.canvasHeight;
    }

    public double getCanvasWidth()
    {
        return this.canvasWidth;
    }

    public String getItemId()
    {
        return this.itemId;
    }

    public String getMemoId()
    {
        return this.memoId;
    }

    public String getPoint()
    {
        return this.point;
    }

    public String getText()
    {
        return this.text;
    }

    public String getUserId()
    {
        return this.userId;
    }

    public String getUuid()
    {
        return this.uuid;
    }

    public String getVendor()
    {
        return this.vendor;
    }

    public void setBrn(String brn)
    {
        this.brn = brn;
    }

    public void setCanvasHeight(double canvasHeight)
    {
        this.canvasHeight = canvasHeight;
    }

    public void setCanvasWidth(double canvasWidth)
    {
        this.canvasWidth = canvasWidth;
    }

    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }

    public void setMemoId(String memoId)
    {
        this.memoId = memoId;
    }

    public void setPoint(String point)
    {
        this.point = point;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }
}
