/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker, kept as its resource.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
