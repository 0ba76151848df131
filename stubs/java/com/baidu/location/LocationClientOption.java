/*
 * Stand-in for Baidu's location service (device and service can't be had here): the request
 * options, which the stand-in does not act on.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Battery_Saving }

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}
}
