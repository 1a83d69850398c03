/*
 * Stand-in for the Baidu map SDK's PolylineOptions: builds a Polyline.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor;
	private int mWidth;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Polyline(mPoints, mColor, mWidth);
	}
}
