package com.cysanix.dingweibao.control.maintain;

import android.telephony.SmsManager;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.xmpp.XmppConnectManager;
import com.cysanix.dingweibao.model.DeviceInfo;

/**
 * Repairs the link with a family device. A phone is asked for subscription again, both ways, and
 * told over XMPP chat to do the same (ACTION_FIX), so that a link that one side lost comes back
 * once the phone is online; a tracker gets its model's binding command again by SMS. When the user
 * comes back from a device's VIP page, the phone is told to read its account from the server again
 * (ACTION_FIXVIP). This phone does the same when a family phone tells it so.
 */
public class MaintainManager implements XmppConnectManager.XmppMessageListener {
	public static final String ACTION_FIX = "FIX";
	public static final String ACTION_FIXVIP = "FIXVIP";

	private MainApp mContext = null;

	public MaintainManager(MainApp context) {
		mContext = context;
		mContext.mXmppConnectManager.addMessageListener(this);
	}

	public void sendFixMessage(String phone) {
		DeviceInfo deviceInfo = mContext.mDeviceManager.getDeviceInfo(phone);
		if (deviceInfo == null)
			return;
		if (deviceInfo.isPhoneModel()) {
			mContext.mXmppRosterManager.procUserRedundancyAdd(phone);
			mContext.mXmppConnectManager.sendChatMessage(phone, ACTION_FIX);
		} else if (deviceInfo.getBdCmd() != null && deviceInfo.getBdCmd().length() > 0) {
			SmsManager.getDefault().sendTextMessage(phone, null, deviceInfo.getBdCmd(), null, null);
		}
	}

	public void sendFixVIPMessage(String phone) {
		mContext.mXmppConnectManager.sendChatMessage(phone, ACTION_FIXVIP);
	}

	/**
	 * A family phone's request to repair: the subscription is asked for again, or the account is
	 * read again, away from the XMPP thread
	 */
	@Override
	public void onMessage(String phone, String body) {
		if (mContext.mDeviceManager.getDeviceInfo(phone) == null)
			return;
		if (body.equals(ACTION_FIX)) {
			mContext.mXmppRosterManager.procUserRedundancyAdd(phone);
		} else if (body.equals(ACTION_FIXVIP)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mContext.mDataBaseManager.updateAccountTBLFromServer(
							mContext.mAccountManager.getAccountInfo().getPhone(),
							mContext.mAccountManager.getAccountInfo(), true);
				}
			}).start();
		}
	}
}
