/*
 * Shows a Baidu map of fence notification points and hands drawing and click handling to
 * MapFenceNotifyView. mHandler is registered under "MapActivity" with both the app's and the map
 * service's handler registries in onResume and removed in onPause, so refresh and POI messages
 * reach it only while the screen is in the foreground. Each resume redraws the points and
 * recenters the map 100 ms later, and each pause clears the overlays.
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
import com.cysanix.dingweibao.view.map.MapFenceNotifyView;
import com.umeng.analytics.MobclickAgent;

public class FenceNotifyActivity extends SherlockActivity{
	private MainApp mContext = null;
	
	private View mView = null;
	private MapView mMapView = null;
	private LinearLayout mPopLayout = null;
	/**
	 * Created in initView after the map listeners are set; the listeners read it only when a click
	 * arrives.
	 */
	private MapFenceNotifyView mFenceNotifyView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = (MainApp)getApplicationContext();
		mContext.addActivity(this);		
		setTheme(R.style.Theme_Sherlock_Light);
		
		super.onCreate(savedInstanceState);
		// 必须在setContentView之前
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(mContext.getResources().getString(R.string.title_fencenotify));
		getSupportActionBar().setIcon(R.drawable.icon_head_fence);
		setContentView(R.layout.activity_map_fencenotify_layout);
		
		initView();
	}	
    public void onResume() {
    	// Registered with both registries so that either one can deliver messages to this screen
    	// under the same key.
    	mContext.mHandlerManager.put("MapActivity", mHandler);
    	mContext.mMapService.getHandlerManager().put("MapActivity", mHandler);
        mMapView.onResume();        
        refreshView();
        
        // 延迟将地图居中
        new Handler().postDelayed(new Runnable() {
            public void run() {
            	mFenceNotifyView.setMapCenter();
            }
        }, 100L);

        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
    	mContext.mHandlerManager.remove("MapActivity");
    	mContext.mMapService.getHandlerManager().remove("MapActivity");
    	// Overlays are cleared on pause and redrawn by refreshView on the next resume.
    	mMapView.getMap().clear();
        mMapView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity itself.
		mMapView.onDestroy();
		super.onDestroy();
		
		mContext.removeActivity(this);
	}

	public void initView(){
		mView = findViewById(R.id.id_view);
		// Inflated with no parent and handed to MapFenceNotifyView.
		mPopLayout = (LinearLayout)(getLayoutInflater().inflate(R.layout.dialog_popup_track_layout, null));
		mMapView = (MapView)findViewById(R.id.id_map);
		initMapListener();
		mFenceNotifyView = new MapFenceNotifyView(mContext, mView, mMapView, mPopLayout);
	}
    public void refreshView(){
    	// Progress on and progress off both go through the handler queue and are handled in the
    	// order they were sent.
    	mHandler.sendEmptyMessage(MessageCode.MSG_REFRESH_START);
		// Clears every overlay so drawMapWithPoints starts from an empty map.
		mMapView.getMap().clear();
		
		if(mFenceNotifyView != null){
			mFenceNotifyView.drawMapWithPoints();
		}
		
		mHandler.sendEmptyMessage(MessageCode.MSG_REFRESH_FINISH);
    }
    private void drawPoi(boolean show){
    	mMapView.getMap().clear();
    	mFenceNotifyView.drawMapWithPoints();
    }

	private void initMapListener(){
		// Taps on the map and taps on markers are both forwarded to the view helper.
		mMapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener(){
			@Override
			public void onMapClick(LatLng latLng) {
				mFenceNotifyView.onMapClick(latLng);
			}
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return true;
			}			
		});
		mMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
			@Override
			public boolean onMarkerClick(Marker marker) {
				mFenceNotifyView.onMarkerClick(marker);
				return true;
			}			
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// light is fixed at true, so the light icons are always used.
		boolean light = true;
		menu.add(mContext.getResources().getString(R.string.title_location))
				.setIcon(light?R.drawable.icon_light_location:R.drawable.icon_dark_location)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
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

        if(item.getTitle().equals(mContext.getResources().getString(R.string.title_location))){
        	// The location item asks the location manager to send its map request; the refresh
        	// item goes through the handler to refreshView.
        	mContext.mLocationManager.sendAllDWMessageForMap();
		}
        if(item.getTitle().equals(mContext.getResources().getString(R.string.title_refresh))){
        	mHandler.sendEmptyMessage(MessageCode.MSG_LOCATION_LOCATOR_REFRESH);
		}
				
		return true;
	}
	
	/**
	 * Handles refresh requests from the menu and from registered senders, switches the action bar
	 * progress spinner on and off, and redraws the points on MSG_LOCATION_POI_VIEW.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MessageCode.MSG_LOCATION_LOCATOR_REFRESH:{
					refreshView();
				}
				break;
			case MessageCode.MSG_REFRESH_START:
				setSupportProgressBarIndeterminateVisibility(true);
				break;
			case MessageCode.MSG_REFRESH_FINISH:
				setSupportProgressBarIndeterminateVisibility(false);
				break;
			case MessageCode.MSG_LOCATION_POI_VIEW:{
				boolean show = msg.getData().getBoolean("show");
					drawPoi(show);
				}
				break;
			default:
				break;
			}
		}		
	};
	
}
