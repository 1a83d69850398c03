/*
 * Shows the family devices on a Baidu map, along with the bubble of one of them. drawMapWithPoints
 * must run first. It reads each device's latest stored location, converts it to Baidu coordinates
 * and adds a marker tagged with the device's name. It also fills the point manager with each
 * point, keyed by phone, and with one PopupInfo per device. setMapCenter and the two click
 * handlers then only read that manager: they move the map and fill the one shared bubble layout
 * through refreshPopupWindow.
 */
package com.cysanix.dingweibao.view.map;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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
import com.cysanix.dingweibao.control.map.MapPointManager;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.model.PopupInfo;
import com.cysanix.dingweibao.utility.GeoFactory;
import com.cysanix.dingweibao.utility.TimeFactory;

/**
 * Controls the family map: a marker for each family device at its last known position, and a
 * bubble with its name, status, phone, address and time. Points are kept by phone; a marker and
 * its bubble by the device's name.
 */
public class MapFamilyView {
	private MainApp mContext = null;
	private View mView = null;
	private MapView mMapView = null;
	private LinearLayout mPopLayout = null;
	private TextView mNameTextView = null;
	private TextView mStatusTextView = null;
	private TextView mPhoneTextView = null;
	private TextView mAddressTextView = null;
	private TextView mTimeTextView = null;
	/**
	 * The manager is cleared and refilled on each drawing pass, and read by the centering and
	 * marker click methods, so they only see devices drawn in the latest pass.
	 */
	private MapPointManager mMapPointManager = null;

	public MapFamilyView(MainApp context, View view, MapView mapView, LinearLayout popLayout) {
		mContext = context;
		mView = view;
		mMapView = mapView;
		mPopLayout = popLayout;
		mMapPointManager = new MapPointManager(mContext);

		mNameTextView = (TextView) mPopLayout.findViewById(R.id.id_name);
		mStatusTextView = (TextView) mPopLayout.findViewById(R.id.id_status);
		mPhoneTextView = (TextView) mPopLayout.findViewById(R.id.id_phone);
		mAddressTextView = (TextView) mPopLayout.findViewById(R.id.id_address);
		mTimeTextView = (TextView) mPopLayout.findViewById(R.id.id_time);
	}

	// 定位当前设备的气泡，没有当前设备时定位第一个
	public void setMapCenter() {
		// Starts at 0 so that the first bubble shows when no point matches the current device. The
		// loop does not stop at a match, so if two points share one phone, the later one wins.
		int index = 0;
		for (int i = 0; i < mMapPointManager.getPopupInfoList().size(); i++) {
			if (mMapPointManager.getPopupInfo(i).getPhone().equals(mContext.mDeviceManager.getDevicePhone())) {
				index = i;
			}
		}
		PopupInfo popupInfo = mMapPointManager.getPopupInfo(index);
		// When no bubble is found at the index, neither the map nor the bubble changes.
		if (popupInfo != null) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mMapPointManager.getLatLng(popupInfo.getPhone()));
			if (u != null) {
				mMapView.getMap().setMapStatus(u);
			}
			refreshPopupWindow(index);
		}
	}

	// 添加每个设备最后的位置
	public void drawMapWithPoints() {
		mMapPointManager.clear();
		String account = mContext.mAccountManager.getAccountInfo().getPhone();
		for (DeviceInfo deviceInfo : mContext.mDeviceManager.mDeviceList) {
			LocationInfo locationInfo = mContext.mDataBaseManager.getLocalCfgDBManager()
					.getLatestLocationFromLocationTBL(deviceInfo.getPhone(), account);
			// A device with no stored location gets neither a marker nor a bubble, so bubble
			// indexes need not match device indexes.
			if (locationInfo == null) {
				continue;
			}
			// Stored coordinates carry their own coordinate type and are converted so the marker
			// lines up with the Baidu map.
			LatLng pt = GeoFactory.convert2BaiduGeoPoint(new LatLng(locationInfo.getLatitude(),
					locationInfo.getLongitude()), locationInfo.getCoorType());
			mMapPointManager.putLatLng(deviceInfo.getPhone(), pt);
			Bundle bundle = new Bundle();
			// The name stored under "key" is what onMarkerClick uses to find this device's bubble
			// again.
			bundle.putString("key", deviceInfo.getName());
			mMapView.getMap().addOverlay(new MarkerOptions().position(pt)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_b)).extraInfo(bundle));

			PopupInfo popupInfo = new PopupInfo();
			popupInfo.setName(deviceInfo.getName());
			popupInfo.setStatus(deviceInfo.getStatus());
			popupInfo.setPhone(deviceInfo.getPhone());
			popupInfo.setAddress(locationInfo.getAddress());
			popupInfo.setTime(locationInfo.getPhoneTime());
			mMapPointManager.addPopupInfo(popupInfo);
		}
	}

	// 点击标注物，居中并显示它的气泡
	public void onMarkerClick(Marker marker) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
		if (u != null) {
			mMapView.getMap().setMapStatus(u);
		}
		Bundle bundle = marker.getExtraInfo();
		if (bundle != null && bundle.getString("key") != null) {
			// A result of -1 means no bubble has that name; the map is still centered on the
			// marker, but no bubble is shown.
			int index = mMapPointManager.getPopupInfoIndexByName(bundle.getString("key"));
			if (index != -1) {
				refreshPopupWindow(index);
			}
		}
	}

	// 点击地图上的其他地方
	public void onMapClick(LatLng point) {
		mMapView.getMap().hideInfoWindow();
	}

	private void refreshPopupWindow(int index) {
		PopupInfo popupInfo = mMapPointManager.getPopupInfo(index);
		mNameTextView.setText(popupInfo.getName());
		// The status is used as an index into statusArray, so it must lie within that array's
		// range.
		mStatusTextView.setText(mContext.getResources().getStringArray(R.array.statusArray)[popupInfo.getStatus()]);
		mPhoneTextView.setText(popupInfo.getPhone());
		mAddressTextView.setText(popupInfo.getAddress());
		mTimeTextView.setText(TimeFactory.TimestampToString(popupInfo.getTime(), "yyyy-MM-dd HH:mm:ss"));
		// The bubble is placed at the point stored under the phone, offset by -0x40 on the y axis,
		// and uses the same layout whose texts were just set.
		mMapView.getMap().showInfoWindow(new InfoWindow(mPopLayout,
				mMapPointManager.getLatLng(popupInfo.getPhone()), -0x40));
	}
}
