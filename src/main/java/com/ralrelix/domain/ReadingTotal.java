/*
 * Sync record of a reading total for one library, owner, serial id, user and vendor; it has only
 * plain getters and setters.
 */
package com.ralrelix.domain;

public class ReadingTotal extends SyncRecord {

	private String library;
	private String ownerCode;
	private String serialId;
	/**
	 * A long, whereas the totals fields in PageRecordResult are ints.
	 */
	private long totals;
	private String userId;
	private String vendor;
	
	public String getLibrary() {
		return library;
	}
	public String getOwnerCode() {
		return ownerCode;
	}
	public String getSerialId() {
		return serialId;
	}
	public long getTotals() {
		return totals;
	}
	public String getUserId() {
		return userId;
	}
	public String getVendor() {
		return vendor;
	}
	public void setLibrary(String library) {
		this.library = library;
	}
	public void setOwnerCode(String ownerCode) {
		this.ownerCode = ownerCode;
	}
	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}
	public void setTotals(long totals) {
		this.totals = totals;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	
	
	
}
