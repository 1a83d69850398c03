/*
 * Holds the app's shared constants: int message codes, string keys, short action tokens, fixed
 * phrases and separator characters. The int codes are grouped roughly by hundreds: 200s location,
 * 300s account, 400s device, 500s authorized, 600s member, 700s monitor, 800s record, 900s camera
 * and 1000s picture, with the small codes below 110 for session, dialog, waiting, refresh,
 * playback and channel steps. Every int constant here has a distinct value, so any of them can be
 * told apart from the rest in one switch or comparison, and a new code should keep that.
 */
package com.cysanix.dingweibao.utility;

/**
 * Each field is a static final primitive or String with a literal value, so the compiler copies
 * the value into every class that uses it; after changing a value, rebuild all users or they keep
 * the old one.
 */
public class MessageCode {
	/**
	 * Value 2 is not taken by any constant, and 0 and 1 are the lowest codes here.
	 */
	public static final int MSG_LOGIN = 0;
	public static final int MSG_LOGOUT = 1;
	public static final int MSG_INFO = 3;
	public static final int MSG_DENY = 4;
	public static final int MSG_CONTACT_SELECTION = 51;
	public static final int MSG_POPUPWINDOW_OPEN = 41;
	public static final int MSG_POPUPWINDOW_CLOSE = 42;
	public static final int MSG_STARTAVTIVITY = 31;
	public static final int MSG_STARTAVTIVITYFORRESULT = 32;
	public static final int MSG_ICON_SET = 16;
	public static final int MSG_PROGRESS = 15;
	/**
	 * The four waiting codes take consecutive values 11 to 14, with MSG_PROGRESS at 15 and
	 * MSG_ICON_SET at 16 right after them.
	 */
	public static final int MSG_WAITING_START = 11;
	public static final int MSG_WAITING_PROCESS = 12;
	public static final int MSG_WAITING_PROMPT = 13;
	public static final int MSG_WAITING_FINISH = 14;
	//实时定位，刷新地图
	public static final int MSG_LOCATION_MAPCENTER = 200;
	//系信息，响应onLocationChanged()时，刷新我的位置
	public static final int MSG_LOCATION_MY_REFRESH = 201;
	//定位信息，响应onLocationChanged()时，刷新用户当前位置
	public static final int MSG_LOCATORLOCATION = 202;
	//路径规划
	public static final int MSG_DRIVINGROUTE = 203;
	//历史定位，开始时间
	public static final int MSG_LOCATION_LOCATOR_RECORDTIME_BEGIN = 204;
	//历史定位，结束时间
	public static final int MSG_LOCATION_LOCATOR_RECORDTIME_END = 205;
	//历史定位，刷新概要信息
	public static final int MSG_LOCATION_LOCATOR_REFRESH = 206;
	//历史定位，刷新详细列表
	public static final int MSG_LOCATION_HISTORY_REFRESH = 207;
	//历史定位，刷新本地信息
	public static final int MSG_LOCATION_LOCAL_GETLIST = 208;
	//内存定位信息，刷新最新信息
	public static final int MSG_LOCATION_GETLATESTLIST = 210;
	//内存定位信息，刷新下一页信息
	public static final int MSG_LOCATION_GETNEXTLIST = 211;
	//内存轨迹信息，刷新地图
	public static final int MSG_LOCATION_TRACK_REFRESH = 220;
	//内存轨迹信息，使用当前日期，刷新地图
	public static final int MSG_LOCATION_TRACK_TODAY = 221;
	//查看纠偏定位点
	public static final int MSG_LOCATION_CORRECT_VIEW = 223;
	//航迹上传，刷新地图
	public static final int MSG_LOCATION_TRACK_UPLOAD = 222;
	//纠偏定位，回到原来位置
	public static final int MSG_LOCATION_CORRECT_REFRESH = 224;
	//参考位置信息
	public static final int MSG_LOCATION_POI_VIEW = 225;
	//文本地址
	public static final int MSG_LOCATION_URLLOCATION = 226;
	//电子围栏设置
	public static final int MSG_FENCE_SETTING_REFRESH = 227;
	//电子围栏定位通知
	public static final int MSG_FENCE_NOTIFY_REFRESH = 228;
	//亲友地图，刷新地图
	public static final int MSG_MAP_FAMILY_MAPCENTER = 250;
	
	/**
	 * Device codes are 401 to 406 for list actions, 411 to 414 for the ways of adding and 421, 422
	 * for the wait list; MSG_DEVICE_ADD_PUBLIC holds 414 although it is declared before 412 and
	 * 413.
	 */
	public static final int MSG_DEVICE_ADD = 401;
	public static final int MSG_DEVICE_MODIFY = 402;
	public static final int MSG_DEVICE_DELETE = 403;
	public static final int MSG_DEVICE_STATUS = 404;
	public static final int MSG_DEVICE_REFRESH = 405;
	public static final int MSG_DEVICE_MOVE = 406;
	public static final int MSG_DEVICE_ADD_MANUAL = 411;
	public static final int MSG_DEVICE_ADD_PUBLIC = 414;
	public static final int MSG_DEVICE_ADD_CONTACT = 412;
	public static final int MSG_DEVICE_ADD_MYSELF = 413;
	public static final int MSG_DEVICE_WAITLIST_ADD = 421;
	public static final int MSG_DEVICE_WAITLIST_DELETE = 422;
	
	
	public static final int MSG_NEW_UPDATE = 61;
	/**
	 * Refresh start and finish take 21 and 22 and playback controls take 24 to 27; 23 is held by
	 * no constant here.
	 */
	public static final int MSG_REFRESH_START = 21;
	public static final int MSG_REFRESH_FINISH = 22;
	public static final int MSG_PLAY = 24;
	public static final int MSG_PAUSE = 25;
	public static final int MSG_REPLAY = 26;
	public static final int MSG_STOP = 27;
	
	public static final int MSG_TAB_POSITION = 33;
	/**
	 * An int of 10 kept among the message codes despite its KEY_ prefix; no MSG_ constant here
	 * uses 10, so it cannot collide with one.
	 */
	public static final int KEY_PASSTIME_SEND_INTERVAL = 10;
	
	/**
	 * Channel codes run from 101 to 106; MSG_TOAST sits apart at 99, just below them.
	 */
	public static final int MSG_CONNECTIVITY = 101;
	public static final int MSG_SMS = 102;
	public static final int MSG_XMPP = 103;
	public static final int MSG_SHARE = 104;
	public static final int MSG_XMPPFILE = 105;
	public static final int MSG_URL = 106;
	public static final int MSG_TOAST = 99;
	
	
	public static final int MSG_ACCOUNT_REFRESH = 301;
	public static final int MSG_ACCOUNT_GET = 302;
	public static final int MSG_ACCOUNT_FIX = 303;
	
	/**
	 * Keys are matched by their text, not by the constant's name; KEY_BOOLEANRESULT, for example,
	 * is the text "result", so it addresses the same entry as any other use of "result".
	 */
	public static final String KEY_SHOW = "show";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_STATUS = "status";
	public static final String KEY_POSITION = "position";
	
	public static final String KEY_VISIBILITY = "visibility";
	public static final String KEY_TOAST = "toast";
	public static final String KEY_INFO = "info";
	public static final String KEY_BOOLEANRESULT = "result";
	public static final String KEY_SMS = "sms";
	public static final String KEY_XMPPMSG = "xmppmsg";
	public static final String KET_SMSTYPE = "smstype";
	public static final String KEY_INDEX = "index";
	public static final String KEY_GROUPINDEX = "groupindex";
	
	/**
	 * ACTION_DWACK is "DA", not "DWACK", so a check for text starting with "DW" does not catch it,
	 * while "HB" is a prefix of "HBACK" and such a check on "HB" catches both.
	 */
	public static final String ACTION_DW = "DW";
	public static final String ACTION_DWACK = "DA";
	public static final String ACTION_HB = "HB";
	public static final String ACTION_HBACK = "HBACK";
	
	/**
	 * Chinese words for open, close, log in and log out, kept as literal text, so matching them
	 * needs the exact characters.
	 */
	public static final String ACTION_CN_OPEN = "打开";
	public static final String ACTION_CN_CLOSE = "关闭";
	public static final String ACTION_CN_LOGIN = "登录";
	public static final String ACTION_CN_LOGOUT = "退出";
	
	
	public static final String ATTRIBUTE_CELL1 = "cell";
	public static final String ATTRIBUTE_CELL2 = "lac";
	public static final String ATTRIBUTE_BD = "监护人列表";
	public static final String ATTRIBUTE_LOC_REQ = "你在哪里";
	/**
	 * ATTRIBUTE_LOC_ACK already ends in an ASCII colon, the same character as ATTRIBUTE_COLON.
	 */
	public static final String ATTRIBUTE_LOC_ACK = "我在:";
	public static final String ATTRIBUTE_NETWORK = "网络";
	public static final String ATTRIBUTE_COLON = ":";
	public static final String ATTRIBUTE_COMMA = ",";
	public static final String ATTRIBUTE_SPACE = " ";
	public static final String ATTRIBUTE_ENTER = "\n";
	public static final String ATTRIBUTE_POUND = "#";
	
	/**
	 * ATTRIBUTE_CN_COMMA is the full-width comma U+FF0C, a different character from the ASCII
	 * ATTRIBUTE_COMMA, so splitting on one does not split on the other.
	 */
	public static final String ATTRIBUTE_CN_COMMA = "，";
	public static final String ATTRIBUTE_AT = "@";
	public static final String ATTRIBUTE_AND = "&";
	public static final String ATTRIBUTE_UL = "_";
	public static final String ATTRIBUTE_ELLIPSIS = "...";
	
	public static final String ATTRIBUTE_HB_REQ = "给我打电话";
	
	/**
	 * KEY_LEFTCOSTCOUNT is a general cost-count key; the feature-specific keys below add camera
	 * and picture cost counts, but record has none.
	 */
	public static final String KEY_ENTRYNETWORK = "entrynetwork";
	public static final String KEY_ENTRYSTATUS = "entrystatus";
	public static final String KEY_LEFTCOSTCOUNT = "leftcostcount";
	public static final String KEY_ATTENTION = "attention";
	public static final String KEY_ADDRESS = "address";
	
	/**
	 * Result, remaining-count and file-path keys for the camera, record and picture features, one
	 * of each per feature.
	 */
	public static final String KEY_ERRORID = "errorid";
	public static final String KEY_DESTAPPCODE = "appcode";
	public static final String KEY_CALLBACKPHONE = "callbackphone";
	public static final String KEY_CAMERARESULT = "cameraResult";
	public static final String KEY_RECORDRESULT = "recordResult";
	public static final String KEY_PICTURERESULT = "pictureResult";
	public static final String KEY_CAMERALEFTCOUNT = "leftcameracount";
	public static final String KEY_PICTURELEFTCOUNT = "leftpiccount";
	public static final String KEY_RECORDLEFTCOUNT = "leftrecordcount";
	public static final String KEY_CAMERALEFTCOSTCOUNT = "leftcameracostcount";
	public static final String KEY_PICTURELEFTCOSTCOUNT = "leftpiccostcount";

	public static final String KEY_CAMERAFILEPATH = "camerapath";
	public static final String KEY_PICTUREFILEPATH = "picturepath";
	public static final String KEY_RECORDFILEPATH = "recordpath";
	public static final String KEY_CAMERAPASSTIME = "passtime";
	/**
	 * Same text as KEY_CAMERAPASSTIME, so both constants read and write one entry in any map keyed
	 * by their text.
	 */
	public static final String KEY_RECORDPASSTIME = "passtime";
	
	public static final String KEY_PICNUMBER = "picNum";
	
	public static final String KEY_URL = "url";
	public static final String KEY_MAPTYPE = "maptype";
	public static final String KEY_NAME = "name";
	
	/**
	 * Camera, record and picture codes share one layout over bases 900, 800 and 1000: base+1
	 * PREPARE, +2 FINISH, +3 GETFILEPREPARE, +4 GETFILEFINISH, +5 STARTNOREPLY, +6 BROKEN, +7
	 * remaining count, +8 LEFTCOST, +9 PASSTIME and base+51 FINISHPLAY. Record also has 810 for
	 * the app code, and picture has no +9.
	 */
	public static final int MSG_CAMERA_PREPARE = 901;
	public static final int MSG_CAMERA_FINISH = 902;
	public static final int MSG_CAMERA_GETFILEPREPARE = 903;
	public static final int MSG_CAMERA_GETFILEFINISH = 904;
	public static final int MSG_CAMERA_STARTNOREPLY = 905;
	public static final int MSG_CAMERA_BROKEN = 906;
	public static final int MSG_CAMERA_LEFTCAMERA = 907;
	public static final int MSG_CAMERA_LEFTCOST = 908;
	public static final int MSG_CAMERA_PASSTIME = 909;
	public static final int MSG_CAMERA_FINISHPLAY = 951;
	public static final int MSG_RECORD_PREPARE = 801;
	public static final int MSG_RECORD_FINISH = 802;
	public static final int MSG_RECORD_GETFILEPREPARE = 803;
	public static final int MSG_RECORD_GETFILEFINISH = 804;
	public static final int MSG_RECORD_STARTNOREPLY = 805;
	public static final int MSG_RECORD_BROKEN = 806;
	public static final int MSG_RECORD_LEFTRECORD = 807;
	public static final int MSG_RECORD_LEFTCOST = 808;
	public static final int MSG_RECORD_PASSTIME = 809;
	public static final int MSG_RECORD_DESTAPPCODE = 810;
	public static final int MSG_RECORD_FINISHPLAY = 851;
	public static final int MSG_PICTURE_PREPARE = 1001;
	public static final int MSG_PICTURE_FINISH = 1002;
	public static final int MSG_PICTURE_GETFILEPREPARE = 1003;
	public static final int MSG_PICTURE_GETFILEFINISH = 1004;
	public static final int MSG_PICTURE_STARTNOREPLY = 1005;
	public static final int MSG_PICTURE_BROKEN = 1006;
	public static final int MSG_PICTURE_LEFTPICTURE = 1007;
	public static final int MSG_PICTURE_LEFTCOST = 1008;

	public static final int MSG_PICTURE_FINISHPLAY = 1051;
	
	/**
	 * Authorized, member and monitor codes occupy the 500s, 600s and 700s, each group starting at
	 * base+1.
	 */
	public static final int MSG_AUTHORIZED_ADD = 501;
	public static final int MSG_AUTHORIZED_DELETE = 502;
	public static final int MSG_AUTHORIZED_REFRESH = 503;
	
	public static final int MSG_MEMBER_ADD = 601;
	public static final int MSG_MEMBER_MODIFY = 602;
	public static final int MSG_MEMBER_DELETE = 603;
	public static final int MSG_MEMBER_REFRESH = 604;
	
	public static final int MSG_MONITOR_START = 701;
	public static final int MSG_MONITOR_FINISH = 702;
	
}
