/*
 * Plain serializable holder for a group: an untyped item list, a summary, a title and a count.
 */
package com.ralrelix.domain;

import java.io.Serializable;
import java.util.List;

public final class ContentGroup
		implements Serializable {
	public List items;
	public String summary;
	public String title;
	public int count;
}
