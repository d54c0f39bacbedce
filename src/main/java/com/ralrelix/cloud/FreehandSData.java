/*
 * Holds one freehand drawing record for sync, on top of SData's ids, status and times, adding
 * asset, domain, OS, platform and spine fields, its own uuid and the canvas size. The curves are
 * kept as a single String rather than FreehandCurves objects, and nothing here converts between
 * the two. Canvas sizes are doubles here while FreehandCurves uses ints, so values passed between
 * them need a conversion step. The accessors only store and return values.
 */
package com.ralrelix.cloud;

public class FreehandSData extends SData
{
    private String assetUUID;
    private String brn;
    private double canvasHeight;
    private double canvasWidth;
    /**
     * A String, not a list; whatever format the caller uses is stored unchanged.
     */
    private String curves;
    private String domainId;
    private String os;
    private String platform;
    private String spineId;
    /**
     * Separate from the inherited objectId; both exist side by side and neither is derived from
     * the other.
     */
    private String uuid;

    public String getAssetUUID()
    {
        return this.assetUUID;
    }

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

    public String getCurves()
    {
        return this.curves;
    }

    public String getDomainId()
    {
        return this.domainId;
    }

    public String getOs()
    {
        return this.os;
    }

    public String getPlatform()
    {
        return this.platform;
    }

    public String getSpineId()
    {
        return this.spineId;
    }

    public String getUuid()
    {
        return this.uuid;
    }

    public void setAssetUUID(String assetUUID)
    {
        this.assetUUID = assetUUID;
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

    public void setCurves(String curves)
    {
        this.curves = curves;
    }

    public void setDomainId(String domainId)
    {
        this.domainId = domainId;
    }

    public void setOs(String os)
    {
        this.os = os;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public void setSpineId(String spineId)
    {
        this.spineId = spineId;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }
}
