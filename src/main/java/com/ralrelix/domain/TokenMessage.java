/*
 * Holder for a token response: two int codes, an internal message, a user-facing message and a
 * trace string.
 */
package com.ralrelix.domain;

public class TokenMessage {

	/**
	 * Kept separate from responseCode; neither field is derived from the other.
	 */
	private int code;
	private String internalMessage;
	private int responseCode;
	private String traceSn;
	private String userMessage;
	
	public int getCode() {
		return code;
	}
	public String getInternalMessage() {
		return internalMessage;
	}
	public int getResponseCode() {
		return responseCode;
	}
	public String getTraceSn() {
		return traceSn;
	}
	public String getUserMessage() {
		return userMessage;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setInternalMessage(String internalMessage) {
		this.internalMessage = internalMessage;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public void setTraceSn(String traceSn) {
		this.traceSn = traceSn;
	}
	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}
	
}
