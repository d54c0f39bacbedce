/*
 * Base for the sync records in this package, holding an object id, a status String and three long
 * times for create, update and sync. Subclasses add their own content fields and inherit these
 * accessors, which store and return values without checks.
 */
package com.ralrelix.cloud;

public class SData
{
    /**
     * The times are plain longs that default to 0 until set; no unit or clock is applied here.
     */
    private long createTime;
    private String objectId;
    private String status;
    private long syncTime;
    private long updateTime;

    public long getCreateTime()
    {
        return this.createTime;
    }

    public String getObjectId()
    {
        return this.objectId;
    }

    public String getStatus()
    {
        return this.status;
    }

    public long getSyncTime()
    {
        return this.syncTime;
    }

    public long getUpdateTime()
    {
        return this.updateTime;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setSyncTime(long syncTime)
    {
        this.syncTime = syncTime;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }
}
