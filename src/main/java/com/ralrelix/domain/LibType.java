package com.ralrelix.domain;

/**
 * A kind of library (public, school ...) from the LibType table, with its text in the chosen
 * language from MultiLibType.
 */
public class LibType {
    public String id;
    public String libType;
    public String appCode;
    public String multiDescription;
    public int sort;
}
