/*
 * Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener, with the one result the app asks
 * for.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);
}
