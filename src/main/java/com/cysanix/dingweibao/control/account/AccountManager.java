package com.cysanix.dingweibao.control.account;

import android.os.Bundle;
import android.telephony.SmsManager;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.ado.DataBaseManager;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.model.AccountRegInfo;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.EncryptFactory;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.NumberFactory;
import com.cysanix.dingweibao.utility.TimeFactory;

/**
 * The user's account: registration with a confirm code that the phone sends to itself by SMS, the
 * login, and the accounts of the family devices. It starts with the account of the last login
 * when this phone keeps it, otherwise with an empty account that is not ready.
 */
public class AccountManager {
	private MainApp mContext = null;
	private AccountInfo mAccountInfo = new AccountInfo();
	private AccountRegInfo mAccountRegInfo = new AccountRegInfo(null, null, null);
	private AccountInfo mDeviceAccountInfo = null;
	private int mDeviceLookUps = 0;
	private boolean mIsNewAccount = false;

	public AccountManager(MainApp context) {
		mContext = context;
		// Empty, not null: the register screen compares this phone with the sender of each SMS
		mAccountInfo.setPhone("");
		String phone = mContext.mSharedPreferences.getString("appPhonePref", null);
		if (phone != null) {
			mContext.mDataBaseManager.getLocalCfgDBManager().getItem(phone, mAccountInfo);
		}
	}

	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	public AccountRegInfo getAccountRegInfo() {
		return mAccountRegInfo;
	}

	/**
	 * Asks the server for the phone's account and gives it a new confirm code, then sends 302 to the
	 * register screen: the result is "OK" for a known or a new account, otherwise the server's key.
	 * When the server cannot be reached the waiting window shows so (13).
	 */
	public void getAccountInfo(final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AccountInfo accountInfo = new AccountInfo();
				accountInfo.setPhone(phone);
				String result = mContext.mDataBaseManager.getServerCfgDBManager().queryAccount(accountInfo);
				if (result == null) {
					Bundle bundle = new Bundle();
					bundle.putString("Prompt", mContext.getString(R.string.msg_server_connection_fail));
					mContext.mHandlerManager.sendMessage("AccountRegisterActivity", MessageCode.MSG_WAITING_PROMPT, bundle);
					return;
				}
				AccountRegInfo accountRegInfo = new AccountRegInfo(null, null, phone);
				mIsNewAccount = result.equals("NOACCOUNT");
				if (mIsNewAccount) {
					result = "OK";
				}
				if (result.equals("OK")) {
					// Not ready until the code is confirmed; both objects hold the same six digits
					accountInfo.setRegistered(false);
					accountInfo.setConfirmCode(String.valueOf(NumberFactory.generateRandomSixNum()));
					accountInfo.setConfirmCodeExpiredTime(TimeFactory.getTimeAfterMinutes(
							TimeFactory.getCurrentTime(), AccountInfo.MINUTES_EXPIRED, "yyyy-MM-dd HH:mm:ss"));
					if (mIsNewAccount || mContext.mDataBaseManager.modifyAccountConfirm(phone,
							accountInfo.getConfirmCode(),
							accountInfo.getConfirmCodeExpiredTime().toString(), true)) {
						accountRegInfo.setConfirmCode(accountInfo.getConfirmCode());
					} else {
						result = "ERROR";
					}
				}
				accountRegInfo.setResult(result);
				mAccountInfo = accountInfo;
				mAccountRegInfo = accountRegInfo;
				mContext.mHandlerManager.sendMessage("AccountRegisterActivity", MessageCode.MSG_WAITING_FINISH, null);
				mContext.mHandlerManager.sendMessage("AccountRegisterActivity", MessageCode.MSG_ACCOUNT_GET, null);
			}
		}).start();
	}

	/**
	 * Sends the confirm code to the phone itself; the SMS receiver hands it back to the register
	 * screen, which waits for it
	 */
	public void sendSMS() {
		String code = mAccountInfo.getConfirmCode();
		if (mAccountRegInfo.isNeedEncrypt()) {
			code = new EncryptFactory().convertMD5(code);
		}
		try {
			SmsManager.getDefault().sendTextMessage(mAccountInfo.getPhone(), null,
					mContext.getString(R.string.account_register_confirmcode) + code, null, null);
		} catch (RuntimeException e) {
			new DebugFactory().error("ACCOUNT", "Send confirm code SMS failed", e);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("EstimatedSeconds", 60);
		bundle.putString("Prompt", mContext.getString(R.string.account_hint_wait_sms));
		mContext.mHandlerManager.sendMessage("AccountRegisterActivity", MessageCode.MSG_WAITING_START, bundle);
	}

	/**
	 * Registers the confirmed account: a new one on the server first, then this phone keeps the
	 * server's copy
	 */
	public boolean add() {
		DataBaseManager dataBaseManager = mContext.mDataBaseManager;
		mAccountInfo.setRegistered(true);
		boolean result = !mIsNewAccount || dataBaseManager.addItem(mAccountInfo, true);
		if (result) {
			mIsNewAccount = false;
			result = dataBaseManager.updateAccountTBLFromServer(mAccountInfo.getPhone(), mAccountInfo, true);
		}
		// Ready only once the server has the account
		if (!result) {
			mAccountInfo.setRegistered(false);
		}
		return result;
	}

	public void login() {
		if (mAccountInfo.isReady()) {
			mContext.mHandlerManager.sendMessage("AccountRegisterActivity", MessageCode.MSG_LOGIN, null);
		}
	}

	/**
	 * Ends the session; the named screen goes back to the register screen (1)
	 */
	public void logout(String handlerName) {
		mAccountInfo.setRegistered(false);
		mContext.mHandlerManager.sendMessage(handlerName, MessageCode.MSG_LOGOUT, null);
	}

	/**
	 * Asks the server for the account of a family device; getDeviceAccountInfo has it afterwards,
	 * or null when the server has none, and the device screen refreshes. The answer of the latest
	 * look-up stands.
	 */
	public synchronized void getDeviceAccountFromServer(final String phone) {
		final int lookUp = ++mDeviceLookUps;
		new Thread(new Runnable() {
			@Override
			public void run() {
				AccountInfo accountInfo = new AccountInfo();
				accountInfo.setPhone(phone);
				String result = mContext.mDataBaseManager.getServerCfgDBManager().queryAccount(accountInfo);
				synchronized (AccountManager.this) {
					if (lookUp == mDeviceLookUps)
						mDeviceAccountInfo = "OK".equals(result) ? accountInfo : null;
				}
				// The device screen shows the account's VIP state on its refresh
				mContext.mHandlerManager.sendMessage("FeatureActivity", MessageCode.MSG_DEVICE_STATUS, null);
			}
		}).start();
	}

	/**
	 * The account of the device that the device screen shows; none for any other phone
	 */
	public AccountInfo getDeviceAccountInfo() {
		AccountInfo accountInfo = mDeviceAccountInfo;
		if (accountInfo != null && !accountInfo.getPhone().equals(mContext.mDeviceManager.getDevicePhone())) {
			accountInfo = null;
		}
		return accountInfo;
	}

	/**
	 * The whole months of VIP left on the device's account
	 */
	public int getVIPMonths() {
		AccountInfo accountInfo = getDeviceAccountInfo();
		if (accountInfo == null) {
			return 0;
		}
		return Math.max(0, TimeFactory.getFutureTime(accountInfo.getExpiredTime()) / (30 * 24 * 3600));
	}
}
