package com.cysanix.dingweibao.ado;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.utility.DebugFactory;

import java.util.ArrayList;
import java.util.List;

public class ServerRunDBManager {
    private MainApp mContext = null;

    public ServerRunDBManager(MainApp context) {
        mContext = context;
    }

    /**
     * Returns an empty list rather than null when no roster manager exists. smoothListFromServers
     * then continues with no roster entries instead of returning null.
     */
    public List<DeviceInfo> getListFromServerRun() {
        List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();
        if (mContext.mXmppRosterManager == null) {
            new DebugFactory().debug(mContext.isDebug(), "DB", "mXmppRosterManager is null.");
            return deviceInfoList;
        } else {
            return mContext.mXmppRosterManager.getEntries();
        }

    }

    public boolean deleteItem(String phone) {
        boolean isSuccess = false;

        // Returns false when no roster manager exists.
        if (mContext.mXmppRosterManager != null) {
            isSuccess = mContext.mXmppRosterManager.removeEntry(phone);
        }
        return isSuccess;
    }
}
