/*
 * Stand-in for the Baidu map SDK's MapView: a plain View declared in a layout that holds one
 * BaiduMap. Nothing is rendered; the map keeps its overlays, bubble and status for whoever reads
 * them.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private BaiduMap mBaiduMap = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mBaiduMap;
	}

	/** Nothing is drawn, so there is no drawing to resume. */
	public void onResume() {
	}

	/** Nothing is drawn, so there is no drawing to pause. */
	public void onPause() {
	}

	public void onDestroy() {
		mBaiduMap.clear();
	}
}
