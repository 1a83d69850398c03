/*
 * Shows a recorded track on a Baidu map and can animate a dot along it. drawMapWithPoints reads
 * the app's track list, gives each point a key "P1", "P2", ... in list order, stores its converted
 * coordinate and a PopupInfo under that key in the MapPointManager, adds a marker carrying the key
 * and joins the points with a polyline. Marker clicks and the setMapCenter methods find a point by
 * key or list index and fill and show the info window. playTrack toggles playback, where a
 * background thread redraws the dot once per second through interpolated steps per segment and
 * reports status to the track activity. mPhoneIndex is shared by popup selection and playback
 * position.
 */
package com.cysanix.dingweibao.view.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Dot;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.map.MapPointManager;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.model.PopupInfo;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.GeoFactory;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.TimeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图里面轨迹类
 */
public class MapFenceNotifyView {
    // Context
    private MainApp mContext = null;
    // OnCreate中的view
    private View mView = null;
    // 传递过来的mapView
    private MapView mMapView = null;
    // 消息点击时，弹出的点实现类
    private LinearLayout mPopLayout = null;
    // 定位点名称
    private TextView mNameTextView = null;
    // 定位点手机
    private TextView mPhoneTextView = null;
    // 定位点地址
    private TextView mAddressTextView = null;
    // 定位点时间
    private TextView mTimeTextView = null;
    // 运行的点
    private Dot mRunningDot = null;
    // 是否是运行状态
    private volatile boolean mIsRunning = false;
    // The number of the playback thread started last; an older one ends at its next check
    private volatile int mRunningThreadNum = 0;
    // 当前运行的点
    private LatLng mRunningPt = null;
    // 当前线段中的运行计数
    private int mCurRunningIndex = 0;
    // 当前线段中的总算计数
    private int mTotalRunningNum = 1;
    // 地图点管理
    private MapPointManager mMapPointManager = null;
    // 手机序列号
    private int mPhoneIndex = -1;

    /**
     * @brief 构造函数
     * 
     * @param context
     *            Context
     * @param base
     *            传递过来的View
     * @param mapView
     *            传递过来的MapView
     * @param popupLayout
     *            消息点击时，弹出的点实现类
     */
    public MapFenceNotifyView(MainApp context, View base, MapView mapView, LinearLayout popupLayout) {
        // 保存各个变量
        this.mContext = context;
        this.mView = base;
        this.mMapView = mapView;
        // The popup layout must hold the four text views that setViewOnPopupWindow looks up right
        // away; refreshPopupWindow returns early while the name view is null.
        this.mPopLayout = popupLayout;

        // 实例化mMapPointManager
        if (this.mMapPointManager == null) {
            // The manager is kept for the life of this object; addPopupOverlayItem clears it
            // before each fill, so after a redraw its keys and popup list match the track list
            // read at that time.
            this.mMapPointManager = new MapPointManager(this.mContext);
        }

        // 设置在PopupWindow上的View
        this.setViewOnPopupWindow();
    }

    /**
     * @brief 地图点管理(getter)
     * 
     * @return 地图点管理
     */
    public MapPointManager getMapPointManager() {
        // Callers get the same manager instance, so what they read reflects the most recent
        // drawMapWithPoints call.
        return this.mMapPointManager;
    }

    /**
     * @brief PopupView的显示（外部）
     */
    public void refreshPopupView() {
        // Reshows the popup for mPhoneIndex; while no point has been chosen the index is -1 and
        // refreshPopupWindow returns without doing anything.
        this.refreshPopupWindow(this.mPhoneIndex);
    }

    /**
     * @brief 网络标记的绘制
     */
    public void drawMapWithPoints() {
        // Both the view and its map are needed before overlays can be added; when either is
        // missing nothing is drawn and the manager keeps its earlier contents.
        if (this.mMapView == null) {
            return;
        }

        if (this.mMapView.getMap() == null) {
            return;
        }

        this.addPopupOverlay();
    }

    /**
     * @brief 设置地图中心点
     *
     * @param index
     *            坐标点索引
     */
    public void setMapCenter(int index) {
        // The key looked up below must have been stored by an earlier drawMapWithPoints call.
        if (this.mMapView == null) {
            // Debug
            new DebugFactory().debug(this.mContext.isDebug(), "TRACK", "MAP: mMapView is null");
            return;
        }
        // Keys are numbered from 1 in addPopupOverlayItem, so list index 0 maps to "P1" and index
        // 2 to "P3".
        String key = "P" + (index + 1);

        // 移动到新设定的点(level:15)
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(this.mMapPointManager.getLatLng(key), 15.0f);
        // Zoom level 15 is the same level addPopupOverlay sets, so jumping between points keeps
        // the same scale.
        if (u != null) {
            // This overload leaves mPhoneIndex unchanged; only the no-argument form,
            // setNextMapCenter and playback move it.
            this.mMapView.getMap().setMapStatus(u);
        }

        // PopupWindow刷新
        this.refreshPopupWindow(index);
    }

    /**
     * @brief 设置地图中心点（外部）
     */
    public void setMapCenter() {
        // With no point chosen yet (-1), centering starts at the first point.
        if (this.mPhoneIndex < 0) {
            this.mPhoneIndex = 0;
        }

        this.setMapCenter(this.mPhoneIndex);
    }

    /**
     * @brief 设置下一个地图中心点
     */
    public void setNextMapCenter() {
        this.mPhoneIndex++;
        // The bound is the popup list, which holds one entry per track point; with 3 points the
        // index goes 0, 1, 2 and then wraps to 0.
        if (this.mPhoneIndex >= this.mMapPointManager.getPopupInfoList().size()) {
            this.mPhoneIndex = 0;
        }

        this.setMapCenter(this.mPhoneIndex);
    }

    /**
     * @brief 不停的取坐标点，并在地图中画点
     */
    public void playTrack() {
        // 判断轨迹点个数是否超过2个
        if (this.mContext.mTrackManager.mTrackInfoList.size() > 1) {
            // 反向运算
            this.mIsRunning = !this.mIsRunning;

            // 设置运行中
            if (this.mIsRunning) {
                // Each call flips the state, so the same call starts and stops playback; stopping
                // only clears the flag, and the worker thread notices it at its next loop check.
                // setRunning may clear the flag again when the current segment has no end point.
                this.setRunning();
            }
        } 
        else {
            // With fewer than two points there is no segment to animate, so playback is forced off
            // whatever the earlier state was.
            this.mIsRunning = false;
        }

        // 通知运行状态改变
        Bundle bundle = new Bundle();
        // The activity gets the new state here; when playback later ends on its own or by toggle,
        // the worker thread sends the same message again.
        bundle.putBoolean("status", this.mIsRunning);
        this.mContext.mHandlerManager.sendMessage("MapTrackActivity",
                MessageCode.MSG_ICON_SET, bundle);
    }

    /**
     * @brief 在地图上标注标记
     */
    private void addPopupOverlay() {
        // 显示图示
        Drawable drawable = this.mContext.getResources().getDrawable(R.drawable.icon_marker_default);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        // 设定中心点坐标
        this.addPopupOverlayItem();

        // Only the zoom level changes here; the map center is left where it was.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15.0f);
        this.mMapView.getMap().setMapStatus(u);

        // 轨迹线画上
        OverlayOptions polyline = this.drawTrackLine();
        // drawTrackLine returns null for fewer than two points, so a single-point track shows only
        // its marker.
        if (polyline != null) {
            this.mMapView.getMap().addOverlay(polyline);
        }

        // 运行线状态添加
        if (this.mIsRunning) {
            // A redraw during playback puts the moving dot back at the current step without
            // advancing the step counter.
            this.addRunningItem();
        }
    }

    /**
     * @brief 设置在PopupWindow上的View
     */
    private void setViewOnPopupWindow() {
        // 定位点名称
        this.mNameTextView = (TextView) this.mPopLayout.findViewById(R.id.id_name);
        // 定位点手机
        this.mPhoneTextView = (TextView) this.mPopLayout.findViewById(R.id.id_phone);
        // 定位点地址
        this.mAddressTextView = (TextView) this.mPopLayout.findViewById(R.id.id_address);
        // 定位点时间
        this.mTimeTextView = (TextView) this.mPopLayout.findViewById(R.id.id_time);
    }

    /**
     * @brief 从mPopupInfoList把定位点名称，手机号，地址，信息等取出来，显示到定义的PopupWindow上
     * 
     * @param popupIndex
     *            数据索引
     */
    private void showPopupWindow(int popupIndex) {
        // A popup's name is its key, so the coordinate lookup uses the same "Pn" string that
        // addGeoPointList stored.
        PopupInfo popupInfo = this.mMapPointManager.getPopupInfo(popupIndex);
        if (popupInfo != null) {
            // 获取name为key的点坐标
            LatLng pt = this.mMapPointManager.getLatLng(popupInfo.getName());
            if (pt != null) {
                // The info window reuses the single mPopLayout view, whose text views
                // refreshPopupWindow has just filled.
                InfoWindow infoWindow = new InfoWindow(this.mPopLayout, pt, -64);
                this.mMapView.getMap().showInfoWindow(infoWindow);
            }
        }
    }

    /**
     * @brief 点击overlay时的监听函数
     * 
     * @param marker Marker
     */
    public void onMarkerClick(Marker marker) {
        // 在点击基点中间展示
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
        // Centering uses the marker's own position, so it happens even when the key lookup below
        // finds nothing.
        if (u != null) {
            this.mMapView.getMap().setMapStatus(u);
        }

        // 显示tips信息(marker中含有key,time等信息)
        Bundle bundle = marker.getExtraInfo();
        if (bundle != null) {
            // The key is the "Pn" string attached in addGeoPointList; a marker without it only
            // moves the map.
            String key = bundle.getString("key");
            if (key == null) {
                return;
            }

            // A marker click shows its popup but does not set mPhoneIndex, so setNextMapCenter
            // still steps on from the previously chosen point.
            int popupIndex = this.mMapPointManager.getPopupInfoIndexByName(key);
            if (popupIndex != -1) {
                this.refreshPopupWindow(popupIndex);
            }
        }
    }

    /**
     * @brief 设备点击事件，隐藏PopupInfo
     * 
     * @param point LatLng
     */
    public void onMapClick(LatLng point) {
        // The tapped position is not used; the popup is hidden wherever the tap lands.
        this.mMapView.getMap().hideInfoWindow();
    }

    /**
     * @brief PopupWindow刷新（名称，手机号，地址，时间）
     * 
     * @param popupIndex
     *            数据索引
     */
    private void refreshPopupWindow(int popupIndex) {
        // 数据非空检查
        if (this.mMapPointManager == null) {
            return;
        }

        // The text views come from the constructor; this guard covers a layout that lacks the name
        // view.
        if (this.mNameTextView == null) {
            return;
        }

        // 索引范围判断
        if (popupIndex < 0 || popupIndex >= this.mMapPointManager.getPopupInfoList().size()) {
            // Rejects -1 (nothing chosen) and indexes left over from a longer earlier track.
            return;
        }

        // 根据list中的index值，选择数据
        PopupInfo popupInfo = this.mMapPointManager.getPopupInfoList().get(popupIndex);

        // 点击了新的定位点，当点数据展示到画面上
        this.mNameTextView.setText(popupInfo.getName());
        this.mPhoneTextView.setText(popupInfo.getPhone());
        this.mAddressTextView.setText(popupInfo.getAddress());
        // The stored timestamp is formatted as year-month-day with 24-hour time.
        this.mTimeTextView.setText(TimeFactory.TimestampToString((popupInfo.getTime()),
                "yyyy-MM-dd HH:mm:ss"));

        // PopupWindow画出
        this.showPopupWindow(popupIndex);
    }

    /**
     * @brief 从MainApp.mTrackInfoList中把定位点信息取出来，加到地图上
     */
    private void addPopupOverlayItem() {
        // 使用前，都要clear
        this.mMapPointManager.clear();

        // 根据list中的index值，选择数据
        int index = 1;
        // Keys are made from list position starting at "P1", and popup entries are added in the
        // same loop and order, so popup index i pairs with key "P(i+1)".
        for (LocationInfo locationInfo : this.mContext.mTrackManager.mTrackInfoList) {
            String key = "P" + (index++);

            // 获取MainApp.mDeviceList的状态
            String phone = locationInfo.getSrcPhone();
            // The status is looked up by the point's sender phone and copied into the popup entry.
            int status = this.mContext.mDeviceManager.getDeviceInfo(phone).getStatus();

            // 加入地理坐标对应key
            this.addGeoPointList(key, locationInfo);

            // 把要显示在Map上用户信息加入
            this.addPopupInfoList(key, status, locationInfo);
        }
    }

    /**
     * @brief geo点信息加入mMapPointManager.mGeoPointMap
     * 
     * @param key
     *            手机索引值
     * @param locationInfo
     *            LocationInfo
     */
    private void addGeoPointList(String key, LocationInfo locationInfo) {
        // 中心点坐标
        LatLng ptCenter = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
        // 把GPS坐标变成百度的坐标
        ptCenter = GeoFactory.convert2BaiduGeoPoint(ptCenter, locationInfo.getCoorType());

        // 读取时间戳后，转换为格式化时间
        if (locationInfo.getPhoneTime() != null) {
            TimeFactory.TimestampToString(locationInfo.getPhoneTime(),
                    "yyyy-MM-dd HH:mm:ss");
        }

        // 把点信息写入mMapPointManager，供其他地方使用
        this.mMapPointManager.putLatLng(key, ptCenter);

        // 最普通的图示
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_marker_default);

        // 把key值封装为Bundle，附到Marker上
        Bundle bundle = new Bundle();
        // The key travels with the marker so onMarkerClick can find the point's popup entry again.
        bundle.putString("key", key);

        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(ptCenter).icon(bitmap)
                .extraInfo(bundle);
        // The coordinate was converted before being stored, so the stored point, the marker, the
        // polyline and the running dot all use the same converted system.
        this.mMapView.getMap().addOverlay(option);
    }

    /**
     * @brief 要显示在Map上用户信息加入mMapPointManager.mPopupInfoList
     * 
     * @param key
     *            手机索引值
     * @param status
     *            手机状态
     * @param locationInfo
     *            LocationInfo
     */
    private void addPopupInfoList(String key, int status, LocationInfo locationInfo) {
        // The name field holds the "Pn" key rather than a person's name; showPopupWindow and
        // getPopupInfoIndexByName depend on that.
        PopupInfo popupInfo = new PopupInfo();

        // 手机索引值
        popupInfo.setName(key);

        // 手机联机状态
        popupInfo.setStatus(status);

        // 电话号码
        popupInfo.setPhone(locationInfo.getSrcPhone());

        // 定位点地址
        popupInfo.setAddress(locationInfo.getAddress());

        // 时间戳
        popupInfo.setTime(locationInfo.getPhoneTime());

        // 添加
        this.mMapPointManager.addPopupInfo(popupInfo);
    }

    /**
     * @brief 运行线的状态变化
     */
    private void addRunningCount() {
        // The counter runs from 0 to mTotalRunningNum inclusive in the first segment. Trace with 3
        // points: segment 0 with 2 steps draws steps 0, 1 and 2, then mPhoneIndex becomes 1 and
        // segment 1 starts at step 1; after its last step mPhoneIndex becomes 2, which equals size
        // minus 1, so playback stops.
        if (this.mCurRunningIndex >= this.mTotalRunningNum) {
            // 下一条线段
            this.mPhoneIndex++;

            // 最后一条线段
            if (this.mPhoneIndex == (this.mContext.mTrackManager.mTrackInfoList.size() - 1)) {
                // Reaching the last point ends playback; otherwise the next segment starts at step
                // 1 because its step 0 is the same point as this segment's final step.
                this.mIsRunning = false;
            } else {
                // 运行计数初期化
                this.mCurRunningIndex = 1;

                // 下一条线段的总点数
                this.mTotalRunningNum = this.calcRunningNum(this.mPhoneIndex);
            }
        } else {
            // 运行中
            this.mCurRunningIndex++;
        }
    }

    /**
     * @brief 运行线的状态变化
     * 
     * @return true, 绘制成功; false, 绘制失败.
     */
    private boolean addRunningItem() {
        // The dot is removed and recreated at every step rather than moved; each failure below
        // clears mIsRunning, which ends the worker loop.
        boolean bRet = false;

        // 点的消除
        if (this.mRunningDot != null) {
            this.mRunningDot.remove();
            this.mRunningDot = null;
        }

        // 点总数的判定
        int num = this.mContext.mTrackManager.mTrackInfoList.size();
        // A track that now holds fewer than two points stops playback.
        if (num <= 1) {
            this.mIsRunning = false;
            return bRet;
        }

        // 取得需要打点的坐标
        LatLng runPt = this.getRunningPt();
        // getRunningPt returns null once mPhoneIndex has no following point or the segment has
        // zero steps.
        if (runPt == null) {
            this.mIsRunning = false;
            return bRet;
        }

        // 画点
        OverlayOptions runningDot = this.drawRunPoint(runPt);
        if (runningDot == null) {
            this.mIsRunning = false;
            return bRet;
        }

        // 画点
        this.mRunningPt = runPt;
        // mRunningPt is kept for setTrackMapCenterByRunning, which centers on the last drawn
        // point.
        this.mRunningDot = (Dot) this.mMapView.getMap().addOverlay(runningDot);
        bRet = true;

        return bRet;
    }

    /**
     * @brief 计算两点之间的距离
     * 
     * @param posStart
     *            起点位置
     * @param posEnd
     *            终点位置
     * @return 两点的距离（单位：米）
     */
    private double getDistance(int posStart, int posEnd) {
        // Points with the same coordinate type use GeoFactory's direct distance; mixed types go
        // through its cross-type method.
        double diff = 0.0;

        // 两点坐标，经度及其类型
        List<LocationInfo> trackList = this.mContext.mTrackManager.mTrackInfoList;
        // Both positions must be valid list indexes; calcRunningNum checks that index plus 1 is
        // inside the list before calling.
        double lon1 = trackList.get(posStart).getLongitude();
        double lat1 = trackList.get(posStart).getLatitude();
        String coorType1 = trackList.get(posStart).getCoorType();
        double lon2 = trackList.get(posEnd).getLongitude();
        double lat2 = trackList.get(posEnd).getLatitude();
        String coorType2 = trackList.get(posEnd).getCoorType();

        // 两点的坐标系相同
        if (coorType1.equals(coorType2)) {
            // 两点之间的距离
            diff = GeoFactory.getShortDistance(lat1, lon1, lat2, lon2);
        } else {
            // 两点的距离，通过：先得到各自正确的经度，再算距离
            diff = GeoFactory.getDiffCoorTypeDistance(lat1, lon1, coorType1, lat2, lon2, coorType2);
        }

        return diff;
    }

    /**
     * @brief 取所有点的最大距离（运行速度设定）
     * 
     * @return 最大距离（单位：米）
     */
    @SuppressWarnings("unused")
    private double getMaxDistance() {
        double maxDiff = 0;

        int num = this.mContext.mTrackManager.mTrackInfoList.size();
        if (num <= 1) {
            return maxDiff;
        }

        // 计算最大距离
        for (int i = 0; i < (num - 1); i++) {
            // 两点之间的距离
            double diff = getDistance(i, i + 1);

            // 大于先定距离
            if (diff > maxDiff) {
                maxDiff = diff;
            }
        }

        return maxDiff;
    }

    /**
     * @brief 计算两点之间总点数
     * 
     * @param index
     *            线段起始点位置
     * @return 总点数
     */
    private int calcRunningNum(int index) {
        int num = 0;

        // Zero steps means there is no next point; setRunning uses that to refuse to start.
        if ((index + 1) >= this.mContext.mTrackManager.mTrackInfoList.size()) {
            num = 0;
        } else {
            // 两点之间的距离
            double diff = getDistance(index, index + 1);
            // Longer segments get more steps, capped at 5, so each one-second tick moves the dot a
            // bounded share of the segment. Example: a distance of 3000 is not below 2000 but is
            // below 4000, giving 3 steps.
            if (diff < 500) {
                num = 1;
            } else if (diff < 2000) {
                num = 2;
            } else if (diff < 4000) {
                num = 3;
            } else if (diff < 8000) {
                num = 4;
            } else {
                num = 5;
            }
        }

        return num;
    }

    /**
     * @brief 取得运行的点
     * 
     * @return 运行的点
     */
    private LatLng getRunningPt() {
        // 两点坐标
        LatLng runningPt = null;

        // 总点数
        int num = this.mContext.mTrackManager.mTrackInfoList.size();
        // mPhoneIndex is the start of a segment; the last point starts none, so it yields null.
        if (this.mPhoneIndex >= (num - 1)) {
            return runningPt;
        }

        LocationInfo lastLocation = this.mContext.mTrackManager.mTrackInfoList
                .get(this.mPhoneIndex);
        LocationInfo curLocation = this.mContext.mTrackManager.mTrackInfoList
                .get(this.mPhoneIndex + 1);
        if (lastLocation == null || curLocation == null) {
            return runningPt;
        }

        // Guards the division below; with zero steps there is nothing to interpolate.
        if (this.mTotalRunningNum == 0) {
            return runningPt;
        }

        // 上一次起始点
        LatLng ptBegin = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        // Both ends get the same conversion as the polyline, so the dot lies on the drawn line.
        LatLng ptBeginBaidu = GeoFactory.convert2BaiduGeoPoint(ptBegin,
                lastLocation.getCoorType());

        // 终点
        LatLng ptEnd = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
        LatLng ptEndBaidu = GeoFactory.convert2BaiduGeoPoint(ptEnd, curLocation.getCoorType());

        double beginLatitude = ptBeginBaidu.latitude;
        double beginLongitude = ptBeginBaidu.longitude;

        double endLatitude = ptEndBaidu.latitude;
        double endLongitude = ptEndBaidu.longitude;

        double runningLatitude = 0.0;
        double runningLongitude = 0.0;

        // Step 0 is exactly the start and the final step exactly the end; steps between are linear
        // in latitude and longitude. Example: 3 steps from latitude 30.0 to 30.3 put step 1 at
        // 30.0 + 0.3 * 1 / 3 = 30.1.
        if (this.mCurRunningIndex == 0) {
            // 开始点
            runningLatitude = beginLatitude;
            runningLongitude = beginLongitude;
        } else if (this.mCurRunningIndex == this.mTotalRunningNum) {
            // 终点
            runningLatitude = endLatitude;
            runningLongitude = endLongitude;
        } else {
            // 中间点
            runningLatitude = beginLatitude + (endLatitude - beginLatitude) * this.mCurRunningIndex
                    / this.mTotalRunningNum;
            // The coordinate difference is a double, so multiplying by the step before dividing
            // never falls into integer division.
            runningLongitude = beginLongitude + (endLongitude - beginLongitude)
                    * this.mCurRunningIndex / this.mTotalRunningNum;
        }
        runningPt = new LatLng(runningLatitude, runningLongitude);

        return runningPt;
    }

    /**
     * @brief 画一个点
     * 
     * @param runningPt 线的点坐标
     *
     * @return 点对象
     */
    private OverlayOptions drawRunPoint(LatLng runningPt) {
        // 画点
        return new DotOptions().center(runningPt).radius(15)
                .color(0xFF007EFF);
    }

    /**
     * @brief 画轨迹线
     *
     * @return 线的点数组
     */
    private OverlayOptions drawTrackLine() {
        // 轨迹的点数目
        int num = this.mContext.mTrackManager.mTrackInfoList.size();

        // 返回值
        OverlayOptions polyline = null;

        // 只有2个以上的点，才能画线
        if (num > 1) {
            // 点数组
            List<LatLng> points = new ArrayList<LatLng>();

            // 从所有点中取出两点，作为画线的起始点
            int index = 0;
            for (LocationInfo trackInfo : this.mContext.mTrackManager.mTrackInfoList) {
                // Each point is converted from its own coordinate type, so a track that mixes
                // types still draws one line in one system.
                LatLng tempPt = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());

                // 坐标转换
                LatLng ptBaiduPt = GeoFactory.convert2BaiduGeoPoint(tempPt, trackInfo.getCoorType());

                // 点数组加入
                points.add(ptBaiduPt);

                // 达到最大值，退出
                if (++index >= num) {
                    break;
                }
            }

            // Points are joined in list order, the same order used for keys and playback.
            polyline = new PolylineOptions().points(points).color(0xFF0000FF).width(5);
        }

        return polyline;
    }

    /**
     * @brief 取坐标点，并在地图中画点
     */
    @SuppressWarnings("unused")
    private void setRunning() {
        // 在Map画面上画点
        if (this.mIsRunning) {
            // 已到最后一点，从头开始
            if (this.mPhoneIndex < 0
                    || this.mPhoneIndex == (this.mContext.mTrackManager.mTrackInfoList.size() - 1)) {
                // A run with no point chosen yet, or one that ended at the last point, starts
                // from the first segment.
                this.mPhoneIndex = 0;
            }

            // 根据数据，取出线段中需要打点的计数
            int num = this.calcRunningNum(this.mPhoneIndex);

            // Without a following point there is nothing to animate, so the flag is cleared and
            // the activity told here, since no thread will send the update.
            if (num == 0) {
                // 没有下一个点，不能通过打点的方式移动
                this.mIsRunning = false;

                // 通知运行状态改变
                Bundle bundle = new Bundle();
                bundle.putBoolean("status", this.mIsRunning);
                this.mContext.mHandlerManager.sendMessage("MapTrackActivity",
                        MessageCode.MSG_ICON_SET, bundle);
            } else {
                // 运行的计数
                this.mTotalRunningNum = num;

                // 运行计数清空
                this.mCurRunningIndex = 0;

                // 启动线程
                final int runningThreadNum = ++this.mRunningThreadNum;
                // Raising mRunningThreadNum before the start makes a thread from an earlier start
                // leave its loop at its next check instead of advancing the shared counters
                // alongside this one.
                new Thread(new Runnable(){
                    public void run() {
                        // One step per second, so a segment with 5 steps takes about 5 seconds.
                        int sleepTime = 1000;
                        try {
                            // This runs on a background thread. It stops when playTrack toggles
                            // mIsRunning off, or when drawing fails or the last segment ends. The
                            // check happens once per loop, so stopping can lag by up to one sleep;
                            // a thread that a new start has replaced meanwhile ends silently.
                            while (mIsRunning && runningThreadNum == mRunningThreadNum) {
                                // 画本次运行的点
                                refreshRunningPoint();

                                // 设置中心点
                                setTrackMapCenterByRunning();

                                // 休息
                                Thread.sleep(sleepTime);
                            }
                            // A replaced thread returns without the final draw or message, leaving
                            // both to the newer thread.
                            if (runningThreadNum != mRunningThreadNum) {
                                return;
                            }
                            // 画最后的点并设置中心点
                            refreshRunningPoint();
                            // The flag is already off after the loop, so refreshRunningPoint draws
                            // nothing and only the recenter on the last drawn point takes effect.
                            setTrackMapCenterByRunning();

                            // 通知运行状态改变
                            Bundle bundle = new Bundle();
                            // The status sent is the flag read now, which is false once the loop
                            // has ended by toggle, failure or the last segment.
                            bundle.putBoolean("status", mIsRunning);
                            mContext.mHandlerManager.sendMessage("MapTrackActivity",
                                    MessageCode.MSG_ICON_SET, bundle);
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread here, skipping the final draw and the
                            // status message.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * @brief 移动标记到mRunningPt坐标上
     */
    private void refreshRunningPoint() {
        // The step counter moves only after a successful draw, so a failed draw skips no step; the
        // failure itself clears mIsRunning.
        if (this.mMapView == null || !this.mIsRunning) {
            // PASS
        } else {
            // 画当前点，成功返回true
            boolean bRet = this.addRunningItem();
            if (bRet) {
                // 画下一个点
                this.addRunningCount();
            }
        }
    }

    /**
     * @brief 根据当前标记坐标，设置地图中心到拖拽标记上
     */
    private void setTrackMapCenterByRunning() {
        // Nothing has been drawn yet while mRunningPt is null, so there is nothing to center on.
        if (this.mRunningPt == null) {
            return;
        }

        if (this.mMapView == null) {
            return;
        }

        // 移动到mRunningPt
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(this.mRunningPt);
        if (u != null) {
            this.mMapView.getMap().setMapStatus(u);
            // After each move the track activity gets a refresh message that carries no data.
            this.mContext.mHandlerManager.sendMessage("MapTrackActivity",
                    MessageCode.MSG_LOCATION_TRACK_REFRESH, null);
        }
    }

}
