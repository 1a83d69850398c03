package com.cysanix.dingweibao.control.device;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.xmpp.XmppConnectManager;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.utility.MessageCode;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The family devices of the account and the one the user has opened (the current device). The
 * list starts with the devices kept on this phone; a refresh merges the server's list with the
 * XMPP roster. The wait list holds the family phones whose requests wait for the user's answer.
 * The roster's events (401-406, 421, 422) change both lists here, on the main thread, and go on to
 * the screens, as do 21/22 around a refresh and 11/14 around an addition or a deletion.
 */
public class DeviceManager {
	private MainApp mContext = null;
	public DeviceList mDeviceList = new DeviceList();
	public DeviceList mDeviceWaitList = new DeviceList();
	private DeviceDBManager mDeviceDBManager = null;
	private int mDeviceIndex = -1;
	// the server and roster work, one job after the other, so that a merge never sees half an addition
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String phone = data.getString("phone");
			DeviceInfo deviceInfo = getDeviceInfo(phone);
			int what = msg.what;
			switch (what) {
			// a family phone joined: it asked and was accepted, or it accepted our request
			case MessageCode.MSG_DEVICE_ADD:
			case MessageCode.MSG_DEVICE_MOVE:
				mDeviceWaitList.remove(getDeviceInfo(mDeviceWaitList, phone));
				if (deviceInfo == null && msg.obj != null) {
					// the device that add() keeps on the server and here
					deviceInfo = (DeviceInfo) msg.obj;
					mDeviceList.add(deviceInfo);
				} else if (deviceInfo == null) {
					deviceInfo = newDeviceInfo(data.getString("name"), phone);
					mDeviceList.add(deviceInfo);
					addToServer(deviceInfo);
				}
				deviceInfo.setStatus(data.getInt("entrystatus", deviceInfo.getStatus()));
				break;
			// the family phone removed us, or we removed it
			case MessageCode.MSG_DEVICE_DELETE:
				if (deviceInfo != null) {
					mDeviceList.remove(deviceInfo);
					deleteFromServer(phone);
				}
				break;
			case MessageCode.MSG_DEVICE_STATUS:
				if (deviceInfo != null) {
					deviceInfo.setStatus(data.getInt("entrystatus"));
					deviceInfo.setNetwork(data.getString("entrynetwork"));
				}
				break;
			// the merged list of a refresh
			case MessageCode.MSG_DEVICE_REFRESH:
				if (msg.obj != null) {
					mDeviceList.clear();
					mDeviceList.addAll((List<DeviceInfo>) msg.obj);
				}
				what = MessageCode.MSG_REFRESH_FINISH;
				break;
			case MessageCode.MSG_DEVICE_WAITLIST_ADD:
				if (getDeviceInfo(mDeviceWaitList, phone) == null) {
					DeviceInfo waitInfo = newDeviceInfo(data.getString("name"), phone);
					waitInfo.setStatus(data.getInt("entrystatus"));
					mDeviceWaitList.add(waitInfo);
				}
				break;
			case MessageCode.MSG_DEVICE_WAITLIST_DELETE:
				mDeviceWaitList.remove(getDeviceInfo(mDeviceWaitList, phone));
				break;
			}
			sendToScreens(what, data);
		}
	};

	public DeviceManager(MainApp context) {
		mContext = context;
		mDeviceDBManager = new DeviceDBManager(context, this);
		mContext.mDataBaseManager.getLocalCfgDBManager().getListFromDeviceTBL(mDeviceList);
		mContext.mXmppRosterManager.setDeviceManagerHandle(mHandler);
		mContext.mXmppRosterManager.setDeviceWaitManagerHandle(mHandler);
		mContext.mHandlerManager.put("DeviceManager", mHandler);
	}

	/**
	 * Tells the screens that show the list
	 */
	private void sendToScreens(int what, Bundle data) {
		for (String name : new String[] {"MainActivity", "DeviceChangeActivity"}) {
			mContext.mHandlerManager.sendMessage(name, what, data);
		}
	}

	/**
	 * The waiting window on the screens while the server works, 30 seconds at most (11; 14 ends it)
	 */
	private void startWaiting() {
		Bundle bundle = new Bundle();
		bundle.putInt("EstimatedSeconds", 30);
		sendToScreens(MessageCode.MSG_WAITING_START, bundle);
	}

	/**
	 * Hands an addition or a deletion that the server and the roster have taken to the lists
	 */
	private void sendDeviceEvent(int what, String phone, DeviceInfo deviceInfo) {
		Bundle bundle = new Bundle();
		bundle.putString("phone", phone);
		Message msg = mHandler.obtainMessage(what, deviceInfo);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	private String getAccount() {
		return mContext.mAccountManager.getAccountInfo().getPhone();
	}

	private DeviceInfo newDeviceInfo(String name, String phone) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setAccount(getAccount());
		deviceInfo.setPhone(phone);
		deviceInfo.setName(name != null ? name : phone);
		return deviceInfo;
	}

	private static DeviceInfo getDeviceInfo(List<DeviceInfo> deviceList, String phone) {
		for (DeviceInfo deviceInfo : deviceList) {
			if (deviceInfo.getPhone().equals(phone))
				return deviceInfo;
		}
		return null;
	}

	/**
	 * Keeps a device that joined through the roster on the server and here, unless it is kept
	 * already
	 */
	private void addToServer(final DeviceInfo deviceInfo) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mContext.mDataBaseManager.addItemToServerCfg(deviceInfo);
			}
		});
	}

	/**
	 * Deletes the device's record on the server and here, when this phone still keeps it
	 */
	private void deleteFromServer(final String phone) {
		if (!mContext.mDataBaseManager.getLocalCfgDBManager().isExistDevice(getAccount(), phone))
			return;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mContext.mDataBaseManager.deleteItem(phone, getAccount());
			}
		});
	}

	/**
	 * Merges the server's list with the roster (21, then 22 when done). The roster decides which
	 * phones stay, so the merge waits for the XMPP login; until then the list stays as it is.
	 */
	public void refresh() {
		sendToScreens(MessageCode.MSG_REFRESH_START, null);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				List<DeviceInfo> deviceList = null;
				if (mContext.mXmppConnectManager.getConnectStatus() == XmppConnectManager.CONNECT_STATUS_CONNECTED) {
					deviceList = mContext.mDataBaseManager.smoothListFromServers();
				}
				if (deviceList != null) {
					for (DeviceInfo deviceInfo : deviceList) {
						if (deviceInfo.isPhoneModel())
							mContext.mXmppRosterManager.getEntryStatus(deviceInfo);
					}
				}
				mHandler.obtainMessage(MessageCode.MSG_DEVICE_REFRESH, deviceList).sendToTarget();
			}
		});
	}

	/**
	 * Adds a family phone: on the server, here and in the roster, which asks the phone for
	 * subscription; it shows online once the phone accepts. False, with nothing done, for a
	 * phone that is not valid or is on the list already.
	 */
	public boolean add(final String name, final String phone) {
		final DeviceInfo deviceInfo = newDeviceInfo(name, phone);
		if (!deviceInfo.isValid() || mDeviceList.isDeviceInList(phone))
			return false;
		startWaiting();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (mContext.mDataBaseManager.addItemToServerCfg(deviceInfo)
						&& mContext.mXmppRosterManager.createEntry(deviceInfo.getName(), phone)) {
					sendDeviceEvent(MessageCode.MSG_DEVICE_ADD, phone, deviceInfo);
				}
				sendToScreens(MessageCode.MSG_WAITING_FINISH, null);
			}
		});
		return true;
	}

	/**
	 * Deletes a device: on the server, here and from the roster (11, then 403 and 14)
	 */
	public void delete(final String phone) {
		startWaiting();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (mContext.mDataBaseManager.deleteItem(phone, getAccount())) {
					mContext.mXmppRosterManager.removeEntry(phone);
					sendDeviceEvent(MessageCode.MSG_DEVICE_DELETE, phone, null);
				}
				sendToScreens(MessageCode.MSG_WAITING_FINISH, null);
			}
		});
	}

	/**
	 * Answers the request of a phone on the wait list: accepted, it joins the device list (406);
	 * refused, it leaves the wait list (422)
	 */
	public void procWaitDevice(String phone, boolean isAccept) {
		mContext.mXmppRosterManager.procUserSubscription(phone, isAccept);
	}

	/**
	 * The account's own phone is special: a request from it is accepted in every subscription mode
	 */
	public boolean isSpecialPhone(String phone) {
		boolean result = false;
		if (phone != null && phone.equals(mContext.mAccountManager.getAccountInfo().getPhone())) {
			result = true;
		}
		return result;
	}

	public DeviceDBManager getDeviceDB() {
		return mDeviceDBManager;
	}

	/**
	 * Makes the device at the index of the list the current one; -1 leaves none
	 */
	public void setDeviceIndex(int index) {
		mDeviceIndex = index;
	}

	/**
	 * The index of the current device in the list, or -1 when there is none
	 */
	public int getDeviceIndex() {
		if (mDeviceIndex >= mDeviceList.getListSize())
			return -1;
		return mDeviceIndex;
	}

	/**
	 * The current device, or null when there is none
	 */
	public DeviceInfo getDeviceInfo() {
		int index = getDeviceIndex();
		if (index < 0)
			return null;
		return mDeviceList.get(index);
	}

	/**
	 * The device of the list with the phone, or null when the list has none
	 */
	public DeviceInfo getDeviceInfo(String phone) {
		return getDeviceInfo(mDeviceList, phone);
	}

	public String getDevicePhone() {
		DeviceInfo deviceInfo = getDeviceInfo();
		if (deviceInfo == null)
			return null;
		return deviceInfo.getPhone();
	}

	/**
	 * The status of the current device, one of DeviceInfo's STATUS_ values
	 */
	public int getDeviceStatus() {
		DeviceInfo deviceInfo = getDeviceInfo();
		if (deviceInfo == null)
			return DeviceInfo.STATUS_UNKNOWN;
		return deviceInfo.getStatus();
	}

	/**
	 * The head picture of the device at the index: one for a device that is online, one for the
	 * others
	 */
	public Drawable getHeadDrawable(int index) {
		boolean isOnline = index >= 0 && index < mDeviceList.getListSize()
				&& mDeviceList.get(index).getStatus() == DeviceInfo.STATUS_ONLINE;
		return mContext.getResources().getDrawable(
				isOnline ? R.drawable.icon_head_online : R.drawable.icon_head_offline);
	}
}
