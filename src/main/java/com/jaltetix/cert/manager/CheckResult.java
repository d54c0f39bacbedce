/*
 * Mutable pair of a boolean outcome and a challenge string, which stay false and null until set.
 */
package com.jaltetix.cert.manager;

public class CheckResult {
	
	private boolean result;
	private String challenge;
	
	public String getChallenge() {
		return challenge;
	}
	public boolean isResult() {
		return result;
	}
	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}
	public void setResult(boolean result) {
		this.result = result;
	}

}
