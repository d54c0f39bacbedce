package com.ralrelix.domain;

/**
 * The JSON reply of a sign-in; responseCode is the HTTP status, set after parsing.
 */
public class LoginResult {
    private int responseCode;
    private String userId;
    private String serialId;
    private String userMessage;

    public int getResponseCode() {
        return responseCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getSerialId() {
        return serialId;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
