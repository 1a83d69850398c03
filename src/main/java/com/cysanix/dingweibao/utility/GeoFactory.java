package com.cysanix.dingweibao.utility;

import com.baidu.mapapi.model.LatLng;

/**
 * Coordinates and distances. A fix comes as "wgs84" (GPS), "gcj02" (the offset grid of Chinese
 * maps) or "bd09ll" (Baidu's grid, the one the map draws in).
 */
public class GeoFactory {
	private static final double EARTH_RADIUS = 6371000.0;
	/* Krasovsky 1940, on which GCJ-02 is built */
	private static final double KRASOVSKY_A = 6378245.0;
	private static final double KRASOVSKY_EE = 0.00669342162296594323;
	private static final double BD_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * Converts a point of the given coordinate type to BD-09. "bd09ll" stays as it is, "wgs84" goes
	 * through GCJ-02, and any other type is taken as GCJ-02. A null point gives null.
	 */
	public static LatLng convert2BaiduGeoPoint(LatLng pt, String coorType) {
		if (pt == null)
			return null;
		if ("bd09ll".equalsIgnoreCase(coorType))
			return pt;
		if ("wgs84".equalsIgnoreCase(coorType))
			pt = wgs84ToGcj02(pt);
		double x = pt.longitude, y = pt.latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * BD_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * BD_PI);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	/**
	 * The great-circle distance in metres between two points of one coordinate type.
	 */
	public static double getShortDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	/**
	 * The distance in metres between two points of different coordinate types, both first taken to
	 * BD-09.
	 */
	public static double getDiffCoorTypeDistance(double lat1, double lon1, String coorType1,
			double lat2, double lon2, String coorType2) {
		LatLng pt1 = convert2BaiduGeoPoint(new LatLng(lat1, lon1), coorType1);
		LatLng pt2 = convert2BaiduGeoPoint(new LatLng(lat2, lon2), coorType2);
		return getShortDistance(pt1.latitude, pt1.longitude, pt2.latitude, pt2.longitude);
	}

	/**
	 * GCJ-02 shifts only points inside China; outside it equals WGS-84.
	 */
	public static LatLng wgs84ToGcj02(LatLng pt) {
		if (pt.longitude < 72.004 || pt.longitude > 137.8347 || pt.latitude < 0.8293 || pt.latitude > 55.8271)
			return pt;
		double x = pt.longitude - 105.0, y = pt.latitude - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		dLat += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		dLat += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		dLat += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		dLon += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		dLon += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		dLon += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = Math.toRadians(pt.latitude);
		double magic = 1 - KRASOVSKY_EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((KRASOVSKY_A * (1 - KRASOVSKY_EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (KRASOVSKY_A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new LatLng(pt.latitude + dLat, pt.longitude + dLon);
	}
}
