/*
 * Plain holder of an id, title, count, token and url, with no behaviour.
 */
package com.ralrelix.domain;

public final class SessionInfo {

    public String id;

    public String title;
    public int count;

    public String token;

    public String url;
}
