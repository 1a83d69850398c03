package com.cysanix.dingweibao.model;

import java.sql.Timestamp;

/**
 * One location fix of srcPhone, asked for by dstPhone. The index is the server's row index; time
 * is when the server got the fix, phoneTime when the phone took it.
 */
public class LocationInfo {

	private int index;
	private String srcPhone;
	private String dstPhone;
	private String address;
	private String coorType;
	private double latitude;
	private double longitude;
	private double altitude;
	private Timestamp time;
	private Timestamp phoneTime;
	private boolean open;
	private int status;
	private int radius;
	private int speed;

	public LocationInfo(int index, String srcPhone, String dstPhone, String address,
			String coorType, double latitude, double longitude, double altitude,
			Timestamp time, Timestamp phoneTime, boolean open, int status, int radius, int speed) {
		this.index = index;
		this.srcPhone = srcPhone;
		this.dstPhone = dstPhone;
		this.address = address;
		this.coorType = coorType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.time = time;
		this.phoneTime = phoneTime;
		this.open = open;
		this.status = status;
		this.radius = radius;
		this.speed = speed;
	}

	public int getIndex() {
		return index;
	}

	public String getSrcPhone() {
		return srcPhone;
	}

	public String getDstPhone() {
		return dstPhone;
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

	public Timestamp getPhoneTime() {
		return phoneTime;
	}

	public boolean isOpen() {
		return open;
	}

	public int getStatus() {
		return status;
	}

	public int getRadius() {
		return radius;
	}

	public int getSpeed() {
		return speed;
	}
}
