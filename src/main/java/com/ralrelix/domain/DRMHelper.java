/*
 * DRMHelper carries out the DRM operations declared by AbstractDRMHelper by forwarding each one to
 * the DrmAgent that initAgent creates. initAgent must therefore run before any other call;
 * otherwise the agent field is null and a NullPointerException follows. Conversion is split into
 * opening a session, converting string or byte data, and closing the session, all against the same
 * agent, with no order enforced here. Only installDcf catches failures, while the @SneakyThrows
 * methods pass checked exceptions through without declaring them.
 */
package com.ralrelix.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltetix.drm.agent.domain.DrmConvertedStatus;

import java.util.Map;

import lombok.SneakyThrows;
import parcel.ParcelCreator;

public class DRMHelper extends AbstractDRMHelper implements Parcelable {

    /**
     * Rebuilds instances from a Parcel and must read the values in the order writeToParcel writes
     * them: agent, then info.
     */
    public final static Creator<DRMHelper> CREATOR = new ParcelCreator(9);

    /**
     * 安裝 dcf
     *
     * @param dcfFilePath dcf 檔案路徑
     * @return true 表示已安裝
     */
    @Override
    public final boolean installDcf(String dcfFilePath) {
        // Stays false when agent.installDcf throws; the exception is printed, not rethrown.
        boolean result = false;
        try {
            // install dcf
            agent.installDcf(dcfFilePath);
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 文件是否需要 convert
     *
     * @param dcfFilePath    原檔路徑
     * @param decryptionType 解碼型別
     * @return true/false
     */
    @Override
    @SneakyThrows
    public final boolean checkDcf(String dcfFilePath, int decryptionType, String channel) {
        return agent.checkNewDcf(dcfFilePath, decryptionType, channel);
    }

    /**
     * 開啟 convert session
     *
     * @param dcfFilePath 原檔路徑
     * @return local server url
     */
    @Override
    @SneakyThrows
    public final String openConvertSession(String dcfFilePath, int decryptionType, String channel) {
        return agent.openConvertSession(dcfFilePath, decryptionType, channel);
    }

    /**
     * @param url    local server convert url path
     */
    @Override
    public final DrmConvertedStatus convertData(String url, String offset) {
        return agent.convertData(url, offset);
    }

    /**
     * @param url local server convert url path
     */
    @Override
    public final void closeConvertSession(String url) {
        agent.closeConvertSession(url);
    }

    @Override
    public final boolean isOpenConvertError() {
        return agent.isOpenConvertError();
    }

    @Override
    @SneakyThrows
    public final Map getDevice(String rawData) {
        return agent.getDevice(rawData);
    }

    @Override
    public final DrmConvertedStatus convertBytes(String url, byte[] offset) {
        return agent.convertData(url, offset);
    }

    /**
     * download and install DRM certificate
     */
    public final void downloadCertificate() throws Exception {
        agent.downloadUserCertificate(false);
    }

    public final byte[] digest(byte[] key) {
        // If no digest comes back, checkCertificate runs and null is still returned, so callers
        // must handle null.
        byte[] digest = agent.getMessageDigest(key);
        if(digest == null)
            agent.checkCertificate();
        return digest;
    }

    @Override
    public final int describeContents() {
        // Returning 0 declares that the parceled contents include no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(agent, flags);
        dest.writeParcelable(info, flags);
    }
}
