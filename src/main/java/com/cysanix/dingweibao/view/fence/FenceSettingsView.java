package com.cysanix.dingweibao.view.fence;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.FenceInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.utility.GeoFactory;
import com.cysanix.dingweibao.utility.MessageCode;

/**
 * Edits the fences that this account keeps on the current device: a long press on the map adds
 * one there, a fence's marker opens the bubble that changes its radius and mode or deletes it.
 * Each change goes to the server and then to this phone's table, and ends with 227 to
 * "FenceSettingActivity", which reloads and redraws.
 */
public class FenceSettingsView {
	private static final int FENCE_ADD = 1;
	private static final int FENCE_MODIFY = 2;
	private static final int FENCE_DELETE = 3;
	private static final int[] MODE_ID = {0, R.id.id_mode_in, R.id.id_mode_out, R.id.id_mode_both};

	private MainApp mContext = null;
	private View mView = null;
	private MapView mMapView = null;
	private LinearLayout mPopLayout = null;
	private TextView mNameTextView = null;
	private EditText mRadiusEditText = null;
	private RadioGroup mModeRadioGroup = null;
	private List<FenceInfo> mFenceInfoList = new ArrayList<FenceInfo>();
	/** The fence whose bubble is open, or null */
	private FenceInfo mFenceInfo = null;

	public FenceSettingsView(MainApp context, View view, MapView mapView, LinearLayout popLayout) {
		mContext = context;
		mView = view;
		mMapView = mapView;
		mPopLayout = popLayout;
		setViewOnPopupWindow();
		changeFence(0, null);
	}

	private void setViewOnPopupWindow() {
		mNameTextView = (TextView) mPopLayout.findViewById(R.id.id_name);
		mRadiusEditText = (EditText) mPopLayout.findViewById(R.id.id_radius);
		mModeRadioGroup = (RadioGroup) mPopLayout.findViewById(R.id.id_mode);
		Button positiveButton = (Button) mPopLayout.findViewById(R.id.id_positive);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String radius = mRadiusEditText.getText().toString();
				if (mFenceInfo != null && radius.matches("[0-9]{1,6}") && Integer.parseInt(radius) > 0) {
					mFenceInfo.setRadius(Integer.parseInt(radius));
					for (int mode = 1; mode < MODE_ID.length; mode++) {
						if (MODE_ID[mode] == mModeRadioGroup.getCheckedRadioButtonId()) {
							mFenceInfo.setMode(mode);
						}
					}
					changeFence(FENCE_MODIFY, mFenceInfo);
				}
			}
		});
		Button deleteButton = (Button) mPopLayout.findViewById(R.id.id_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFenceInfo != null) {
					changeFence(FENCE_DELETE, mFenceInfo);
					mFenceInfo = null;
					mMapView.getMap().hideInfoWindow();
				}
			}
		});
	}

	/**
	 * Reloads the current device's fences from this phone's table
	 */
	public void refreshData() {
		mFenceInfoList.clear();
		mContext.mDataBaseManager.getLocalCfgDBManager().getListFromFenceTBLBySrc(
				mContext.mDeviceManager.getDevicePhone(), mFenceInfoList);
	}

	// 定位第一个围栏，没有围栏时定位设备最后的位置
	public void setMapCenter() {
		LatLng pt = null;
		if (mFenceInfoList.size() > 0) {
			pt = getLatLng(mFenceInfoList.get(0));
		} else if (mContext.mDeviceManager.getDevicePhone() != null) {
			LocationInfo locationInfo = mContext.mDataBaseManager.getLocalCfgDBManager()
					.getLatestLocationFromLocationTBL(mContext.mDeviceManager.getDevicePhone(),
							mContext.mAccountManager.getAccountInfo().getPhone());
			if (locationInfo != null) {
				pt = GeoFactory.convert2BaiduGeoPoint(new LatLng(locationInfo.getLatitude(),
						locationInfo.getLongitude()), locationInfo.getCoorType());
			}
		}
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pt);
		if (u != null) {
			mMapView.getMap().setMapStatus(u);
		}
	}

	// 每个围栏一个标注物，打开的气泡随之重绘
	public void drawMapWithPoints() {
		FenceInfo openFenceInfo = mFenceInfo;
		mFenceInfo = null;
		for (FenceInfo fenceInfo : mFenceInfoList) {
			Bundle bundle = new Bundle();
			bundle.putString("key", fenceInfo.getFenceId());
			mMapView.getMap().addOverlay(new MarkerOptions().position(getLatLng(fenceInfo))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_default))
					.extraInfo(bundle));
			if (openFenceInfo != null && fenceInfo.getFenceId().equals(openFenceInfo.getFenceId())) {
				showPopupWindow(fenceInfo);
			}
		}
	}

	public void onMapClick(LatLng point) {
		mFenceInfo = null;
		mMapView.getMap().hideInfoWindow();
	}

	public void onMarkerClick(Marker marker) {
		Bundle bundle = marker.getExtraInfo();
		for (FenceInfo fenceInfo : mFenceInfoList) {
			if (bundle != null && fenceInfo.getFenceId().equals(bundle.getString("key"))) {
				showPopupWindow(fenceInfo);
			}
		}
	}

	// 长按添加围栏，点在地图的坐标系中
	public void onMapLongClick(LatLng point) {
		String phone = mContext.mDeviceManager.getDevicePhone();
		if (phone == null) {
			return;
		}
		String account = mContext.mAccountManager.getAccountInfo().getPhone();
		// A new fence: 500 m, a notice on entering and on leaving
		FenceInfo fenceInfo = new FenceInfo(FenceInfo.FENCE_MODE_BOTH, 500, point.latitude,
				point.longitude, "bd09ll");
		fenceInfo.setFenceName(mContext.getString(R.string.fence_name) + (mFenceInfoList.size() + 1));
		fenceInfo.setSrcPhone(phone);
		fenceInfo.setDstPhone(account);
		fenceInfo.setCreator(account);
		mFenceInfo = fenceInfo;
		changeFence(FENCE_ADD, fenceInfo);
	}

	private void showPopupWindow(FenceInfo fenceInfo) {
		mFenceInfo = fenceInfo;
		mNameTextView.setText(fenceInfo.getFenceName());
		mRadiusEditText.setText(String.valueOf(fenceInfo.getRadius()));
		if (fenceInfo.getMode() > 0 && fenceInfo.getMode() < MODE_ID.length) {
			mModeRadioGroup.check(MODE_ID[fenceInfo.getMode()]);
		}
		mMapView.getMap().showInfoWindow(new InfoWindow(mPopLayout, getLatLng(fenceInfo), -0x40));
	}

	private LatLng getLatLng(FenceInfo fenceInfo) {
		return GeoFactory.convert2BaiduGeoPoint(new LatLng(fenceInfo.getLatitude(),
				fenceInfo.getLongitude()), fenceInfo.getCoorType());
	}

	/**
	 * Away from the main thread, stores the change on the server and here (0: none, only the
	 * server's fences of the device are brought here), then sends 227
	 */
	private void changeFence(final int change, final FenceInfo fenceInfo) {
		final String phone = mContext.mDeviceManager.getDevicePhone();
		final String account = mContext.mAccountManager.getAccountInfo().getPhone();
		if (phone == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (change == FENCE_ADD) {
					mContext.mDataBaseManager.addItem(fenceInfo);
				} else if (change == FENCE_MODIFY) {
					mContext.mDataBaseManager.modifyItem(fenceInfo);
				} else if (change == FENCE_DELETE) {
					mContext.mDataBaseManager.deleteItem(fenceInfo);
				} else {
					mContext.mDataBaseManager.updateFenceTBLFromServer(account, phone);
				}
				mContext.mHandlerManager.sendMessage("FenceSettingActivity", MessageCode.MSG_FENCE_SETTING_REFRESH, null);
			}
		}).start();
	}
}
