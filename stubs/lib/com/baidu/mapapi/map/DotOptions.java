/*
 * Stand-in for the Baidu map SDK's DotOptions: builds a Dot; its size and colour are not drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class DotOptions extends OverlayOptions {
	private LatLng mCenter;

	public DotOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public DotOptions radius(int radius) {
		return this;
	}

	public DotOptions color(int color) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Dot(mCenter);
	}
}
