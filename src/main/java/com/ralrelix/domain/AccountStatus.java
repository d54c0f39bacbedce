/*
 * Lists the three account states, each paired with its lowercase string value.
 */
package com.ralrelix.domain;

public enum AccountStatus {
    ACTIVE("active"),
    DELETED("deleted"),
    LOCK("lock");

    //註冊狀態
    private String status;

    private AccountStatus(String status) {
        this.status = status;
    }

    public String getValue() {
        return status;
    }

    /**
     * Any other string, including null or "Active", maps to DELETED; putting the literal first in
     * equals keeps null from throwing.
     */
    public static AccountStatus getStatus(String mStatus) {
        return "active".equals(mStatus)? ACTIVE: "lock".equals(mStatus)? LOCK: DELETED;
    }

}
