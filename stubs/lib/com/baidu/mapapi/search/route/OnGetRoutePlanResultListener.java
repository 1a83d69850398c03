/*
 * Stand-in for the Baidu map SDK's OnGetRoutePlanResultListener, with the one result the app asks
 * for.
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
	void onGetDrivingRouteResult(DrivingRouteResult result);
}
