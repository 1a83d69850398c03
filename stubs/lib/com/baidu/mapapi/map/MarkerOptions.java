/*
 * Stand-in for the Baidu map SDK's MarkerOptions: builds a Marker; its icon is not drawn.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private Bundle mExtraInfo;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay createOverlay() {
		Marker marker = new Marker(mPosition);
		marker.mExtraInfo = mExtraInfo;
		return marker;
	}
}
