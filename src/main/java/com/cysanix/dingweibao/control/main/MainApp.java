package com.cysanix.dingweibao.control.main;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.widget.Toast;

import com.cysanix.dingweibao.BuildConfig;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.ado.DataBaseManager;
import com.cysanix.dingweibao.control.account.AccountManager;
import com.cysanix.dingweibao.control.account.CustomizedManager;
import com.cysanix.dingweibao.control.authorized.AuthorizedManager;
import com.cysanix.dingweibao.control.contact.ContactManager;
import com.cysanix.dingweibao.control.device.DeviceManager;
import com.cysanix.dingweibao.control.device.ModelManager;
import com.cysanix.dingweibao.control.location.LocationManager;
import com.cysanix.dingweibao.control.location.LocationService;
import com.cysanix.dingweibao.control.location.TrackManager;
import com.cysanix.dingweibao.control.maintain.MaintainManager;
import com.cysanix.dingweibao.control.map.MapService;
import com.cysanix.dingweibao.control.remote.RemoteManager;
import com.cysanix.dingweibao.control.xmpp.XmppConnectManager;
import com.cysanix.dingweibao.control.xmpp.XmppRosterManager;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.ShareFactory;

import org.json.JSONObject;

/**
 * The application. It holds the managers that every screen reaches through its public fields, the
 * list of live activities, and the app's build facts.
 */
public class MainApp extends Application {
	public HandlerManager mHandlerManager = null;
	public DefaultSharedPreferences mSharedPreferences = null;
	public DataBaseManager mDataBaseManager = null;
	public ModelManager mModelManager = null;
	public AccountManager mAccountManager = null;
	public CustomizedManager mCustomizedManager = null;
	public ContactManager mContactManager = null;
	public DeviceManager mDeviceManager = null;
	public AuthorizedManager mAuthorizedManager = null;
	public XmppRosterManager mXmppRosterManager = null;
	public XmppConnectManager mXmppConnectManager = null;
	public MapService mMapService = null;
	public LocationService mLocationService = null;
	public LocationManager mLocationManager = null;
	public TrackManager mTrackManager = null;
	public MaintainManager mMaintainManager = null;
	public RemoteManager mRemoteManager = null;

	private List<Activity> mActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The screens call the server synchronously, as the login does, so their thread may use the network
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		mHandlerManager = new HandlerManager(isDebug());
		mSharedPreferences = new DefaultSharedPreferences(this);
		// The stores first, then their managers; the models before the devices, whose rows take them
		mDataBaseManager = new DataBaseManager(this);
		mModelManager = new ModelManager(this);
		mAccountManager = new AccountManager(this);
		mCustomizedManager = new CustomizedManager(this);
		mContactManager = new ContactManager(this);
		// The roster manager first: the device manager hands it its handler
		mXmppRosterManager = new XmppRosterManager(this);
		mXmppConnectManager = new XmppConnectManager(this);
		mDeviceManager = new DeviceManager(this);
		mAuthorizedManager = new AuthorizedManager(this);
		mMapService = new MapService(this);
		mLocationService = new LocationService(this);
		mLocationManager = new LocationManager(this);
		mTrackManager = new TrackManager(this);
		mMaintainManager = new MaintainManager(this);
		mRemoteManager = new RemoteManager(this);
	}

	public void addActivity(Activity activity) {
		if (!mActivityList.contains(activity))
			mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * Closes every live screen. The explicit exit (true) also leaves the background work; Back on
	 * the login screen (false) only closes the screens.
	 */
	public void exit(boolean isExit) {
		List<Activity> activityList = new ArrayList<Activity>(mActivityList);
		for (Activity activity : activityList) {
			activity.finish();
		}
		mActivityList.clear();
		if (isExit)
			mXmppConnectManager.disconnect();
	}

	/**
	 * What starts the background work after the login: connect() brings up the XMPP connection,
	 * and does nothing while it is up
	 */
	public XmppConnectManager getInit() {
		return mXmppConnectManager;
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void startWebView(Class<?> cls, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		startActivity(cls, bundle);
	}

	/**
	 * Shares the text that the message carries under "address", or the app's own text.
	 */
	public void startShareActivity(Message msg) {
		String text = msg.getData().getString("address");
		Intent intent = ShareFactory.createShareIntent(this, 0, null, null, text);
		Intent chooser = Intent.createChooser(intent, getString(R.string.share_title));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(chooser);
	}

	public void joinQQGroup() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_qq_group_url)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.msg_qq_not_installed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the server whether it offers a newer version than this one and tells the main screen
	 * (61). The user hears of the answer only as asked: isShowNoUpdate tells that there is none (or
	 * that the server cannot be reached), isShowNewUpdate offers the newer version's download.
	 */
	public void checkUpdate(final Activity activity, final boolean isShowNoUpdate,
			final boolean isShowNewUpdate) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject update = mDataBaseManager.getServerCfgDBManager().getUpdateFromServer();
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean isNewUpdate = update != null
								&& update.optInt("version") > BuildConfig.VERSION_CODE;
						Bundle bundle = new Bundle();
						bundle.putBoolean("IsNewUpdate", isNewUpdate);
						mHandlerManager.sendMessage("MainActivity", MessageCode.MSG_NEW_UPDATE, bundle);
						if (isNewUpdate && isShowNewUpdate && !activity.isFinishing()) {
							showNewUpdate(activity, update.optString("url"));
						} else if (!isNewUpdate && isShowNoUpdate) {
							Toast.makeText(MainApp.this, update == null ? R.string.msg_server_connection_fail
									: R.string.msg_update_none, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private void showNewUpdate(Activity activity, final String url) {
		new AlertDialog.Builder(activity).setTitle(R.string.title_update)
				.setMessage(getString(R.string.msg_update_new, url))
				.setPositiveButton(R.string.title_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}).setNegativeButton(R.string.title_cancel, null).show();
	}

	public boolean isDebug() {
		return BuildConfig.LOG_DEBUG;
	}

	public String getAppModel() {
		return getString(R.string.app_model);
	}

	public boolean isAppModelYsb() {
		return getAppModel().equals("YSB");
	}

	/**
	 * True for the app under its own brand, which shows the maker's pages, QQ group and update.
	 */
	public boolean isAppMark() {
		return getResources().getBoolean(R.bool.app_mark);
	}

	public String getAppName() {
		return getString(R.string.app_name);
	}

	public String getAppChannel() {
		return BuildConfig.FLAVOR;
	}

	/**
	 * The time the installed package was written, or null where it cannot be read.
	 */
	public Date getBuildDate() {
		String sourceDir = getApplicationInfo().sourceDir;
		if (sourceDir == null || new File(sourceDir).lastModified() == 0)
			return null;
		return new Date(new File(sourceDir).lastModified());
	}
}
