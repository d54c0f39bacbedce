/*
 * Holds the page-turner type as a free-form string and a previewing flag. PreLoadState,
 * SettingDataObj and SettingDefaultDataObj all store this type.
 */
package com.ralrelix.frontepub;

public class Turner {
    private boolean isPreviewing;
    private String turnerType;

    public String getTurnerType() {
        return this.turnerType;
    }

    public boolean isPreviewing() {
        return this.isPreviewing;
    }

    public void setPreviewing(boolean isPreviewing) {
        this.isPreviewing = isPreviewing;
    }

    public void setTurnerType(String turnerType) {
        this.turnerType = turnerType;
    }
}
