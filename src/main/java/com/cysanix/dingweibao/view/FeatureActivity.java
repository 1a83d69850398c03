/*
 * Runs a tabbed feature screen for the selected device, building a pager of feature pages and
 * keeping one wrapper object per page that is shown. onCreate registers mHandler in the app's
 * handler manager under this class's simple name, so other components, and this activity itself,
 * drive it by posting MessageCode messages. onResume re-registers that handler if it is missing,
 * asks "LocationManager" for local data, triggers a throttled server refresh, requests the device
 * account and sends any pending VIP fix; onPause unregisters the handler. refreshView rebuilds the
 * action bar title, subtitle and icon and the VIP expiry banner from managers shared on MainApp.
 * Tab changes, info popups and waiting dialogs all run through mHandler.
 */
package com.cysanix.dingweibao.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.MCPopupWindow;
import com.cysanix.dingweibao.utility.MCWaitingWindow;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.SherlockViewPagers;
import com.cysanix.dingweibao.utility.TimeFactory;
import com.cysanix.dingweibao.view.feature.FeatureAnalysisView;
import com.cysanix.dingweibao.view.feature.FeatureCameraView;
import com.cysanix.dingweibao.view.feature.FeatureFenceView;
import com.cysanix.dingweibao.view.feature.FeatureHistoryView;
import com.cysanix.dingweibao.view.feature.FeatureLocateView;
import com.cysanix.dingweibao.view.feature.FeatureMonitorView;
import com.cysanix.dingweibao.view.feature.FeaturePictureView;
import com.cysanix.dingweibao.view.feature.FeatureRecordView;
import com.cysanix.dingweibao.view.feature.FeatureSetView;
import com.cysanix.dingweibao.view.feature.FeatureSettingsView;
import com.cysanix.dingweibao.view.feature.FeatureTrackView;
import com.umeng.analytics.MobclickAgent;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/***
 * 终端功能界面
 */
public class FeatureActivity extends SherlockActivity {
    // 设置所有菜单ID
	public static final int ID_LOCATE = 0x00;
	/**
	 * Each ID is both the tab identifier handed to SherlockViewPagers and, because IDS in
	 * initViewPagers lists them in the same order, the index into that method's parallel arrays
	 * (ID_LOCATE 0x00 through ID_SET 0x0A).
	 */
	public static final int ID_HISTORY = 0x01;
	public static final int ID_TRACK = 0x02;
	public static final int ID_FENCE = 0x03;
	public static final int ID_MONITOR = 0x04;
	public static final int ID_RECORD = 0x05;
	public static final int ID_CAMERA = 0x06;
	public static final int ID_PICTURE = 0x07;
	public static final int ID_ANALYSIS = 0x08;
	public static final int ID_SETTINGS = 0x09;
	public static final int ID_SET = 0x0A;
	
	// 变量定义
	private MainApp mContext = null;
	/**
	 * Root layout, used as the anchor view for both the info popup and the waiting window.
	 */
	private LinearLayout mView = null;
	private TextView mVIPExpiredTextView = null;
	private LinearLayout mVIPExpiredLayout = null;
	/**
	 * Holds only the tabs actually shown, in display order; its positions line up one-to-one with
	 * mViewList.
	 */
	private List<SherlockViewPagers.TabView> mTabViewList = null;
	private ViewPager mViewPager = null;
	/**
	 * Filled by mViewPagers.init; initAllView pairs entry i here with entry i of mTabViewList, so
	 * both lists must come from the same initViewPagers call.
	 */
	private List<View> mViewList = null;
	private MCPopupWindow mPopupWindow = null;
	/**
	 * The page wrappers below are assigned only for tabs present in mTabViewList and stay null
	 * otherwise; refreshView null-checks the ones it uses.
	 */
	private FeatureLocateView mLocateView = null;
	private FeatureHistoryView mHistoryView = null;
	private FeatureTrackView mTrackView = null;
	private FeatureFenceView mFenceView = null;
	private FeatureMonitorView mMonitroView = null;
	private FeatureSettingsView mSettingsView = null;
	private FeatureSetView mSetView = null;
	private FeatureRecordView mRecordView = null;
	private FeatureCameraView mCameraView = null;
	private FeaturePictureView mPictureView = null;
	private FeatureAnalysisView mAnalysisView = null;
	private MCWaitingWindow mWaitingPopupWindow = null;
	/**
	 * Phone captured when MSG_ACCOUNT_FIX opens the VIP web page; fixVIP consumes it and resets it
	 * to null on the next onResume.
	 */
	private String mFixVIPPhone = null;
	
	SherlockViewPagers mViewPagers = null;
	
	/*********************************************************************************************
	 * 创建Activity，初始化界面
	 ********************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // mContext must be set first, because every later step, including the handler registration
	    // below, goes through MainApp's managers.
	    mContext = (MainApp)this.getApplicationContext();
	    mContext.addActivity(this);
	    // mHandler is a field initializer, so it already exists here, before super.onCreate runs.
	    mContext.mHandlerManager.put(this.getClass().getSimpleName(), mHandler);
		// The theme is set before super.onCreate so that it applies to the window being created.
		setTheme(R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);
		// 请求不确定进度条窗口特性
	    requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		setContentView(R.layout.activity_feature_layout);
		mView = (LinearLayout)findViewById(R.id.id_view);
		mViewPager = (ViewPager)findViewById(R.id.vPager);
		// initViewPagers does nothing unless both mViewPagers and mTabViewList are non-null, so
		// they are created before it runs.
		mViewPagers = new SherlockViewPagers(mContext, this);
		mTabViewList = new ArrayList<SherlockViewPagers.TabView>();
		initViewPagers(ID_LOCATE);
		// Must follow initViewPagers, since it reads the mViewList that call produces.
		initAllView();
	}
	
	/**
	 * Only asks the account manager to fetch the account; refreshView reads whatever
	 * getDeviceAccountInfo holds when it runs, so the banner may reflect data from an earlier
	 * fetch.
	 */
	private void getVIPExpired(){
	    String phone = mContext.mDeviceManager.getDevicePhone();
	    mContext.mAccountManager.getDeviceAccountFromServer(phone);
	}
	
	/*********************************************************************************************
	 * Activity接续，添加消息接收处理
	 ********************************************************************************************/
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs first and may call finish when no device is selected; the remaining steps still
		// execute in that case.
		refreshView();
		MobclickAgent.onResume(this);
		// onPause removes the registration, so it is restored here before any of the requests
		// below can reply to this screen.
		if (mContext.mHandlerManager.get(this.getClass().getSimpleName()) == null) {
			mContext.mHandlerManager.put(this.getClass().getSimpleName(), mHandler);
		}
		mContext.mHandlerManager.sendMessage("LocationManager", MessageCode.MSG_LOCATION_LOCAL_GETLIST, null);
		// false means the refresh is sent only when the last stored sync is old enough; the menu's
		// refresh item passes true to force it.
		sendMessageForRefresh(false);
		getVIPExpired();
		// After the user returns from the VIP web page, this sends the fix request recorded by
		// MSG_ACCOUNT_FIX.
		fixVIP();
	}
	
	/*********************************************************************************************
	 * Activity暂停，移除消息接收处理
	 ********************************************************************************************/
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mContext.mHandlerManager.remove(this.getClass().getSimpleName());
	}
	
	/*********************************************************************************************
	 * Activity销毁
	 ********************************************************************************************/
	@Override
	protected void onDestroy() {
	    // Open popup windows are dismissed so they do not outlive the activity's window.
	    if (mPopupWindow != null){
	        mPopupWindow.dismiss();
	    }
	    if (mWaitingPopupWindow != null) {
	        mWaitingPopupWindow.dismiss();
	    }
	    super.onDestroy();
	    mContext.removeActivity(this);
	}
	
	/*********************************************************************************************
	 * 重写返回按钮的响应事件
	 ********************************************************************************************/
	@Override
	public void onBackPressed() {
		// On any tab other than locate, Back posts MSG_TAB_POSITION with ID_LOCATE to this
		// activity's own handler, which switches to that tab; Back exits only from the locate tab.
		int viewID = mViewPagers.getCurrentViewID(mTabViewList);
		if ( viewID != ID_LOCATE){
		    Bundle bundle = new Bundle();
	        bundle.putInt("Id", ID_LOCATE);
	        mContext.mHandlerManager.sendMessage(this.getClass().getSimpleName(), MessageCode.MSG_TAB_POSITION, bundle); 
		}else{
		    super.onBackPressed();
		}
	}
	
	/*********************************************************************************************
	 * 菜单创建
	 * 
	 * 返回值：创建成功返回true，否则false
	 ********************************************************************************************/    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Fixed at false, so both items always get the light icons.
		boolean isNight = false;
        menu.add(R.string.title_refresh).setIcon(isNight?R.drawable.icon_dark_refresh:R.drawable.icon_light_refresh)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(R.string.title_help).setIcon(isNight?R.drawable.icon_dark_help:R.drawable.icon_light_help)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }
    
	/*********************************************************************************************
	 * 菜单响应
	 * 
	 * 返回值：返回键时返回false，否则true
	 ********************************************************************************************/   
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Per the header comment, Up returns false and finishes the activity; every other item
		// returns true.
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
		    finish();
		    result = false;
		} 
		else {
			// The items are added with no ids, so they are told apart by comparing their titles
			// with the same string resources used in onCreateOptionsMenu.
			String itemInfo = (String) item.getTitle();
			if(itemInfo.equals(mContext.getResources().getString(R.string.title_refresh))) 
			{
				sendMessageForRefresh(true);
			} 
			else if(itemInfo.equals(mContext.getResources().getString(R.string.title_help))) 
			{
			    String url = mContext.getString(R.string.app_website_feature);
			    mContext.startWebView(WebActivity.class, url);
			}
		}
        return result;
	}
    
	/**
	 * Throttles device refreshes per phone by keeping the last sync time in shared preferences
	 * under that phone, with the key "deviceSyncTime".
	 */
	private void sendMessageForRefresh(boolean now)
	{
		// 获取当前手机号码
		String phone = mContext.mDeviceManager.getDevicePhone();
		
		// 获取保存号码的同步时间
		String lastTime = mContext.mSharedPreferences.getString(phone, "deviceSyncTime",
																"2014-01-01 00:00:00");
		
		// 计算上次同步时间至当前时间的差，并获取默认刷新时间
		int interval = TimeFactory.getPassedTime(lastTime);
		// Threshold in the unit returned by TimeFactory.getPassedTime.
		int defaultTime = 1800;
		// The comparison is strict: an interval of 1801 triggers a refresh, while 1800 does not
		// unless now is true.
		boolean result = interval > defaultTime;
		
		// The new sync time is stored before the request is sent, so resumes inside the window do
		// not send it again, even if the request later fails.
		if (result || now)
		{
			new DebugFactory().debug(mContext.isDebug(), "LOCATION", " interval:"+interval+" defaultTime:"+defaultTime+" result:"+result+" now:"+now);
			// 保存当前同步时间
			mContext.mSharedPreferences.putString(phone, "deviceSyncTime", TimeFactory.getCurrentTimeString());
			
			// 通知刷新设备信息
			Bundle bundle = new Bundle();
			bundle.putString("phone", phone);
			// LocationManager receives the phone number and fetches the latest data for that
			// device.
			mContext.mHandlerManager.sendMessage("LocationManager", MessageCode.MSG_LOCATION_GETLATESTLIST, bundle);
		}
	}
	
	/**
	 * Sends the VIP fix at most once per MSG_ACCOUNT_FIX, because the phone is cleared right after
	 * sending.
	 */
	private void fixVIP(){
	    if (mFixVIPPhone != null){
	        mContext.mMaintainManager.sendFixVIPMessage(mFixVIPPhone);
	        mFixVIPPhone = null;
	    }
	}
	/*********************************************************************************************
	 * 设备详细视窗更新
	 ********************************************************************************************/   
	public void refreshView(){
	    // An index of -1 means no device is selected, so the screen closes; any other value
	    // refreshes the header, the banner and some of the pages.
	    int deviceIndex = mContext.mDeviceManager.getDeviceIndex();
	    if (deviceIndex == -1){
	        finish();
	    }else{
    		// 更新设备主图标
    		if (deviceIndex >= 0 && deviceIndex < mContext.mDeviceManager.mDeviceList.getListSize())
    		{
    			// The head icon is set only when the index lies within the device list; the other
    			// updates below do not depend on this check.
    			Drawable headDrawable = mContext.mDeviceManager.getHeadDrawable(deviceIndex);
    			getSupportActionBar().setIcon(headDrawable);
    		}
    		
    		// 更新设备状态
    		DeviceInfo deviceInfo = mContext.mDeviceManager.getDeviceInfo();
    		if(deviceInfo != null) {
    			ActionBar bar = getSupportActionBar();
    			String name = deviceInfo.getName();
    			// An empty battery string leaves the name alone; for example, name "A" with
    			// battery "80" becomes the title "A (80%)".
    			String battery = mContext.mXmppRosterManager.getBatteryFromPresence(deviceInfo.getNetwork());
    			if (battery.length() > 0) {
    				name = name+" ("+battery+"%)";
    			}
    			bar.setTitle(name);
    			String[] statusArray = mContext.getResources().getStringArray(R.array.statusArray);
    			int status = deviceInfo.getStatus();
    			// The status number is used directly as the index into the statusArray resource.
    			String statusName = statusArray[status];
    			String networkName = mContext.mXmppRosterManager.getNetworkFromPresence(deviceInfo.getNetwork());
    			if (networkName.length() > 0){
    				statusName = statusName+" ("+networkName+")";
    			}
    			bar.setSubtitle(statusName);
    		}
    		// When no account info is held, the banner keeps whatever visibility it had (hidden at
    		// start by initAllView).
    		AccountInfo info = mContext.mAccountManager.getDeviceAccountInfo();
    		if (info != null) {
    			// Stays 0 when there is no expiry time, which makes days 0 and shows the expired
    			// text.
    			int timeless = 0;
    			Timestamp expiredTime = info.getExpiredTime();
    			if (expiredTime != null)
    				timeless = TimeFactory.getFutureTime(expiredTime);
    			// Integer division by 86400, the number of seconds in a day; for example 200000
    			// gives 2 days and the text vip_expire1 + "2" + vip_expire2, while any result of 0
    			// or less, including past expiry, shows vip_expired.
    			int days = timeless/(24*3600);
    			if (days <=0) {
    			    mVIPExpiredTextView.setText(mContext.getString(R.string.vip_expired));
    				mVIPExpiredLayout.setVisibility(View.VISIBLE);
    			} else if (days <= 5){
    			    String vip_expire1 = mContext.getString(R.string.vip_expire1);
    			    String vip_expire2 = mContext.getString(R.string.vip_expire2);
    			    mVIPExpiredTextView.setText(vip_expire1+days+vip_expire2);
    			    mVIPExpiredLayout.setVisibility(View.VISIBLE);
    			} else {
    				mVIPExpiredLayout.setVisibility(View.GONE);
    			}
    		}
    		// Only the locate, history, track, monitor and set pages are refreshed here; the other
    		// wrappers are not touched.
    		if (mLocateView != null) mLocateView.refreshView();
    		if (mHistoryView != null) mHistoryView.refreshView();
    		if (mTrackView != null) mTrackView.refreshView();
    		if (mMonitroView != null) mMonitroView.refreshView();
    		if (mSetView != null) mSetView.refreshView();
	    }
	}
	
	/*********************************************************************************************
	 * 界面初始化
	 ********************************************************************************************/
	private void initViewPagers(int defaultId){
		// Rebuilds the tab set from seven parallel arrays indexed by tab ID; defaultId is the tab
		// marked visible before the pager is set up.
		if (mViewPagers != null && mTabViewList != null) {
			// Decides which tabs exist: fence is never shown, monitor, record and picture depend
			// on isChannelVisible, and camera depends on isCameraVisible.
			final boolean MENUS_SHOW[] = new boolean[]{true, true, true, false, isChannelVisible(), 
					isChannelVisible(), isCameraVisible(), isChannelVisible(), true, true, true};
			final int IDS[] = new int[]{ID_LOCATE, ID_HISTORY, ID_TRACK, ID_FENCE, ID_MONITOR, ID_RECORD,
										ID_CAMERA, ID_PICTURE, ID_ANALYSIS, ID_SETTINGS, ID_SET};
			final int ICONS_RESID[] = new int[]{R.drawable.icon_feature_locate,R.drawable.icon_feature_history,
												R.drawable.icon_feature_track,R.drawable.icon_feature_fence,
												R.drawable.icon_feature_monitor,R.drawable.icon_feature_record,
												R.drawable.icon_feature_camera,R.drawable.icon_feature_picture,
												R.drawable.icon_feature_analysis,R.drawable.icon_feature_settings,
												R.drawable.icon_feature_set};
			final int TABS_RESID[] = new int[]{R.string.tab_feature_locate, R.string.tab_feature_history, R.string.tab_feature_track,
												R.string.tab_feature_fence, R.string.tab_feature_monitor, R.string.tab_feature_record,
												R.string.tab_feature_camera, R.string.tab_feature_picture, R.string.tab_feature_analysis,
												R.string.tab_feature_settings, R.string.tab_feature_set};
			final int VIEWS_RESID[] = new int[]{R.layout.view_feature_locate, R.layout.view_feature_history, R.layout.view_feature_track,
												R.layout.view_feature_fence, R.layout.view_feature_monitor, R.layout.view_feature_record,
												R.layout.view_feature_camera, R.layout.view_feature_picture, R.layout.view_feature_analysis,
												R.layout.view_feature_settings, R.layout.view_feature_set};
			// Per-tab flag passed into each TabView alongside the layout; setSelectedViewVisible
			// then sets the flag for defaultId.
			final boolean VIEWS_SHOW[] = new boolean[]{true, false, true, false, false, 
													   false, false, false, false, false, true};
			final int ACTIONS[] = new int[]{SherlockViewPagers.ACTION_NEW_VIEW, SherlockViewPagers.ACTION_NEW_VIEW, SherlockViewPagers.ACTION_NEW_VIEW,
											SherlockViewPagers.ACTION_NEW_VIEW, SherlockViewPagers.ACTION_NEW_VIEW, SherlockViewPagers.ACTION_NEW_VIEW,
											SherlockViewPagers.ACTION_NEW_VIEW, SherlockViewPagers.ACTION_NEW_VIEW, SherlockViewPagers.ACTION_NEW_VIEW,
											SherlockViewPagers.ACTION_NEW_VIEW, SherlockViewPagers.ACTION_NEW_VIEW};
			// Cleared so that a rebuild from MSG_TAB_POSITION starts from an empty list instead of
			// appending duplicates.
			mTabViewList.clear();
			for(int i = 0; i < IDS.length; i++) {
				// Skipped tabs leave no gap, so list positions differ from IDs; with fence hidden,
				// monitor (ID 0x04) would sit at position 3.
				if (MENUS_SHOW[i]) {
					mTabViewList.add(mViewPagers.new TabView(IDS[i], ICONS_RESID[i], TABS_RESID[i], VIEWS_RESID[i], 
															 VIEWS_SHOW[i], ACTIONS[i]));
				}
			}
			// Must run before init so that the requested tab is already flagged when the pager
			// views are built.
			mViewPagers.setSelectedViewVisible(mTabViewList, defaultId, true);
			mViewList = mViewPagers.init(mTabViewList, mViewPager);
		}
	}
	
	/**
	 * Returns true if the account has more than one VIP month, or build date plus seven days is at
	 * or before now, or the channel is neither "baidu" nor "m360".
	 */
	private boolean isChannelVisible(){
	    boolean result = false;
        String channel_name = mContext.getAppChannel();
        boolean isMarket = channel_name.equals("baidu") ||
                           channel_name.equals("m360");
        int vipDate = mContext.mAccountManager.getVIPMonths();
        // Starts positive, so a missing build date counts as still inside the seven-day window and
        // blocks only that condition.
        int compareData = 1;
        Date buildDate = mContext.getBuildDate();
        if (buildDate != null){
	        Calendar newData = Calendar.getInstance();
	        newData.setTime(buildDate);
	        newData.add(Calendar.DATE, 7);    //日期加七天
	        Date nowDate = new Date();
	        // compareTo is 0 or negative once build date plus seven days has been reached; for
	        // example, a build three days old gives a positive value.
	        compareData = newData.getTime().compareTo(nowDate);
            new DebugFactory().debug(mContext.isDebug(), "APP", "Feature: buildDate:"+buildDate.toString()+
                                    ", +7date: "+newData.getTime().toString()+", curDate: "+nowDate.toString()+
                                    ", compare: "+compareData);
        }
	    // Example: a "baidu" build three days old with one VIP month fails all three tests, so the
	    // gated tabs are hidden.
	    if ((vipDate > 1) ||
	        (compareData <= 0) || 
	        (!isMarket)){
	        result = true;
	    }
	    return result;
	}
	
	/**
	 * Camera requires the channel test to pass and a non-zero camera capability from the
	 * customized manager.
	 */
	private boolean isCameraVisible(){
	    boolean result = false;
	    if (isChannelVisible()) {
	        int  cameraCap = mContext.mCustomizedManager.getCameraCap();
	        if (cameraCap != 0)
	            result = true;
	    }
	    return result;
	}
	/*********************************************************************************************
	 * 初始化所有界面
	 ********************************************************************************************/
	private void initAllView() { 
		//初始化vip过期界面选项
		mVIPExpiredTextView = (TextView)findViewById(R.id.id_vipexpired_title);
		// The banner starts hidden; refreshView decides whether to show it once account info is
		// available.
		mVIPExpiredLayout = (LinearLayout)findViewById(R.id.id_vipexpired);
		mVIPExpiredLayout.setVisibility(View.GONE);
		// Tapping the banner posts MSG_ACCOUNT_FIX to this activity's own handler, the same path
		// the popup's VIP button uses.
		mVIPExpiredLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    		    // 准备传输数据
    			Bundle bundle = new Bundle();
    			bundle.putString("phone", mContext.mDeviceManager.getDevicePhone());
    
                // 通知显示VIP页面
    			mContext.mHandlerManager.sendMessage("FeatureActivity", MessageCode.MSG_ACCOUNT_FIX, bundle);
			}
		});
		
		// Each wrapper is built on the page view at the same position as its tab, and every run
		// replaces the wrappers for tabs that are present.
		if (mViewList != null && mTabViewList != null) {
			for(int i = 0; i < mTabViewList.size(); i++) {
				int id = mTabViewList.get(i).getId();
				if (ID_LOCATE == id) {
					mLocateView = new FeatureLocateView(mContext, mViewList.get(i));
				} else if (ID_HISTORY == id) {
					mHistoryView = new FeatureHistoryView(mContext, mViewList.get(i));
				} else if (ID_TRACK == id) {
					mTrackView = new FeatureTrackView(mContext, mViewList.get(i));
				} else if (ID_FENCE == id) {
					mFenceView = new FeatureFenceView(mContext, mViewList.get(i));
				} else if (ID_RECORD == id) {
					mRecordView = new FeatureRecordView(mContext, mViewList.get(i));
				} else if (ID_MONITOR == id) {
					mMonitroView = new FeatureMonitorView(mContext, mViewList.get(i));
				} else if (ID_CAMERA == id) {
					mCameraView = new FeatureCameraView(mContext, mViewList.get(i));
				} else if (ID_PICTURE == id) {
				    mPictureView = new FeaturePictureView(mContext, mViewList.get(i));
				} else if (ID_ANALYSIS == id) {
				    mAnalysisView = new FeatureAnalysisView(mContext, mViewList.get(i));
				} else if (ID_SETTINGS == id) {
					mSettingsView = new FeatureSettingsView(mContext, mViewList.get(i));
				} else if (ID_SET == id) {
				    // Only the set page also receives the tab list.
				    mSetView = new FeatureSetView(mContext, mViewList.get(i), mTabViewList);
				}
			}
		}
	}
		
	/*********************************************************************************************
	 * 地址详细信息弹出栏
	 ********************************************************************************************/
	private void showInfoDetailPopup(final String attention, final String info, final int visibility){
		// Any popup that is already open is dismissed first, and the calling thread pauses 100 ms
		// before the new popup is created.
		if (mPopupWindow != null){
			mPopupWindow.dismiss();
			mPopupWindow = null;
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				new DebugFactory().error("OS", "InterruptedException.", ex);
			}
		}
		
		mPopupWindow = new MCPopupWindow(mContext, mView, R.color.window_bg, R.layout.view_feature_info_detail);
		// The popup's contents are filled through this callback, which passes the popup's own view
		// to setViewOnPopupWindowForInfo.
		mPopupWindow.onView( new MCPopupWindow.ViewListener(){

			@Override
			public void setView() {
				setViewOnPopupWindowForInfo(mPopupWindow.getView(), attention, info, visibility);
			}
		});   
	}
	
	private void setViewOnPopupWindowForInfo(View view, final String attention, final String info, final int visibility){
		RelativeLayout closeLayout = (RelativeLayout) view.findViewById(R.id.id_close);
		// This and the fix and return buttons dismiss the popup and clear the field, so the next
		// showInfoDetailPopup finds nothing to dismiss.
		closeLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		});

		EditText attentionEditText = (EditText) view.findViewById(R.id.id_attention);
		attentionEditText.setText(attention);
		
		final EditText infoEditText = (EditText) view.findViewById(R.id.id_info);
		infoEditText.setText(info);

		TextView viewInfoTextView = (TextView) view.findViewById(R.id.id_view_info);
		// Each tap toggles the info text between VISIBLE and GONE.
		viewInfoTextView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoEditText.getVisibility() == View.VISIBLE){
					infoEditText.setVisibility(View.GONE);
				}
				else{
					infoEditText.setVisibility(View.VISIBLE);
				}
			}
		});

		Button vipButton = (Button)view.findViewById(R.id.id_vip);
		// Starts the VIP flow through MSG_ACCOUNT_FIX but leaves this popup open.
		vipButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // 准备传输数据
			    Bundle bundle = new Bundle();
			    bundle.putString("phone", mContext.mDeviceManager.getDevicePhone());

                // 通知显示VIP页面
			    mContext.mHandlerManager.sendMessage("FeatureActivity", MessageCode.MSG_ACCOUNT_FIX, bundle);
			}
		});

		Button fixVIPButton = (Button)view.findViewById(R.id.id_fix);
		fixVIPButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toast is chosen after the fix request is sent: the online text when the
				// device status is STATUS_ONLINE, the offline text otherwise.
				mContext.mMaintainManager.sendFixMessage(mContext.mDeviceManager.getDevicePhone());
				int showTextID = R.string.msg_fix_offline_ok;
				int deviceStatus = mContext.mDeviceManager.getDeviceStatus();
				if (deviceStatus == DeviceInfo.STATUS_ONLINE)
					showTextID = R.string.msg_fix_online_ok;
				Toast.makeText(mContext, showTextID, Toast.LENGTH_SHORT).show(); 
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		});
		
		Button returnButton = (Button)view.findViewById(R.id.id_return);
		returnButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		});
	}
	
    /*********************************************************************************************
     * 手机信息变化接收处理器
     * 
     * 类的使用：使用Message从其他线程接收消息
     ********************************************************************************************/
    private Handler mHandler = new Handler() {
        // One Bundle field is shared by all cases and overwritten by each message that reads data.
        Bundle bundle = null;
        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {                
                // On logout, the registration screen is started and this screen closes.
                case MessageCode.MSG_LOGOUT:
                    mContext.startActivity(AccountRegisterActivity.class, null);
                    finish();
                    break;
                case MessageCode.MSG_CONNECTIVITY:
                // These messages fall through to a full refreshView.
                case MessageCode.MSG_LOCATION_HISTORY_REFRESH:
                case MessageCode.MSG_LOCATION_TRACK_REFRESH:
                case MessageCode.MSG_DEVICE_STATUS:
                    refreshView();
                    break;
                case MessageCode.MSG_LOCATION_TRACK_TODAY:
                    if (mTrackView != null){
                        mTrackView.refreshTodayView();
                    }
                    break;
                case MessageCode.MSG_INFO:
                    // The finish message is only queued, so it closes the waiting window after the
                    // popup below has been shown.
                    mHandler.sendEmptyMessage(MessageCode.MSG_WAITING_FINISH);
                	bundle = msg.getData();
                	String attention = bundle.getString("attention");
                	String info = bundle.getString("info");
                	int visibility = bundle.getInt("visibility");
                	showInfoDetailPopup(attention, info, visibility);
                    break;
                case MessageCode.MSG_ACCOUNT_FIX:
                    bundle = msg.getData();
                    // The phone is kept so that fixVIP sends the fix once the user comes back from
                    // the web page.
                    mFixVIPPhone = bundle.getString("phone");
                    String vipurl = mContext.getString(R.string.app_website_vip);
                    // ?p=<phone> is appended only when the URL has no query string yet.
                    if (!vipurl.contains("?"))
                        vipurl += "?p="+mFixVIPPhone;
    	            mContext.startWebView(WebActivity.class, vipurl);
                    break;
                case MessageCode.MSG_TAB_POSITION:
                    bundle = msg.getData();
                    int selected_id = bundle.getInt("Id");
                    if (mViewPagers != null && mTabViewList != null) {
                        // If the requested tab is not currently flagged visible, the pager and all
                        // wrappers are rebuilt with it as the default, so the position lookup
                        // below can find it.
                        if (!mViewPagers.getSelectedViewVisible(mTabViewList, selected_id)){
                            initViewPagers(selected_id);
                        	initAllView();
                        }
            			int position = mViewPagers.getSelectedViewPostion(mTabViewList, selected_id);
            			mViewPagers.selectTab(position);
                    }
                    break;
                case MessageCode.MSG_SHARE:
                    new DebugFactory().debug(mContext.isDebug(), "LOCATION", "MSG_SHARE");
                    mContext.startShareActivity(msg);
                    break;
                case MessageCode.MSG_URL:
                    bundle = msg.getData();
                    String url = bundle.getString("url");
                    mContext.startWebView(WebActivity.class, url);
                    break;
                case MessageCode.MSG_LOCATORLOCATION:
                    new DebugFactory().debug(mContext.isDebug(), "LOCATION", "Post request address done.");
                    break;
                case MessageCode.MSG_WAITING_START:
                    // Bundle.getInt yields 0 if the key is absent.
                    int estimatedSeconds = msg.getData().getInt("EstimatedSeconds");
                    if (mWaitingPopupWindow != null) {
                        mWaitingPopupWindow.dismiss();
                        mWaitingPopupWindow = null;
                    }
                    mWaitingPopupWindow = new MCWaitingWindow(mContext, mView, R.color.dialog_bg, 
																R.layout.dialog_waiting_layout);
                    // Its prompt action posts MSG_LOCATION_LOCATOR_REFRESH to this handler, which
                    // closes the window and shows the latest location detail.
                    MCWaitingWindow.onPromptListener listener= new MCWaitingWindow.onPromptListener(){

						@Override
						public boolean onPrompt() {
						    mContext.mHandlerManager.sendMessage("FeatureActivity", MessageCode.MSG_LOCATION_LOCATOR_REFRESH, null);  
							return false;
						}
                    	
                    };
                    mWaitingPopupWindow.prompt(mContext.getResources().getString(R.string.msg_server_timeout_refuse), 
                    							8);
                    mWaitingPopupWindow.start(estimatedSeconds);
                    //设置取消
                    mWaitingPopupWindow.setonPromptListener(listener);
                    break;
                case MessageCode.MSG_WAITING_FINISH:
                    if (mWaitingPopupWindow != null) {
                        mWaitingPopupWindow.dismiss();
                        mWaitingPopupWindow = null;
                    }
                    break;                
                case MessageCode.MSG_REFRESH_START:
                    // This works because FEATURE_INDETERMINATE_PROGRESS was requested in onCreate.
                    setSupportProgressBarIndeterminateVisibility(true);
                    break;
                case MessageCode.MSG_REFRESH_FINISH:
                    setSupportProgressBarIndeterminateVisibility(false);
                    break;
                case MessageCode.MSG_LOCATION_LOCATOR_REFRESH:
                    // Closes any open waiting window, pausing 100 ms as in showInfoDetailPopup,
                    // before refreshing and showing the locate page's last location detail.
                    if (mWaitingPopupWindow != null) {
                        mWaitingPopupWindow.dismiss();
                        mWaitingPopupWindow = null;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            new DebugFactory().error("OS", "InterruptedException.", ex);
                        }
                    }
                 // 刷新气泡，判断当前详细地址是否有效
                    refreshView();
                    mLocateView.showLastLocationDetail();
                    break;
                default:
                    break;
            }
        }
    };
    
}
