/*
 * Plain mutable holder of one map bubble's values, built empty and filled through its setters.
 * Until a setter runs, each text and the time are null and the status is 0, the first entry of the
 * status array.
 */
package com.cysanix.dingweibao.model;

import java.sql.Timestamp;

/**
 * What a map bubble shows for one point: name, status (an index into R.array.statusArray),
 * phone, address and time.
 */
public class PopupInfo {
    private String name;
    private int status;
    private String phone;
    private String address;
    /**
     * TimeFactory.TimestampToString takes this type and turns a null time into an empty string.
     */
    private Timestamp time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }
}
