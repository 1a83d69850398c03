/*
 * Stand-in for the Baidu map SDK's Polyline: a line through points.
 */
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class Polyline extends Overlay {
	private List<LatLng> mPoints;

	Polyline(List<LatLng> points) {
		mPoints = points;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
