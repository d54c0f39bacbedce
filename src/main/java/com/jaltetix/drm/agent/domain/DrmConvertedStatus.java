package com.jaltetix.drm.agent.domain;

import parcel.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores converted message and the status code representing the status of a
 * conversion.
 */
public class DrmConvertedStatus implements Parcelable
{
	/**
	 * A {@code Creator} object for Parcelable instances.
	 */
	public static final Parcelable.Creator<DrmConvertedStatus> CREATOR = new ParcelCreator(1);

	/**
	 * Converted message
	 */
	public byte[] convertedBytes;

	/**
	 * Status code
	 */
	public int statusCode;

	/**
	 * Constructor to create a DrmConvertedStatus object with the given fields
	 * 
	 * @param convertedBytes
	 *            Converted message
	 * @param statusCode
	 *            Status code for the conversion request
	 */
	public DrmConvertedStatus(final byte[] convertedBytes, final int statusCode)
	{
		this.convertedBytes = convertedBytes;
		this.statusCode = statusCode;
	}

	public final void writeToParcel(final Parcel dest, final int flags)
	{
		// The length goes before the bytes, so convertedBytes must not be null here or this
		// throws.
		dest.writeInt(convertedBytes.length);
		dest.writeByteArray(convertedBytes);
		// Status comes last; a reader must take the length, the array, then the status.
		dest.writeInt(statusCode);
	}

	public final int describeContents()
	{
		return 0;
	}

	/**
	 * Leaves convertedBytes null and statusCode zero until the fields are assigned.
	 */
	public DrmConvertedStatus()
	{
	}
}
