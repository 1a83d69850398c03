package com.cysanix.dingweibao.view.feature;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.TimeFactory;
import com.cysanix.dingweibao.view.MapLocationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The History tab: the current device's positions, newest first, a page at a time from the
 * location manager ("more" asks it for the next, 211); a position opens on the map.
 */
public class FeatureHistoryView {
	private MainApp mContext = null;
	private List<Map<String, String>> mItemList = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter = null;

	public FeatureHistoryView(MainApp context, View view) {
		mContext = context;
		ListView listView = (ListView) view.findViewById(R.id.id_list);
		mAdapter = new SimpleAdapter(mContext, mItemList, android.R.layout.simple_list_item_2,
				new String[] {"address", "time"}, new int[] {android.R.id.text1, android.R.id.text2});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				mContext.startActivity(MapLocationActivity.class, bundle);
			}
		});
		view.findViewById(R.id.id_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.mHandlerManager.sendMessage("LocationManager", MessageCode.MSG_LOCATION_GETNEXTLIST, null);
			}
		});
		refreshView();
	}

	public void refreshView() {
		mItemList.clear();
		for (LocationInfo locationInfo : mContext.mLocationManager.mHistoryInfoList) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("address", FeatureLocateView.getAddress(mContext, locationInfo));
			item.put("time", TimeFactory.TimestampToString(locationInfo.getPhoneTime(), "yyyy-MM-dd HH:mm:ss"));
			mItemList.add(item);
		}
		mAdapter.notifyDataSetChanged();
	}
}
