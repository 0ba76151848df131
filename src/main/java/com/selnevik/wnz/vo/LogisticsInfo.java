/*
 * Pairs a creation time with a status, both strings left null until set.
 */
package com.selnevik.wnz.vo;

public class LogisticsInfo {
	public String createtime;
	public String status;
}
