package com.cysanix.dingweibao.model;

/**
 * One contact read from the phone's address book: its display name and its phone number.
 */
public class ContactInfo {
	private String name;
	private String phone;

	public ContactInfo(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return this.name;
	}

	public String getPhone() {
		return this.phone;
	}
}
