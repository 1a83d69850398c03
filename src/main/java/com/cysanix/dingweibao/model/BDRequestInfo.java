/*
 * Records one incoming request as a type code, source text, and creation time, none of which can
 * change after construction. The time is taken when the object is built, not when the request is
 * handled.
 */
package com.cysanix.dingweibao.model;

import java.util.Date;

public class BDRequestInfo {
	private int requestType;
	private String requestSrc;
	private Date requestTime;
	
	public static final int REQUEST_TYPE_UNKNOWN = 0;
	public static final int REQUEST_TYPE_XMPP = 1;
	public static final int REQUEST_TYPE_SMS = 2;
	
	public BDRequestInfo(){
		requestType = REQUEST_TYPE_UNKNOWN;
		requestSrc = "";
		requestTime = new Date(System.currentTimeMillis());
	}
	
	public BDRequestInfo(int type, String data){
		requestType = type;
		// new String(data) throws NullPointerException when data is null, so the two-argument
		// constructor needs non-null source text.
		requestSrc = new String(data);
		requestTime = new Date(System.currentTimeMillis());
	}
	
	public int getType(){
		return requestType;
	}
	
	public String getSrc(){
		return requestSrc;
	}
	
	public Date getRequestTime(){
		return requestTime;
	}
}
