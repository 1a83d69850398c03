/*
 * Checks how the database manager moves accounts, devices, models, corrected positions, fences and
 * locations between the replacement server and the local database. Before each test, a new server
 * is started and the app's account phone is set to ACCOUNT; the app's own manager is then used,
 * and the server is stopped afterwards. Rows are put on the server either through the server
 * config manager or with addRow, then pulled down and read back from the local database.
 */
package com.cysanix.dingweibao.ado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.model.CorrectLocationInfo;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.FenceInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.model.ModelInfo;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.utility.ContentCode.UrlKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {
	private static final String ACCOUNT = "13800000001";
	private static final String PHONE = "13900000002";

	private ConfigServer mServer;
	private DataBaseManager mDataBaseManager;
	private LocalCfgDBManager mLocal;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		MainApp app = (MainApp) RuntimeEnvironment.getApplication();
		app.mAccountManager.getAccountInfo().setPhone(ACCOUNT);
		mDataBaseManager = app.mDataBaseManager;
		mLocal = mDataBaseManager.getLocalCfgDBManager();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private DeviceInfo device(String phone) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setAccount(ACCOUNT);
		deviceInfo.setPhone(phone);
		deviceInfo.setName("mother");
		return deviceInfo;
	}

	/**
	 * Every location is for PHONE under ACCOUNT at one address; only its index and phone time
	 * vary.
	 */
	private LocationInfo location(int index, String time) {
		return new LocationInfo(index, PHONE, ACCOUNT, "Nanjing Road", "gcj02", 31.23, 121.47, 4,
				null, Timestamp.valueOf(time), true, 0, 30, 0);
	}

	@Test
	public void accountSyncStoresTheServersAccountAndUpdatesItInPlace() {
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setPhone(ACCOUNT);
		accountInfo.setRegistered(true);
		accountInfo.setLevel(9);
		assertTrue(mDataBaseManager.getServerCfgDBManager().addItem2Server(accountInfo));
		// PHONE was never put on the server, so the lookup fails.
		assertFalse("the server has no such account", mDataBaseManager.getAccountTBLFromServer(PHONE, new AccountInfo()));

		// The level of 9 set above does not come down: the local copy starts at 0.
		assertTrue(mDataBaseManager.updateAccountTBLFromServer(ACCOUNT, new AccountInfo(), true));
		AccountInfo local = new AccountInfo();
		assertTrue(mLocal.getItem(ACCOUNT, local));
		assertTrue(local.isReady());
		assertEquals("a new account starts unpaid", 0, local.getLevel());

		// After setPaid, the same sync brings level 2 and cost 50, while the local table still
		// holds one row, so the update rewrote that row in place.
		mServer.setPaid(ACCOUNT, 3, 2, 50);
		assertTrue(mDataBaseManager.updateAccountTBLFromServer(ACCOUNT, new AccountInfo(), true));
		assertTrue(mLocal.getItem(ACCOUNT, local));
		assertEquals(2, local.getLevel());
		assertEquals(50, local.getCost());
		assertEquals(1, LocalCfgDBManager.getListAmountOfAccountTBL());
		// Costs are taken from the stored 50: 5 leaves 45, while 46 is more than the 45 left and
		// gives -1.
		assertEquals(45, mDataBaseManager.decAccountCost(ACCOUNT, 5, true));
		assertEquals(-1, mDataBaseManager.decAccountCost(ACCOUNT, 46, true));
	}

	@Test
	public void devicesAreWrittenHereOnlyAfterTheServerAndComeDownFromIt() {
		// addItem writes through the server, so the device appears locally. A second copy, refused
		// by the server, is not added here either.
		assertTrue(mDataBaseManager.addItem(device(PHONE), true));
		assertTrue(mLocal.isExistDevice(ACCOUNT, PHONE));
		assertFalse("the server refuses a second copy", mDataBaseManager.addItem(device(PHONE), true));
		assertEquals(1, LocalCfgDBManager.getListAmountOfDeviceTBL());

		// A device put only on the server shows up in the list pulled from the server config, as
		// the second of two.
		assertTrue(mDataBaseManager.getServerCfgDBManager().addItem2Server(device("13900000003")));
		List<DeviceInfo> devices = mDataBaseManager.getDeviceListFromServerCfg();
		assertEquals(2, devices.size());
		assertEquals("13900000003", devices.get(1).getPhone());

		// deleteItem removes the row on both sides, leaving one device on the server; a second
		// delete of the same phone fails.
		assertTrue(mDataBaseManager.deleteItem(PHONE, ACCOUNT));
		assertFalse(mLocal.isExistDevice(ACCOUNT, PHONE));
		List<DeviceInfo> onServer = new ArrayList<DeviceInfo>();
		assertTrue(mDataBaseManager.getServerCfgDBManager().getListofDeviceTBLFromServer(onServer, ACCOUNT));
		assertEquals(1, onServer.size());
		assertFalse(mDataBaseManager.deleteItem(PHONE, ACCOUNT));
	}

	@Test
	public void modelsCorrectedPositionsAndFencesComeDown() {
		// addRow seeds a server table with pairs of column name and value.
		mServer.addRow("model", UrlKey.MODEL_MODELINDEX, "101", UrlKey.MODEL_MODEL, "GT02",
				UrlKey.MODEL_DWCMD, "DW#");
		mServer.addRow("correct", UrlKey.CORRECTTBL_INDEX, "7", UrlKey.CORRECTTBL_SRCNO, PHONE,
				UrlKey.CORRECTTBL_LATI, "31.5", UrlKey.CORRECTTBL_LONG, "121.5");
		mServer.addRow("fence", UrlKey.FENCETBL_ID, "f1", UrlKey.FENCETBL_NAME, "school",
				UrlKey.FENCETBL_MODE, "1", UrlKey.FENCETBL_SRC, PHONE, UrlKey.FENCETBL_DST, ACCOUNT,
				UrlKey.FENCETBL_CREATOR, ACCOUNT, UrlKey.FENCETBL_RADIUS, "200");

		assertTrue(mDataBaseManager.updateModelTBLFromServer(true));
		ModelInfo modelInfo = new ModelInfo();
		assertTrue(mLocal.getItem(101, modelInfo));
		assertEquals("DW#", modelInfo.getDwCmd());

		assertTrue(mDataBaseManager.updateCorrectTBLFromServer(PHONE, true));
		List<CorrectLocationInfo> corrects = new ArrayList<CorrectLocationInfo>();
		mLocal.getListFromCorrectTBLByPhone(PHONE, corrects);
		assertEquals(1, corrects.size());
		assertEquals(31.5, corrects.get(0).getLatitude(), 0);

		// The fence was created by ACCOUNT. Syncing with ACCOUNT as creator brings it down with
		// its radius, while syncing with PHONE leaves no fence for PHONE locally.
		assertTrue(mDataBaseManager.updateFenceTBLFromServer(ACCOUNT, PHONE));
		List<FenceInfo> fences = new ArrayList<FenceInfo>();
		mLocal.getListFromFenceTBLBySrc(PHONE, fences);
		assertEquals(1, fences.size());
		assertEquals(200, fences.get(0).getRadius());
		assertTrue("another creator's fences", mDataBaseManager.updateFenceTBLFromServer(PHONE, PHONE));
		mLocal.getListFromFenceTBLBySrc(PHONE, fences);
		assertEquals(0, fences.size());
	}

	@Test
	public void locationSyncFetchesOnlyNewerRows() {
		// One location exists only locally, at 08:00, and one exists only on the server, at 09:00.
		assertTrue(mDataBaseManager.addItem(location(1, "2026-05-01 08:00:00"), null, true));
		assertTrue(mDataBaseManager.getServerCfgDBManager().addItem2Server(location(0, "2026-05-01 09:00:00")));

		// Syncing twice checks that only rows newer than the latest local one are fetched. The
		// 09:00 row arrives once, is stored under the next local index, 2, and is listed first as
		// the latest.
		assertTrue(mDataBaseManager.syncLocationInfoFromServerCfgToLocalCfg(PHONE, ACCOUNT));
		assertTrue(mDataBaseManager.syncLocationInfoFromServerCfgToLocalCfg(PHONE, ACCOUNT));
		List<LocationInfo> locations = mLocal.getLocationInfoFromLocalCfgByLatest(PHONE, ACCOUNT, 10);
		assertEquals(2, locations.size());
		assertEquals(2, locations.get(0).getIndex());
		assertEquals(Timestamp.valueOf("2026-05-01 09:00:00"), locations.get(0).getPhoneTime());
		assertEquals("Nanjing Road", locations.get(0).getAddress());
	}
}
