package com.cysanix.dingweibao.control.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.PopupInfo;

/**
 * The points of one map screen: each point by its key (a phone or a track key), and the bubbles
 * in the order the screen steps through them.
 */
public class MapPointManager {
	private MainApp mContext = null;
	private HashMap<String, LatLng> mGeoPointMap = new HashMap<String, LatLng>();
	private List<PopupInfo> mPopupInfoList = new ArrayList<PopupInfo>();

	public MapPointManager(MainApp context) {
		mContext = context;
	}

	public List<PopupInfo> getPopupInfoList() {
		return mPopupInfoList;
	}

	/**
	 * The bubble at index, or null outside the list.
	 */
	public PopupInfo getPopupInfo(int index) {
		if (index < 0 || index >= mPopupInfoList.size())
			return null;
		return mPopupInfoList.get(index);
	}

	public void addPopupInfo(PopupInfo popupInfo) {
		mPopupInfoList.add(popupInfo);
	}

	/**
	 * The index of the first bubble with that name, or -1.
	 */
	public int getPopupInfoIndexByName(String name) {
		for (int i = 0; i < mPopupInfoList.size(); i++) {
			if (name.equals(mPopupInfoList.get(i).getName()))
				return i;
		}
		return -1;
	}

	public LatLng getLatLng(String key) {
		return mGeoPointMap.get(key);
	}

	public void putLatLng(String key, LatLng pt) {
		mGeoPointMap.put(key, pt);
	}

	public void clear() {
		mGeoPointMap.clear();
		mPopupInfoList.clear();
	}
}
