package com.ralrelix.cloud;

/**
 * Error part of a sync reply: the service's error code and its text.
 */
public class SyncResponseError
{
    private int code;
    private String error;

    public int getCode()
    {
        return this.code;
    }

    public String getError()
    {
        return this.error;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setError(String error)
    {
        this.error = error;
    }
}
