/*
 * Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap, with the Bundle it was
 * given, that can take itself off the map again.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
	BaiduMap mBaiduMap = null;
	Bundle mExtraInfo = null;

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void remove() {
		if (mBaiduMap != null)
			mBaiduMap.removeOverlay(this);
	}
}
