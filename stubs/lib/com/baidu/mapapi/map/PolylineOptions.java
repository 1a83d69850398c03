/*
 * Stand-in for the Baidu map SDK's PolylineOptions: builds a Polyline; its colour and width are not
 * drawn.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints = new ArrayList<LatLng>();

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions width(int width) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Polyline(mPoints);
	}
}
