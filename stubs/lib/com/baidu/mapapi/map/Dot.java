/*
 * Stand-in for the Baidu map SDK's Dot: a filled circle of some pixels at a point.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Dot extends Overlay {
	private LatLng mCenter;

	Dot(LatLng center) {
		mCenter = center;
	}

	public LatLng getCenter() {
		return mCenter;
	}
}
