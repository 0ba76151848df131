/*
 * Pairs explain text with an int ico value; both keep Java's field defaults, null and 0.
 */
package com.selnevik.wnz.vo;

public class FunctionInfo {
	public String explain;
	public int ico;
}
