package com.cysanix.dingweibao.ado;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.model.AuthorizedInfo;
import com.cysanix.dingweibao.model.CorrectLocationInfo;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.FenceInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.model.ModelInfo;
import com.cysanix.dingweibao.utility.DebugFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the local, server-config and server-run stores. Every add, modify and delete that syncs
 * writes the local copy only after the server call succeeds.
 */
public class DataBaseManager {
    private MainApp mContext = null;
    private LocalCfgDBManager mLocalCfgDBManager = null;
    private ServerCfgDBManager mServerCfgDBManager = null;
    private ServerRunDBManager mServerRunDBManager = null;

    public DataBaseManager(MainApp context) {
        mContext = context;
        initDataBase();
    }

    /**
     * The local DB is opened before any create call, because table creation runs on the open
     * handle. All tables are created on every init.
     */
    public void initDataBase() {
        mLocalCfgDBManager = new LocalCfgDBManager(mContext);
        mServerCfgDBManager = new ServerCfgDBManager(mContext);
        mServerRunDBManager = new ServerRunDBManager(mContext);
        mLocalCfgDBManager.openLocalDB();
        mLocalCfgDBManager.createDeviceTBL();
        mLocalCfgDBManager.createModelTBL();
        mLocalCfgDBManager.createLocationTBL();
        mLocalCfgDBManager.createAccountTBL();
        mLocalCfgDBManager.createAuthorizedTBL();
        mLocalCfgDBManager.createOffLineTBL();
        mLocalCfgDBManager.createCorrectTBL();
        mLocalCfgDBManager.createFenceTBL();
        mLocalCfgDBManager.createFenceNotifyTBL();
    }

    public void finiDataBase() {
        mLocalCfgDBManager.closeLocalDB();
    }

    public LocalCfgDBManager getLocalCfgDBManager() {
        return mLocalCfgDBManager;
    }

    public ServerCfgDBManager getServerCfgDBManager() {
        return mServerCfgDBManager;
    }

    public ServerRunDBManager getServerRunDBManager() {
        return mServerRunDBManager;
    }

    public boolean addItem(AccountInfo accountInfo, boolean isSyncServer) {
        boolean isSuccess = false;

        if (isSyncServer) {
            if (mServerCfgDBManager.addItem2Server(accountInfo)) {
                // An account already stored locally is not rewritten, yet the call still reports
                // success.
                if (!mLocalCfgDBManager.isExistAccount(accountInfo.getPhone())) {
                    mLocalCfgDBManager.addAccount2Local(accountInfo);
                }
                isSuccess = true;
            }
        } else {
            if (!mLocalCfgDBManager.isExistAccount(accountInfo.getPhone())) {
                mLocalCfgDBManager.addAccount2Local(accountInfo);
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean addItem(DeviceInfo deviceInfo, boolean isSyncServer) {
        boolean isSuccess = false;

        if (isSyncServer) {
            // The local index is assigned before the server call so that the server and local rows
            // carry the same index. It stays set on deviceInfo even when the server call fails.
            int localIndex = mLocalCfgDBManager.getValidDeviceLocalIndex();
            deviceInfo.setLocalIndex(localIndex);
            if (mServerCfgDBManager.addItem2Server(deviceInfo)) {

                mLocalCfgDBManager.addDevice2Local(deviceInfo);

                isSuccess = true;
            }
        } else {
            mLocalCfgDBManager.addDevice2Local(deviceInfo);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean addItem(AuthorizedInfo authorizedInfo, boolean isSyncServer) {
        boolean isSuccess = false;

        if (isSyncServer) {
            int localIndex = mLocalCfgDBManager.getValidAuthorizedLocalIndex();
            authorizedInfo.setIndex(localIndex);
            if (mServerCfgDBManager.addItem2Server(authorizedInfo)) {
                mLocalCfgDBManager.addAuthorized2Local(authorizedInfo);
                isSuccess = true;
            }
        } else {
            mLocalCfgDBManager.addAuthorized2Local(authorizedInfo);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean addItem(LocationInfo location, List<LocationInfo> locationList,
            boolean isSyncServer) {
        boolean isSuccess = false;

        if (isSyncServer) {
            if (mServerCfgDBManager.addItem2Server(location)) {
                mLocalCfgDBManager.addLocation2Local(location);
                isSuccess = true;
            }
        } else {
            mLocalCfgDBManager.addLocation2Local(location);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean addItemToServerCfg(DeviceInfo devInfo) {
        boolean isSuccess = false;
        String account = mContext.mAccountManager.getAccountInfo().getPhone();
        String phone = devInfo.getPhone();
        // Returns false for an empty account or device phone, and also when the device already
        // exists locally. An existing device is never updated here.
        if (account == null || account.length() == 0) {
            return isSuccess;
        }

        if (phone == null || phone.length() == 0) {
            return isSuccess;
        }

        boolean bExist = mLocalCfgDBManager.isExistDevice(account, phone);
        if (!bExist) {
            isSuccess = addItem(devInfo, true);
        }

        return isSuccess;
    }

    public List<LocationInfo> getLocatioinListFromLocalCfg(String srcPhone, String dstPhone) {
        new DebugFactory().debug(mContext.isDebug(), "DB",
                "locationList getLocatioinListFromLocalCfg(srcPhone,dstPhone)");
        return mLocalCfgDBManager.getListFromLocationTBL(srcPhone, dstPhone);

    }

    public boolean modifyItem(String phone, AccountInfo accountInfo, boolean syncServer) {
        boolean isSuccess = false;

        if (syncServer) {
            if (mServerCfgDBManager.modifyItem2Server(phone, accountInfo)) {
                mLocalCfgDBManager.modifyAccount2Local(phone, accountInfo);
                isSuccess = true;
            }
        } else {
            mLocalCfgDBManager.modifyAccount2Local(phone, accountInfo);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean modifyAccountConfirm(String phone, String confirmCode,
            String confirmCodeExpiredTime, boolean syncServer) {
        boolean isSuccess = false;

        if (syncServer) {
            if (mServerCfgDBManager.modifyAccountConfirm2Server(phone, confirmCode,
                    confirmCodeExpiredTime)) {
                mLocalCfgDBManager.modifyAccountConfirm2Local(phone, confirmCode,
                        confirmCodeExpiredTime);
                isSuccess = true;
            }
        } else {
            // Without sync this always fails and the local copy is left unchanged.
            isSuccess = false;
        }

        return isSuccess;
    }

    public int decAccountCost(String phone, int value, boolean syncServer) {
        // -1 signals failure. Without sync, -1 is always returned and nothing changes.
        int newCost = -1;

        if (syncServer) {
            newCost = mServerCfgDBManager.decAccountCost2Server(phone, value);
            if (newCost != -1) {
                mLocalCfgDBManager.modifyAccountCost2Local(phone, newCost);
            }
        }

        return newCost;
    }

    public boolean modifyItem(int localIndex, DeviceInfo newDevInfo, boolean syncServer) {
        boolean isSuccess = false;

        if (syncServer) {
            // localIndex is used only on the server side. The local row is found by account plus
            // phone.
            if (mServerCfgDBManager.modifyItem2Server(localIndex, newDevInfo)) {
                mLocalCfgDBManager.modifyDevice2Local(newDevInfo.getAccount(),
                        newDevInfo.getPhone(), newDevInfo);
                isSuccess = true;
            }
        } else {
            mLocalCfgDBManager.modifyDevice2Local(newDevInfo.getAccount(), newDevInfo.getPhone(),
                    newDevInfo);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean deleteItem(String devPhone, String account) {
        boolean isSuccess = false;

        // Deletion always goes through the server. If the server call fails, the local row is
        // kept.
        if (mServerCfgDBManager.deleteItem2Server(devPhone, account)) {
            mLocalCfgDBManager.deleteDevice2Local(devPhone, account);
            isSuccess = true;

        }
        return isSuccess;
    }

    /**
     * Returns null when there is no account phone or the server fetch fails, and a list otherwise.
     * Callers use null to tell failure apart from an empty list.
     */
    private List<DeviceInfo> getListFromServerCfg() {
        List<DeviceInfo> devInfoList = new ArrayList<DeviceInfo>();
        String phone = mContext.mAccountManager.getAccountInfo().getPhone();
        if (phone == null || phone.length() == 0) {
            return null;
        }
        if (!mServerCfgDBManager.getListofDeviceTBLFromServer(devInfoList, phone)) {
            devInfoList = null;
        } else {
            // One ModelInfo is reused for every device. getItem refills it before each copy.
            ModelInfo modelInfo = new ModelInfo();
            for (int i = 0; i < devInfoList.size(); i++) {
                // two case: model exists or not
                if (mLocalCfgDBManager.getItem(devInfoList.get(i).getModelIndex(), modelInfo)) {
                    mLocalCfgDBManager.copyModelInfoToDeviceInfo(modelInfo, devInfoList.get(i));
                } else {
                    mLocalCfgDBManager.copyModelInfo(devInfoList.get(i));
                }
            }
        }
        return devInfoList;
    }

    public List<DeviceInfo> getDeviceListFromServerCfg() {
        List<DeviceInfo> devListServer = new ArrayList<DeviceInfo>();
        List<DeviceInfo> devListLocal = new ArrayList<DeviceInfo>();

        // get the devices from the server and update the local one
        devListServer = getListFromServerCfg();

        // update the local

        if (devListServer != null) {
            mLocalCfgDBManager.updataDeviceTBLInLocalCfg(devListServer);
            devListServer.clear();
        }

        // get the device from local then and paint the list
        mLocalCfgDBManager.getListFromDeviceTBL(devListLocal);
        for (int i = 0; i < devListLocal.size(); i++) {
            // Every returned entry gets status 3, whatever the server or roster reports.
            devListLocal.get(i).setStatus(DeviceInfo.STATUS_OFFLINE);
        }
        return devListLocal;
    }

    public boolean syncLocationInfoFromServerCfgToLocalCfg(String srcPhone, String dstPhone) {
        boolean isSuccess = false;

        // get the value of localIndex of locationInfo in the local configuration
        int localIndex = mLocalCfgDBManager.getLatestIndexOfLocationInfoInLocal(srcPhone, dstPhone);
        List<LocationInfo> locationList = mServerCfgDBManager
                .getListofLocationTBLFromServerForSync(srcPhone, dstPhone, localIndex);
        if (locationList != null) {
            for (int i = 0; i < locationList.size(); i++) {
                // Sync is false so the fetched rows are stored locally without being sent back to
                // the server.
                addItem(locationList.get(i), null, false);
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean getAccountTBLFromServer(String phone, AccountInfo accountInfo) {
        boolean isSuccess = false;
        accountInfo.setPhone(phone);
        isSuccess = mServerCfgDBManager.getListofAccountTBLFromServer(accountInfo);
        return isSuccess;
    }

    public boolean updateAccountTBLFromServer(String phone, AccountInfo accountInfo,
            boolean isSyncServer) {
        boolean isSuccess = false;
        accountInfo.setPhone(phone);
        // Inserts the account locally if it is missing, otherwise modifies it. Without sync it
        // returns true and does nothing.
        if (isSyncServer) {
            if (mServerCfgDBManager.getListofAccountTBLFromServer(accountInfo)) {
                if (mLocalCfgDBManager.isExistAccount(phone)) {
                    mLocalCfgDBManager.modifyAccount2Local(phone, accountInfo);
                } else {
                    mLocalCfgDBManager.addAccount2Local(accountInfo);
                }
                isSuccess = true;
            }
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

    public boolean updateModelTBLFromServer(boolean isSyncServer) {
        boolean isSuccess = false;
        List<ModelInfo> modelInfoList = new ArrayList<ModelInfo>();
        if (isSyncServer) {

            if (mServerCfgDBManager.getListofModelTBLFromServer(modelInfoList)) {

                // The table is cleared only after a successful fetch, so a failed fetch keeps the
                // old models.
                LocalCfgDBManager.cleanModelTBL();
                for (int i = 0; i < modelInfoList.size(); i++) {
                    mLocalCfgDBManager.addItem(modelInfoList.get(i));
                }
                isSuccess = true;
            }
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

    public boolean updateCorrectTBLFromServer(String srcPhone, boolean isSyncServer) {
        boolean isSuccess = false;

        List<CorrectLocationInfo> correctList = mServerCfgDBManager
                .getListofCorrectTBLFromServer(srcPhone);
        // A null list means failure. An empty list still replaces the local rows for srcPhone.
        if (correctList != null) {
            mLocalCfgDBManager.updataCorrectTBLInLocalCfg(srcPhone, correctList);
            isSuccess = true;
        }

        return isSuccess;
    }

    public boolean updateFenceTBLFromServer(String creator, String srcPhone) {
        boolean isSuccess = false;

        List<FenceInfo> fenceList = mServerCfgDBManager.getFenceInfoListFromServer(creator,
                srcPhone);
        if (fenceList != null) {
            mLocalCfgDBManager.updataFenceTBLInLocalCfg(srcPhone, fenceList);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean addItem(FenceInfo fence) {
        boolean isSuccess = false;
        if (mServerCfgDBManager.addItem2Server(fence)) {
            mLocalCfgDBManager.addFence2Local(fence);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean modifyItem(FenceInfo fence) {
        boolean isSuccess = false;
        if (mServerCfgDBManager.modifyItem2Server(fence)) {
            mLocalCfgDBManager.modifyFence2Local(fence.getFenceId(), fence);
            isSuccess = true;
        }
        return isSuccess;
    }

    public boolean deleteItem(FenceInfo fence) {
        boolean isSuccess = false;
        if (mServerCfgDBManager.deleteItem2Server(fence)) {
            mLocalCfgDBManager.deleteFence2Local(fence.getFenceId());
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Returns null if either source fails. Phone-model devices are kept only when the roster has
     * the same phone, and they take its status. Other devices are kept with status 4. Afterwards,
     * config devices that were not kept are deleted from server and local, and roster entries that
     * were not kept are removed. Matching is by phone only and the first match wins. Every
     * getPhone() call must be non-null, because equals is called on it.
     */
    public List<DeviceInfo> smoothListFromServers() {
        List<DeviceInfo> smoothList = new ArrayList<DeviceInfo>();
        List<DeviceInfo> cfgList = new ArrayList<DeviceInfo>();
        List<DeviceInfo> runList = new ArrayList<DeviceInfo>();

        cfgList = getListFromServerCfg();
        runList = mServerRunDBManager.getListFromServerRun();
        if (cfgList == null || runList == null) {
            return null;
        }
        for (int i = 0; i < cfgList.size(); i++) {

            if (cfgList.get(i).isPhoneModel()) {
                for (int j = 0; j < runList.size(); j++) {

                    if (cfgList.get(i).getPhone().equals(runList.get(j).getPhone())) {

                        cfgList.get(i).setStatus(runList.get(j).getStatus());
                        smoothList.add(cfgList.get(i));
                        break;
                    }
                }

            } else {
                cfgList.get(i).setStatus(DeviceInfo.STATUS_ONLINE);
                smoothList.add(cfgList.get(i));

            }
        }

        // smooth cfgList
        boolean isExist = false;
        for (int i = 0; i < cfgList.size(); i++) {
            isExist = false;
            for (int j = 0; j < smoothList.size(); j++) {
                if (cfgList.get(i).getPhone().equals(smoothList.get(j).getPhone())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                // This deletes through the server, so a config device missing from the roster is
                // removed on both sides.
                deleteItem(cfgList.get(i).getPhone(), cfgList.get(i).getAccount());
            }
        }

        // smooth runList
        for (int i = 0; i < runList.size(); i++) {
            isExist = false;
            for (int j = 0; j < smoothList.size(); j++) {

                if (runList.get(i).getPhone().equals(smoothList.get(j).getPhone())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                mServerRunDBManager.deleteItem(runList.get(i).getPhone());
            }
        }

        // clean the cfg and run list
        cfgList.clear();
        runList.clear();

        return smoothList;
    }
}
