package com.cysanix.dingweibao.view.feature;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.SherlockViewPagers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Set tab: every tab of the device screen with its icon and label, shown or hidden; a tap
 * asks FeatureActivity (33) to show and select that tab.
 */
public class FeatureSetView {
	private MainApp mContext = null;
	private GridView mGridView = null;
	private List<SherlockViewPagers.TabView> mTabViewList = null;

	public FeatureSetView(MainApp context, View view, List<SherlockViewPagers.TabView> tabViewList) {
		mContext = context;
		mTabViewList = tabViewList;
		mGridView = (GridView) view.findViewById(R.id.id_grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("Id", mTabViewList.get(position).getId());
				mContext.mHandlerManager.sendMessage("FeatureActivity", MessageCode.MSG_TAB_POSITION, bundle);
			}
		});
		refreshView();
	}

	public void refreshView() {
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		for (SherlockViewPagers.TabView tabView : mTabViewList) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", tabView.getIcon());
			item.put("name", mContext.getString(tabView.getTextResourceID()));
			itemList.add(item);
		}
		mGridView.setAdapter(new SimpleAdapter(mContext, itemList, R.layout.item_feature_set,
				new String[] {"icon", "name"}, new int[] {R.id.id_icon, R.id.id_name}));
	}
}
