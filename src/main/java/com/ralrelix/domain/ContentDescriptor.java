/*
 * Plain holder of six string fields describing one content item, with no logic of its own.
 */
package com.ralrelix.domain;

public final class ContentDescriptor 
{
    public String category;
    public String id;
    public String label;
    public String owner;
    public String path;
    public String version;

    public ContentDescriptor()
    {
        super();
    }
}
