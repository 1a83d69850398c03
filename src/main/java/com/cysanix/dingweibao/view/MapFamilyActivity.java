/*
 * Shows family members' positions on a Baidu map, with MapFamilyView drawing the points and
 * handling map and marker clicks. The activity passes its lifecycle on to the MapView. Its Handler
 * is put into both the app's and the map service's handler managers under "MapActivity" on resume
 * and removed on pause, so their messages reach it only while it is in the foreground. Those
 * messages turn the action bar progress spinner on and off, redraw the points or rebuild the POI
 * view, and each redraw clears the whole map before the points are drawn again.
 */
package com.cysanix.dingweibao.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.view.map.MapFamilyView;
import com.cysanix.dingweibao.view.map.MapPoiView;
import com.umeng.analytics.MobclickAgent;

public class MapFamilyActivity extends SherlockActivity {
	private MainApp mContext = null;
	private View mView = null;
	private MapView mMapView = null;
	private LinearLayout mPopLayout = null;
	private MapFamilyView mMapFamilyView = null;
	private MapPoiView mMapPoiView = null;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageCode.MSG_REFRESH_START:
				MapFamilyActivity.this.setSupportProgressBarIndeterminateVisibility(true);
				break;
			case MessageCode.MSG_REFRESH_FINISH:
				MapFamilyActivity.this.setSupportProgressBarIndeterminateVisibility(false);
				break;
			case MessageCode.MSG_LOCATION_LOCATOR_REFRESH:
				refreshView();
				break;
			case MessageCode.MSG_LOCATION_POI_VIEW:
				Bundle data = msg.getData();
				boolean isShowPoi = data.getBoolean("show");
				drawPoi(isShowPoi);
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
        mContext = (MainApp) this.getApplicationContext();
		mContext.addActivity(this);
		setTheme(R.style.Theme_Sherlock_Light);
		
		super.onCreate(savedInstanceState);
		
		// Indeterminate progress in the action bar
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(mContext.getResources().getString(R.string.title_map));
		getSupportActionBar().setIcon(R.drawable.icon_head_map);
		
        // Initialize layout
		setContentView(R.layout.activity_map_layout);
		initView();
	}

	@Override
	public void onResume() {
		mContext.mHandlerManager.put("MapActivity", mHandler);
		mContext.mMapService.getHandlerManager().put("MapActivity", mHandler);
		mMapView.onResume();
		refreshView();
        // Centering is posted 100 ms later instead of running inline, so it happens after this
        // onResume has returned.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
                mMapFamilyView.setMapCenter();
			}
		}, 100);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		mContext.mHandlerManager.remove("MapActivity");
		mContext.mMapService.getHandlerManager().remove("MapActivity");
		// Overlays are cleared on pause and drawn again by refreshView in the next onResume.
		mMapView.getMap().clear();
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
		mContext.removeActivity(this);
	}

	public void initView() {
		mView = this.findViewById(R.id.id_view);
		mPopLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_popup_family_layout, null);
		mMapView = (MapView) this.findViewById(R.id.id_map);
		// The listeners are installed before mMapFamilyView is built; they only call it once
		// clicks arrive.
		initMapListener();
		mMapFamilyView = new MapFamilyView(mContext, mView, mMapView, mPopLayout);
	}

	public void refreshView() {
		// Both progress messages are only queued, so on the main thread they are handled after the
		// redraw below has finished.
		mHandler.sendEmptyMessage(MessageCode.MSG_REFRESH_START);
		mMapView.getMap().clear();
		if (mMapFamilyView != null) {
			mMapFamilyView.drawMapWithPoints();
		}
		mHandler.sendEmptyMessage(MessageCode.MSG_REFRESH_FINISH);
	}

	/**
	 * Redraws the points and replaces mMapPoiView with a new MapPoiView on every call.
	 */
	private void drawPoi(boolean show) {
		mMapView.getMap().clear();
		mMapFamilyView.drawMapWithPoints();
		mMapPoiView = new MapPoiView(mContext, mView, mMapView);
	}

	private void initMapListener() {
        mMapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				mMapFamilyView.onMapClick(point);
			}
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// Returning true for POI and marker clicks marks them as handled.
				return true;
			}
        });

        mMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				mMapFamilyView.onMarkerClick(marker);
				return true;
			}
        });
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		int title;
		// isLight is always true, so the light icons are the ones used.
		boolean isLight = true;

		title = R.string.title_location;
		menu.add(mContext.getResources().getString(title))
				.setIcon(isLight ? R.drawable.icon_light_location : R.drawable.icon_dark_location)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		title = R.string.title_refresh;
		menu.add(mContext.getResources().getString(title))
				.setIcon(isLight ? R.drawable.icon_light_refresh : R.drawable.icon_dark_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			ret = false;
		} else {
			// Items are told apart by their title text, so the two titles must differ. The
			// location item asks mLocationManager to send its map requests, and the refresh item
			// posts MSG_LOCATION_LOCATOR_REFRESH, which leads to refreshView.
			if (item.getTitle().equals(mContext.getResources().getString(
							R.string.title_location))) {
				mContext.mLocationManager.sendAllDWMessageForMap();
			}
			if (item.getTitle().equals(mContext.getResources().getString(
							R.string.title_refresh))) {
				mHandler.sendEmptyMessage(MessageCode.MSG_LOCATION_LOCATOR_REFRESH);
			}
		}
		return ret;
	}

}
