package com.cysanix.dingweibao.model;

/**
 * A corrected position of a phone, with the spread (SD) of each coordinate. The account is the
 * phone that the position belongs to.
 */
public class CorrectLocationInfo {

	private int index;
	private String account;
	private String address;
	private String coorType;
	private double latitude;
	private double longitude;
	private double altitude;
	private double latitudeSD;
	private double longitudeSD;
	private double altitudeSD;

	public CorrectLocationInfo(int index, String account, String address, String coorType,
			double latitude, double longitude, double altitude,
			double latitudeSD, double longitudeSD, double altitudeSD) {
		this.index = index;
		this.account = account;
		this.address = address;
		this.coorType = coorType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.latitudeSD = latitudeSD;
		this.longitudeSD = longitudeSD;
		this.altitudeSD = altitudeSD;
	}

	public int getIndex() {
		return index;
	}

	public String getAccount() {
		return account;
	}

	public String getAddress() {
		return address;
	}

	public String getCoorType() {
		return coorType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public double getLatitudeSD() {
		return latitudeSD;
	}

	public double getLongitudeSD() {
		return longitudeSD;
	}

	public double getAltitudeSD() {
		return altitudeSD;
	}
}
