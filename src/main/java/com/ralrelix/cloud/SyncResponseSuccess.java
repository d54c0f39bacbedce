/*
 * Holds the success part of a sync reply: the object id plus create and update stamps, a status
 * code and an update count, all stored without checks.
 */
package com.ralrelix.cloud;

public class SyncResponseSuccess
{
    /**
     * These stamps are Strings, unlike the long times in SData; converting between them is left to
     * callers.
     */
    private String createdAt;
    private String objectId;
    private int statusCode;
    /**
     * Defaults to 0 until set, so an unset count reads the same as no updates.
     */
    private int updateCount;
    private String updatedAt;

    public SyncResponseSuccess()
    {
    }

    public String getCreatedAt()
    {
        return this.createdAt;
    }

    public String getObjectId()
    {
        return this.objectId;
    }

    public int getStatusCode()
    {
        return this.statusCode;
    }

    public int getUpdateCount()
    {
        return this.updateCount;
    }

    public String getUpdatedAt()
    {
        return this.updatedAt;
    }

    public void setCreatedAt(String createdAt)
    {
        this.createdAt = createdAt;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public void setUpdateCount(int updateCount)
    {
        this.updateCount = updateCount;
    }

    public void setUpdatedAt(String updatedAt)
    {
        this.updatedAt = updatedAt;
    }
}
