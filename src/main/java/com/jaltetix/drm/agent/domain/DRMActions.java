package com.jaltetix.drm.agent.domain;

/** The DRM right asked for; its lower-case name is what the rights check reads. */
public enum DRMActions {
    DISPLAY(1);

    private final int value;

    DRMActions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DRMActions getAction(int value) {
        for (DRMActions action : values()) {
            if (action.value == value) {
                return action;
            }
        }
        throw new IllegalArgumentException(String.valueOf(value));
    }
}
