/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory: a marker image from a drawable.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
