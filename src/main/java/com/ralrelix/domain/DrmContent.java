/*
 * Per-book DRM state and metadata. The constructor creates the DRMHelper. bindContent passes the
 * account, a derived credential and the device id to the helper's agent, and setVendor selects a
 * DrmInfo from AppConfig.drmInfoMap and gives it to the helper.
 */
package com.ralrelix.domain;

import com.ralrelix.vo.CommonUtils;
import com.jaltetix.drm.agent.domain.DrmInfo;

import java.util.HashMap;
import java.util.List;

public final class DrmContent 
{
    public DrmInfo drmInfo;
    public final DRMHelper drmHelper;
    public UserInfo contentInfo;
    public boolean loaded;
    public String seed,drmKey,userKey,token,sessionId,accountId,licenseUrl,coverUrl,contentId,bookTitle,bookAuthor,publisherName,isbnCode,copyright,region,locale,rightsInfo,loginRequired,expireDate,status;
    public List chapterList,resourceList;

	public int retryCount;
	
    public String contentCode;
    public String deviceId;

    /**
     * Needs AppConfig.appContext to be set; a null userInfo or password throws before the agent is
     * initialized, and the password is trimmed before it goes to e_2.g.
     */
    public void bindContent(UserInfo userInfo)
    {
    	contentInfo = userInfo;
    	String password = userInfo.password;
    	
    	String deviceID = CommonUtils.getUniqueId(AppConfig.appContext);

    	// the credential is the hashed password followed by a colon
    	String user_credential = com.bumptech.glide.e_2.g(password.trim().getBytes()) + ":";
    	drmHelper.initAgent(AppConfig.appContext, userInfo.account, user_credential ,deviceID);

    }

    public void setVendor(String s)
    {
    	drmKey = s;
        HashMap map = AppConfig.drmInfoMap;
        String key;
        // A vendor with no map entry uses the "default" entry, while drmKey still keeps the vendor
        // that was passed in; if "default" is also missing, both drmInfo and the helper's info
        // become null.
        if(map.get(drmKey) == null)
            key = "default";
        else
            key = drmKey;
        drmInfo = (DrmInfo)map.get(key);
        drmHelper.info = drmInfo;
    }

	public int state;

	public DrmContent()
	{
		state = 0;
		drmHelper = new DRMHelper();
	}

}
