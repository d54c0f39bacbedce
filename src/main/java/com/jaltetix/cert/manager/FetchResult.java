/*
 * Mutable holder for two strings and a HostData array. setList keeps the caller's array itself, so
 * later edits to that array show through getList.
 */
package com.jaltetix.cert.manager;

public class FetchResult {

	private String cpcmh;
	private String validator;
	private HostData[] list;

	public String getCpcmh() {
		return cpcmh;
	}

	public HostData[] getList() {
		return list;
	}

	public String getValidator() {
		return validator;
	}

	public void setCpcmh(String cpcmh) {
		this.cpcmh = cpcmh;
	}

	public void setList(HostData[] list) {
		this.list = list;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

}
