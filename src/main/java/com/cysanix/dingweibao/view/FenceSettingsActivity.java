/*
 * Map screen for fence settings, with data loading, drawing and handling of clicks, long clicks
 * and markers handed to FenceSettingsView. mHandler is registered under "FenceSettingActivity" in
 * the app's and the map service's handler registries only between onResume and onPause. Each
 * resume reloads the data, redraws and recenters the map 100 ms later, and each pause clears the
 * overlays. The single menu action posts MSG_FENCE_SETTING_REFRESH, which runs the same
 * refreshView.
 */
package com.cysanix.dingweibao.view;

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
import com.cysanix.dingweibao.view.fence.FenceSettingsView;
import com.umeng.analytics.MobclickAgent;

public class FenceSettingsActivity extends SherlockActivity{
	private MainApp mContext = null;
	
	private View mView = null;
	private MapView mMapView = null;
	private LinearLayout mPopLayout = null;
	private FenceSettingsView mFenceSettingsView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = (MainApp)getApplicationContext();
		mContext.addActivity(this);
		setTheme(R.style.Theme_Sherlock_Light);
		
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before setContentView, so the action bar progress
		// spinner can be shown while refreshing.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(mContext.getResources().getString(R.string.title_fencesettings));
		getSupportActionBar().setIcon(R.drawable.icon_head_fence);
		setContentView(R.layout.activity_fencesettings_layout);
		
		initView();
	}	
    public void onResume() {
    	// This key differs from the "MapActivity" key used by FenceNotifyActivity, so messages
    	// sent under it reach only this screen.
    	mContext.mHandlerManager.put("FenceSettingActivity", mHandler);
    	mContext.mMapService.getHandlerManager().put("FenceSettingActivity", mHandler);
        mMapView.onResume();        
        refreshView();
        
        // 延迟将地图居中
        new Handler().postDelayed(new Runnable() {
            // Runs 100 ms later, after refreshView has already drawn the points.
            public void run() {
            	mFenceSettingsView.setMapCenter();
            }
        }, 100L);

        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
    	mContext.mHandlerManager.remove("FenceSettingActivity");
    	mContext.mMapService.getHandlerManager().remove("FenceSettingActivity");
    	// Overlays are cleared on pause, and onResume redraws them.
    	mMapView.getMap().clear();
        mMapView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
	protected void onDestroy() {
		// The map view is destroyed before super.onDestroy runs.
		mMapView.onDestroy();
		super.onDestroy();
		
		mContext.removeActivity(this);
	}

	public void initView(){
		mView = findViewById(R.id.id_view);
		// Inflated with no parent and passed to FenceSettingsView.
		mPopLayout = (LinearLayout)(getLayoutInflater().inflate(R.layout.dialog_popup_fencesettings_layout, null));
		mMapView = (MapView)findViewById(R.id.id_map);
		initMapListener();
		// Assigned after initMapListener; the listeners read it only when a tap arrives.
		mFenceSettingsView = new FenceSettingsView(mContext, mView, mMapView, mPopLayout);
	}
    public void refreshView(){
    	mHandler.sendEmptyMessage(MessageCode.MSG_REFRESH_START);
		mMapView.getMap().clear();
		
		if(mFenceSettingsView != null){
			// refreshData runs first so that drawMapWithPoints draws from freshly loaded data.
			mFenceSettingsView.refreshData();
			mFenceSettingsView.drawMapWithPoints();
		}
		
		mHandler.sendEmptyMessage(MessageCode.MSG_REFRESH_FINISH);
    }
    private void drawPoi(boolean show){
    	mMapView.getMap().clear();
    	mFenceSettingsView.drawMapWithPoints();
    }

	private void initMapListener(){
		mMapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener(){
			@Override
			public void onMapClick(LatLng latLng) {
				mFenceSettingsView.onMapClick(latLng);
			}
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return true;
			}			
		});
		mMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
			@Override
			public boolean onMarkerClick(Marker marker) {
				mFenceSettingsView.onMarkerClick(marker);
				return true;
			}			
		});
		// Long presses are forwarded too, which among the map screens here only this one does.
		mMapView.getMap().setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener(){
			@Override
			public void onMapLongClick(LatLng latLng) {
				mFenceSettingsView.onMapLongClick(latLng);
			}			
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// light is fixed at true, so the light refresh icon is always used.
		boolean light = true;
		menu.add(mContext.getResources().getString(R.string.title_refresh))
				.setIcon(light?R.drawable.icon_light_refresh:R.drawable.icon_dark_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return false;
        default:
            break;
        }

        if(item.getTitle().equals(mContext.getResources().getString(R.string.title_refresh))){
        	mHandler.sendEmptyMessage(MessageCode.MSG_FENCE_SETTING_REFRESH);
		}
				
		return true;
	}
	
	/**
	 * Handles the refresh request and the start and finish messages that switch the action bar
	 * progress spinner on and off.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MessageCode.MSG_FENCE_SETTING_REFRESH:{
					refreshView();
				}
				break;
			case MessageCode.MSG_REFRESH_START:
				setSupportProgressBarIndeterminateVisibility(true);
				break;
			case MessageCode.MSG_REFRESH_FINISH:
				setSupportProgressBarIndeterminateVisibility(false);
				break;
			default:
				break;
			}
		}		
	};
	
}
