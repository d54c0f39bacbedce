/*
 * Holds a boolean outcome that stays false until setResult is called, and a user message string,
 * through plain accessors.
 */
package com.ralrelix.vo;

public class ReservationVO
{
    private boolean result;
    private String userMessage;

    public String getUserMessage()
    {
        return this.userMessage;
    }

    public boolean isResult()
    {
        return this.result;
    }

    public void setResult(boolean result)
    {
        this.result = result;
    }

    public void setUserMessage(String userMessage)
    {
        this.userMessage = userMessage;
    }
}
