/*
 * Stand-in for the Baidu map SDK's PoiResult: the places a search found, possibly none.
 */
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;

public class PoiResult {
	private List<PoiInfo> mAllPoi;

	PoiResult(List<PoiInfo> allPoi) {
		mAllPoi = allPoi;
	}

	public List<PoiInfo> getAllPoi() {
		return mAllPoi;
	}
}
