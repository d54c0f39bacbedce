package com.jaltetix.drm.agent.domain;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreator;

/**
 * One library's DRM settings (AppConfig.drmInfoMap): the licence server (serverUrl, url), its API
 * key, the rights issuer's key and the app's certificate (resource paths), and the library's code,
 * id and key.
 */
public class DrmInfo implements Parcelable {
    public static final Parcelable.Creator<DrmInfo> CREATOR = new ParcelCreator(3);

    public String serverUrl;
    public String url;
    public String apiKey;
    public String riKeyPath;
    public String certResource;
    public String code;
    public String id;
    public String key;

    public DrmInfo() {
    }

    public DrmInfo(Parcel in) {
        serverUrl = in.readString();
        url = in.readString();
        apiKey = in.readString();
        riKeyPath = in.readString();
        certResource = in.readString();
        code = in.readString();
        id = in.readString();
        key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverUrl);
        dest.writeString(url);
        dest.writeString(apiKey);
        dest.writeString(riKeyPath);
        dest.writeString(certResource);
        dest.writeString(code);
        dest.writeString(id);
        dest.writeString(key);
    }
}
