/*
 * Hosts the main device list screen, built from a MainMenu sliding left menu and a MainContent
 * body, and refreshView redraws both together. Its Handler is registered in the app's handler
 * manager under "MainActivity" from onCreate until onDestroy. It turns MessageCode messages from
 * elsewhere into view refreshes, the waiting popup, contact picking and a return to registration
 * on logout. On each resume it logs the account out if it is missing or not ready, hides the
 * launcher notification, connects and redraws; on destroy it shows that notification again if the
 * shortcut preference is on.
 */
package com.cysanix.dingweibao.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.PolicyAdminReceiver;
import com.cysanix.dingweibao.control.device.DeviceAdapter;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.utility.MCWaitingWindow;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.NotificationFactory;
import com.cysanix.dingweibao.view.main.MainContent;
import com.cysanix.dingweibao.view.main.MainMenu;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends SherlockActivity implements View.OnTouchListener {
	private MainApp mContext = null;
	private MainMenu mMainMenu = null;
	private MainContent mMainContent = null;
	private RelativeLayout mView = null;

	private MCWaitingWindow mWaitingPopupWindow = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent;
			Bundle data;
			switch (msg.what) {
			// About UI
			case MessageCode.MSG_CONNECTIVITY:
				MainActivity.this.refreshView();
				break;
			case MessageCode.MSG_REFRESH_START:
				MainActivity.this.getMainContent().getDeviceListView()
						.onRefreshStart();
				break;
			case MessageCode.MSG_REFRESH_FINISH:
				MainActivity.this.getMainContent().getDeviceListView()
						.onRefreshFinish();
				MainActivity.this.refreshView();
				break;

			// Update notice in the left menu
			case MessageCode.MSG_NEW_UPDATE:
				// Bundle.getBoolean returns false when the key is absent, which hides the update
				// notice.
				mMainMenu.showNewUpdate(msg.getData().getBoolean("IsNewUpdate"));
				break;
			// Back to registration
			case MessageCode.MSG_LOGOUT:
				// Registration is started first and then this screen finishes, so it is not left
				// underneath.
				mContext.startActivity(AccountRegisterActivity.class, null);
				MainActivity.this.finish();
				break;

			case MessageCode.MSG_CONTACT_SELECTION:
				intent = new Intent(mContext, ContactListActivity.class);
				// The message code doubles as the request code, and onActivityResult matches it to
				// run doContactSelect; the add-contact case below pairs with doContactAdd in the
				// same way.
				MainActivity.this.startActivityForResult(intent, MessageCode.MSG_CONTACT_SELECTION);
				break;
			case MessageCode.MSG_DEVICE_ADD_MANUAL:
				mMainContent.showManualDialog(mView);
				break;
			case MessageCode.MSG_DEVICE_ADD_CONTACT:
				intent = new Intent(mContext, ContactListActivity.class);
				MainActivity.this.startActivityForResult(intent, MessageCode.MSG_DEVICE_ADD_CONTACT);
				break;
			// Show the waiting window
			case MessageCode.MSG_WAITING_START:
				// A missing EstimatedSeconds reads as 0. Any popup already showing is dismissed
				// before the new one is made, so only one waiting window exists at a time.
				data = msg.getData();
				int seconds = data.getInt("EstimatedSeconds");

				if (mWaitingPopupWindow != null) {
					mWaitingPopupWindow.dismiss();
					mWaitingPopupWindow = null;
				}

				mWaitingPopupWindow = new MCWaitingWindow(mContext, mView,
						R.color.dialog_bg, R.layout.dialog_waiting_layout);

				if (mWaitingPopupWindow != null) {
					mWaitingPopupWindow.start(seconds);
				}
				break;
			// Hide the waiting window
			case MessageCode.MSG_WAITING_FINISH:

				if (mWaitingPopupWindow != null) {
					mWaitingPopupWindow.dismiss();
					mWaitingPopupWindow = null;
				}
				// The view is redrawn after the popup closes, because the waited-for work may have
				// changed the devices.
				MainActivity.this.refreshView();
				break;
			// Every kind of device list change is handled the same way: menu and content are both
			// redrawn.
			case MessageCode.MSG_DEVICE_ADD:
			case MessageCode.MSG_DEVICE_DELETE:
			case MessageCode.MSG_DEVICE_STATUS:
			case MessageCode.MSG_DEVICE_REFRESH:
			case MessageCode.MSG_DEVICE_MOVE:
			case MessageCode.MSG_DEVICE_WAITLIST_ADD:
			case MessageCode.MSG_DEVICE_WAITLIST_DELETE:
				MainActivity.this.refreshView();
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		mContext = (MainApp) getApplicationContext();
		mContext.addActivity(this);
		mContext.mHandlerManager.put("MainActivity", mHandler);

		// The update check runs only for the "DWB" app model, and the device admin request at the
		// end of onCreate runs only when isAppModelYsb is true.
		if (((MainApp) mContext.getApplicationContext()).getAppModel().equals(
				"DWB")) {
			mContext.checkUpdate(this, false, false);
		}

		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setTitle(R.string.title_family);
		getSupportActionBar().setIcon(R.drawable.icon_head_family);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		super.onCreate(savedInstanceState);

		mMainMenu = new MainMenu(mContext, this);
		mMainMenu.setLeftSlidingMenu(R.layout.slidingmenu_main_left);
		mMainContent = new MainContent(mContext, this);
		mMainContent.setContentView(R.layout.activity_device_layout);

		mView = (RelativeLayout) findViewById(R.id.id_view);

		// Customized info for the account's phone is synced and contacts are loaded once per
		// creation, not on every resume.
		mContext.mCustomizedManager.syncCustomizedInfo(mContext.mAccountManager
				.getAccountInfo().getPhone());

		// Load contacts
		mContext.mContactManager.load();

		if (mContext.isAppModelYsb()) {
			requestDeviceAdmin();
		}
	}

	public void onResume() {
		super.onResume();
		AccountInfo stAccountInfo = mContext.mAccountManager.getAccountInfo();

		// A missing or not-ready account triggers logout, which the handler receives as MSG_LOGOUT
		// and answers by going back to registration.
		if (stAccountInfo == null || !stAccountInfo.isReady()) {
			mContext.mAccountManager.logout("MainActivity");
		}

		NotificationFactory.hideLogo(this);
		mContext.getInit().connect();
		mMainContent.showTips();
		mMainContent.refreshView();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The device adapter is cleaned on every pause; onResume refreshes the content again.
		mMainContent.getDeviceAdapter().clean();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();

		mContext.mHandlerManager.remove("MainActivity");
		mContext.removeActivity(this);

		// The logo notification is shown only when appShortcutPref is true, and onResume hides it
		// again.
		Boolean value = mContext.mSharedPreferences.getBoolean(
				"appShortcutPref", false);
		if (value) {
			NotificationFactory.showLogo(this, MainActivity.class);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are passed on to MainContent unchanged, and its return value decides whether the
		// event is consumed.
		return mMainContent.onTouch(v, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK starts the follow-up action. Request code 1, used by requestDeviceAdmin,
		// falls to default and is ignored.
		switch (requestCode) {
		case MessageCode.MSG_CONTACT_SELECTION:
			if (resultCode == RESULT_OK) {
				mMainContent.doContactSelect();
			}
			break;
		case MessageCode.MSG_DEVICE_ADD_CONTACT:
			if (resultCode == RESULT_OK) {
				mMainContent.doContactAdd();
			}
			break;
		default:
			break;
		}
	}

	public void refreshView() {
		mMainMenu.refreshView();
		mMainContent.refreshView();
	}

	public MainMenu getMainMenu() {
		return mMainMenu;
	}

	public MainContent getMainContent() {
		return mMainContent;
	}

	public DeviceAdapter getDeviceAdapter() {
		return mMainContent.getDeviceAdapter();
	}

	public Handler getHandler() {
		return mHandler;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private void requestDeviceAdmin() {
		DevicePolicyManager mDPM = (DevicePolicyManager) mContext
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName mPolicyAdmin = new ComponentName(mContext,
				PolicyAdminReceiver.class);
		boolean isAdminActive = mDPM.isAdminActive(mPolicyAdmin);
		if (!isAdminActive) {
			Intent activateDeviceAdminIntent = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			activateDeviceAdminIntent.putExtra(
					DevicePolicyManager.EXTRA_DEVICE_ADMIN, mPolicyAdmin);
			activateDeviceAdminIntent
					.putExtra(
							DevicePolicyManager.EXTRA_ADD_EXPLANATION,
							mContext.getResources().getString(
									R.string.title_null));
			startActivityForResult(activateDeviceAdminIntent, 1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu and its item handling are left entirely to MainMenu.
		return mMainMenu.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mMainMenu.onOptionsItemSelected(item);
	}
}
