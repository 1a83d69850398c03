/*
 * Stand-in for the Baidu map SDK's PoiSearch. It holds no map data of its own: it knows only the
 * places given to addPoi, and a nearby search answers with those whose name holds the keyword and
 * that lie within the radius of the centre. Like the real search it answers later, on the main
 * thread.
 */
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

public class PoiSearch {
	private static List<PoiInfo> mKnownPoiList = new ArrayList<PoiInfo>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener = null;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public static synchronized void addPoi(String name, LatLng location) {
		PoiInfo poi = new PoiInfo();
		poi.name = name;
		poi.location = location;
		mKnownPoiList.add(poi);
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		synchronized (PoiSearch.class) {
			for (PoiInfo poi : mKnownPoiList) {
				if (option.mLocation == null || !poi.name.contains(option.mKeyword))
					continue;
				float[] distance = new float[1];
				Location.distanceBetween(option.mLocation.latitude, option.mLocation.longitude,
						poi.location.latitude, poi.location.longitude, distance);
				if (distance[0] <= option.mRadius)
					found.add(poi);
			}
		}
		final PoiResult result = new PoiResult(found);
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onGetPoiResult(result);
			}
		});
		return true;
	}
}
