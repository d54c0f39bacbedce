package com.ralrelix.cloud;

/**
 * Holds one item of a sync reply: an index plus an error part and a success part.
 */
public class SyncResponse
{
    private SyncResponseError error;
    /**
     * An Integer, so a missing index reads as null rather than 0.
     */
    private Integer index;
    /**
     * Nothing here ensures only one of error and success is set; both can be null or both present.
     */
    private SyncResponseSuccess success;

    public SyncResponseError getError()
    {
        return error;
    }

    public Integer getIndex()
    {
        return index;
    }

    public SyncResponseSuccess getSuccess()
    {
        return success;
    }

    public void setError(SyncResponseError error)
    {
        this.error = error;
    }

    public void setIndex(Integer index)
    {
        this.index = index;
    }

    public void setSuccess(SyncResponseSuccess success)
    {
        this.success = success;
    }
}
