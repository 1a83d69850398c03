package com.cysanix.dingweibao.control.map;

import java.util.ArrayList;
import java.util.List;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.PoiInfo;

/**
 * The POI categories of the map bubble's menu, read from R.array.poiNameArray and
 * R.array.poiRadiusArray (one radius in metres per name).
 */
public class MapPoiManager {
	private MainApp mContext = null;
	private List<PoiInfo> mPoiInfoList = new ArrayList<PoiInfo>();

	public MapPoiManager(MainApp context) {
		mContext = context;
		String[] names = mContext.getResources().getStringArray(R.array.poiNameArray);
		int[] radius = mContext.getResources().getIntArray(R.array.poiRadiusArray);
		for (int i = 0; i < names.length; i++) {
			mPoiInfoList.add(new PoiInfo(names[i], radius[i]));
		}
	}

	public List<PoiInfo> getPoiInfoList() {
		return mPoiInfoList;
	}
}
