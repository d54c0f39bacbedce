/*
 * Carries a status reply as a mutable bean with three separate integer codes, an expiry held as a
 * long, a trace string and two message strings; every getter returns the field as stored and every
 * setter overwrites it without validation.
 */
package com.ralrelix.vo;

public class AssetMessageVO
{
    private int code;
    /**
     * Independent of code and responseCode; nothing here keeps the three in step.
     */
    private int errorCode;
    /**
     * No unit or conversion is applied here, so callers must agree on what the number means.
     */
    private long expireDate;
    private String internalMessage;
    private int responseCode;
    private String traceSn;
    private String userMessage;

    public int getCode()
    {
        return this.code;
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }

    public long getExpireDate()
    {
        return this.expireDate;
    }

    public String getInternalMessage()
    {
        return this.internalMessage;
    }

    public int getResponseCode()
    {
        return this.responseCode;
    }

    public String getTraceSn()
    {
        return this.traceSn;
    }

    public String getUserMessage()
    {
        return this.userMessage;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setExpireDate(long expireDate)
    {
        this.expireDate = expireDate;
    }

    public void setInternalMessage(String internalMessage)
    {
        this.internalMessage = internalMessage;
    }

    public void setResponseCode(int responseCode)
    {
        this.responseCode = responseCode;
    }

    public void setTraceSn(String traceSn)
    {
        this.traceSn = traceSn;
    }

    public void setUserMessage(String userMessage)
    {
        this.userMessage = userMessage;
    }
}
