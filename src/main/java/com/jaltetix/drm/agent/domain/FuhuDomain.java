package com.jaltetix.drm.agent.domain;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreator;

/**
 * The DRM domain an agent works in: application id, channel, the domain (the account), its sub-domain,
 * this device's id, and the pin code of the domain's certificate.
 */
public class FuhuDomain implements Parcelable {
    public static final Parcelable.Creator<FuhuDomain> CREATOR = new ParcelCreator(2);

    public String ap;
    public String channel;
    public String domain;
    public String subDomain;
    public String deviceId;
    public String pincode;

    public FuhuDomain() {
    }

    public FuhuDomain(Parcel in) {
        ap = in.readString();
        channel = in.readString();
        domain = in.readString();
        subDomain = in.readString();
        deviceId = in.readString();
        pincode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ap);
        dest.writeString(channel);
        dest.writeString(domain);
        dest.writeString(subDomain);
        dest.writeString(deviceId);
        dest.writeString(pincode);
    }
}
