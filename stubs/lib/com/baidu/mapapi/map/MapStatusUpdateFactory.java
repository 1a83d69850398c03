/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory. A centre change needs a point: for a
 * null point it gives null, which the callers check.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		if (latLng == null)
			return null;
		return new MapStatusUpdate(latLng, Float.NaN);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		if (latLng == null)
			return null;
		return new MapStatusUpdate(latLng, zoom);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom);
	}
}
