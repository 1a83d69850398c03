/*
 * Stand-in for the Baidu map SDK's DrivingRouteResult: the routes found, or null when the search
 * had no start or end.
 */
package com.baidu.mapapi.search.route;

import java.util.List;

public class DrivingRouteResult {
	private List<DrivingRouteLine> mRouteLines;

	DrivingRouteResult(List<DrivingRouteLine> routeLines) {
		mRouteLines = routeLines;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
