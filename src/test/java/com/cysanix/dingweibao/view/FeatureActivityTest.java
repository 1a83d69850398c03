package com.cysanix.dingweibao.view;

import static com.cysanix.dingweibao.view.MapScreensTest.PHONE;
import static com.cysanix.dingweibao.view.MapScreensTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.peers.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeatureActivityTest {
	private ConfigServer mServer;
	private MainApp mApp;
	private FeatureActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mApp = MapScreensTest.withDevice();
		mApp.mDeviceManager.getDeviceInfo().setNetwork("dwb#1#0#home#85");
		AccountInfo deviceAccount = new AccountInfo();
		deviceAccount.setPhone(PHONE);
		mApp.mDataBaseManager.addItem(deviceAccount, true);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private ActivityController<FeatureActivity> start() {
		ActivityController<FeatureActivity> controller = Robolectric.buildActivity(FeatureActivity.class).setup();
		mActivity = controller.get();
		return controller;
	}

	private void select(int title) {
		mActivity.onOptionsItemSelected(new ActionMenuItem(mActivity, 0, 0, 0, 0, mApp.getString(title)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String startedUrl() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(mApp).getNextStartedActivity().getStringExtra("url");
	}

	@Test
	public void showsTheDeviceWithBatteryAndNetworkAndTheVipOfItsUnpaidAccountExpired() throws Exception {
		start();
		ActionBar bar = mActivity.getSupportActionBar();
		assertEquals("妈妈 (85%)", bar.getTitle());
		assertEquals("在线 (WiFi-home)", bar.getSubtitle());

		awaitExpiredBanner().performClick();
		assertEquals(mApp.getString(R.string.app_website_vip) + "?p=" + PHONE, startedUrl());
	}

	/**
	 * The device's account comes from the server; the screen shows it expired when it comes back
	 */
	private View awaitExpiredBanner() throws InterruptedException {
		View banner = mActivity.findViewById(R.id.id_vipexpired);
		for (int i = 0; i < 1000 && banner.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(mApp.getString(R.string.vip_expired),
				((TextView) mActivity.findViewById(R.id.id_vipexpired_title)).getText().toString());
		return banner;
	}

	@Test
	public void aDeviceOpenedAfterAPaidOneCountsOnlyItsOwnUnpaidAccount() throws Exception {
		mServer.setPaid(PHONE, 6, 1, 0);
		ActivityController<FeatureActivity> paid = start();
		for (int i = 0; i < 1000 && mApp.mAccountManager.getVIPMonths() == 0; i++) {
			Thread.sleep(10);
		}
		assertTrue(mApp.mAccountManager.getVIPMonths() >= 5);
		paid.pause().stop().destroy();

		AccountInfo unpaid = new AccountInfo();
		unpaid.setPhone("13900000003");
		mApp.mDataBaseManager.addItem(unpaid, true);
		mApp.mDeviceManager.getDeviceInfo().setPhone(unpaid.getPhone());
		assertEquals(0, mApp.mAccountManager.getVIPMonths());
		start();
		awaitExpiredBanner();
		assertEquals(0, mApp.mAccountManager.getVIPMonths());
	}

	@Test
	public void refreshBringsTheLatestFixesAndHelpAndBackWork() throws Exception {
		mApp.mDataBaseManager.getServerCfgDBManager().addItem2Server(fix(31.23, 121.47, "2024-05-01 10:00:00"));
		start();
		select(R.string.title_refresh);
		for (int i = 0; i < 1000 && mApp.mLocationManager.mHistoryInfoList.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("南京路", mApp.mLocationManager.mHistoryInfoList.get(0).getAddress());
		select(R.string.title_help);
		assertEquals(mApp.getString(R.string.app_website_feature), startedUrl());

		ActionBar bar = mActivity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(1));
		mActivity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, bar.getSelectedNavigationIndex());
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}
}
