/*
 * Reservation entry that adds an email, a priority, a reference id and a long reservation date to
 * AssetBase.
 */
package com.ralrelix.domain;

public class ReserveAsset extends AssetBase {

	private String email;
	/**
	 * Stored as given; nothing here sorts by it or limits its range.
	 */
	private int priority;
	private String refId;
	private long reserveDate;
	
	public String getEmail() {
		return email;
	}
	public int getPriority() {
		return priority;
	}
	public String getRefId() {
		return refId;
	}
	public long getReserveDate() {
		return reserveDate;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public void setRefId(String refId) {
		this.refId = refId;
	}
	public void setReserveDate(long reserveDate) {
		this.reserveDate = reserveDate;
	}
	
}
