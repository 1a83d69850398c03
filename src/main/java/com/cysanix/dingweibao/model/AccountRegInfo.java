/*
 * Carries one registration request: a key taken from a client id, an imei, and an account. The
 * confirm code, encryption flag, SMS flag, and result text are set afterwards. confirmCode and
 * result start as empty strings rather than null, needEncrypt starts true, and smsSrvEnable starts
 * false.
 */
package com.cysanix.dingweibao.model;

public class AccountRegInfo {
	private String key;
	private String imei;
	private String account;
	private String confirmCode = "";
	private boolean needEncrypt = true;
	private boolean smsSrvEnable = false;
	private String result = "";
	
	/**
	 * clientId is stored as the key through setKey. imei has no setter, so the value given here is
	 * fixed for the object's life.
	 */
	public AccountRegInfo(String clientId, String imei, String account) {
		this.setKey(clientId);
		this.imei = imei;
		this.account = account;
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public String getImei() {
		return this.imei;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return this.account;
	}

	public String getConfirmCode() {
		return this.confirmCode;
	}
	public void setConfirmCode(String confirmCode) {
		this.confirmCode = confirmCode;
	}
	public boolean isNeedEncrypt() {
		return needEncrypt;
	}
	public void setNeedEncrypt(boolean needEncrypt) {
		this.needEncrypt = needEncrypt;
	}
	public boolean isSmsSrvEnable() {
		return smsSrvEnable;
	}
	public void setSmsSrvEnable(boolean smsSrvEnable) {
		this.smsSrvEnable = smsSrvEnable;
	}
	
	public void setResult(String result){
		this.result = result;
	}
	
	public String getResult(){
		return this.result;
	}
}
