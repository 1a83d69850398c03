/*
 * Stand-in for the Baidu map SDK's Polyline: a line through points.
 */
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class Polyline extends Overlay {
	private List<LatLng> mPoints;
	private int mColor;
	private int mWidth;

	Polyline(List<LatLng> points, int color, int width) {
		mPoints = points;
		mColor = color;
		mWidth = width;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
