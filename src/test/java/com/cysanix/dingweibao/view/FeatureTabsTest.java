/*
 * Drives the device screen, FeatureActivity, under Robolectric against a test config server and a
 * simulated family phone that has joined the account. Each test gets a fresh account and phone
 * number, a started server and a joined phone with device index 0 selected before it builds the
 * screen. It then clicks through the tabs' pages and polls the main looper until the asynchronous
 * answers reach the views. The page helper reads views straight from the pager's adapter. The show
 * helper switches tabs through the grid on the last page. The await helper spins the looper and
 * returns whatever text is shown when it stops.
 */
package com.cysanix.dingweibao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.ado.ServerCfgDBManager;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.remote.RemoteManagerTest;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.peers.FamilyPhone;
import com.cysanix.dingweibao.utility.ShareFactory;
import com.cysanix.dingweibao.utility.SherlockViewPagers;
import com.cysanix.dingweibao.utility.ContentCode.UrlKey;
import com.cysanix.dingweibao.utility.TimeFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.sql.Timestamp;
import java.util.Map;

/**
 * The tabs of the device screen, on a family phone that has joined the account's list
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureTabsTest {
	/**
	 * JUnit builds a new instance for every test, so each test gets its own account and phone
	 * numbers from TestServer.
	 */
	private final String mAccount = TestServer.newPhone();
	private final String mPhone = TestServer.newPhone();
	private MainApp mApp = (MainApp) RuntimeEnvironment.getApplication();
	/**
	 * Server-side store, used both to add location rows directly and to give the family phone what
	 * it needs to answer capture requests.
	 */
	private ServerCfgDBManager mStorage = mApp.mDataBaseManager.getServerCfgDBManager();
	private ConfigServer mServer;
	private FamilyPhone mFamilyPhone;
	private FeatureActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		// The joined phone becomes the account's first device, and index 0 selects it before any
		// test calls start(), so the screen opens on that device.
		mFamilyPhone = RemoteManagerTest.joinFamilyPhone(mApp, mAccount, mPhone);
		mApp.mDeviceManager.setDeviceIndex(0);
	}

	@After
	public void tearDown() {
		// The app is shut down first, while the server it talks to is still running.
		mApp.exit(true);
		mServer.stop();
	}

	private void start() {
		// setup() runs the activity through create, start and resume, so its pages and action bar
		// tabs exist when the helpers read them.
		mActivity = Robolectric.buildActivity(FeatureActivity.class).setup().get();
	}

	private View page(int position) {
		// The page is taken from the ListPagerAdapter's listViews by position, which matches the
		// action bar tab index, so no pager layout or scrolling is needed to reach a page.
		ViewPager pager = (ViewPager) mActivity.findViewById(R.id.vPager);
		return ((SherlockViewPagers.ListPagerAdapter) pager.getAdapter()).listViews.get(position);
	}

	/**
	 * Picks the tab in the Set tab's grid, and gives the page shown then
	 */
	private View show(int tabName) {
		// The Set tab is the last action bar tab, index getTabCount() - 1. Its grid items are maps
		// whose "name" entry is compared with the localized tab title.
		AdapterView<?> grid = (AdapterView<?>) page(mActivity.getSupportActionBar().getTabCount() - 1)
				.findViewById(R.id.id_grid);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((Map<?, ?>) grid.getItemAtPosition(i)).get("name").equals(mApp.getString(tabName)))
				grid.performItemClick(null, i, i);
		}
		// The click only posts the tab change, so the looper must idle before the selected
		// navigation index points at the new page.
		shadowOf(Looper.getMainLooper()).idle();
		return page(mActivity.getSupportActionBar().getSelectedNavigationIndex());
	}

	/**
	 * The text of the view once it is the expected, for up to ten seconds
	 */
	private String await(View view, int id, String expected) throws InterruptedException {
		TextView textView = (TextView) view.findViewById(id);
		// Each of up to 1000 rounds idles the main looper, so handlers posted from background
		// threads run, then sleeps 10 ms, about ten seconds in all. The final text is returned
		// even when it never matched, so the caller's assertEquals shows what was actually
		// displayed.
		for (int i = 0; i < 1000 && !expected.equals(textView.getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return textView.getText().toString();
	}

	private void addFix(String address, Timestamp time) {
		// Only the address and time vary between calls; the coordinates and the gcj02 datum stay
		// fixed.
		mStorage.addItem2Server(new LocationInfo(0, mPhone, mAccount, address, "gcj02", 31.23, 121.47, 0, null,
				time, true, 0, 30, 0));
	}

	private String nextStarted() {
		// getNextStartedActivity consumes the oldest intent not yet read. The result joins the
		// short class name with the "index" extra, or -1 when that extra is missing, e.g.
		// ".view.MapLocationActivity" + 0 gives ".view.MapLocationActivity0".
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		return intent.getComponent().getShortClassName() + intent.getIntExtra("index", -1);
	}

	@Test
	public void locateNowTellsWhyNotThenWaitsForTheFix() throws Exception {
		start();
		// setLocation has not been called on the family phone yet, and the test expects this first
		// locate to end in the refusal popup.
		page(0).findViewById(R.id.id_locate).performClick();
		// the waiting window, then the popup that tells the refusal
		View popup = null;
		// The waiting window is itself a popup, so the loop keeps reading the latest popup until
		// its content holds id_attention, meaning the refusal popup has replaced the waiting one.
		for (int i = 0; i < 1000 && (popup == null || popup.findViewById(R.id.id_attention) == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			PopupWindow window = shadowOf(mApp).getLatestPopupWindow();
			popup = window == null ? null : window.getContentView();
		}
		assertEquals(mApp.getString(R.string.msg_locate_refuse), text(popup, R.id.id_attention));
		// The fix button is expected to send the text "FIX" as a chat to the phone; awaitChat
		// returns what the phone received from the account.
		popup.findViewById(R.id.id_fix).performClick();
		assertEquals("FIX", mFamilyPhone.awaitChat(mAccount));

		mFamilyPhone.setLocation("gcj02", 31.25, 121.49, "人民广场");
		page(0).findViewById(R.id.id_locate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the waiting window has opened; a quick answer may close it within the same idle
		PopupWindow waiting = shadowOf(mApp).getLatestPopupWindow();
		// The waiting window is recognised by its id_second view and is read right after one idle.
		// It is kept as a reference because the answer may close it before the address appears.
		assertNotNull(waiting.getContentView().findViewById(R.id.id_second));
		assertEquals("人民广场", await(page(0), R.id.id_address, "人民广场"));
		assertFalse(waiting.isShowing());
		page(0).findViewById(R.id.id_map).performClick();
		assertEquals(".view.MapLocationActivity0", nextStarted());

		// share offers the position's text to the apps that take it
		page(0).findViewById(R.id.id_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT. Its text is the locate_detail format
		// filled with the phone, the address and the time as the page shows it.
		String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(mApp.getString(R.string.locate_detail, mPhone, "人民广场", text(page(0), R.id.id_time)), shared);

		// an image share writes its file afresh each time
		File image = mApp.getFileStreamPath(mApp.getString(R.string.app_model_dwb));
		// The same drawable is shared twice. Equal nonzero lengths show the second call rewrote
		// the file; an appending write would have doubled the length.
		ShareFactory.createShareIntent(mApp, R.drawable.icon_light_play, null, null, null);
		long length = image.length();
		ShareFactory.createShareIntent(mApp, R.drawable.icon_light_play, null, null, null);
		assertTrue(length > 0);
		assertEquals(length, image.length());
	}

	@Test
	public void theAnalysisTabShowsTheDevicesModel() throws Exception {
		// The model row with index 0 is expected to describe the joined device. The Analysis page
		// joins manufacturer and model with a space, giving "Cysanix DW1".
		mServer.addRow("model", UrlKey.MODEL_MODELINDEX, "0", UrlKey.MODEL_MANUFACTURER, "Cysanix",
				UrlKey.MODEL_MODEL, "DW1", UrlKey.MODEL_NOTICE, "keep it charged", UrlKey.MODEL_ADVANTAGE, "small",
				UrlKey.MODEL_DISADVANTAGE, "no GPS");
		start();
		View analysis = show(R.string.tab_feature_analysis);
		assertEquals("Cysanix DW1", await(analysis, R.id.id_model, "Cysanix DW1"));
		assertEquals("keep it charged", text(analysis, R.id.id_notice));
		assertEquals(mApp.getString(R.string.analysis_advantage, "small"), text(analysis, R.id.id_advantage));
		assertEquals(mApp.getString(R.string.analysis_disadvantage, "no GPS"), text(analysis, R.id.id_disadvantage));
	}

	@Test
	public void theSettingsTabSavesThePeriodOnTheServerAndTellsAnEmptyOne() throws Exception {
		start();
		View settings = show(R.string.tab_feature_settings);
		EditText period = (EditText) settings.findViewById(R.id.id_period);
		// An empty period is rejected on the spot with a toast, before anything is sent to the
		// server.
		period.setText("");
		settings.findViewById(R.id.id_save).performClick();
		assertEquals(mApp.getString(R.string.settings_period_invalid), ShadowToast.getTextOfLatestToast());

		period.setText("15");
		((CheckBox) settings.findViewById(R.id.id_timinglocate)).setChecked(true);
		settings.findViewById(R.id.id_save).performClick();
		// The save is asynchronous. The test polls up to about ten seconds for the settings_saved
		// toast and then reads the device back from the server to check both the period and timing
		// locate.
		for (int i = 0; i < 1000 && !mApp.getString(R.string.settings_saved).equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		DeviceInfo onServer = TestServer.getDevice(mApp, mAccount, mPhone);
		assertEquals(15, onServer.getPeriod());
		assertTrue(onServer.isTimingLocate());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theSetTabShowsTheHistoryWhichPagesOnAndTheTrackOfADay() throws Exception {
		// Twenty-five fixes a minute apart on an old day, plus one fix now. The track page counts
		// only today's fixes, giving 1. The history list shows 20 at first and loads the other 6
		// on "more", giving 26.
		for (int i = 0; i < 25; i++) {
			addFix("南京路" + i, Timestamp.valueOf(String.format("2024-05-01 10:%02d:00", i)));
		}
		addFix("今天", TimeFactory.getCurrentTime());
		start();
		View track = page(1);
		assertEquals(mApp.getString(R.string.track_count, 1), await(track, R.id.id_count,
				mApp.getString(R.string.track_count, 1)));
		track.findViewById(R.id.id_map).performClick();
		assertEquals(".view.MapTrackActivity0", nextStarted());

		View historyPage = show(R.string.tab_feature_history);
		assertEquals(mApp.getString(R.string.tab_feature_history),
				mActivity.getSupportActionBar().getSelectedTab().getText());
		AdapterView<?> history = (AdapterView<?>) historyPage.findViewById(R.id.id_list);
		assertEquals(20, history.getCount());
		historyPage.findViewById(R.id.id_more).performClick();
		// Loading more history is asynchronous, so the looper is idled until the list reaches all
		// 26 rows or about ten seconds pass.
		for (int i = 0; i < 1000 && history.getCount() < 26; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(26, history.getCount());
		// The clicked position travels as the index extra, so item 3 opens MapLocationActivity3.
		history.performItemClick(null, 3, 3);
		assertEquals(".view.MapLocationActivity3", nextStarted());
	}

	@Test
	public void theRemoteTabsFetchTheirCaptureOrTellTheRefusal() throws Exception {
		// The customized row grants the camera until a far-off time. The loop only sleeps, without
		// idling the looper, until the synced camera capability becomes nonzero.
		mServer.addRow("customized", "phone", mAccount, "camera", "1", "expiredTime", "2099-01-01 00:00:00");
		mApp.mCustomizedManager.syncCustomizedInfo(mAccount);
		for (int i = 0; i < 1000 && mApp.mCustomizedManager.getCameraCap() == 0; i++) {
			Thread.sleep(10);
		}
		start();
		// Status texts are compared by their index in remoteStatusArray, so the expected texts
		// follow the resource array.
		String[] status = mApp.getResources().getStringArray(R.array.remoteStatusArray);
		View record = show(R.string.tab_feature_record);
		record.findViewById(R.id.id_start).performClick();
		// Before setCapture the phone cannot answer a capture, and the record tab is expected to
		// end at status[6].
		assertEquals(status[6], await(record, R.id.id_status, status[6]));

		// setCapture hands the family phone the server store. After that the record tab reports
		// record_play_fail, while picture and camera end at status[4].
		mFamilyPhone.setCapture(mStorage);
		record.findViewById(R.id.id_start).performClick();
		assertEquals(mApp.getString(R.string.record_play_fail), await(record, R.id.id_status,
				mApp.getString(R.string.record_play_fail)));
		View picture = show(R.string.tab_feature_picture);
		picture.findViewById(R.id.id_start).performClick();
		assertEquals(status[4], await(picture, R.id.id_status, status[4]));
		View monitor = show(R.string.tab_feature_monitor);
		monitor.findViewById(R.id.id_start).performClick();
		assertEquals(mApp.getString(R.string.monitor_calling), await(monitor, R.id.id_status,
				mApp.getString(R.string.monitor_calling)));
		View camera = show(R.string.tab_feature_camera);
		camera.findViewById(R.id.id_start).performClick();
		assertEquals(status[4], await(camera, R.id.id_status, status[4]));
		// The camera tab opens CameraActivity without an index extra, hence the -1 suffix.
		assertEquals(".view.CameraActivity-1", nextStarted());
	}
}
