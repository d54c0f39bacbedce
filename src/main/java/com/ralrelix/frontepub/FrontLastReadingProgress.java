/*
 * Plain holder for a last reading location: a spine item's id and index plus a double position,
 * with getters and setters and no checks; spineIndex may be null.
 */
package com.ralrelix.frontepub;

public class FrontLastReadingProgress {
	private String spineId;
	private double position;
	private Integer spineIndex;

	public double getPosition() {
		return position;
	}

	public String getSpineId() {
		return spineId;
	}

	public Integer getSpineIndex() {
		return spineIndex;
	}

	public void setPosition(double position) {
		this.position = position;
	}

	public void setSpineId(String spineId) {
		this.spineId = spineId;
	}

	public void setSpineIndex(Integer spineIndex) {
		this.spineIndex = spineIndex;
	}
}
