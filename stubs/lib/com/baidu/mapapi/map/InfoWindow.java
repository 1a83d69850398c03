/*
 * Stand-in for the Baidu map SDK's InfoWindow: a bubble View standing above a point; the View is
 * not drawn.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private LatLng mPosition;

	public InfoWindow(View view, LatLng position, int yOffset) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
