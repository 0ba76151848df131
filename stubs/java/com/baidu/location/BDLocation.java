/*
 * Stand-in for Baidu's location service (device and service can't be had here): one location fix.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;

	public BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** No address lookup is made here. */
	public String getAddrStr() {
		return null;
	}
}
