package com.cysanix.dingweibao.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.baidu.mapapi.model.LatLng;

public class GeoFactoryTest {
	private static final LatLng TIANANMEN = new LatLng(39.915, 116.404);

	@Test
	public void gcj02AndWgs84AreTakenToBaiduAndBaiduStays() {
		LatLng fromGcj = GeoFactory.convert2BaiduGeoPoint(TIANANMEN, "gcj02");
		assertEquals(39.921337, fromGcj.latitude, 1e-6);
		assertEquals(116.410369, fromGcj.longitude, 1e-6);
		// wgs84 first moves to GCJ-02 (39.916404, 116.410244), then on to BD-09
		LatLng fromWgs = GeoFactory.convert2BaiduGeoPoint(TIANANMEN, "wgs84");
		assertEquals(39.922700, fromWgs.latitude, 1e-6);
		assertEquals(116.416627, fromWgs.longitude, 1e-6);
		assertSame(TIANANMEN, GeoFactory.convert2BaiduGeoPoint(TIANANMEN, "bd09ll"));
		assertNull(GeoFactory.convert2BaiduGeoPoint(null, "gcj02"));
	}

	@Test
	public void distancesAreGreatCircleMetres() {
		assertEquals(111195, GeoFactory.getShortDistance(30, 120, 31, 120), 1);
		// Beijing to Shanghai
		assertEquals(1067300, GeoFactory.getShortDistance(39.9042, 116.4074, 31.2304, 121.4737), 500);
		// One place in two systems lies nowhere apart once both are converted
		LatLng baidu = GeoFactory.convert2BaiduGeoPoint(TIANANMEN, "wgs84");
		assertEquals(0, GeoFactory.getDiffCoorTypeDistance(TIANANMEN.latitude, TIANANMEN.longitude, "wgs84",
				baidu.latitude, baidu.longitude, "bd09ll"), 0.01);
	}
}
