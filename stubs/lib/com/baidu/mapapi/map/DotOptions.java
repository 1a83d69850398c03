/*
 * Stand-in for the Baidu map SDK's DotOptions: builds a Dot.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class DotOptions extends OverlayOptions {
	private LatLng mCenter;
	private int mRadius;
	private int mColor;

	public DotOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public DotOptions radius(int radius) {
		mRadius = radius;
		return this;
	}

	public DotOptions color(int color) {
		mColor = color;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Dot(mCenter, mRadius, mColor);
	}
}
