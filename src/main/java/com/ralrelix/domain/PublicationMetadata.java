/*
 * Serializable publication metadata: identifier, title, language, creator and publisher, plus
 * resource, spine and navigation lists and two string property maps. getSpread reads the spread
 * setting from renditionProperties.
 */
package com.ralrelix.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public final class PublicationMetadata implements Serializable {
    public String identifier;
    public String titleText;
    public String language;
    public String creator;
    public String publisher;
    public List resources;
    public Map<String, String> extraProperties;
    public Map<String, String> renditionProperties;
    public List<String> spineItems;
    public List<String> navItems;

    /**
     * Matching is exact and case-sensitive, so "Landscape", a missing key or any unknown value
     * gives AUTO; a null renditionProperties map throws NullPointerException.
     */
    public SpreadMode getSpread() {
        String s = (String) renditionProperties.get("rendition:spread");
        if ("landscape".equals(s))
            return SpreadMode.LANDSCAPE;
        if ("portrait".equals(s))
            return SpreadMode.PORTRAIT;
        if ("both".equals(s))
            return SpreadMode.BOTH;
        if ("none".equals(s))
            return SpreadMode.NONE;

        return SpreadMode.AUTO;
    }
}
