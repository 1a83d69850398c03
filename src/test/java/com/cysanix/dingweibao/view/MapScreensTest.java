/*
 * Tests the map screens under Robolectric: the family map, one location, the day's track, the
 * fence notification map and fence settings. The shared static helpers use fixed account and phone
 * numbers. withDevice puts one online device straight into the app's list and selects it, and fix
 * builds location rows for it. onMap and assertAt compare map positions converted from gcj02.
 * overlays, map and popupText read the screen's map and its popup, and await polls the main looper
 * until a condition holds or about ten seconds pass. Fixes are put into the local database, and
 * sometimes a handler message is sent, before a screen is built, so the screen reads them when it
 * opens.
 */
package com.cysanix.dingweibao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Dot;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.FenceInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.peers.FamilyPhone;
import com.cysanix.dingweibao.utility.GeoFactory;
import com.cysanix.dingweibao.utility.MessageCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
	/**
	 * Fixed numbers rather than TestServer.newPhone(), so static helpers and fixes can refer to
	 * them without an instance.
	 */
	public static final String ACCOUNT = "13800000001";
	public static final String PHONE = "13900000002";

	private MainApp mApp;
	private ConfigServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mApp = withDevice();
	}

	/** The account and its one device, a phone online, opened */
	public static MainApp withDevice() {
		// The device is added to the in-memory list without going through the server. Index 0 is
		// this device only while the list was empty before the add.
		MainApp app = (MainApp) RuntimeEnvironment.getApplication();
		app.mAccountManager.getAccountInfo().setPhone(ACCOUNT);
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setAccount(ACCOUNT);
		deviceInfo.setPhone(PHONE);
		deviceInfo.setName("妈妈");
		deviceInfo.setStatus(DeviceInfo.STATUS_ONLINE);
		app.mDeviceManager.mDeviceList.add(deviceInfo);
		app.mDeviceManager.setDeviceIndex(0);
		return app;
	}

	@After
	public void tearDown() {
		mApp.exit(true);
		mServer.stop();
	}

	/**
	 * Logs the account in to XMPP, puts its device back on the list that the login's merge with the
	 * server emptied, and brings the device's stand-in phone online
	 */
	public static FamilyPhone loginWithFamilyPhone(MainApp app) throws Exception {
		// Listening starts before login so the refresh-finish message to MainActivity is not
		// missed. That merge replaces the device list, hence withDevice afterwards.
		List<Message> main = TestServer.listen(app, "MainActivity");
		TestServer.login(app, ACCOUNT);
		assertNotNull(TestServer.await(main, MessageCode.MSG_REFRESH_FINISH));
		withDevice();
		FamilyPhone familyPhone = new FamilyPhone(PHONE);
		familyPhone.login();
		return familyPhone;
	}

	/**
	 * Timestamp.valueOf needs the "yyyy-mm-dd hh:mm:ss" form and throws IllegalArgumentException
	 * otherwise. The address and datum are the same for every fix.
	 */
	public static LocationInfo fix(double latitude, double longitude, String time) {
		return new LocationInfo(0, PHONE, ACCOUNT, "南京路", "gcj02", latitude, longitude, 0, null,
				Timestamp.valueOf(time), true, 0, 30, 0);
	}

	static LatLng onMap(double latitude, double longitude) {
		// Converts a gcj02 point with the same GeoFactory call the screens are expected to use, so
		// assertAt can compare to within 1e-9 degrees.
		return GeoFactory.convert2BaiduGeoPoint(new LatLng(latitude, longitude), "gcj02");
	}

	static void assertAt(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	/** The overlays of a type on the screen's map, in the order they were added */
	@SuppressWarnings("unchecked")
	static <T extends Overlay> List<T> overlays(Activity activity, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Overlay overlay : map(activity).getOverlays()) {
			if (type.isInstance(overlay)) {
				found.add((T) overlay);
			}
		}
		return found;
	}

	static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.id_map)).getMap();
	}

	static String popupText(Activity activity, int id) {
		// mPopLayout is read by reflection, so the screen must keep a field of exactly that name.
		LinearLayout popLayout = ReflectionHelpers.getField(activity, "mPopLayout");
		return ((TextView) popLayout.findViewById(id)).getText().toString();
	}

	/** Builds the action bar's menu as Android does, and taps the item of that title */
	static MenuItem selectMenuItem(Activity activity, int title) {
		// The menu is built by the activity's own onCreateOptionsMenu and the item looked up by
		// its localized title. The item is returned so callers can watch its icon.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findMenuItem(activity.getString(title));
		activity.onOptionsItemSelected(item);
		return item;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds */
	static void await(Callable<Boolean> condition) throws Exception {
		// The condition is checked up to 1001 times; the final assertEquals fails the test if it
		// still does not hold after about ten seconds.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(true, condition.call());
	}

	@Test
	public void familyMapShowsEachDeviceWhereItWasLastAndLocatesThemAll() throws Exception {
		FamilyPhone mother = loginWithFamilyPhone(mApp);
		// The second device has a model index and an SMS command but no fixes, so only the first
		// device gets a marker, placed at the later of its two fixes.
		DeviceInfo watch = new DeviceInfo();
		watch.setPhone("13900000003");
		watch.setModelIndex(100);
		watch.setDwCmd("DW#");
		mApp.mDeviceManager.mDeviceList.add(watch);
		mApp.mDataBaseManager.getLocalCfgDBManager().addLocation2Local(fix(31.2304, 121.4737, "2024-05-01 09:00:00"));
		mApp.mDataBaseManager.getLocalCfgDBManager().addLocation2Local(fix(31.2400, 121.4800, "2024-05-01 10:00:00"));
		final Activity activity = Robolectric.buildActivity(MapFamilyActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

		List<Marker> markers = overlays(activity, Marker.class);
		assertEquals(1, markers.size());
		assertAt(onMap(31.2400, 121.4800), markers.get(0).getPosition());
		assertAt(markers.get(0).getPosition(), map(activity).getMapStatus().target);

		// A click far from any marker opens no info window. A click on the marker opens one at its
		// position, with the device's name, status and latest time.
		map(activity).performClick(new LatLng(0, 0));
		assertNull(map(activity).getInfoWindow());
		map(activity).performClick(markers.get(0).getPosition());
		assertAt(markers.get(0).getPosition(), map(activity).getInfoWindow().getPosition());
		assertEquals("妈妈", popupText(activity, R.id.id_name));
		assertEquals("在线", popupText(activity, R.id.id_status));
		assertEquals("2024-05-01 10:00:00", popupText(activity, R.id.id_time));

		// The phone answers over XMPP, the tracker gets its model's SMS command
		mother.setLocation("wgs84", 31.2500, 121.4900, "人民广场");
		// Locating all reaches the online phone over XMPP and the tracker by SMS with its model's
		// command. The loop waits until the single marker sits at the wgs84 answer converted for
		// the map.
		selectMenuItem(activity, R.string.title_location);
		assertEquals("DW#", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		await(new Callable<Boolean>() {
			public Boolean call() {
				LatLng answer = GeoFactory.convert2BaiduGeoPoint(new LatLng(31.2500, 121.4900), "wgs84");
				return overlays(activity, Marker.class).size() == 1
						&& overlays(activity, Marker.class).get(0).getPosition().latitude == answer.latitude;
			}
		});
		mother.goOffline();
	}

	@Test
	public void oneLocationShowsMeAndTheDeviceStepsRoutesAndSearchesAroundIt() throws Exception {
		// My own position comes from a simulated GPS fix in wgs84, while the device's fix is
		// gcj02. Sending MSG_LOCATION_LOCAL_GETLIST loads the local list before the screen opens
		// at index 0.
		Location me = new Location(android.location.LocationManager.GPS_PROVIDER);
		me.setLatitude(39.9000);
		me.setLongitude(116.3900);
		me.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(me);
		mApp.mDataBaseManager.getLocalCfgDBManager().addLocation2Local(fix(39.9087, 116.3975, "2024-05-01 10:00:00"));
		mApp.mHandlerManager.sendMessage("LocationManager", MessageCode.MSG_LOCATION_LOCAL_GETLIST, null);
		Intent intent = new Intent(mApp, MapLocationActivity.class).putExtra("index", 0);
		Activity activity = Robolectric.buildActivity(MapLocationActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

		LatLng device = onMap(39.9087, 116.3975);
		List<Marker> markers = overlays(activity, Marker.class);
		// Marker 0 is my location and marker 1 the device, and the map opens centred on the
		// device.
		assertEquals(2, markers.size());
		assertAt(GeoFactory.convert2BaiduGeoPoint(new LatLng(39.9000, 116.3900), "wgs84"), markers.get(0).getPosition());
		assertAt(device, markers.get(1).getPosition());
		assertAt(device, map(activity).getMapStatus().target);
		assertEquals("妈妈", popupText(activity, R.id.id_name));

		// Each place press switches the centre between the device and my location: this first
		// press moves to me, and the one below moves back.
		selectMenuItem(activity, R.string.title_place);
		assertAt(markers.get(0).getPosition(), map(activity).getMapStatus().target);
		assertEquals(activity.getString(R.string.text_mylocation), popupText(activity, R.id.id_name));

		ReflectionHelpers.<LinearLayout>getField(activity, "mPopLayout").findViewById(R.id.id_navigation).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Navigation from my location draws one route whose last point is the device.
		List<Polyline> route = overlays(activity, Polyline.class);
		assertEquals(1, route.size());
		assertAt(device, route.get(0).getPoints().get(route.get(0).getPoints().size() - 1));

		// Back at the device, a typed name, then a category: each search's places are drawn
		selectMenuItem(activity, R.string.title_place);
		// The place is registered 0.003 degrees north of the device, and the typed text is a part
		// of its name. The typed search therefore adds one marker to me and the device, with the
		// name in its "key" extra.
		PoiSearch.addPoi("第一人民医院", new LatLng(device.latitude + 0.003, device.longitude));
		LinearLayout popLayout = ReflectionHelpers.getField(activity, "mPopLayout");
		((EditText) popLayout.findViewById(R.id.id_poiname)).setText("医院");
		popLayout.findViewById(R.id.id_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, overlays(activity, Marker.class).size());
		assertEquals("第一人民医院", overlays(activity, Marker.class).get(2).getExtraInfo().getString("key"));
		popLayout.findViewById(R.id.id_poi04).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, overlays(activity, Marker.class).size());
	}

	@Test
	public void trackOfTheLoadedDayIsDrawnSteppedAndPlayed() throws Exception {
		// Four fixes around one day: a second before it starts, its first and last second, and the
		// next midnight. Asking for that day's track keeps only indices 1 and 2, at latitudes
		// 31.23 + 0.001 and 31.23 + 0.002, that is 31.231 and 31.232.
		String[] times = {"2024-04-30 23:59:59", "2024-05-01 00:00:00", "2024-05-01 23:59:59", "2024-05-02 00:00:00"};
		for (int i = 0; i < times.length; i++) {
			mApp.mDataBaseManager.getLocalCfgDBManager().addLocation2Local(fix(31.23 + 0.001 * i, 121.47, times[i]));
		}
		// Listening starts before getTrackList so the track refresh sent to FeatureActivity is
		// caught.
		List<Message> feature = TestServer.listen(mApp, "FeatureActivity");
		mApp.mTrackManager.getTrackList(PHONE, Timestamp.valueOf("2024-05-01 12:00:00"));
		assertNotNull(TestServer.await(feature, MessageCode.MSG_LOCATION_TRACK_REFRESH));
		Intent intent = new Intent(mApp, MapTrackActivity.class).putExtra("index", 0);
		Activity activity = Robolectric.buildActivity(MapTrackActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

		List<Marker> markers = overlays(activity, Marker.class);
		assertEquals("only the day's own fixes", 2, markers.size());
		assertAt(onMap(31.231, 121.47), markers.get(0).getPosition());
		assertAt(onMap(31.232, 121.47), markers.get(1).getPosition());
		assertEquals(2, overlays(activity, Polyline.class).get(0).getPoints().size());
		selectMenuItem(activity, R.string.title_place);
		assertAt(markers.get(1).getPosition(), map(activity).getMapStatus().target);

		// Play turns the icon to pause at once. The wait is for it to turn back to play when the
		// run ends, with the moving dot left at the last point.
		final MenuItem play = selectMenuItem(activity, R.string.title_play);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.icon_light_pause, shadowOf(play.getIcon()).getCreatedFromResId());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(play.getIcon()).getCreatedFromResId() == R.drawable.icon_light_play;
			}
		});
		assertAt(markers.get(1).getPosition(), overlays(activity, Dot.class).get(0).getCenter());

		// a new screen played before a point is chosen, stopped and played again at once: the
		// first playback ends silently and the second plays to its end
		Activity again = Robolectric.buildActivity(MapTrackActivity.class, intent).setup().get();
		// On a new screen the title is selected three times: play, stop, play. Stops are counted
		// from MSG_ICON_SET messages with a false status. Two are expected, the manual stop and
		// the end of the second run. The extra sleep and idle check that the first run sends no
		// late stop.
		final List<Message> status = TestServer.listen(mApp, "MapTrackActivity");
		for (int i = 0; i < 3; i++) {
			selectMenuItem(again, R.string.title_play);
		}
		await(new Callable<Boolean>() {
			public Boolean call() {
				return stops(status) == 2;
			}
		});
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, stops(status));
	}

	/** The stops of playback that the track screen is told of */
	static int stops(List<Message> status) {
		int stops = 0;
		for (Message message : status) {
			// getBoolean also returns false when "status" is absent, so such a message would count
			// as a stop.
			if (message.what == MessageCode.MSG_ICON_SET && !message.getData().getBoolean("status")) {
				stops++;
			}
		}
		return stops;
	}

	@Test
	public void fenceNotifyMapDrawsWhatItsViewReads() {
		// The fence notification map draws from mTrackInfoList during setup, so two fixes give two
		// markers and one polyline without idling the looper.
		mApp.mTrackManager.mTrackInfoList.add(fix(31.2300, 121.4700, "2024-05-01 08:00:00"));
		mApp.mTrackManager.mTrackInfoList.add(fix(31.2400, 121.4700, "2024-05-01 09:00:00"));
		Activity activity = Robolectric.buildActivity(FenceNotifyActivity.class).setup().get();
		assertEquals(2, overlays(activity, Marker.class).size());
		assertEquals(1, overlays(activity, Polyline.class).size());
	}

	@Test
	public void fenceIsAddedByLongPressChangedAndDeletedOnTheServerAndHere() throws Exception {
		Activity activity = Robolectric.buildActivity(FenceSettingsActivity.class).setup().get();
		// A long press adds a fence there with mode FENCE_MODE_BOTH, radius 500 and the first
		// default name.
		map(activity).performLongClick(new LatLng(31.2350, 121.4800));
		awaitFences(activity, FenceInfo.FENCE_MODE_BOTH, 500);
		assertEquals("围栏1", popupText(activity, R.id.id_name));

		LinearLayout popLayout = ReflectionHelpers.getField(activity, "mPopLayout");
		((EditText) popLayout.findViewById(R.id.id_radius)).setText("800");
		((RadioGroup) popLayout.findViewById(R.id.id_mode)).check(R.id.id_mode_in);
		popLayout.findViewById(R.id.id_positive).performClick();
		awaitFences(activity, FenceInfo.FENCE_MODE_IN, 800);

		popLayout.findViewById(R.id.id_delete).performClick();
		awaitFences(activity, 0, 0);
	}

	/** Waits until the server, this phone's table and the map hold the one fence so, or none (mode 0) */
	private void awaitFences(final Activity activity, final int mode, final int radius) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Each round reads the local fence table and the server's list for the phone
				// afresh, and expects one marker, or none when mode is 0.
				List<FenceInfo> local = new ArrayList<FenceInfo>();
				mApp.mDataBaseManager.getLocalCfgDBManager().getListFromFenceTBLBySrc(PHONE, local);
				List<FenceInfo> server = mApp.mDataBaseManager.getServerCfgDBManager()
						.getFenceInfoListFromServer(ACCOUNT, PHONE);
				if (overlays(activity, Marker.class).size() != (mode == 0 ? 0 : 1)) {
					return false;
				}
				return mode == 0 ? local.isEmpty() && server.isEmpty()
						: local.size() == 1 && server.size() == 1 && local.get(0).getMode() == mode
								&& server.get(0).getMode() == mode && local.get(0).getRadius() == radius
								&& server.get(0).getRadius() == radius;
			}
		});
	}
}
