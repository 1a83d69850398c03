/*
 * Stand-in for the Baidu map SDK's DrivingRouteLine: one driving route, as the points it passes
 * and its length in metres.
 */
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
	private List<LatLng> mWayPoints;
	private int mDistance;

	DrivingRouteLine(List<LatLng> wayPoints, int distance) {
		mWayPoints = wayPoints;
		mDistance = distance;
	}

	public List<LatLng> getWayPoints() {
		return mWayPoints;
	}

	public int getDistance() {
		return mDistance;
	}
}
