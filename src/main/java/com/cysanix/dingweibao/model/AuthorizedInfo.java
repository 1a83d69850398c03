package com.cysanix.dingweibao.model;

/**
 * A member that the account lets locate it.
 */
public class AuthorizedInfo {

	private int index;
	private String account;
	private String phone;
	private String name;

	public AuthorizedInfo(int index, String account, String phone, String name) {
		this.index = index;
		this.account = account;
		this.phone = phone;
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getAccount() {
		return account;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}
}
