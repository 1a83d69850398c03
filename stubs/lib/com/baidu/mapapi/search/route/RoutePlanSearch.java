/*
 * Stand-in for the Baidu map SDK's RoutePlanSearch. There is no road network here, so a driving
 * route runs straight from the start to the end, with their distance on the earth as its length.
 * Like the real search it answers later, on the main thread; without a start or an end it answers
 * with no route.
 */
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class RoutePlanSearch {
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener = null;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		LatLng from = option.mFrom != null ? option.mFrom.mLocation : null;
		LatLng to = option.mTo != null ? option.mTo.mLocation : null;
		List<DrivingRouteLine> routeLines = null;
		if (from != null && to != null) {
			List<LatLng> wayPoints = new ArrayList<LatLng>();
			wayPoints.add(from);
			wayPoints.add(to);
			float[] distance = new float[1];
			Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, distance);
			routeLines = Collections.singletonList(new DrivingRouteLine(wayPoints, Math.round(distance[0])));
		}
		final DrivingRouteResult result = new DrivingRouteResult(routeLines);
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}
}
