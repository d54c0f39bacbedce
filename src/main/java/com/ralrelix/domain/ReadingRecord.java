/*
 * Sync record describing one reading event: asset, owner, user and vendor ids, platform and OS,
 * reading id and type, a long start date, a duration, and the year, month, date and hour kept as
 * separate ints. Each member is a plain getter or setter, so nothing here derives one field from
 * another or checks that the calendar fields agree with startDate; whoever fills the record must
 * keep them consistent.
 */
package com.ralrelix.domain;

public class ReadingRecord extends SyncRecord {

	/**
	 * assetSerialId, assetUUID and uuid are three independent identifiers; none is computed from
	 * another.
	 */
	private String assetSerialId;
	private String assetUUID;
	private String brn;
	private String categoryName;
	/**
	 * Set on its own, independent of startDate, month and year.
	 */
	private int date;
	private int duration;
	private int hour;
	private String key;
	private int month;
	private String os;
	private String ownerCode;
	private String platform;
	private String readingId;
	private String readingType;
	/**
	 * The only long field; the calendar parts and the duration are ints.
	 */
	private long startDate;
	private String type;
	private String userId;
	private String uuid;
	private String vendor;
	private int year;
	
	public String getAssetSerialId() {
		return assetSerialId;
	}
	public String getAssetUUID() {
		return assetUUID;
	}
	public String getBrn() {
		return brn;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public int getDate() {
		return date;
	}
	public int getDuration() {
		return duration;
	}
	public int getHour() {
		return hour;
	}
	public String getKey() {
		return key;
	}
	public int getMonth() {
		return month;
	}
	public String getOs() {
		return os;
	}
	public String getOwnerCode() {
		return ownerCode;
	}
	public String getPlatform() {
		return platform;
	}
	public String getReadingId() {
		return readingId;
	}
	public String getReadingType() {
		return readingType;
	}
	public long getStartDate() {
		return startDate;
	}
	public String getType() {
		return type;
	}
	public String getUserId() {
		return userId;
	}
	public String getUuid() {
		return uuid;
	}
	public String getVendor() {
		return vendor;
	}
	public int getYear() {
		return year;
	}
	public void setAssetSerialId(String assetSerialId) {
		this.assetSerialId = assetSerialId;
	}
	public void setAssetUUID(String assetUUID) {
		this.assetUUID = assetUUID;
	}
	public void setBrn(String brn) {
		this.brn = brn;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setDate(int date) {
		this.date = date;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public void setOwnerCode(String ownerCode) {
		this.ownerCode = ownerCode;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public void setReadingId(String readingId) {
		this.readingId = readingId;
	}
	public void setReadingType(String readingType) {
		this.readingType = readingType;
	}
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public void setYear(int year) {
		this.year = year;
	}
}
