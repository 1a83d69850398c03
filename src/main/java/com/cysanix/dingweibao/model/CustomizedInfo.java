/*
 * Holds a phone's expiry time and camera capability value, plus a syncSuccess flag that starts
 * false. The one-argument constructor leaves expiredTime null and cameraCap 0. Fields are
 * package-private, so classes in the model package can read and write them without the accessors.
 */
package com.cysanix.dingweibao.model;

import java.sql.Timestamp;

public class CustomizedInfo {
    String phone;
    Timestamp expiredTime;
    int cameraCap;
    boolean syncSuccess = false;

    public CustomizedInfo(String phone) {
        this.phone = phone;
    }

    public CustomizedInfo(String phone, Timestamp expiredTime, int cameraCap) {
        this.phone = phone;
        this.expiredTime = expiredTime;
        this.cameraCap = cameraCap;
    }

    public boolean isSyncSuccess() {
		return syncSuccess;
	}

	public void setSyncSuccess(boolean syncSuccess) {
		this.syncSuccess = syncSuccess;
	}

	public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Timestamp getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(Timestamp expiredTime) {
        this.expiredTime = expiredTime;
    }

    public int getCameraCap() {
        return cameraCap;
    }

    public void setCameraCap(int cameraCap) {
        this.cameraCap = cameraCap;
    }

    @Override
	public String toString() {
		return 
		"CustomizedInfo{" +
		"phone='" + phone + '\'' +
		", expiredTime=" + expiredTime + 
		", cameraCap=" + cameraCap +
		'}';
	}
}
