/*
 * Describes one category record with an id, a name, a trial marker held as a String and a list of
 * PostCategory items, all stored and returned as given.
 */
package com.ralrelix.vo;

import com.ralrelix.domain.PostCategory;

import java.util.List;

public class NewCategoryVO
{
    /**
     * Package-private unlike the other fields, so classes in this package can read or replace the
     * list without the accessors.
     */
    List<PostCategory> categories;
    private String haveTrial;
    private String id;
    private String name;

    public List<PostCategory> getCategories()
    {
        return this.categories;
    }

    public String getHaveTrial()
    {
        return this.haveTrial;
    }

    public String getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    public void setCategories(List<PostCategory> categories)
    {
        this.categories = categories;
    }

    public void setHaveTrial(String haveTrial)
    {
        this.haveTrial = haveTrial;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
