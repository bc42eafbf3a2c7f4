/*
 * What search returns: the best title's stored entry line and its keywords.
 */
package com.mibera.search.index;

import java.util.List;

public class SearchResult{
	public String title;
	public List<String> keywords;
}
