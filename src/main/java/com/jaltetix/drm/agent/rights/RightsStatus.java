package com.jaltetix.drm.agent.rights;

/** The answer of a rights check (DrmAgent.checkRights); only RIGHTS_VALID lets a session open. */
public enum RightsStatus {
    RIGHTS_VALID(0),
    RIGHTS_INVALID(1),
    RIGHTS_NOT_REALLY_OR_EXPIRED(2),
    RIGHTS_NOT_ACQUIRED(3);

    private final int value;

    RightsStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
