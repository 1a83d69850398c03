package com.cysanix.dingweibao.view.feature;

import android.view.View;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.view.FenceMemberActivity;
import com.cysanix.dingweibao.view.FenceNotifyActivity;
import com.cysanix.dingweibao.view.FenceSettingsActivity;

/**
 * The Fence tab: opens the current device's fences on the map, the fence notices and the members
 * who may locate.
 */
public class FeatureFenceView {
	private MainApp mContext = null;

	public FeatureFenceView(MainApp context, View view) {
		mContext = context;
		view.findViewById(R.id.id_fencesettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(FenceSettingsActivity.class, null);
			}
		});
		view.findViewById(R.id.id_fencenotify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(FenceNotifyActivity.class, null);
			}
		});
		view.findViewById(R.id.id_fencemember).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(FenceMemberActivity.class, null);
			}
		});
	}
}
