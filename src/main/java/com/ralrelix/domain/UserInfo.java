package com.ralrelix.domain;

/**
 * A logged-in patron of one library: a row of the User table (account, userId, serialId,
 * password, vendor, email, ralrelixType, colibId, isLogin, domainId; key userId + vendor) and what
 * the login reply adds for the session. password is plain text here; the table keeps it encrypted.
 */
public class UserInfo {
    public String account;
    public String userId;
    public String serialId;
    public String password;
    /** The library (Entrance.vendor, DrmContent.drmKey) the user belongs to. */
    public String vendor;
    public String email;
    public String ralrelixType;
    public String colibId;
    /**
     * isLogin: false keeps the row but leaves the user out of EntranceRegistry.loadEntrances. A login
     * saves its user logged in; LoginTask clears it for a user it does not register, logging out clears it.
     */
    public boolean loggedIn = true;
    /** provider + "-" + lower-case userId: sent as the Ralrelix-Domain-Id header, and the notification topic. */
    public String domainId;
    public String owner;
    public String channel;
    public String extra;
    public String nickname;
    public String osId;
    public String rctId;
    public String clientCode;
}
