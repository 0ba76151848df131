/*
 * Stand-in for Baidu's location service (device and service can't be had here): the fix callback.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
