/*
 * Shows one device's location on a Baidu map, using a MapFenceView built from the "index" extra of
 * the launching intent. Map taps, marker taps, the "place" menu item and the delete key are all
 * forwarded to that view. While the activity is resumed, mHandler is registered under the key
 * "MapLocationActivity" with both the app's handler manager and the map service's handler manager,
 * and onPause removes it again. Each refresh clears every overlay and then redraws the points and
 * the popup. initView depends on setContentView having run first, because it looks up views in
 * that layout.
 */
package com.cysanix.dingweibao.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
import com.cysanix.dingweibao.view.map.MapFenceView;
import com.cysanix.dingweibao.view.map.MapPoiView;
import com.umeng.analytics.MobclickAgent;

public class MapLocationActivity extends SherlockActivity {
	
	private MainApp mContext = null;	
	private View mView = null;		
	private LinearLayout mPopLayout = null;
	private MapView mMapView = null;
	private MapFenceView mMapLocationView = null;
	private MapPoiView mMapPoiView = null;
	
	private int 	mIndex = 0;
	
	public void onCreate(Bundle savedInstanceState) {		
		mContext = (MainApp)getApplicationContext();
	    mContext.addActivity(this);	
	    
	    Bundle bundle = new Bundle();  
	    bundle = this.getIntent().getExtras();
	    // The intent must carry extras, or getExtras returns null and this line throws; if the
	    // "index" key is missing, getInt gives 0.
	    mIndex = bundle.getInt("index"); 
	    	
	    // The theme is set before super.onCreate so that the window is built with it.
	    setTheme(R.style.Theme_Sherlock_Light);                                
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);       
        getSupportActionBar().setTitle(mContext.getResources().getString(R.string.title_map)); 
        getSupportActionBar().setIcon(R.drawable.icon_head_map);
        
        setContentView(R.layout.activity_map_location_layout);
        	        
	    initView();
	}
		
	protected boolean isRouteDisplayed() {
		return false;
	} 
	
	protected void onDestroy() { 		
		// The map view is destroyed before the activity itself, and the activity is then removed
		// from the registry that onCreate added it to.
		mMapView.onDestroy();		
		super.onDestroy();	
		
		mContext.removeActivity(this);
	} 
	
	protected void onPause() {
		// Removing the handler here means no refresh messages arrive while the map is paused and
		// cleared.
		mContext.mHandlerManager.remove("MapLocationActivity");
		mContext.mMapService.getHandlerManager().remove("MapLocationActivity");
		
		// Overlays are dropped on pause; onResume draws them again through refreshView.
		mMapView.getMap().clear();
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		mContext.mHandlerManager.put("MapLocationActivity", mHandler);
		mContext.mMapService.getHandlerManager().put("MapLocationActivity", mHandler);
		
		mMapView.onResume();	
		refreshView();
		
		// Centering runs 100 ms later on the main thread, after refreshView has already drawn the
		// points.
		new Handler().postDelayed(new Runnable() { 
	       public void run() {  
	    	   mMapLocationView.setMapCenter();
	       } 
	    }, 100); 
		
		super.onResume();
		MobclickAgent.onResume(this);
	}		
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 按下键盘上删除键		
		if(event.getKeyCode() ==KeyEvent.KEYCODE_DEL){						
			// The delete key is passed on only to the place-name field; returning false skips
			// super.dispatchKeyEvent, so the default handling never sees this key.
			if (mMapLocationView != null && mMapLocationView.getPoiNameEditText() != null){
				// 删除关键字
				mMapLocationView.getPoiNameEditText().dispatchKeyEvent(event);
			}
			
			return false;
		}
		
		return super.dispatchKeyEvent(event);
	}

	
	public void initView(){			
		mView = this.findViewById(R.id.id_view);
		
		mPopLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_popup_location_layout, null);		
		mMapView = (MapView)findViewById(R.id.id_map); 	
		
		// The listeners read mMapLocationView when a tap arrives, not when they are registered.
		initMapListener();
		
		mMapLocationView = new MapFenceView(mContext, mView, mMapView, mIndex, mPopLayout);
	}	

	public boolean onCreateOptionsMenu(Menu menu) {	
		// isLight is always true, so the light icon is always used.
		boolean isLight = true;
	    MenuItem mPlace = menu.add(mContext.getResources().getString(R.string.title_place));
	    mPlace.setIcon(isLight?R.drawable.icon_light_place:R.drawable.icon_dark_place); 
	    mPlace.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	    
		return super.onCreateOptionsMenu(menu);	
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return false;
		} else {
			// The item is matched by its title because menu.add(title) gives it no id of its own.
			if(item.getTitle().equals(mContext.getResources().getString(R.string.title_place))){	
				mMapLocationView.setNextMapCenter();								
			}						
		}
		return true;
	}
	
	public void refreshView(){
		// Both messages are only queued here; mHandler receives them after refreshView returns,
		// because they run on the same thread.
		mHandler.sendEmptyMessage(MessageCode.MSG_REFRESH_START);
		
		mMapView.getMap().clear();
		mMapLocationView.drawMapWithPoints();
		mMapLocationView.refreshPopupView();
		
		mHandler.sendEmptyMessage(MessageCode.MSG_REFRESH_FINISH);
	}
	
    /**
	 * 初始化Map Listener
	 */
	private void initMapListener() {
		// 设置百度地图点击监听
		mMapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {			
			@Override
			public boolean onMapPoiClick(MapPoi poi) {				
				// Taps on map POIs are ignored; only plain map taps reach the fence view.
				return true;
			}
			
			@Override
			public void onMapClick(LatLng point) {					
				mMapLocationView.onMapClick(point);
			}
		});
		
		mMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {			
			@Override
			public boolean onMarkerClick(Marker marker) {				
				mMapLocationView.onMarkerClick(marker);
				
				// Returning true marks the marker tap as handled.
				return true;
			}
		});
	}	
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MessageCode.MSG_LOCATION_MY_REFRESH:
					refreshView();
					
					break;
					
				case MessageCode.MSG_LOCATORLOCATION:{					
					String address = msg.getData().getString("address");
					double []position = msg.getData().getDoubleArray("position");
					
					break;
				}
				case MessageCode.MSG_DRIVINGROUTE:
					mMapLocationView.drawDrivingRoute(MapLocationActivity.this);
					break;
					
				// Both codes fall through to the same full redraw.
				case MessageCode.MSG_LOCATION_CORRECT_VIEW:					
				case MessageCode.MSG_LOCATION_CORRECT_REFRESH:
					refreshView();
					
					break;
					
				case MessageCode.MSG_LOCATION_POI_VIEW:{
					Bundle data = msg.getData();
					boolean isShow = data.getBoolean("show");
					// The "show" flag taken from the message data is passed to drawPoi.
					drawPoi(isShow);
					
					break;
				}
			}			
		}		
	};
	
	/**
	 * MapPoiView is built on every call, so each search's places are drawn again after the clear.
	 */
	private void drawPoi(boolean draw){
		// Clearing removes every overlay, so the device points are drawn again before the POI view
		// is created.
		mMapView.getMap().clear();
		mMapLocationView.drawMapWithPoints();
		
		mMapPoiView = new MapPoiView(mContext, mView, mMapView);
	}
}
