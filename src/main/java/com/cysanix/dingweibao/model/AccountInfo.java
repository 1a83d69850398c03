/*
 * Holds one app user's account record: phone, confirm code, registration flag, device identity,
 * key, cost, status, level, score, and three timestamps. The constructor stamps all three
 * timestamps with the same current time. Until a caller sets them, a new account's expiry and
 * confirm-code expiry therefore equal its registration time. isReady builds on isValid, which
 * checks only the phone. getConfirmCode is not a plain getter: it writes the
 * NumberFactory.fillConfirmCode result back into the field before returning it.
 */
package com.cysanix.dingweibao.model;

import com.cysanix.dingweibao.utility.NumberFactory;
import com.cysanix.dingweibao.utility.TimeFactory;

import java.sql.Timestamp;

/**
 * Account of an app user.
 */

public class AccountInfo {
    
	private String phone;
	private String confirmCode;
	private boolean registered;
	private String imei;
	private String key;
	private Timestamp expiredTime;
	private Timestamp registeredTime;
	private Timestamp confirmCodeExpiredTime;
	private int cost;
	private int status;
	
	private int level;
	private int score;
	
	/**
	 * Codes for status. The constructor never sets status, so a new account holds the int default
	 * 0, which is STATUS_OPEN; setStatus accepts any int without checking it against these.
	 */
	public static final int STATUS_OPEN = 0;
	public static final int STATUS_CLOSED = 1;
	public static final int STATUS_LOCKED = 2;
	public static final int STATUS_TOEXPIRE = 3;
	public static final int STATUS_EXPIRED = 4;
	
	/**
	 * Day and minute counts that no method in this class reads.
	 */
	public static final int DAYS_TOEXPIRE = 3;
	public static final int DAYS_EXPIRED = 7;
	public static final int MINUTES_EXPIRED = 10;
		
	public AccountInfo() {
		// Taking the time once and reusing it keeps all three timestamps identical at creation.
		this.registeredTime = TimeFactory.getCurrentTime();
		this.expiredTime = this.registeredTime;
		this.confirmCodeExpiredTime = this.registeredTime;
		this.level = 0;
		this.score = 0;
	}
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getConfirmCode() {
		// Every read replaces the stored code with the fillConfirmCode result, so calling this
		// getter changes the object's state.
		this.confirmCode = NumberFactory.fillConfirmCode(this.confirmCode);
		return this.confirmCode;
	}
	public void setConfirmCode(String confirmCode) {
		this.confirmCode = confirmCode;
	}
	
	public Timestamp getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(Timestamp expiredTime) {
		this.expiredTime = expiredTime;
	}

	public boolean isRegistered() {
		return registered;
	}
	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
	public Timestamp getRegisteredTime() {
		return registeredTime;
	}
	public void setRegisteredTime(Timestamp registeredTime) {
		this.registeredTime = registeredTime;
	}
	
	public Timestamp getConfirmCodeExpiredTime() {
		return confirmCodeExpiredTime;
	}
	public void setConfirmCodeExpiredTime(Timestamp confirmCodeExpiredTime) {
		this.confirmCodeExpiredTime = confirmCodeExpiredTime;
	}
	
	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getImei() {
		return imei;
	}
	
	public void setImei(String imei) {
		this.imei = imei;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
		
	/**
	 * Returns true if this user object is valid; 
	 * returns false if this user object is invalid.
	 *
	 * @return This user object is valid or invalid
	 */
	public boolean isValid() {
		// The null test runs first, and && stops at the first false, so length() and isPhoneNumber
		// are never reached with a null phone.
		return (this.phone != null) 
			&& (this.phone.length() != 0) 
			&& (NumberFactory.isPhoneNumber(this.phone));

	}
	
	public boolean isReady() {
		return this.isValid() && this.isRegistered();
	}

	/**
	 * Adds up the digits of the phone, so "138-0" gives 1+3+8+0 = 12 because the dash fails
	 * parseInt and is skipped. A null phone throws NullPointerException at length(), since isValid
	 * is not consulted here.
	 */
	public int getAccountSum() {
		int sum = 0;
		for (int i = 0; i < this.phone.length(); i++){  
			String digit = this.phone.substring(i, i + 1);
			try {
				int num = Integer.parseInt(digit);
				sum += num;
			} catch (NumberFormatException ex) { // non-digit characters are skipped

			}
		} 	
		return sum;
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
