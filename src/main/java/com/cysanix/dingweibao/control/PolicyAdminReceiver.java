package com.cysanix.dingweibao.control;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator, which the YSB model asks the user to activate at start
 * (MainActivity.requestDeviceAdmin), so that the app cannot be removed unnoticed. It takes no
 * policy (xml/device_admin) and answers the system's admin broadcasts as the base class does.
 */
public class PolicyAdminReceiver extends DeviceAdminReceiver {
}
