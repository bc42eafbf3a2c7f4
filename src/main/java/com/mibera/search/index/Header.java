package com.mibera.search.index;

public class Header{
	/**
	 * The minimum similarity score the best matching title must reach to be returned.
	 */
	public float scale;	
	/**
	 * The minimum weight a keyword of the title must have to be returned.
	 */
	public short limit;
}
