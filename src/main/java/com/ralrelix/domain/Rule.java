/*
 * Holder for a policy string and its title, with only getters and setters.
 */
package com.ralrelix.domain;

public class Rule {

	private String policy;
	private String title;
	
	public String getPolicy() {
		return policy;
	}
	public String getTitle() {
		return title;
	}
	public void setPolicy(String policy) {
		this.policy = policy;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
