/*
 * Base class that gives each record sync bookkeeping: creation and update timestamps, a separate
 * sync time, an object ID and a status. newSData stamps a new record, refreshUpdateTime marks a
 * later change, and the setters restore stored values unchanged.
 */
package com.ralrelix.domain;

import java.io.Serializable;

import util.StringUtils;

/**
 * 带同步信息的数据基类
 */
public abstract class SyncRecord implements Serializable {
    public SyncRecord() {
    }

    private long syncTime;
    private long syncCreateTime;
    private long syncUpdateTime;
    private String syncObjectId;
    private AccountStatus syncStatus;

    public long getSyncCreateTime() {
        return syncCreateTime;
    }

    public String getSyncObjectId() {
        return syncObjectId;
    }

    public AccountStatus getSyncStatus() {
        return syncStatus;
    }

    public long getSyncTime() {
        return syncTime;
    }


    public long getSyncUpdateTime() {
        return syncUpdateTime;
    }

    /**
     * Creation and update share one StringUtils.currentTime reading, so a new record starts with
     * equal timestamps; status becomes ACTIVE and syncTime 0.
     */
    public void newSData() {
        long currentTime = StringUtils.currentTime(1000L);
        this.syncUpdateTime = currentTime;
        this.syncCreateTime = currentTime;
        this.syncStatus = AccountStatus.ACTIVE;
        this.syncTime = 0;
    }

    /**
     * Creation time, status and syncTime are left as they are.
     */
    public void refreshUpdateTime() {
        long currentTime = StringUtils.currentTime(1000L);
        this.syncUpdateTime = currentTime;
    }


    public void setSyncCreateTime(long syncCreateTime) {
        this.syncCreateTime = syncCreateTime;
    }

    public void setSyncObjectId(String syncObjectId) {
        this.syncObjectId = syncObjectId;
    }

    public void setSyncStatus(AccountStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setSyncUpdateTime(long syncUpdateTime) {
        this.syncUpdateTime = syncUpdateTime;
    }
}
