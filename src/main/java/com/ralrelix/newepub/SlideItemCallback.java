/*
 * Marker interface with no methods, implemented by SlideItemClickHandler.
 */
package com.ralrelix.newepub;

public interface SlideItemCallback
{
}
