/*
 * Holds one registration record for a device and app install: phone identifiers, account, Wi-Fi
 * state and MAC, network type, and app name, code and version. The fields are private and reached
 * only through getters and setters, which store and return values unchecked.
 */
package com.cysanix.dingweibao.model;

/**
 * 注册信息数据模型
 *
 */

public class RegInfo {

    private String imei;

    private String imsi;

    private String account;


    private int wifistate;

    private String wifimac;


    private int nettype;


    private String appname;

    private int appcode;


    private String appversion;

    /**
     * Leaves every field at its Java default: null for strings and 0 for ints. A record built this
     * way therefore differs from one built by the three-argument form.
     */
    public RegInfo() {

    }

    /**
     * Takes only the three identifiers and marks each other field as unset, with -1 for ints and
     * an empty string for text.
     */
    public RegInfo(String imei, String imsi, String account) {
        this.imei = imei;
        this.imsi = imsi;
        this.account = account;
        this.wifistate = -1;
        this.wifimac = "";
        this.nettype = -1;
        this.appname = "";
        this.appcode = -1;
        this.appversion = "";
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getWifistate() {
        return wifistate;
    }

    public void setWifistate(int wifistate) {
        this.wifistate = wifistate;
    }

    public String getWifimac() {
        return wifimac;
    }

    public void setWifimac(String wifimac) {
        this.wifimac = wifimac;
    }

    public int getNettype() {
        return nettype;
    }

    public void setNettype(int nettype) {
        this.nettype = nettype;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public int getAppcode() {
        return appcode;
    }

    public void setAppcode(int appcode) {
        this.appcode = appcode;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }


}
