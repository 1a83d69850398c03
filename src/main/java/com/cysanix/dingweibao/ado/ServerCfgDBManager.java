/*
 * Each public method turns a model object or a few strings into alternating key and value
 * arguments. post encodes them through getForm and hands them to send, and the JSON reply then
 * goes through getRows. Write calls therefore reduce to isOK, while read calls map each row back
 * into model objects. The account, device and fence forms come from shared helpers, so an insert
 * and a modify send the same fields, and the modify calls overwrite one slot of that array. No
 * reply is kept between calls, and file transfers take two steps: a server call yields a storage
 * URL, then send talks to that URL directly.
 */
package com.cysanix.dingweibao.ado;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.model.AuthorizedInfo;
import com.cysanix.dingweibao.model.CorrectLocationInfo;
import com.cysanix.dingweibao.model.CustomizedInfo;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.FenceInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.model.ModelInfo;
import com.cysanix.dingweibao.utility.ContentCode.UrlKey;
import com.cysanix.dingweibao.utility.DebugFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration kept on the server, reached over HTTP at the ContentCode.UrlKey endpoints. A
 * request posts form parameters named by UrlKey's keys; the reply is JSON whose msg is "OK" on
 * success, with the rows as a list of objects under "rows". Every call fails (false, null or -1)
 * when the server cannot be reached or answers anything but OK.
 */
public class ServerCfgDBManager {
	/**
	 * Read only by send, for its debug flag; the calls share no other state.
	 */
	private MainApp mContext = null;

	public ServerCfgDBManager(MainApp context) {
		mContext = context;
	}

	/**
	 * Posts the key and value pairs (null values are left out) and returns the reply, or null when
	 * there is none
	 */
	private JSONObject post(String url, String... keyValues) {
		// Any failure while encoding, sending or parsing ends here as null, which getRows treats
		// like a refusal; a reply that is not one JSON object makes the JSONObject constructor
		// throw and also lands here.
		try {
			byte[] reply = send(url, "application/x-www-form-urlencoded",
					getForm(keyValues).getBytes("UTF-8"));
			// The reply bytes are read as UTF-8 text.
			return reply == null ? null : new JSONObject(new String(reply, "UTF-8"));
		} catch (Exception e) {
			new DebugFactory().error("DB", "Server config " + url + " failed", e);
			return null;
		}
	}

	/**
	 * Pairs are read two at a time, and a trailing key without a value is dropped; keys and values
	 * are URL-encoded as UTF-8. For example ("a", "1", "b", null, "c", "x y") gives "a=1&c=x+y",
	 * since the null value drops its key and the encoder writes a space as a plus sign. No
	 * arguments give an empty form.
	 */
	private String getForm(String... keyValues) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				// The separator goes only between pairs, so a form whose first values are null
				// still starts with a key and not with "&".
				form.append(form.length() == 0 ? "" : "&")
						.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
		}
		return form.toString();
	}

	/**
	 * Posts the body of the content type, or gets the URL when there is no body; returns the
	 * reply's bytes, or null when there is none
	 */
	private byte[] send(String url, String contentType, byte[] body) {
		// Declared outside the try so that the finally block can disconnect it on every path.
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Each limit is ten seconds; when one runs out the exception is caught below and the
			// call returns null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// With no body the connection stays a plain GET, which downloadFileFromServer relies
			// on; post always passes a body, even an empty one, so its calls are POSTs.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				// The output is closed before the response code is read, and reading that code
				// completes the request.
				out.close();
			}
			// Only 200 counts; any other status, even another 2xx, gives null without reading the
			// body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				new DebugFactory().debug(mContext.isDebug(), "DB", "Server config " + url
						+ " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			// The reply is copied in 4096-byte chunks until read signals the end with -1.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0) {
				reply.write(buffer, 0, count);
			}
			in.close();
			return reply.toByteArray();
		} catch (Exception e) {
			new DebugFactory().error("DB", "Server config " + url + " failed", e);
			return null;
		} finally {
			// Runs after both returns and after the catch, so each connection is released whatever
			// the outcome.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The rows of an OK reply, or null for any other
	 */
	private JSONArray getRows(JSONObject reply) {
		// optString yields "" for a missing msg, so a reply without one is a refusal too.
		if (reply == null || !"OK".equals(reply.optString(UrlKey.URL_MESSAGE))) {
			return null;
		}
		JSONArray rows = reply.optJSONArray("rows");
		// An OK reply without rows becomes an empty array, so write calls still count it as
		// success and list calls add nothing.
		return rows == null ? new JSONArray() : rows;
	}

	/**
	 * True exactly when getRows gives an array, that is for an OK reply with or without rows.
	 */
	private boolean isOK(JSONObject reply) {
		return getRows(reply) != null;
	}

	/**
	 * A missing key gives the default; a present value goes to Timestamp.valueOf, which expects
	 * the yyyy-mm-dd hh:mm:ss form with optional fractions of a second.
	 */
	private Timestamp getTime(JSONObject row, String key, Timestamp defaultTime) {
		String time = row.optString(key, null);
		return time == null ? defaultTime : Timestamp.valueOf(time);
	}

	/**
	 * Twelve key and value pairs with the phone's value at index 1, which modifyItem2Server
	 * replaces. Registered is sent as "1" or "0", and the numbers and times as their
	 * String.valueOf text.
	 */
	private String[] getAccountForm(AccountInfo accountInfo) {
		return new String[] {UrlKey.ACCOUNTTBL_PHONE, accountInfo.getPhone(),
				UrlKey.ACCOUNTTBL_KEY, accountInfo.getKey(),
				UrlKey.ACCOUNTTBL_IMEI, accountInfo.getImei(),
				UrlKey.ACCOUNTTBL_REGISTERED, accountInfo.isRegistered() ? "1" : "0",
				UrlKey.ACCOUNTTBL_REGISTEREDTIME, String.valueOf(accountInfo.getRegisteredTime()),
				UrlKey.ACCOUNTTBL_EXPIREDTIME, String.valueOf(accountInfo.getExpiredTime()),
				UrlKey.ACCOUNTTBL_CONFIRMCODE, accountInfo.getConfirmCode(),
				UrlKey.ACCOUNTTBL_CONFIRMCODEEXPIREDTIME,
				String.valueOf(accountInfo.getConfirmCodeExpiredTime()),
				UrlKey.ACCOUNTTBL_COST, String.valueOf(accountInfo.getCost()),
				UrlKey.ACCOUNTTBL_STATUS, String.valueOf(accountInfo.getStatus()),
				UrlKey.ACCOUNTTBL_LEVEL, String.valueOf(accountInfo.getLevel()),
				UrlKey.ACCOUNTTBL_SCORE, String.valueOf(accountInfo.getScore())};
	}

	/**
	 * Twelve pairs; the local index value is the second slot of the seventh pair, index 13, which
	 * modifyItem2Server replaces. Timing locate goes as "true" or "false", which optBoolean reads
	 * back when the list is fetched.
	 */
	private String[] getDeviceForm(DeviceInfo deviceInfo) {
		return new String[] {UrlKey.DEVICETBL_ACCOUNT, deviceInfo.getAccount(),
				UrlKey.DEVICETBL_NAME, deviceInfo.getName(),
				UrlKey.DEVICETBL_PHONE, deviceInfo.getPhone(),
				UrlKey.DEVICETBL_TIMINGLOCATE, String.valueOf(deviceInfo.isTimingLocate()),
				UrlKey.DEVICETBL_BEGINTIME, String.valueOf(deviceInfo.getBeginTime()),
				UrlKey.DEVICETBL_PERIOD, String.valueOf(deviceInfo.getPeriod()),
				UrlKey.DEVICETBL_LOCALINDEX, String.valueOf(deviceInfo.getLocalIndex()),
				UrlKey.DEVICETBL_NOTICE, deviceInfo.getNotice(),
				UrlKey.DEVICETBL_TOTALTIME, String.valueOf(deviceInfo.getTotalTime()),
				UrlKey.DEVICETBL_TOTALNUMBER, String.valueOf(deviceInfo.getTotalNumber()),
				UrlKey.DEVICETBL_LOCATIONPRICVACY, String.valueOf(deviceInfo.getLocationPrivacy()),
				UrlKey.DEVICETBL_MODELINDEX, String.valueOf(deviceInfo.getModelIndex())};
	}

	/**
	 * One overload per model type; the type of the argument picks the endpoint and the form.
	 */
	public boolean addItem2Server(AccountInfo accountInfo) {
		return isOK(post(UrlKey.INSERT_ACCOUNT_TBL, getAccountForm(accountInfo)));
	}

	public boolean addItem2Server(DeviceInfo deviceInfo) {
		return isOK(post(UrlKey.INSERT_DEVICE_TBL, getDeviceForm(deviceInfo)));
	}

	/**
	 * The index is sent as decimal text; a null name is left out of the form by getForm.
	 */
	public boolean addItem2Server(AuthorizedInfo authorizedInfo) {
		return isOK(post(UrlKey.INSERT_AUTHORIZED_TBL,
				UrlKey.AUTHORIZEDTBL_ACCOUNT, authorizedInfo.getAccount(),
				UrlKey.AUTHORIZEDTBL_PHONE, authorizedInfo.getPhone(),
				UrlKey.AUTHORIZEDTBL_NAME, authorizedInfo.getName(),
				UrlKey.AUTHORIZEDTBL_INDEX, String.valueOf(authorizedInfo.getIndex())));
	}

	/**
	 * Both values go in the form; a null one is dropped by getForm rather than sent empty.
	 */
	public boolean deleteAuthorized2Server(String phone, String account) {
		return isOK(post(UrlKey.DELETE_AUTHORIZED_TBL, UrlKey.AUTHORIZEDTBL_PHONE, phone,
				UrlKey.AUTHORIZEDTBL_ACCOUNT, account));
	}

	/**
	 * Rows are appended to the caller's list, which is not cleared first; on failure the list is
	 * left as it was and false is returned.
	 */
	public boolean getListofAuthorizedTBLFromServer(List<AuthorizedInfo> authorizedList, String account) {
		JSONArray rows = getRows(post(UrlKey.QUERY_AUTHORIZED_TBL, UrlKey.AUTHORIZEDTBL_ACCOUNT, account));
		if (rows == null) {
			return false;
		}
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// A missing name stays null, while a missing account or phone becomes "" and a missing
			// index 0.
			authorizedList.add(new AuthorizedInfo(row.optInt(UrlKey.AUTHORIZEDTBL_INDEX),
					row.optString(UrlKey.AUTHORIZEDTBL_ACCOUNT), row.optString(UrlKey.AUTHORIZEDTBL_PHONE),
					row.optString(UrlKey.AUTHORIZEDTBL_NAME, null)));
		}
		return true;
	}

	/**
	 * Open goes as "1" or "0", matching how the synced location rows are read back with
	 * "1".equals.
	 */
	public boolean addItem2Server(LocationInfo location) {
		return isOK(post(UrlKey.INSERT_LOCATION_TBL,
				UrlKey.INS_STATUS, String.valueOf(location.getStatus()),
				UrlKey.INS_SRC_NO, location.getSrcPhone(),
				UrlKey.INS_DST_NO, location.getDstPhone(),
				UrlKey.INS_LON, String.valueOf(location.getLongitude()),
				UrlKey.INS_LAT, String.valueOf(location.getLatitude()),
				UrlKey.INS_ADDR, location.getAddress(),
				UrlKey.INS_COOR, location.getCoorType(),
				UrlKey.INS_RADIUS, String.valueOf(location.getRadius()),
				UrlKey.INS_ALT, String.valueOf(location.getAltitude()),
				UrlKey.INS_SPEED, String.valueOf(location.getSpeed()),
				UrlKey.INS_PHONETIME, String.valueOf(location.getPhoneTime()),
				UrlKey.INS_OPEN, location.isOpen() ? "1" : "0"));
	}

	/**
	 * The account's own fields are sent, but the phone slot is overwritten with the given phone;
	 * for example an account holding phone A, passed with phone B, sends B with A's other fields.
	 */
	public boolean modifyItem2Server(String phone, AccountInfo accountInfo) {
		String[] form = getAccountForm(accountInfo);
		form[1] = phone;
		return isOK(post(UrlKey.MODIFY_ACCOUNT_TBL, form));
	}

	public boolean modifyAccountConfirm2Server(String phone, String confirmCode,
			String confirmCodeExpiredTime) {
		// The expiry is passed through as the caller's text and is not formatted here.
		return isOK(post(UrlKey.MODIFY_ACCOUNT_CONFIRM, UrlKey.ACCOUNTTBL_PHONE, phone,
				UrlKey.ACCOUNTTBL_CONFIRMCODE, confirmCode,
				UrlKey.ACCOUNTTBL_CONFIRMCODEEXPIREDTIME, confirmCodeExpiredTime));
	}

	/**
	 * Returns the cost left after the decrease, or -1
	 */
	public int decAccountCost2Server(String phone, int value) {
		// The amount goes as decimal text; the remaining cost is read from the first row.
		JSONArray rows = getRows(post(UrlKey.DEC_ACCOUNT_COST, UrlKey.ACCOUNTTBL_PHONE, phone,
				UrlKey.ACCOUNTTBL_COST, String.valueOf(value)));
		// A refusal, an unreachable server and an OK reply with no rows all give -1.
		if (rows == null || rows.length() == 0) {
			return -1;
		}
		// A first row without a cost field also gives -1.
		return rows.optJSONObject(0).optInt(UrlKey.ACCOUNTTBL_COST, -1);
	}

	/**
	 * The device is sent with localIndex in place of its own local index; every other field comes
	 * from deviceInfo.
	 */
	public boolean modifyItem2Server(int localIndex, DeviceInfo deviceInfo) {
		String[] form = getDeviceForm(deviceInfo);
		form[13] = String.valueOf(localIndex);
		return isOK(post(UrlKey.MODIFY_DEVICE_TBL, form));
	}

	/**
	 * Only the device phone and the account are sent.
	 */
	public boolean deleteItem2Server(String devPhone, String account) {
		return isOK(post(UrlKey.DELETE_DEVICE_TBL, UrlKey.DEVICETBL_PHONE, devPhone,
				UrlKey.DEVICETBL_ACCOUNT, account));
	}

	/**
	 * Same append-only rule as the authorized list.
	 */
	public boolean getListofDeviceTBLFromServer(List<DeviceInfo> deviceList, String account) {
		JSONArray rows = getRows(post(UrlKey.QUERY_DEVICE_TBL, UrlKey.DEVICETBL_ACCOUNT, account));
		if (rows == null) {
			return false;
		}
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setAccount(row.optString(UrlKey.DEVICETBL_ACCOUNT));
			deviceInfo.setName(row.optString(UrlKey.DEVICETBL_NAME, null));
			deviceInfo.setPhone(row.optString(UrlKey.DEVICETBL_PHONE));
			deviceInfo.setTimingLocate(row.optBoolean(UrlKey.DEVICETBL_TIMINGLOCATE));
			// Begin time, total time, total number and privacy fall back to the fresh DeviceInfo's
			// own values when the row lacks them, while the other numbers fall back to 0 or false.
			deviceInfo.setBeginTime(getTime(row, UrlKey.DEVICETBL_BEGINTIME, deviceInfo.getBeginTime()));
			deviceInfo.setPeriod(row.optInt(UrlKey.DEVICETBL_PERIOD));
			deviceInfo.setLocalIndex(row.optInt(UrlKey.DEVICETBL_LOCALINDEX));
			deviceInfo.setNotice(row.optString(UrlKey.DEVICETBL_NOTICE, null));
			deviceInfo.setTotalTime(row.optInt(UrlKey.DEVICETBL_TOTALTIME, deviceInfo.getTotalTime()));
			deviceInfo.setTotalNumber(row.optInt(UrlKey.DEVICETBL_TOTALNUMBER,
					deviceInfo.getTotalNumber()));
			deviceInfo.setLocationPrivacy(row.optInt(UrlKey.DEVICETBL_LOCATIONPRICVACY,
					deviceInfo.getLocationPrivacy()));
			deviceInfo.setModelIndex(row.optInt(UrlKey.DEVICETBL_MODELINDEX));
			deviceList.add(deviceInfo);
		}
		return true;
	}

	/**
	 * The server's rows of srcPhone located for dstPhone whose index is above localIndex, or null
	 */
	public List<LocationInfo> getListofLocationTBLFromServerForSync(String srcPhone,
			String dstPhone, int localIndex) {
		// The local index goes as decimal text.
		JSONArray rows = getRows(post(UrlKey.QUERY_LOCATION_TBL_SYNC, UrlKey.QUE_SRC_NO, srcPhone,
				UrlKey.QUE_DST_NO, dstPhone, UrlKey.QUE_INDEX, String.valueOf(localIndex)));
		// Here null, unlike the boolean list calls, signals failure; an OK reply without rows
		// gives an empty list.
		if (rows == null) {
			return null;
		}
		List<LocationInfo> locationList = new ArrayList<LocationInfo>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// Read once and used twice: as the record time, and as the phone time when the row has
			// none; with neither present both are null.
			Timestamp time = getTime(row, UrlKey.LOCATIONTBL_TIME, null);
			locationList.add(new LocationInfo(row.optInt(UrlKey.LOCATIONTBL_INDEX),
					row.optString(UrlKey.LOCATIONTBL_SRCPHONE),
					row.optString(UrlKey.LOCATIONTBL_DSTPHONE),
					row.optString(UrlKey.LOCATIONTBL_ADDRESS, null),
					row.optString(UrlKey.LOCATIONTBL_COORTYPE, null),
					row.optDouble(UrlKey.LOCATIONTBL_LATITUDE),
					row.optDouble(UrlKey.LOCATIONTBL_LONGITUDE),
					row.optDouble(UrlKey.LOCATIONTBL_ALTITUDE),
					time, getTime(row, UrlKey.LOCATIONTBL_PHONETIME, time),
					"1".equals(row.optString(UrlKey.LOCATIONTBL_ISOPEN)),
					row.optInt(UrlKey.LOCATIONTBL_STATUS),
					row.optInt(UrlKey.LOCATIONTBL_RADIUS),
					row.optInt(UrlKey.LOCATIONTBL_SPEED)));
		}
		return locationList;
	}

	/**
	 * Drops the refusal key that queryAccount gives and keeps only whether it answered "OK".
	 */
	public boolean getListofAccountTBLFromServer(AccountInfo accountInfo) {
		return "OK".equals(queryAccount(accountInfo));
	}

	/**
	 * Fills the account of the phone already set and returns the server's answer: "OK", the key of
	 * a refusal, or null when the server cannot be reached
	 */
	public String queryAccount(AccountInfo accountInfo) {
		// Only the phone is sent.
		JSONObject reply = post(UrlKey.QUERY_ACCOUNT_TBL, UrlKey.ACCOUNTTBL_PHONE,
				accountInfo.getPhone());
		JSONArray rows = getRows(reply);
		// An OK reply without rows also takes this branch, so the answer is "OK" while the account
		// stays as it was; only a reply with a row fills it.
		if (rows == null || rows.length() == 0) {
			// Null only when post failed; otherwise the reply's msg, which is "" when missing.
			return reply == null ? null : reply.optString(UrlKey.URL_MESSAGE);
		}
		// Only the first row is used.
		JSONObject row = rows.optJSONObject(0);
		accountInfo.setKey(row.optString(UrlKey.ACCOUNTTBL_KEY, null));
		accountInfo.setImei(row.optString(UrlKey.ACCOUNTTBL_IMEI, null));
		// Registered counts only for the text "1"; any other value, or none, gives false.
		accountInfo.setRegistered("1".equals(row.optString(UrlKey.ACCOUNTTBL_REGISTERED)));
		// The three times keep their current values in accountInfo when the row lacks them; cost,
		// status, level and score fall back to 0.
		accountInfo.setRegisteredTime(getTime(row, UrlKey.ACCOUNTTBL_REGISTEREDTIME,
				accountInfo.getRegisteredTime()));
		accountInfo.setExpiredTime(getTime(row, UrlKey.ACCOUNTTBL_EXPIREDTIME,
				accountInfo.getExpiredTime()));
		accountInfo.setConfirmCode(row.optString(UrlKey.ACCOUNTTBL_CONFIRMCODE, null));
		accountInfo.setConfirmCodeExpiredTime(getTime(row,
				UrlKey.ACCOUNTTBL_CONFIRMCODEEXPIREDTIME, accountInfo.getConfirmCodeExpiredTime()));
		accountInfo.setCost(row.optInt(UrlKey.ACCOUNTTBL_COST));
		accountInfo.setStatus(row.optInt(UrlKey.ACCOUNTTBL_STATUS));
		accountInfo.setLevel(row.optInt(UrlKey.ACCOUNTTBL_LEVEL));
		accountInfo.setScore(row.optInt(UrlKey.ACCOUNTTBL_SCORE));
		return "OK";
	}

	public boolean getListofModelTBLFromServer(List<ModelInfo> modelList) {
		// No parameters are given, so an empty form is posted.
		JSONArray rows = getRows(post(UrlKey.QUERY_MODEL_TBL));
		if (rows == null) {
			return false;
		}
		// Appended like the other list calls; every text field stays null when missing, and a
		// missing model index becomes 0.
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			ModelInfo modelInfo = new ModelInfo();
			modelInfo.setModelIndex(row.optInt(UrlKey.MODEL_MODELINDEX));
			modelInfo.setManufacturer(row.optString(UrlKey.MODEL_MANUFACTURER, null));
			modelInfo.setModel(row.optString(UrlKey.MODEL_MODEL, null));
			modelInfo.setAdvantage(row.optString(UrlKey.MODEL_ADVANTAGE, null));
			modelInfo.setDisadvantage(row.optString(UrlKey.MODEL_DISADVANTAGE, null));
			modelInfo.setAnalysisType(row.optString(UrlKey.MODEL_ANALYSISTYPE, null));
			modelInfo.setImageUrl(row.optString(UrlKey.MODEL_IMAGEURL, null));
			modelInfo.setNotice(row.optString(UrlKey.MODEL_NOTICE, null));
			modelInfo.setDwCmd(row.optString(UrlKey.MODEL_DWCMD, null));
			modelInfo.setBdCmd(row.optString(UrlKey.MODEL_BDCMD, null));
			modelInfo.setWlCmd(row.optString(UrlKey.MODEL_WLCMD, null));
			modelInfo.setSkhbCmd(row.optString(UrlKey.MODEL_SKHBCMD, null));
			modelInfo.setDshbCmd(row.optString(UrlKey.MODEL_DSHBCMD, null));
			modelInfo.setZdbjCmd(row.optString(UrlKey.MODEL_ZDBJCMD, null));
			modelInfo.setPowTimeCmd(row.optString(UrlKey.MODEL_POWTIMECMD, null));
			modelInfo.setPowerCmd(row.optString(UrlKey.MODEL_POWERCMD, null));
			modelInfo.setUbdCmd(row.optString(UrlKey.MODEL_UBDCMD, null));
			modelInfo.setUskhbCmd(row.optString(UrlKey.MODEL_USKHBCMD, null));
			modelInfo.setUdshbCmd(row.optString(UrlKey.MODEL_UDSHCMD, null));
			modelInfo.setUzdbjCmd(row.optString(UrlKey.MODEL_UZDBJCMD, null));
			modelInfo.setCellid(row.optString(UrlKey.MODEL_CELLID, null));
			modelInfo.setLac(row.optString(UrlKey.MODEL_LAC, null));
			modelInfo.setMcc(row.optString(UrlKey.MODEL_MCC, null));
			modelInfo.setMnc(row.optString(UrlKey.MODEL_MNC, null));
			modelList.add(modelInfo);
		}
		return true;
	}

	public List<CorrectLocationInfo> getListofCorrectTBLFromServer(String srcPhone) {
		// Only the source phone is sent.
		JSONArray rows = getRows(post(UrlKey.CORRECTTBL_QUERY, UrlKey.CORRECTTBL_SRCNO, srcPhone));
		if (rows == null) {
			return null;
		}
		List<CorrectLocationInfo> correctList = new ArrayList<CorrectLocationInfo>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// Numbers missing from a row come back as NaN from optDouble and as 0 from optInt.
			correctList.add(new CorrectLocationInfo(row.optInt(UrlKey.CORRECTTBL_INDEX),
					row.optString(UrlKey.CORRECTTBL_SRCNO),
					row.optString(UrlKey.CORRECTTBL_ADDR, null),
					row.optString(UrlKey.CORRECTTBL_COOR, null),
					row.optDouble(UrlKey.CORRECTTBL_LATI), row.optDouble(UrlKey.CORRECTTBL_LONG),
					row.optDouble(UrlKey.CORRECTTBL_ALTI), row.optDouble(UrlKey.CORRECTTBL_LATISD),
					row.optDouble(UrlKey.CORRECTTBL_LONGSD), row.optDouble(UrlKey.CORRECTTBL_ALTISD)));
		}
		return correctList;
	}

	/**
	 * The fences of srcPhone, only those of the creator when one is given; null on failure
	 */
	public List<FenceInfo> getFenceInfoListFromServer(String creator, String srcPhone) {
		// An empty creator counts as none.
		boolean isByCreator = creator != null && creator.length() > 0;
		// Without a creator the other endpoint is used and the creator value is null, so getForm
		// leaves its key out; for example (null, P) posts only the source phone P.
		JSONArray rows = getRows(post(isByCreator ? UrlKey.FENCETBL_QUERY : UrlKey.FENCETBL_QUERYBYSRC,
				UrlKey.FENCETBL_CREATOR, isByCreator ? creator : null, UrlKey.FENCETBL_SRC, srcPhone));
		if (rows == null) {
			return null;
		}
		List<FenceInfo> fenceList = new ArrayList<FenceInfo>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// Missing strings become "" except the coordinate type, which stays null.
			fenceList.add(new FenceInfo(row.optString(UrlKey.FENCETBL_ID),
					row.optString(UrlKey.FENCETBL_NAME), row.optInt(UrlKey.FENCETBL_MODE),
					row.optString(UrlKey.FENCETBL_SRC), row.optString(UrlKey.FENCETBL_DST),
					row.optString(UrlKey.FENCETBL_CREATOR), row.optString(UrlKey.FENCETBL_COOR, null),
					row.optDouble(UrlKey.FENCETBL_LAT), row.optDouble(UrlKey.FENCETBL_LON),
					row.optInt(UrlKey.FENCETBL_RADIUS)));
		}
		return fenceList;
	}

	/**
	 * Ten pairs with the fence id first; insert and modify send this same form.
	 */
	private String[] getFenceForm(FenceInfo fence) {
		return new String[] {UrlKey.FENCETBL_ID, fence.getFenceId(),
				UrlKey.FENCETBL_NAME, fence.getFenceName(),
				UrlKey.FENCETBL_MODE, String.valueOf(fence.getMode()),
				UrlKey.FENCETBL_SRC, fence.getSrcPhone(),
				UrlKey.FENCETBL_DST, fence.getDstPhone(),
				UrlKey.FENCETBL_CREATOR, fence.getCreator(),
				UrlKey.FENCETBL_COOR, fence.getCoorType(),
				UrlKey.FENCETBL_LAT, String.valueOf(fence.getLatitude()),
				UrlKey.FENCETBL_LON, String.valueOf(fence.getLongitude()),
				UrlKey.FENCETBL_RADIUS, String.valueOf(fence.getRadius())};
	}

	public boolean addItem2Server(FenceInfo fence) {
		return isOK(post(UrlKey.FENCETBL_INSERT, getFenceForm(fence)));
	}

	/**
	 * Changes the fence of the same id; its phones and creator stay
	 */
	public boolean modifyItem2Server(FenceInfo fence) {
		return isOK(post(UrlKey.FENCETBL_MODIFY, getFenceForm(fence)));
	}

	public boolean deleteItem2Server(FenceInfo fence) {
		// Only the id identifies the fence to delete.
		return isOK(post(UrlKey.FENCETBL_DELETE, UrlKey.FENCETBL_ID, fence.getFenceId()));
	}

	/**
	 * The customized items of the phone, with no camera when the server keeps none; null on
	 * failure
	 */
	public CustomizedInfo getCustomizedInfoFromServer(String phone) {
		// Only the first row counts, and an OK reply without rows still gives a CustomizedInfo.
		JSONArray rows = getRows(post(UrlKey.QUERY_CUSTOMIZED_TBL, UrlKey.CUSTOMIZEDTBL_PHONE, phone));
		if (rows == null) {
			return null;
		}
		CustomizedInfo customizedInfo = new CustomizedInfo(phone);
		// With no row the object keeps the defaults from its constructor, camera and expiry
		// included.
		if (rows.length() > 0) {
			JSONObject row = rows.optJSONObject(0);
			customizedInfo.setCameraCap(row.optInt(UrlKey.CUSTOMIZEDTBL_CAMERA));
			// A missing expiry stays null, which CustomizedManager reads as no camera.
			customizedInfo.setExpiredTime(getTime(row, UrlKey.CUSTOMIZEDTBL_EXPIREDTIME, null));
		}
		// Set on every OK reply, with or without a row.
		customizedInfo.setSyncSuccess(true);
		return customizedInfo;
	}

	/**
	 * The newest version that the server offers ("version", its version code, and "url"); empty
	 * when it offers none, null when it cannot be reached
	 */
	public JSONObject getUpdateFromServer() {
		JSONObject reply = post(UrlKey.URL_TBL);
		JSONArray rows = getRows(reply);
		if (rows == null || rows.length() == 0) {
			// A refusal also gives the empty object, so only null tells that the server could not
			// be reached.
			return reply == null ? null : new JSONObject();
		}
		return rows.optJSONObject(0);
	}

	/**
	 * Where the storage takes a file of the type that src sends to dst: the upload URL with its
	 * token and the file's name there (STORAGE_RETURL, STORAGE_RETTOKEN, STORAGE_RETFILENAME); null
	 * on failure
	 */
	public JSONObject getUploadInfoFromServer(String type, String src, String dst) {
		JSONArray rows = getRows(post(UrlKey.URL_GETUPLOADINFO_QINIU, UrlKey.STORAGE_TYPE, type,
				UrlKey.STORAGE_SRC, src, UrlKey.STORAGE_DST, dst));
		// A refusal and an OK reply without rows both give null.
		return rows == null || rows.length() == 0 ? null : rows.optJSONObject(0);
	}

	/**
	 * Uploads the bytes as the file that getUploadInfoFromServer named
	 */
	public boolean uploadFile2Server(JSONObject uploadInfo, byte[] data) {
		// The catch covers a storage reply that is not JSON.
		try {
			// The storage URL comes from the upload info, with token and file name URL-encoded
			// into the query string; a missing field is sent as an empty value rather than left
			// out, since optString gives "".
			byte[] reply = send(uploadInfo.optString(UrlKey.STORAGE_RETURL) + "?"
					+ getForm(UrlKey.STORAGE_RETTOKEN, uploadInfo.optString(UrlKey.STORAGE_RETTOKEN),
							UrlKey.STORAGE_FILENAME, uploadInfo.optString(UrlKey.STORAGE_RETFILENAME)),
					"application/octet-stream", data);
			// The upload counts only when the storage answers 200 with JSON whose msg is "OK".
			return reply != null && isOK(new JSONObject(new String(reply, "UTF-8")));
		} catch (Exception e) {
			new DebugFactory().error("DB", "Upload failed", e);
			return false;
		}
	}

	/**
	 * The stored file's bytes, or null when the storage has no such file
	 */
	public byte[] downloadFileFromServer(String fileName) {
		// Two steps: the server names the download URL, then that URL is read directly.
		JSONArray rows = getRows(post(UrlKey.URL_GETDOWNLOADINFO_QINIU, UrlKey.STORAGE_FILENAME, fileName));
		if (rows == null || rows.length() == 0) {
			return null;
		}
		// No body, so send makes a GET and returns the raw bytes; any status but 200 gives null.
		return send(rows.optJSONObject(0).optString(UrlKey.STORAGE_RETURL), null, null);
	}

	/**
	 * Only the file name is sent.
	 */
	public boolean deleteFile2Server(String fileName) {
		return isOK(post(UrlKey.URL_DELETEFILE_QINIU, UrlKey.STORAGE_FILENAME, fileName));
	}
}
