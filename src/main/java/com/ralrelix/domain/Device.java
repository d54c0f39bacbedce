/*
 * Device is a plain holder for one device's name, id, join time, platform, OS version, model and
 * brand, all stored as strings with no parsing or validation.
 */
package com.ralrelix.domain;

public class Device {
    private String name;

    private String id;

    /**
     * The accessors copy the underscored names (getJoin_time, getOs_version), so code elsewhere
     * calls these exact names; no date format is parsed or checked.
     */
    private String join_time;

    private String platform;

    private String os_version;

    private String model;

    private String brand;

    /**
     * Every field starts as null.
     */
    public Device() {
        // empty
    }

    public String getBrand() {
        return brand;
    }

    public String getId() {
        return id;
    }

    public String getJoin_time() {
        return join_time;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getPlatform() {
        return platform;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJoin_time(String join_time) {
        this.join_time = join_time;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
