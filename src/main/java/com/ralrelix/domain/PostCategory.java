/*
 * PostCategory groups a named category's count, query string and list of assets, all stored as
 * given through plain accessors.
 */
package com.ralrelix.domain;

import java.util.List;

public class PostCategory {
    // 分類名
    private String name;

    // 筆數
    private String count;

    private String queryStr;

    /**
     * 一般的分類書籍
     */
    private List<Asset> assets;

    public PostCategory() {
        // empty
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public String getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getQueryStr() {
        return queryStr;
    }

    /**
     * Stores the caller's list itself; count is a separate string that is neither derived from nor
     * checked against this list's size.
     */
    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQueryStr(String queryStr) {
        this.queryStr = queryStr;
    }
}
