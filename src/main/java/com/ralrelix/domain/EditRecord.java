package com.ralrelix.domain;

/**
 * A pending change of a pen mark page: a row of the SyncData table (serialId, userId, vendor,
 * brn, itemId, type, status, updateTime).
 */
public class EditRecord {
    public String serialId;
    public String userId;
    public String vendor;
    public String brn;
    public String itemId;
    public String type;
    public String status;
    public long updateTime;
}
