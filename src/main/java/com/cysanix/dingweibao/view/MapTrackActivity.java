/*
 * Plays back a device track on a Baidu map through a MapFenceNotifyView, which receives the map
 * taps, marker taps and the "play" and "place" menu actions. While the activity is resumed,
 * mHandler is registered under "MapTrackActivity" with both the app's handler manager and the map
 * service's handler manager. Through these managers, mHandler gets popup refreshes and
 * MSG_ICON_SET messages whose boolean "status" switches the play item between its pause icon and
 * its play icon. onPause clears the overlays, and onResume redraws them and then centers the map
 * 100 ms later.
 */
package com.cysanix.dingweibao.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cysanix.dingweibao.view.map.MapFenceNotifyView;
import com.umeng.analytics.MobclickAgent;

public class MapTrackActivity extends SherlockActivity {
	
	private MainApp mContext = null;	
	private View mView = null;		
	private MenuItem mPlayMenuItem = null;
	private MapView mMapView = null;
	private MapFenceNotifyView mMapTrackView = null;
	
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
      
        setContentView(R.layout.activity_map_track_layout);
	        
	    initView();
	}		
	
	protected void onDestroy() { 		
		mMapView.onDestroy();		
		super.onDestroy();	
		
		mContext.removeActivity(this);
	} 
	
	protected void onPause() {
		mContext.mHandlerManager.remove("MapTrackActivity");
		mContext.mMapService.getHandlerManager().remove("MapTrackActivity");
		
		// Overlays are dropped on pause; onResume draws them again through refreshView.
		mMapView.getMap().clear();	
		mMapView.onPause();	
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		mContext.mHandlerManager.put("MapTrackActivity", mHandler);
		mContext.mMapService.getHandlerManager().put("MapTrackActivity", mHandler);
		
		mMapView.onResume();	
		refreshView();			
		
		// Centering runs 100 ms later on the main thread, after the track points have been drawn.
		new Handler().postDelayed(new Runnable() { 
		       public void run() {  
		    	   mMapTrackView.setMapCenter();
		       } 
		    }, 100); 
				
		super.onResume();
		MobclickAgent.onResume(this);

	}				
	
	public boolean onCreateOptionsMenu(Menu menu) {	
		boolean isLight = true;
		MenuItem mPlay = menu.add(mContext.getResources().getString(R.string.title_play));
		mPlay.setIcon(isLight?R.drawable.icon_light_play:R.drawable.icon_dark_play);  
		mPlay.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		// Index 0 is the play item, because it is added before the place item.
		mPlayMenuItem = menu.getItem(0);
		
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
			// Play
			if(item.getTitle().equals(mContext.getResources().getString(R.string.title_play))){
				// The clicked instance is stored so that later icon changes from MSG_ICON_SET
				// reach the item that is actually shown.
				mPlayMenuItem = item;
				mMapTrackView.playTrack();				
			}	
			
			if(item.getTitle().equals(mContext.getResources().getString(R.string.title_place))){	
				mMapTrackView.setNextMapCenter();								
			}						
		}
		
		return true;
	}
		
	/**
	 * true shows the pause icon and false shows the play icon; if the menu has not been built yet,
	 * mPlayMenuItem is null and nothing changes.
	 */
	private void setPlayMenuItemIcon(boolean isPlay){
		boolean isLight = true;
		int res = 0;
		
		if(isPlay){
			res = isLight?R.drawable.icon_light_pause:R.drawable.icon_dark_pause;
		}
		else{
			res = isLight?R.drawable.icon_light_play:R.drawable.icon_dark_play;
		}
		
		if(mPlayMenuItem != null){
			mPlayMenuItem.setIcon(res);
		}
	}
	
	public void initView(){		
		mView = this.findViewById(R.id.id_view);
		
		mMapView = (MapView)findViewById(R.id.id_map); 	
		
		initMapListener();
		
		// The popup layout is inflated without a parent and is referenced only by the track view.
		LinearLayout popLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_popup_track_layout, null);
		mMapTrackView = new MapFenceNotifyView(mContext, mView, mMapView, popLayout);
	}	
	
	public void refreshView(){
		mHandler.sendEmptyMessage(MessageCode.MSG_REFRESH_START);
		
		mMapView.getMap().clear();
		mMapTrackView.drawMapWithPoints();
		
		mHandler.sendEmptyMessage(MessageCode.MSG_REFRESH_FINISH);
		
		// Unlike the location screen, here the popup is refreshed after the finish message has
		// been queued.
		mMapTrackView.refreshPopupView();
	}
	
    /**
	 * 初始化Map Listener
	 */
	private void initMapListener() {
		// 设置百度地图点击监听
		mMapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {			
			@Override
			public boolean onMapPoiClick(MapPoi poi) {				
				return true;
			}
			
			@Override
			public void onMapClick(LatLng point) {					
				mMapTrackView.onMapClick(point);
			}
		});
		
		mMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {			
			@Override
			public boolean onMarkerClick(Marker marker) {				
				// The marker tap goes to the track view, and returning true marks it as handled.
				mMapTrackView.onMarkerClick(marker);
				
				return true;
			}
		});
	}	
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MessageCode.MSG_LOCATION_TRACK_REFRESH:
					// A track refresh updates only the popup and leaves the drawn points as they
					// are.
					mMapTrackView.refreshPopupView();
					break;
					
				case MessageCode.MSG_ICON_SET:	
					// status true means playback is running, so the item then shows the pause
					// icon.
					boolean status = msg.getData().getBoolean("status");
					setPlayMenuItemIcon(status);
					break;
			}			
		}		
	};
}
