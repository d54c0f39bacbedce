/*
 * Data holder pairing a string key with a list of integers, with plain getters and setters; the
 * list is kept by reference.
 */
package com.ralrelix.frontepub;

import java.util.List;

public class Pagination {
	private String key;
	private List<Integer> pagination;

	public String getKey() {
		return key;
	}

	public List<Integer> getPagination() {
		return pagination;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPagination(List<Integer> pagination) {
		this.pagination = pagination;
	}
}
