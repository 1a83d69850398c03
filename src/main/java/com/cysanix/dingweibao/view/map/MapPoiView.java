/*
 * Adds a marker for each place found by the map service's last POI search, all at construction.
 * Each marker is tagged with the place's name under "key", the same way the family markers are
 * tagged with device names.
 */
package com.cysanix.dingweibao.view.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;

/**
 * Draws the places of the map service's last POI search on the map, one marker each, keyed by
 * the place's name.
 */
public class MapPoiView {
	private MainApp mContext = null;
	private View mView = null;
	private MapView mMapView = null;

	public MapPoiView(MainApp context, View view, MapView mapView) {
		mContext = context;
		mView = view;
		mMapView = mapView;

		PoiResult result = mContext.mMapService.getPoiResult();
		// Without a stored result, or when the result lists no places, the map is left as it is.
		if (result == null || result.getAllPoi() == null) {
			return;
		}
		for (PoiInfo poiInfo : result.getAllPoi()) {
			Bundle bundle = new Bundle();
			bundle.putString("key", poiInfo.name);
			mMapView.getMap().addOverlay(new MarkerOptions().position(poiInfo.location)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_default))
					.extraInfo(bundle));
		}
	}
}
