/*
 * Shows two points on a Baidu map, the user's own location and one entry from the location
 * history, and drives the info bubble that describes the current point. drawMapWithPoints rebuilds
 * the whole view: it empties the point manager and adds a marker plus a coordinate, keyed by
 * phone, for each point. It then adds one popup entry for each point, own location first and
 * tracked device second, so list entry 0 is always self and entry 1 is the device when its history
 * index is valid. mPhoneIndex selects the current entry; marker taps, setMapCenter and
 * setNextMapCenter change it, and refreshPopupWindow fills the bubble from it. The bubble's POI,
 * custom-search and navigation buttons act at the current entry's coordinate, and navigation
 * requests a driving route that drawDrivingRoute later draws over the redrawn points.
 */
package com.cysanix.dingweibao.view.map;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.map.MapPoiManager;
import com.cysanix.dingweibao.control.map.MapPointManager;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.model.PoiInfo;
import com.cysanix.dingweibao.model.PopupInfo;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.GeoFactory;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.TimeFactory;
import com.cysanix.dingweibao.view.MapLocationActivity;

import java.sql.Timestamp;

public class MapFenceView {
    
    private MainApp mContext = null;        
    private View mView = null;
    private MapView mMapView = null;
    
    private LinearLayout mPopLayout = null;
    private TextView mNameTextView = null;
    private TextView mStatusTextView = null;
    private TextView mPhoneTextView = null;
    private TextView mAddressTextView = null;
    private TextView mTimeTextView = null;
    private LinearLayout mPoiMenuLayout = null;
    private TextView[] mPoiTextView = new TextView[9];
    /**
     * Nine POI menu labels are paired by position with these layout ids; the loop in
     * setViewOnPopupWindow fills both arrays with the same index j.
     */
    private int[] mPoiID = {R.id.id_poi01, R.id.id_poi02, R.id.id_poi03, 
                            R.id.id_poi04, R.id.id_poi05, R.id.id_poi06, 
                            R.id.id_poi07, R.id.id_poi08, R.id.id_poi09};
    private EditText mPoiNameEditText = null;
    
    /**
     * Navigation on/off state, flipped by each click on the navigation label; it decides whether
     * setMapNavigation requests a route or redraws the plain points.
     */
    private boolean mIsNavigation = false;
    /**
     * Position in the location manager's history list of the entry to show as the tracked device;
     * an out-of-range value means only the own location is drawn.
     */
    private int mIndex = -1;
    private MapPointManager mMapPointManager = null;
    private MapPoiManager mMapPoiManager = null;
    
    /**
     * Current popup entry. It starts at 1 because the own location is added to the popup list
     * first and the tracked device second, so the bubble defaults to the device.
     */
    private int mPhoneIndex = 1;
    
    public MapFenceView(MainApp context, View view, MapView mapView, 
                        int index, LinearLayout popLayout) {
        
        mContext = context;
        mView = view;
        mMapView = mapView;
        mIndex = index;
        // The popup layout must be stored before setViewOnPopupWindow runs, since that method
        // looks up every bubble control inside it.
        mPopLayout = popLayout;
        
        if (mMapPointManager == null) {            
            mMapPointManager = new MapPointManager(mContext);    
        }
        
        if (mMapPoiManager == null) {
            mMapPoiManager = new MapPoiManager(mContext);
        }
        
        // 设置气泡上各项控件
        setViewOnPopupWindow();
    }
    
    // 获取POI名称输入框
    public EditText getPoiNameEditText() {
        return mPoiNameEditText;
    }
    
    // 刷新当前Item的气泡
    public void refreshPopupView() {
        // Refreshes the bubble for mPhoneIndex without moving the map; refreshPopupWindow ignores
        // an index past the end of the popup list.
        refreshPopupWindow(mPhoneIndex);
    }
    
    // 下一个
    public void setNextMapCenter() {
        // Steps to the next entry and wraps. With two entries (self, device), 1 becomes 2, which
        // is out of range, so it resets to 0 and the map centres on the own location.
        mPhoneIndex++;
        if (mPhoneIndex < 0 
            || mPhoneIndex >= mMapPointManager.getPopupInfoList().size()) {
            mPhoneIndex = 0;
        }
        setMapCenter(mPhoneIndex);
    }
    
    // 定位当前Item的气泡
    public void setMapCenter() {
        // Falls back to entry 0 (own location) when the stored index no longer fits the rebuilt
        // popup list, e.g. after a redraw that found no valid history entry.
        if (mPhoneIndex < 0 
            || mPhoneIndex >= mMapPointManager.getPopupInfoList().size()) {
            mPhoneIndex = 0;
        }
        setMapCenter(mPhoneIndex);
    }
    
    // 定位index位置的气泡
    public void setMapCenter(int index) {
        // The entry's phone is the key under which putLatLng stored its coordinate, which links
        // the bubble list to the coordinate map.
        String key = mMapPointManager.getPopupInfo(index).getPhone();
        LatLng pt = mMapPointManager.getLatLng(key);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pt);
        if (u != null) {
            mMapView.getMap().setMapStatus(u);
        }
        
        // 刷新index的气泡
        refreshPopupWindow(index);
    }
    
    // 请求前两个位置点之间的驾车路线
    public void requestDrivingRoute() {   
        // Needs both entries: 0 is the own location and 1 the tracked device, so the route runs
        // from the user to the device. With only the own location, nothing is requested.
        if (mMapPointManager.getPopupInfoList().size() >= 2) {
            String fromPhone = mMapPointManager.getPopupInfoList().get(0).getPhone();
            String toPhone = mMapPointManager.getPopupInfoList().get(1).getPhone();
            LatLng fromPt = mMapPointManager.getLatLng(fromPhone);
            LatLng toPt = mMapPointManager.getLatLng(toPhone);
            // The result is not returned here; drawDrivingRoute reads it later from the map
            // service.
            mContext.mMapService.requestDrivingRoute(fromPt, toPt);
        }
    }
    
    // 绘制路线
    public void drawDrivingRoute(final MapLocationActivity activity) {
        
        // 获取结果路线
        DrivingRouteLine line = mContext.mMapService.getDrivingRoute().
                                                     getRouteLines().get(0);
        // Only the first returned route line is drawn.
        if (line != null) {
            line.getDistance();
            // Clearing removes the old markers, the bubble and any earlier route, so the points
            // are redrawn before the route overlay is added on top.
            mMapView.getMap().clear();
    
            // 1）绘制标注点覆盖图
            drawMapWithPoints();
            
            // 2）绘制驾车路径覆盖图
            DrivingRouteOverlay overlay = new DrivingRouteOverlay(
                                                mMapView.getMap());
            overlay.setData(line);
            overlay.addToMap();    
            // zoomToSpan runs last so the camera fits the route, overriding the zoom level 15 that
            // drawMapWithPoints set.
            overlay.zoomToSpan();
        }
    }
    
    // 设置气泡上的控件
    private void setViewOnPopupWindow() {
        
        mNameTextView = (TextView) mPopLayout.findViewById(R.id.id_name);
        mStatusTextView = (TextView) mPopLayout.findViewById(R.id.id_status);
        mPhoneTextView = (TextView) mPopLayout.findViewById(R.id.id_phone);
        mAddressTextView = (TextView) mPopLayout.findViewById(R.id.id_address);
        mTimeTextView = (TextView) mPopLayout.findViewById(R.id.id_time);
        mPoiMenuLayout = (LinearLayout) mPopLayout.findViewById(R.id.id_poimenu);
        // The POI menu starts hidden; only a click on the search label toggles it.
        mPoiMenuLayout.setVisibility(View.GONE);
        
        TextView searchTextView = (TextView) mPopLayout.findViewById(R.id.id_search);
        searchTextView.setVisibility(View.GONE);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                new DebugFactory().debug(mContext.isDebug(), "BDMAP", 
                               "MapLocationView, Search on click.");  
                
                if (mPoiMenuLayout.getVisibility() == View.VISIBLE) {
                    mPoiMenuLayout.setVisibility(View.GONE);
                } else {
                    mPoiMenuLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // Fills the nine POI labels from the first nine entries of the POI manager's list, so that
        // list must hold at least nine entries.
        for (int j = 0; j < 9; j++) {
            // Captures the loop index in a final local so each click listener keeps its own POI
            // position.
            final int i = j;
            
            mPoiTextView[j] = (TextView) mPopLayout.findViewById(mPoiID[j]);
            mPoiTextView[j].setText(mMapPoiManager.
                                    getPoiInfoList().get(j).getName());
            mPoiTextView[j].setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    // The search centres on whichever entry is current when the label is clicked,
                    // not when the listener was created.
                    PopupInfo popupInfo = mMapPointManager.
                            getPopupInfoList().get(mPhoneIndex);
                    String phone = popupInfo.getPhone();
                    LatLng pt = mMapPointManager.getLatLng(phone);
                    // Searches for this POI entry's name within that entry's own radius around the
                    // point.
                    mContext.mMapService.requestPoi(mMapPoiManager.
                                                    getPoiInfoList().
                                                    get(i).getName(),
                                                    pt,    
                                                    mMapPoiManager.
                                                    getPoiInfoList().
                                                    get(i).getRadius());                    
                    // Zooms to level 15 right after sending the request, before any result
                    // arrives.
                    MapStatusUpdate u = MapStatusUpdateFactory.
                            zoomTo(15.0f);
                    mMapView.getMap().setMapStatus(u);
                }
            });
        }
                
        mPoiNameEditText = (EditText) mPopLayout.findViewById(R.id.id_poiname);
        Button positiveButton = (Button) mPopLayout.findViewById(R.id.id_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
                
            @Override
            public void onClick(View v) {
                
                String name = mPoiNameEditText.getText().toString();
                // A non-empty name searches with a fixed radius of 500; an empty box sends nothing
                // and moves focus back to the input.
                if (name.length() != 0) {
                
                    PopupInfo popupInfo = mMapPointManager.
                            getPopupInfoList().get(mPhoneIndex);
                    String phone = popupInfo.getPhone();
                    LatLng pt = mMapPointManager.getLatLng(phone);
                    mContext.mMapService.requestPoi(name, pt,    
                                                    500);
                } else {
                    // 等待下次输入
                    mPoiNameEditText.setFocusable(true);
                    mPoiNameEditText.setFocusableInTouchMode(true);
                    mPoiNameEditText.requestFocus();
                }
            }
        });
        
        TextView navigationTextView = (TextView) mPopLayout.findViewById(R.id.id_navigation);
        navigationTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each click flips the mode, so clicks alternate between starting a route and
                // returning to the plain point view.
                mIsNavigation = !mIsNavigation;
                
                setMapNavigation(mIsNavigation);
                
                new DebugFactory().debug(mContext.isDebug(), "BDMAP", 
                               "MapLocationView, Navigation on click.");
            }
        });
        
        TextView correctingTextView = (TextView) mPopLayout.findViewById(R.id.id_correcting);
        correctingTextView.setVisibility(View.GONE);
        correctingTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                new DebugFactory().debug(mContext.isDebug(), "BDMAP", 
                               "MapLocationView, Correct on click.");     
                
                // 设置是否进入纠偏模式
                Bundle bundle = new Bundle();
                // The flag asks the activity's handler to show the correction view; the message is
                // routed by the activity name string.
                bundle.putBoolean("show", true);
                mContext.mHandlerManager.sendMessage("MapLocationActivity", 
                                                     MessageCode.MSG_LOCATION_CORRECT_VIEW, 
                                                     bundle);
            }
        });
    }
    
    // 设置气泡窗口
    private void showPopupWindow(int index) {
        
        // Does nothing when the entry or its coordinate is missing, so an entry without a stored
        // point gets no bubble.
        PopupInfo info = mMapPointManager.getPopupInfo(index);
        if (info != null) {
            // 设置点
            LatLng pt = mMapPointManager.getLatLng(info.getPhone());
            if (pt != null) { 
                // 创建InfoWindow
                InfoWindow infoWindow = new InfoWindow(mPopLayout, pt, -0x40);
                mMapView.getMap().showInfoWindow(infoWindow);                            
            }
        }
    }
    
    // 点击标注物
    public void onMarkerClick(Marker marker) {
        // 设置地图中心点，即标应物
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
        if (u != null) {
            mMapView.getMap().setMapStatus(u);
        }
        
        // 获取标应物的名称
        Bundle bundle = marker.getExtraInfo();
        if (bundle != null) {
            // Markers carry the display name under "key", not the phone, so the popup entry is
            // found by name.
            String key = bundle.getString("key");
            if (key != null) {
                // 根据名称获取弹出框信息
                int indexByName = mMapPointManager.getPopupInfoIndexByName(key);
                // The tapped entry becomes the current one, so the bubble's search and
                // route start from it.
                if (indexByName != -1) {
                    mPhoneIndex = indexByName;
                    // 刷新气泡窗口
                    refreshPopupWindow(indexByName);
                }
            }
        }
    }
    
    // 点击地图上的其他地方
    public void onMapClick(LatLng point) {
        // Any tap off a marker closes the bubble. mPhoneIndex is kept, so refreshPopupView reopens
        // the same entry.
        mMapView.getMap().hideInfoWindow();
    }
    
    // 添加定位源及被定位位置点
    private void addPopupOverlayItem() {
        
        // 清空气泡列表
        mMapPointManager.clear();
        
        // 添加当前位置item
        addLocalOverlayItem();
        
        // 添加定位位置item
        addLocatorOverlayItem(mIndex);
                            
        // 添加弹出框item
        addLocalPopupInfoList();
        
        // 添加弹出框item
        addLocationPopupInfoList(mIndex);
        
    }
    
    // 添加当前位置item
    private void addLocalOverlayItem() {
        // Skips the own marker when there is no current location. The own popup entry is still
        // added later, so entry 0 can lack a coordinate and then shows no bubble.
        if (mContext.mLocationService.getCurrentLocation() != null) {
            
            // 获得当前位置
            double lat1 = mContext.mLocationService.getCurrentLocation().
                    getLatitude();
            double lng1 = mContext.mLocationService.getCurrentLocation().
                    getLongitude();
            
            // 进行经纬度转换
            LatLng pt = GeoFactory.
                       convert2BaiduGeoPoint(new LatLng(lat1, lng1), "gcj02");
            // Device readings are treated as gcj02 and are stored and drawn only when conversion
            // to Baidu coordinates yields a point.
            if (pt !=  null) {
                String name = mContext.getResources().
                            getString(R.string.text_mylocation);
                // Stored under the account phone, the same phone that addLocalPopupInfoList puts
                // on entry 0.
                mMapPointManager.putLatLng(mContext.mAccountManager.
                                            getAccountInfo().getPhone(), 
                                            pt);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.
                                          fromResource(R.drawable.icon_marker_a);
                Bundle bundle = new Bundle();
                // The marker's extra bundle holds the display name, which onMarkerClick uses to
                // find the popup entry.
                bundle.putString("key", name);
                OverlayOptions option = new MarkerOptions()
                .position(pt)
                .icon(bitmap)
                .extraInfo(bundle);
                mMapView.getMap().addOverlay(option);
            }
        }
    }
    
    // 添加定位位置item
    private void addLocatorOverlayItem(int index) {
        
        // Rejects history indexes outside the list, leaving only the own-location marker.
        if (index >= mContext.mLocationManager.mHistoryInfoList.size() || index < 0) {
            return;                
        }
        
        LocationInfo locationInfo = mContext.mLocationManager.mHistoryInfoList.
                                            get(index);
        
        // Unlike the own location, the conversion uses the coordinate type recorded with each
        // history entry.
        if (locationInfo != null) {
            // 取出经纬度
            LatLng pt = new LatLng(
                    locationInfo.getLatitude(), locationInfo.getLongitude());
            
            // 进行经纬度转换
            pt = GeoFactory.convert2BaiduGeoPoint(pt, 
                    locationInfo.getCoorType());
            
            // 取出定位手机号码
            String phone = locationInfo.getSrcPhone();
            
            // 获得名称
            String name = mContext.mDeviceManager.getDeviceInfo(phone).getName();
            
            // 添加定位位置item
            mMapPointManager.putLatLng(phone, pt);
            
            // 创建标应物
            BitmapDescriptor bitmap = BitmapDescriptorFactory.
                                     fromResource(R.drawable.icon_marker_b);
            Bundle bundle = new Bundle();
            bundle.putString("key", name);
            OverlayOptions option = new MarkerOptions()
                .position(pt)
                .icon(bitmap)
                .extraInfo(bundle);
            mMapView.getMap().addOverlay(option);
        }
    }
    
    // 添加当前位置item
    private void addLocalPopupInfoList() {
        
        // 获得气泡列表基础信息
        String name = mContext.getResources().getString(R.string.text_mylocation);
        // The own entry is always marked online and stamped with the current time rather than with
        // a fix time.
        int status = DeviceInfo.STATUS_ONLINE;
        String phone = mContext.mAccountManager.getAccountInfo().getPhone();
        String address = mContext.mLocationService.getCurrentAddress();
        Timestamp time = TimeFactory.getCurrentTime();
        
        // 创建气泡列表信息
        PopupInfo popupInfo = new PopupInfo();
        popupInfo.setName(name);
        popupInfo.setStatus(status);
        popupInfo.setPhone(phone);
        popupInfo.setAddress(address);
        popupInfo.setTime(time);
        
        // 添加标见物到气泡管理列表
        mMapPointManager.addPopupInfo(popupInfo);
    }
    
    // 添加定位位置item
    private void addLocationPopupInfoList(int index) {
        int size = mContext.mLocationManager.mHistoryInfoList.size();
        // Uses the same bounds as addLocatorOverlayItem, so the device popup entry is added for
        // the same history indexes as its marker.
        if (index < size && index >= 0) {
            
            // 取出列表
            LocationInfo locationInfo = mContext.mLocationManager.mHistoryInfoList.get(index);
            
            // 获得设备状态
            DeviceInfo devInfo = mContext.mDeviceManager.getDeviceInfo(locationInfo.getSrcPhone());
            String name = devInfo.getName();
            int status = devInfo.getStatus();
            
            // 取出字段
            String phone = locationInfo.getSrcPhone();
            String address = locationInfo.getAddress();
            // The bubble shows the time the phone reported for this fix.
            Timestamp time = locationInfo.getPhoneTime();
            
            // 创建气泡列表信息
            PopupInfo popupInfo = new PopupInfo();
            popupInfo.setName(name);
            popupInfo.setStatus(status);
            popupInfo.setPhone(phone);
            popupInfo.setAddress(address);
            popupInfo.setTime(time);
            
            // 添加标见物到气泡管理列表
            mMapPointManager.addPopupInfo(popupInfo);
        }
    }
    
    // 处理按钮开始于结束事件
    private void setMapNavigation(boolean isNavigation) {
        // Turning on requests the route and asks the activity to centre on the own phone; the
        // route appears only when drawDrivingRoute handles the result. Turning off removes the
        // route by wiping the map and redrawing the two points.
        if (isNavigation) {
            
            // 请求驾车路线
            requestDrivingRoute();
            
            // 设置是否进入导航模式
            Bundle bundle = new Bundle();
            bundle.putString("phone", mContext.mAccountManager.getAccountInfo().
                             getPhone());
            mContext.mHandlerManager.sendMessage(
                               "MapLocationActivity", 
                                MessageCode.MSG_LOCATION_MAPCENTER, 
                                bundle);
        } else {
            
            // 刷新
            mMapView.getMap().clear();
            
            // 根据位置取出要定位的标应物
            drawMapWithPoints();
        }
    }
    
    // 刷新气泡窗口
    private void refreshPopupWindow(int index) {
        
        // Skips the refresh before the controls exist or when the index is past the end of the
        // popup list.
        if (mMapPointManager != null 
            && mNameTextView != null 
            && index < mMapPointManager.getPopupInfoList().size()) {
            
            // 获取弹出框信息
            PopupInfo popupInfo = mMapPointManager.
                    getPopupInfoList().get(index);
            mNameTextView.setText(popupInfo.getName());
            
            // The status value is used directly as an index into the statusArray resource, so each
            // status constant must match a position in it.
            int statusIndex = popupInfo.getStatus();
            String[] statusArray = mContext.getResources().
                               getStringArray(R.array.statusArray);
            mStatusTextView.setText(statusArray[statusIndex]);
            
            mPhoneTextView.setText(popupInfo.getPhone());
            mAddressTextView.setText(popupInfo.getAddress());
            // Timestamps are rendered as year-month-day with a 24-hour time, e.g. 2-digit hour,
            // minute and second.
            mTimeTextView.setText(TimeFactory.TimestampToString(popupInfo.
                                  getTime(), "yyyy-MM-dd HH:mm:ss"));
            
            // 设置气泡屏幕
            showPopupWindow(index);
        }
    }
    
    // 根据位置取出要定位的标应物
    public void drawMapWithPoints() {
        
        // Each call rebuilds the point manager from scratch and adds the markers again. Callers
        // that redraw, such as setMapNavigation and drawDrivingRoute, clear the map first so
        // markers are not duplicated.
        if (mMapView != null) {
            
            // 基于标应物添加item到地图
            addPopupOverlayItem();
            
            // Sets a fixed zoom level of 15 around the current centre; the map is not moved to the
            // points here.
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15.0f);
            mMapView.getMap().setMapStatus(u);
        }
    }
    
}
