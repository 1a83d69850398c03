package com.cysanix.dingweibao.control.location;

import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.GeoFactory;
import com.cysanix.dingweibao.utility.MessageCode;

/**
 * This phone's own position, from Android's location providers (GPS and network), and its address
 * from the Geocoder. The fix is kept in gcj02, the grid the map screens take it in; each new fix
 * is announced to "MapLocationActivity" with 201.
 */
public class LocationService {
	private MainApp mContext = null;
	private android.location.LocationManager mLocationManager = null;
	private Geocoder mGeocoder = null;
	private Location mCurrentLocation = null;
	private String mCurrentAddress = "";

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setCurrentLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationService(MainApp context) {
		mContext = context;
		mLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context);
		for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER,
				android.location.LocationManager.NETWORK_PROVIDER}) {
			try {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (mCurrentLocation == null || location.getTime() > mCurrentLocation.getTime()))
					setCurrentLocation(location);
				// One fix a minute, or when the phone has moved 50 m
				mLocationManager.requestLocationUpdates(provider, 60000, 50, mLocationListener,
						Looper.getMainLooper());
			} catch (RuntimeException e) {
				// A phone without this provider, or without the permission, locates by the others
				new DebugFactory().error("LOCATION", "No location provider " + provider, e);
			}
		}
	}

	/**
	 * The last fix of this phone in gcj02, or null before the first
	 */
	public Location getCurrentLocation() {
		return mCurrentLocation;
	}

	/**
	 * The address of the last fix, or "" while none is known
	 */
	public String getCurrentAddress() {
		return mCurrentAddress;
	}

	private void setCurrentLocation(final Location location) {
		LatLng pt = GeoFactory.wgs84ToGcj02(new LatLng(location.getLatitude(), location.getLongitude()));
		Location current = new Location(location);
		current.setLatitude(pt.latitude);
		current.setLongitude(pt.longitude);
		mCurrentLocation = current;
		// The Geocoder may ask a server, so the address is looked up away from the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> addressList = mGeocoder.getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (addressList != null && addressList.size() > 0
							&& addressList.get(0).getAddressLine(0) != null) {
						mCurrentAddress = addressList.get(0).getAddressLine(0);
					}
				} catch (Exception e) {
					new DebugFactory().error("LOCATION", "No address for the fix", e);
				}
				mContext.mHandlerManager.sendMessage("MapLocationActivity",
						MessageCode.MSG_LOCATION_MY_REFRESH, null);
			}
		}).start();
	}
}
