/*
 * Holds one reading-progress record for sync: asset, domain, OS, platform and spine fields plus a
 * position and a progress value, on top of SData's ids, status and times. The accessors only store
 * and return values, with no checks.
 */
package com.ralrelix.cloud;

public class ReadingProgressSData extends SData
{
    private String assetUUID;
    private String brn;
    private String domainId;
    private String os;
    private String platform;
    /**
     * An int with no range rule; it defaults to 0 until set.
     */
    private int position;
    /**
     * A double stored as given; no bound such as 0 to 1 or 0 to 100 is enforced.
     */
    private double progress;
    private String spineId;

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

    public String getPlatform()
    {
        return platform;
    }

    public int getPosition()
    {
        return position;
    }

    public double getProgress()
    {
        return progress;
    }

    public String getSpineId()
    {
        return spineId;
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

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setProgress(double progress)
    {
        this.progress = progress;
    }

    public void setSpineId(String spineId)
    {
        this.spineId = spineId;
    }
}
