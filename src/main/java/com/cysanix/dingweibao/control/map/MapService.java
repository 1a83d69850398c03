package com.cysanix.dingweibao.control.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.cysanix.dingweibao.control.main.HandlerManager;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.MessageCode;

/**
 * The map searches: a driving route and POIs around a point. Map screens register in this
 * service's own HandlerManager; a route that arrives is announced with 203, a POI result with 225
 * {"show": whether it holds any place}. Each screen keeps its key only while it is in front, so the
 * message goes to every map screen's key and reaches the one that shows.
 */
public class MapService {
	private MainApp mContext = null;
	private HandlerManager mHandlerManager = null;
	private RoutePlanSearch mRoutePlanSearch = null;
	private PoiSearch mPoiSearch = null;
	private DrivingRouteResult mDrivingRouteResult = null;
	private PoiResult mPoiResult = null;

	public MapService(MainApp context) {
		mContext = context;
		mHandlerManager = new HandlerManager(mContext.isDebug());

		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				// A search without a start or an end finds no route, and nothing is drawn
				if (result == null || result.getRouteLines() == null || result.getRouteLines().size() == 0) {
					new DebugFactory().debug(mContext.isDebug(), "BDMAP", "MapService, no driving route.");
					return;
				}
				mDrivingRouteResult = result;
				sendMessageToMaps(MessageCode.MSG_DRIVINGROUTE, null);
			}
		});

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				mPoiResult = result;
				Bundle bundle = new Bundle();
				bundle.putBoolean("show", result != null && result.getAllPoi() != null
						&& result.getAllPoi().size() > 0);
				sendMessageToMaps(MessageCode.MSG_LOCATION_POI_VIEW, bundle);
			}
		});
	}

	public HandlerManager getHandlerManager() {
		return mHandlerManager;
	}

	public void requestDrivingRoute(LatLng from, LatLng to) {
		mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption()
				.from(PlanNode.withLocation(from)).to(PlanNode.withLocation(to)));
	}

	public DrivingRouteResult getDrivingRoute() {
		return mDrivingRouteResult;
	}

	public void requestPoi(String name, LatLng pt, int radius) {
		mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(name).location(pt).radius(radius));
	}

	/**
	 * The places of the last POI search, or null before the first.
	 */
	public PoiResult getPoiResult() {
		return mPoiResult;
	}

	private void sendMessageToMaps(int what, Bundle data) {
		for (String name : new String[] {"MapActivity", "MapLocationActivity", "MapTrackActivity",
				"FenceSettingActivity"}) {
			mHandlerManager.sendMessage(name, what, data);
		}
	}
}
