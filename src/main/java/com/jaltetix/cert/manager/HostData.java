/*
 * Mutable holder of a type string, a host string and two string arrays. The array setters and
 * getters pass the same array references, so this object and its callers share them.
 */
package com.jaltetix.cert.manager;

public class HostData {

	private String type;
	private String host;
	private String domain[];
	private String data[]; 
	
	
	public String[] getData() {
		return data;
	}
	public String[] getDomain() {
		return domain;
	}
	public String getHost() {
		return host;
	}
	public String getType() {
		return type;
	}
	public void setData(String data[]) {
		this.data = data;
	}
	public void setDomain(String domain[]) {
		this.domain = domain;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
