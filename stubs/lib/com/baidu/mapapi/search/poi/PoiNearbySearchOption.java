/*
 * Stand-in for the Baidu map SDK's PoiNearbySearchOption: a keyword, a centre and a radius in
 * metres.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
	String mKeyword = "";
	LatLng mLocation = null;
	int mRadius = 0;

	public PoiNearbySearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public PoiNearbySearchOption location(LatLng location) {
		mLocation = location;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		mRadius = radius;
		return this;
	}
}
