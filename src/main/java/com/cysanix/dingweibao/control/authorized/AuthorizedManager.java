package com.cysanix.dingweibao.control.authorized;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.ado.DataBaseManager;
import com.cysanix.dingweibao.control.contact.ContactManager;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AuthorizedInfo;
import com.cysanix.dingweibao.model.ContactInfo;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.NumberFactory;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The members that the account lets locate it (the authorized list). The server keeps the list and
 * this phone a copy, so it shows without the server too. Every change goes to the server first and
 * the list then comes back down from it; the screen under "AuthorizedActivity" hears 11 and 14
 * around the wait and 503 once mAuthorizedList holds the new list.
 */
public class AuthorizedManager {
	private MainApp mContext = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	public List<AuthorizedInfo> mAuthorizedList = new ArrayList<AuthorizedInfo>();

	public AuthorizedManager(MainApp context) {
		mContext = context;
	}

	public void getAuthorizedList() {
		update(new ArrayList<AuthorizedInfo>(), null);
	}

	/**
	 * Sorts by name in place, so the screen's row positions stay on this same list
	 */
	public void sortList() {
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(mAuthorizedList, new Comparator<AuthorizedInfo>() {
			@Override
			public int compare(AuthorizedInfo lhs, AuthorizedInfo rhs) {
				return collator.compare(String.valueOf(lhs.getName()), String.valueOf(rhs.getName()));
			}
		});
	}

	/**
	 * Refuses an empty name or phone, or a phone that is no mobile number, with its message
	 */
	public boolean isNameAndPhoneValid(String name, String phone) {
		int message = 0;
		if (name == null || name.trim().length() == 0) {
			message = R.string.msg_name_null;
		} else if (phone == null || phone.trim().length() == 0) {
			message = R.string.msg_phone_null;
		} else if (getPhone(phone) == null) {
			message = R.string.msg_phone_invalid;
		}
		if (message != 0) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
		return message == 0;
	}

	/**
	 * Hands the member typed in by hand to the screen, which adds it (501)
	 */
	public void addManual(String name, String phone) {
		Bundle bundle = new Bundle();
		bundle.putString("Name", name.trim());
		bundle.putString("Phone", getPhone(phone));
		mContext.mHandlerManager.sendMessage("AuthorizedActivity", MessageCode.MSG_AUTHORIZED_ADD, bundle);
	}

	public void add(String name, String phone) {
		List<AuthorizedInfo> addList = new ArrayList<AuthorizedInfo>();
		addList.add(new AuthorizedInfo(0, getAccount(), phone, name));
		update(addList, null);
	}

	public void delete(String phone) {
		update(new ArrayList<AuthorizedInfo>(), phone);
	}

	/**
	 * Adds the contacts picked in the contact list
	 */
	public void addContactList() {
		ContactManager contactManager = mContext.mContactManager;
		List<AuthorizedInfo> addList = new ArrayList<AuthorizedInfo>();
		for (int i = 0; i < contactManager.mContactList.size(); i++) {
			if (contactManager.isContactPosition(i)) {
				ContactInfo contactInfo = contactManager.mContactList.get(i);
				addNew(addList, contactInfo.getName(), contactInfo.getPhone());
			}
		}
		contactManager.clearContactPosition();
		update(addList, null);
	}

	/**
	 * Adds the family devices of the account
	 */
	public void addDeviceList() {
		List<AuthorizedInfo> addList = new ArrayList<AuthorizedInfo>();
		for (DeviceInfo deviceInfo : mContext.mDeviceManager.mDeviceList) {
			addNew(addList, deviceInfo.getName(), deviceInfo.getPhone());
		}
		update(addList, null);
	}

	private String getAccount() {
		return mContext.mAccountManager.getAccountInfo().getPhone();
	}

	/**
	 * The mobile number written with spaces or dashes, or null when it is none
	 */
	private String getPhone(String phone) {
		return NumberFactory.getPhoneNumber(phone == null ? null : phone.replaceAll("[ -]", ""));
	}

	/**
	 * Puts the member into addList, named by its phone when it has no name, unless its phone is no
	 * mobile number or is already authorized
	 */
	private void addNew(List<AuthorizedInfo> addList, String name, String phone) {
		phone = getPhone(phone);
		if (phone == null) {
			return;
		}
		for (AuthorizedInfo authorizedInfo : mAuthorizedList) {
			if (phone.equals(authorizedInfo.getPhone())) {
				return;
			}
		}
		boolean isNamed = name != null && name.trim().length() > 0;
		addList.add(new AuthorizedInfo(0, getAccount(), phone, isNamed ? name.trim() : phone));
	}

	/**
	 * On a worker: adds the members and deletes the phone on the server, brings the server's list
	 * down into the local table, and then fills mAuthorizedList from the local table on the main
	 * thread. Without the server the local table alone gives the list.
	 */
	private void update(final List<AuthorizedInfo> addList, final String deletePhone) {
		final String account = getAccount();
		Bundle bundle = new Bundle();
		bundle.putInt("EstimatedSeconds", 30);
		mContext.mHandlerManager.sendMessage("AuthorizedActivity", MessageCode.MSG_WAITING_START, bundle);
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataBaseManager dataBaseManager = mContext.mDataBaseManager;
				int message = 0;
				for (AuthorizedInfo authorizedInfo : addList) {
					if (!dataBaseManager.addItem(authorizedInfo, true)) {
						message = R.string.msg_authorized_add_fail;
					}
				}
				if (deletePhone != null && !dataBaseManager.getServerCfgDBManager()
						.deleteAuthorized2Server(deletePhone, account)) {
					message = R.string.msg_authorized_delete_fail;
				}
				List<AuthorizedInfo> serverList = new ArrayList<AuthorizedInfo>();
				if (dataBaseManager.getServerCfgDBManager().getListofAuthorizedTBLFromServer(serverList,
						account)) {
					dataBaseManager.getLocalCfgDBManager().updataAuthorizedTBLInLocalCfg(serverList);
				} else {
					message = R.string.msg_server_connection_fail;
				}
				final List<AuthorizedInfo> authorizedList = new ArrayList<AuthorizedInfo>();
				dataBaseManager.getLocalCfgDBManager().getListFromAuthorizedTBL(account, authorizedList);
				final int finalMessage = message;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAuthorizedList.clear();
						mAuthorizedList.addAll(authorizedList);
						if (finalMessage != 0) {
							Toast.makeText(mContext, finalMessage, Toast.LENGTH_SHORT).show();
						}
						mContext.mHandlerManager.sendMessage("AuthorizedActivity", MessageCode.MSG_WAITING_FINISH, null);
						mContext.mHandlerManager.sendMessage("AuthorizedActivity", MessageCode.MSG_AUTHORIZED_REFRESH, null);
					}
				});
			}
		}).start();
	}
}
