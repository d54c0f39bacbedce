package com.ralrelix.domain;

/**
 * One reading event (a session, a page turn) kept for the reading-record upload: a row of the
 * EventLog table. eventSerialId is assigned by the table.
 */
public class EventLog extends SyncRecord {
    public String eventUuid;
    public String vendor;
    public String uid;
    public String brn;
    public String assetUuid;
    public int mediaType;
    public String eventType;
    public String parentUuid;
    public long startTime;
    public long endTime;
    public String tag;
    public int globalPages;
    public double globalRangeStart;
    public double globalRangeEnd;
    public int localPages;
    public double localRangeStart;
    public double localRangeEnd;
    public int spineIndex;
    public String refId;
}
