/*
 * Holds one report record for sync on top of SData's sync fields, adding brn, domain, OS and a
 * preload state; all are Strings stored without checks.
 */
package com.ralrelix.cloud;

public class ReportSData extends SData
{
    private String brn;
    private String domainId;
    private String os;
    /**
     * Stored as a free String; no set of allowed states is enforced here.
     */
    private String preloadState;

    public String getBrn()
    {
        return this.brn;
    }

    public String getDomainId()
    {
        return this.domainId;
    }

    public String getOs()
    {
        return this.os;
    }

    public String getPreloadState()
    {
        return this.preloadState;
    }

    public void setBrn(String brn)
    {
        this.brn = brn;
    }

    public void setDomainId(String domainId)
    {
        this.domainId = domainId;
    }

    public void setOs(String os)
    {
        this.os = os;
    }

    public void setPreloadState(String preloadState)
    {
        this.preloadState = preloadState;
    }
}
