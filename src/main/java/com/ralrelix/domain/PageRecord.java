/*
 * Reading-progress record for one asset and user, holding a list of start/end time pairs.
 * arrayToList merges a long[n][2] array into that list, and listToArray turns the list back into
 * the same shape. clone copies the list container, so pairs appended to the copy do not show up in
 * the original.
 */
package com.ralrelix.domain;

import java.util.ArrayList;
import java.util.List;

public class PageRecord extends SyncRecord implements Cloneable
{
	private String assetSerialId;
    private String vendor;
    private String uuid;
    private String brn;
    private String userId;

    private String pageRecordSerialId;
    private List<PageRecordTime> pageRecordTimeList;
    private long lastReadTime;
    private double progress;
    private String spineId;

	/**
	 * Row i is read as [start, end], and a row shorter than 2 throws. The result is true only when
	 * a new pair joins a list that already had entries; an empty list takes every row but the
	 * method still returns false. Example: with the list {(1,2)}, input {{1,2},{3,4}} adds only
	 * (3,4) and returns true, while an empty list given the same input takes both pairs and
	 * returns false.
	 */
	public boolean arrayToList(long idList[][])
    {
        boolean added = false;
        if(idList != null && idList.length > 0)
        {
            if(pageRecordTimeList == null)
            {
                pageRecordTimeList = new ArrayList<PageRecordTime>();
            }
            // Decided once before the loop, so when the list starts empty, duplicate rows inside
            // idList are all kept.
            boolean hasExisting = false;
            if(pageRecordTimeList.size() > 0)
                hasExisting = true;
            for(int i = 0; i < idList.length; i++)
            {
                PageRecordTime pageRecordTime = new PageRecordTime();
                pageRecordTime.setStartTime(idList[i][0]);
                pageRecordTime.setEndTime(idList[i][1]);
                if(hasExisting)
                {
                    if(isNewData(pageRecordTime))
                    {
                        pageRecordTimeList.add(pageRecordTime);
                        added = true;
                    }
                } else
                {
                    pageRecordTimeList.add(pageRecordTime);
                }
            }

        }
        return added;
    }

	public String getAssetSerialId()
	{
		return assetSerialId;
	}

	public String getBrn()
	{
		return brn;
	}

	public long getLastReadTime()
	{
		return lastReadTime;
	}

	public String getPageRecordSerialId()
	{
		return pageRecordSerialId;
	}

	public List<PageRecordTime> getPageRecordTimeList()
	{
		return pageRecordTimeList;
	}

	public double getProgress()
	{
		return progress;
	}

	public String getSpineId()
	{
		return spineId;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUuid()
	{
		return uuid;
	}

	public String getVendor()
	{
		return vendor;
	}

	/**
	 * Scans the whole list and matches on both start and end, so each check costs one pass;
	 * pageRecordTimeList must be non-null.
	 */
	public boolean isNewData(PageRecordTime target)
	{
		boolean isNew = true;
		for(PageRecordTime pageRecordTime : pageRecordTimeList)
		{
			if(target.getStartTime() == pageRecordTime.getStartTime() && target.getEndTime() == pageRecordTime.getEndTime())
				isNew = false;
		}
		return isNew;
	}

	/**
	 * Returns null, not an empty array, when the list is null or empty.
	 */
	public long[][] listToArray()
	{
		long result[][] = null;
		if(pageRecordTimeList != null && pageRecordTimeList.size() > 0)
		{
			int i = pageRecordTimeList.size();
			result = new long[i][2];
            for(int j = 0; j < pageRecordTimeList.size(); j++)
            {
                PageRecordTime pageRecordTime = pageRecordTimeList.get(j);
                result[j][0] = pageRecordTime.getStartTime();
                result[j][1] = pageRecordTime.getEndTime();
            }

		}
		return result;
	}

	public void setAssetSerialId(String assetSerialId)
	{
		this.assetSerialId = assetSerialId;
	}

	public void setBrn(String brn)
	{
		this.brn = brn;
	}

	public void setLastReadTime(long lastReadTime)
	{
		this.lastReadTime = lastReadTime;
	}

	public void setPageRecordSerialId(String pageRecordSerialId)
	{
		this.pageRecordSerialId = pageRecordSerialId;
	}

	/**
	 * Stores the caller's list itself, so later arrayToList calls add to that same list.
	 */
	public void setPageRecordTimeList(List<PageRecordTime> pageRecordTimeList)
	{
		this.pageRecordTimeList = pageRecordTimeList;
	}

	public void setProgress(double progress)
	{
		this.progress = progress;
	}

	public void setSpineId(String spineId)
	{
		this.spineId = spineId;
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

    public PageRecord()
    {
    }

    /**
     * The time list stays null and progress stays 0 until they are set.
     */
    public PageRecord(String assetSerialId, String vendor, String uuid, String brn, String userId)
    {
        this.assetSerialId = assetSerialId;
        this.vendor = vendor;
        this.uuid = uuid;
        this.brn = brn;
        this.userId = userId;
    }
	/**
	 * The fields are copied by super.clone, and the list is re-created but still holds the same
	 * PageRecordTime objects, so changes to those objects are shared. If cloning throws, the
	 * exception is swallowed and null is returned.
	 */
	public PageRecord clone()
	{
		PageRecord pr = null;
		try
		{
			pr = (PageRecord)super.clone();
			if(pr.pageRecordTimeList != null)
				pr.pageRecordTimeList = new ArrayList<PageRecordTime>(pr.pageRecordTimeList);
		}
		catch(Exception e)
		{
		}
		return pr;
	}
}
