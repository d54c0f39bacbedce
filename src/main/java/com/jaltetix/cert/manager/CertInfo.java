/*
 * Holds four strings (cpuUrl, cpuKey, cpuPublicKey, facetId) that callers fill through the
 * constructor or setters and that Android can move across a Parcel. writeToParcel writes the four
 * fields in a fixed order, and the Parcel constructor reads them back in that same order, so the
 * two must change together.
 */
package com.jaltetix.cert.manager;

import parcel.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

public class CertInfo implements Parcelable {

	/**
	 * Mutable static shared by every instance; it is not written to the Parcel, so it does not
	 * travel with one.
	 */
	public static String pinType = "p";
	private String cpuUrl;
	private String cpuKey;
	private String cpuPublicKey;
	private String facetId;
	
	public CertInfo(String cpuUrl, String cpuKey, String cpuPublicKey, String facetId) {
		this.cpuUrl = cpuUrl;
		this.cpuKey = cpuKey;
		this.cpuPublicKey = cpuPublicKey;
		this.facetId = facetId;
	}

	public String getCpuKey() {
		return cpuKey;
	}

	public String getCpuPublicKey() {
		return cpuPublicKey;
	}

	public String getCpuUrl() {
		return cpuUrl;
	}

	public String getFacetId() {
		return facetId;
	}

	public void setCpuKey(String cpuKey) {
		this.cpuKey = cpuKey;
	}

	public void setCpuPublicKey(String cpuPublicKey) {
		this.cpuPublicKey = cpuPublicKey;
	}

	public void setCpuUrl(String cpuUrl) {
		this.cpuUrl = cpuUrl;
	}

	public void setFacetId(String facetId) {
		this.facetId = facetId;
	}
	
	// Parcelable methods
	public static final Parcelable.Creator<CertInfo> CREATOR = new ParcelCreator(0);
	
	@Override
	public int describeContents() {
		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public  void writeToParcel(Parcel dest, int flags) {
		// Any reorder here must be matched in the Parcel constructor below.
		dest.writeString(cpuUrl);
		dest.writeString(cpuKey);
		dest.writeString(cpuPublicKey);
		dest.writeString(facetId);
	}
	
    /**
     * Reads strings in exactly the order writeToParcel wrote them; swapping two reads would
     * silently put values in the wrong fields.
     */
    public CertInfo(Parcel src) {
        this.cpuUrl = src.readString();
        this.cpuKey = src.readString();
        this.cpuPublicKey = src.readString();
        this.facetId = src.readString();
    }
	
	

}
