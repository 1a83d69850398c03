package com.cysanix.dingweibao.control.account;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.CustomizedInfo;
import com.cysanix.dingweibao.utility.TimeFactory;

/**
 * The items customized for the account on the server, such as the camera.
 */
public class CustomizedManager {
	private MainApp mContext = null;
	private CustomizedInfo mCustomizedInfo = null;

	public CustomizedManager(MainApp context) {
		mContext = context;
	}

	public void syncCustomizedInfo(final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CustomizedInfo customizedInfo = mContext.mDataBaseManager.getServerCfgDBManager()
						.getCustomizedInfoFromServer(phone);
				if (customizedInfo != null) {
					mCustomizedInfo = customizedInfo;
				}
			}
		}).start();
	}

	/**
	 * The camera capability; 0 (no camera) before the sync and once the item has expired, as an
	 * item without an expiry has
	 */
	public int getCameraCap() {
		CustomizedInfo customizedInfo = mCustomizedInfo;
		if (customizedInfo == null || customizedInfo.getExpiredTime() == null
				|| TimeFactory.getFutureTime(customizedInfo.getExpiredTime()) <= 0) {
			return 0;
		}
		return customizedInfo.getCameraCap();
	}
}
