package com.ralrelix.domain;

/**
 * One reading span of a page record: start and end time.
 */
public class PageRecordTime
{
    private long startTime;
    private long endTime;

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }
}
