/*
 * Stand-in for the Baidu map SDK's DrivingRouteOverlay (a helper the SDK ships as source): puts a
 * driving route on a BaiduMap as one line through its points, and centres the map on the route.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay {
	private BaiduMap mBaiduMap;
	private DrivingRouteLine mRouteLine = null;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine routeLine) {
		mRouteLine = routeLine;
	}

	public void addToMap() {
		if (mRouteLine != null)
			mBaiduMap.addOverlay(new PolylineOptions().points(mRouteLine.getWayPoints())
					.color(0xAA00A000).width(10));
	}

	/** Centres the map on the middle of the route's bounds. */
	public void zoomToSpan() {
		if (mRouteLine == null || mRouteLine.getWayPoints().isEmpty())
			return;
		double south = 90, north = -90, west = 180, east = -180;
		for (LatLng point : mRouteLine.getWayPoints()) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((south + north) / 2, (west + east) / 2)));
	}
}
