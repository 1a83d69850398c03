/*
 * Stand-in for the Baidu map SDK's InfoWindow: a bubble View standing above a point.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private View mView;
	private LatLng mPosition;
	private int mYOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		mView = view;
		mPosition = position;
		mYOffset = yOffset;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
