/*
 * Implements the DRM helper contract with fixed results: the check, install and error queries
 * return false, session opening, byte conversion and device lookup return null, and closing a
 * session does nothing. Only convertData does work, putting e_2.j of the file at path into a
 * DrmConvertedStatus with code 1. Parcelling writes just the inherited agent.
 */
package com.ralrelix.assetreader.util;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreator;

import com.bumptech.glide.e_2;
import com.ralrelix.domain.AbstractDRMHelper;
import com.jaltetix.drm.agent.domain.DrmConvertedStatus;

import java.io.File;
import java.util.Map;

public class TestDRMHelper extends AbstractDRMHelper
{
    /**
     * Android looks up a Parcelable's creator through this static field, which must be named
     * CREATOR.
     */
    public static final Parcelable.Creator<TestDRMHelper> CREATOR = new ParcelCreator(11);

    @Override
    public final boolean checkDcf(String path, int i, String str)
    {
        return false;
    }

    @Override
    public final void closeConvertSession(String str)
    {
    }

    @Override
    public final DrmConvertedStatus convertData(String sessionId, String path)
    {
        // The session id is ignored, so every call converts the file alone.
        return new DrmConvertedStatus(e_2.j(new File(path)), 1);
    }

    @Override
    public final DrmConvertedStatus convertBytes(String sessionId, byte[] data)
    {
        return null;
    }

    @Override
    public final Map getDevice(String str)
    {
        return null;
    }

    @Override
    public final boolean installDcf(String str)
    {
        return false;
    }

    @Override
    public final boolean isOpenConvertError()
    {
        return false;
    }

    @Override
    public final String openConvertSession(String str, int i, String str2)
    {
        return null;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        // The agent is the only value written, so the creator must read back exactly one
        // parcelable.
        parcel.writeParcelable(agent, i);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }
}
