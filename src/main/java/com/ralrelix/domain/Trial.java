/*
 * Serializable holder for four string fields: media, node, page and second.
 */
package com.ralrelix.domain;

import java.io.Serializable;

public class Trial implements Serializable{
	private String media;
	private String node;
	/**
	 * page and second are strings too, so numeric values stay as text and any parsing happens in
	 * the code that reads them.
	 */
	private String page;
	private String second;
	
	public String getMedia() {
		return media;
	}
	public String getNode() {
		return node;
	}
	public String getPage() {
		return page;
	}
	public String getSecond() {
		return second;
	}
	public void setMedia(String media) {
		this.media = media;
	}
	public void setNode(String node) {
		this.node = node;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	
	
}
