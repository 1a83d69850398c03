package com.cysanix.dingweibao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.control.authorized.AuthorizedManager;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AuthorizedInfo;
import com.cysanix.dingweibao.model.ContactInfo;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.view.feature.FeatureFenceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthorizedActivityTest {
	private static final String ACCOUNT = "13800000001";

	private ConfigServer mServer;
	private MainApp mApp;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mApp = (MainApp) RuntimeEnvironment.getApplication();
		mApp.mAccountManager.getAccountInfo().setPhone(ACCOUNT);
		mApp.mDataBaseManager.getServerCfgDBManager().addItem2Server(
				new AuthorizedInfo(0, ACCOUNT, "13900000002", "mother"));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * The names the list shows once the screen has settled on them, for up to ten seconds
	 */
	private String rows(Activity activity, String expected) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.id_list);
		String shown = null;
		for (int i = 0; i < 1000 && !expected.equals(shown); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			List<String> names = new ArrayList<String>();
			for (int position = 1; position < list.getCount(); position++) {
				names.add(((AuthorizedInfo) list.getItemAtPosition(position)).getName());
			}
			shown = names.toString();
		}
		return shown;
	}

	private void select(Activity activity, int title) {
		((SherlockActivity) activity).onOptionsItemSelected(new ActionMenuItem(activity, 0, 0, 0, 0, activity.getString(title)));
	}

	private void pickContact(String name, String phone) {
		mApp.mContactManager.mContactList.add(new ContactInfo(name, phone));
		mApp.mContactManager.setContactPosition(mApp.mContactManager.mContactList.size() - 1, true);
	}

	private void returnFromContacts(Activity activity, int requestCode) {
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, picker.requestCode);
		assertEquals(ContactListActivity.class.getName(), picker.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void opensWithTheServersListSortedByName() throws Exception {
		mApp.mDataBaseManager.getServerCfgDBManager().addItem2Server(
				new AuthorizedInfo(1, ACCOUNT, "13900000003", "father"));
		Activity activity = Robolectric.buildActivity(AuthorizedActivity.class).setup().get();
		assertEquals("[father, mother]", rows(activity, "[father, mother]"));
	}

	@Test
	public void addsByHandWithAContactPickedIntoTheDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(AuthorizedActivity.class).setup().get();
		rows(activity, "[mother]");
		select(activity, R.string.title_manual);
		View dialog = shadowOf(mApp).getLatestPopupWindow().getContentView();
		dialog.findViewById(R.id.id_contact).performClick();
		pickContact("aunt", "139 0000 0004");
		returnFromContacts(activity, MessageCode.MSG_CONTACT_SELECTION);
		assertEquals("aunt", ((EditText) dialog.findViewById(R.id.id_name)).getText().toString());
		dialog.findViewById(R.id.id_add).performClick();
		assertEquals("[aunt, mother]", rows(activity, "[aunt, mother]"));
	}

	@Test
	public void refusesAnEmptyNameAndAnInvalidPhoneWithTheirMessages() throws Exception {
		Activity activity = Robolectric.buildActivity(AuthorizedActivity.class).setup().get();
		select(activity, R.string.title_manual);
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		View dialog = popup.getContentView();
		((EditText) dialog.findViewById(R.id.id_phone)).setText("13900000004");
		dialog.findViewById(R.id.id_add).performClick();
		assertEquals(activity.getString(R.string.msg_name_null), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.id_name)).setText("aunt");
		((EditText) dialog.findViewById(R.id.id_phone)).setText("1390000");
		dialog.findViewById(R.id.id_add).performClick();
		assertEquals(activity.getString(R.string.msg_phone_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		assertEquals("[mother]", rows(activity, "[mother]"));
	}

	@Test
	public void addsTheDevicesOfTheList() throws Exception {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setName("son");
		deviceInfo.setPhone("13900000005");
		mApp.mDeviceManager.mDeviceList.add(deviceInfo);
		Activity activity = Robolectric.buildActivity(AuthorizedActivity.class).setup().get();
		rows(activity, "[mother]");
		select(activity, R.string.title_devicelist);
		assertEquals("[mother, son]", rows(activity, "[mother, son]"));
	}

	@Test
	public void addsTheContactsPicked() throws Exception {
		Activity activity = Robolectric.buildActivity(AuthorizedActivity.class).setup().get();
		rows(activity, "[mother]");
		select(activity, R.string.title_contact);
		mApp.mContactManager.mContactList.add(new ContactInfo("uncle", "13900000006"));
		pickContact("aunt", "+8613900000004");
		returnFromContacts(activity, 412);
		assertEquals("[aunt, mother]", rows(activity, "[aunt, mother]"));
	}

	@Test
	public void deletesTheRowOpenedBySwipingLeft() throws Exception {
		Activity activity = Robolectric.buildActivity(AuthorizedActivity.class).setup().get();
		rows(activity, "[mother]");
		ListView list = (ListView) activity.findViewById(R.id.id_list);
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, y, 0));
		list.layout(0, 0, 480, 800);
		list.getChildAt(1).findViewById(R.id.id_delete).performClick();
		assertEquals("[]", rows(activity, "[]"));
		List<AuthorizedInfo> onServer = new ArrayList<AuthorizedInfo>();
		mApp.mDataBaseManager.getServerCfgDBManager().getListofAuthorizedTBLFromServer(onServer, ACCOUNT);
		assertEquals(0, onServer.size());
	}

	@Test
	public void theListSurvivesARestartWithoutTheServer() throws Exception {
		ActivityController<AuthorizedActivity> controller = Robolectric.buildActivity(AuthorizedActivity.class).setup();
		rows(controller.get(), "[mother]");
		controller.destroy();
		mServer.stop();
		mApp.mAuthorizedManager = new AuthorizedManager(mApp);
		Activity activity = Robolectric.buildActivity(AuthorizedActivity.class).setup().get();
		assertEquals("[mother]", rows(activity, "[mother]"));
		assertEquals(activity.getString(R.string.msg_server_connection_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fenceMembersOpenFromTheFenceTabAndShowAndChangeTheSameList() throws Exception {
		View fenceTab = LayoutInflater.from(mApp).inflate(R.layout.view_feature_fence, null);
		new FeatureFenceView(mApp, fenceTab);
		fenceTab.findViewById(R.id.id_fencemember).performClick();
		Intent members = shadowOf(mApp).getNextStartedActivity();
		assertEquals(FenceMemberActivity.class.getName(), members.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(FenceMemberActivity.class, members).setup().get();
		assertEquals("[mother]", rows(activity, "[mother]"));
		select(activity, R.string.title_contact);
		pickContact("aunt", "13900000004");
		returnFromContacts(activity, 412);
		assertEquals("[aunt, mother]", rows(activity, "[aunt, mother]"));
	}
}
