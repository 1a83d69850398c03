/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre, of zoom, or of both.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng mTarget;
	/** NaN keeps the zoom. */
	final float mZoom;

	MapStatusUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}
}
