/*
 * Marquee is a plain holder for one marquee entry: a numeric code, uuid, publish date, action and
 * value strings, internal and user messages, a traceSn, a vendor and a checked flag. Every method
 * is a getter or setter with no validation.
 */
package com.ralrelix.domain;

public class Marquee {
    /**
     * code is the only int field and checked the only boolean, so they default to 0 and false.
     */
    private int code;

    private String uuid;

    private String publishDate;

    private String action;

    private String value;

    /**
     * internalMessage, userMessage and msg are three separate strings; nothing here picks one or
     * falls back from one to another.
     */
    private String internalMessage;

    private String userMessage;

    private String msg;

    private String traceSn;

    private String vendor;

    private boolean checked;

    /**
     * Leaves every field at its Java default: strings null, code 0, checked false.
     */
    public Marquee() {
    }

    public String getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    public String getInternalMessage() {
        return internalMessage;
    }

    public String getMsg() {
        return msg;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getTraceSn() {
        return traceSn;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public String getUuid() {
        return uuid;
    }

    public String getValue() {
        return value;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Nothing in the class resets this flag, so it keeps its value until set again.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setInternalMessage(String internalMessage) {
        this.internalMessage = internalMessage;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setTraceSn(String traceSn) {
        this.traceSn = traceSn;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
