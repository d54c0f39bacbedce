package com.ralrelix.domain;

import android.content.Context;
import android.os.Parcelable;

import com.jaltetix.drm.agent.DrmAgent;
import com.jaltetix.drm.agent.domain.DrmConvertedStatus;
import com.jaltetix.drm.agent.domain.DrmInfo;
import com.jaltetix.drm.agent.domain.FuhuDomain;

import java.util.Map;

/**
 * Base for DRM helpers. agent stays null until initAgent runs, so subclass calls that go through
 * agent need initAgent first.
 */
public abstract class AbstractDRMHelper implements Parcelable {
    public DrmAgent agent;         // DRM 總控制
    public DrmInfo info;

    /**
     * 建構
     *
     * @param context 運作環境
     * @param appId   the account, which is the DRM domain (bindContent hands in the account, then its
     *                credential, the certificate's pin code, then this device's id)
     */
    public final void initAgent(Context context, String appId, String domainName, String secret) {
        // channel is always set to the empty string here. The channel arguments of the later calls
        // are separate parameters.
        FuhuDomain domain = new FuhuDomain();
        domain.ap = appId;
        domain.channel = "";
        domain.domain = appId;
        domain.pincode = domainName;
        domain.deviceId = secret;
        // The agent receives the reference that info holds at this moment. Assigning a new object
        // to info afterwards does not change what the agent holds.
        agent = new DrmAgent(domain, info);
        // The context is attached after construction.
        agent.setContext(context);
    }

    /**
     * install DRM dcf file
     *
     * @return true if installed
     */
    public abstract boolean installDcf(String fileoath);

    /**
     * open the DRM resource convert session
     *
     * @return URL path for convert
     */
    public abstract String openConvertSession(String dcfFilePath, int offset, String channel);

    /**
     * convert DRM resource file install to local
     */
    public abstract DrmConvertedStatus convertData(String dcfFilePath, String data);

    public abstract DrmConvertedStatus convertBytes(String dcfFilePath, byte[] data);

    /**
     * check whether the dcf file needs convert
     */
    public abstract boolean checkDcf(String dcfFilePath, int offset, String channel);

    /**
     * close convert session
     */
    public abstract void closeConvertSession(String key);

    /**
     * is DRM convert server error
     */
    public abstract boolean isOpenConvertError();

    public abstract Map getDevice(String channel);
}
