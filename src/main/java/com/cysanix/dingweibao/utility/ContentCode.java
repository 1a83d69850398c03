/*
 * Gathers the backend's endpoint URLs and the field names exchanged with it as string constants in
 * the nested UrlKey class; the outer class holds nothing else. Endpoints are built by appending a
 * path to DB_SERVER_URL, except URL_TBL, and the remaining constants are column or request field
 * names grouped by table. Each value is a compile-time constant, so Java inlines it into every
 * class that reads it, and an edit here reaches those classes only once they are recompiled. Many
 * constants in different groups share the same string, so a value alone does not tell which table
 * it belongs to.
 */
package com.cysanix.dingweibao.utility;

/**
 * 内容码<br>
 * 包括消息内容码，服务器URL码等
 */

public class ContentCode {

    //服务器URL码
    public static final class UrlKey {

        /**
         * Base for every endpoint below except URL_TBL. Each endpoint appends a path starting with
         * a slash, so this value ends without one, and moving the backend means changing only this
         * line.
         */
        public static final String DB_SERVER_URL = "http://database.server.example/dingweibao";


        //更新URL
        public static final String URL_TBL = "http://msg.server.example/server_geturl.php";


        //获取服务器日期
        public static final String GET_SERVER_DATE = DB_SERVER_URL
                + "/getServerDate.php";


        //使序列号失效
        public static final String MAKE_SERIALNUMBER_INVALID = DB_SERVER_URL + "/makeSerialNumberInvalid.php";


        //Account表操作
        public static final String QUERY_ACCOUNT_TBL = DB_SERVER_URL
                + "/database/query/query_AccountTBL.php";
        /**
         * Table endpoints follow one layout: /database/, then the operation folder (query, insert,
         * modify or delete), then a script named operation_Table.php.
         */
        public static final String INSERT_ACCOUNT_TBL = DB_SERVER_URL
                + "/database/insert/insert_AccountTBL.php";
        public static final String MODIFY_ACCOUNT_TBL = DB_SERVER_URL
                + "/database/modify/modify_AccountTBL.php";


        public static final String QUERY_REGMODE = DB_SERVER_URL
                + "/database/query/query_RegMode.php";


        //跟修改Account表中的设备绑定码修改有关
        public static final String MODIFY_ACCOUNT_IMEI = DB_SERVER_URL + "/database/modify/modify_AccountImei.php";


        //更新等级COST
        public static final String MODIFY_ACCOUNT_COST = DB_SERVER_URL + "/database/modify/modify_AccountCost.php";

        /**
         * Lives in the modify folder like MODIFY_ACCOUNT_COST but names a separate dec_ script, so
         * the two cost endpoints are distinct server scripts.
         */
        public static final String DEC_ACCOUNT_COST = DB_SERVER_URL + "/database/modify/dec_AccountCost.php";

        //确认Account
        public static final String MODIFY_ACCOUNT_CONFIRM = DB_SERVER_URL + "/database/modify/modify_AccountConfirm.php";


        //Device表操作
        public static final String QUERY_DEVICE_TBL = DB_SERVER_URL
                + "/database/query/query_DeviceTBL.php";
        public static final String INSERT_DEVICE_TBL = DB_SERVER_URL
                + "/database/insert/insert_DeviceTBL.php";
        public static final String MODIFY_DEVICE_TBL = DB_SERVER_URL
                + "/database/modify/modify_DeviceTBL.php";
        /**
         * Device has endpoints for all four operations, while the account group above has no
         * delete endpoint.
         */
        public static final String DELETE_DEVICE_TBL = DB_SERVER_URL
                + "/database/delete/delete_DeviceTBL.php";


        //Location表操作
        public static final String INSERT_LOCATION_TBL = DB_SERVER_URL + "/database/insert/insert_LocationTBL.php";
        /**
         * Location has only this sync query and the insert above; no plain query_LocationTBL
         * endpoint is defined.
         */
        public static final String QUERY_LOCATION_TBL_SYNC = DB_SERVER_URL + "/database/query/query_LocationTBL_sync.php";


        //查询注册表中的注册信息
        public static final String QUERY_REG_TBL = DB_SERVER_URL + "/database/query/query_RegTBLByAccount.php";
        //更新注册信息表中的内容
        public static final String MODIFY_REG_TBL = DB_SERVER_URL + "/database/modify/modify_RegTBL.php";

        //查询序列号信息
        public static final String QUERY_SERIALNUMBER_TBL = DB_SERVER_URL + "/database/query/query_SerialNumberTBL.php";


        //查询授权表信息
        public static final String QUERY_AUTHORIZED_TBL = DB_SERVER_URL
                + "/database/query/query_AuthorizeTBL.php";

        /**
         * The script paths spell the table Authorize while the constants say AUTHORIZED; only the
         * path string reaches the server.
         */
        public static final String INSERT_AUTHORIZED_TBL = DB_SERVER_URL + "/database/insert/insert_AuthorizeTBL.php";
        public static final String MODIFY_AUTHORIZED_TBL = DB_SERVER_URL + "/database/modify/modify_AuthorizeTBL.php";
        public static final String DELETE_AUTHORIZED_TBL = DB_SERVER_URL + "/database/delete/delete_AuthorizeTBL.php";


        //查询型号信息
        public static final String QUERY_MODEL_TBL = DB_SERVER_URL + "/database/query/query_ModelTBL.php";


        //查询用户终端的自定义项信息
        public static final String QUERY_CUSTOMIZED_TBL = DB_SERVER_URL + "/database/query/query_customized.php";


        //查询七牛云存储的上传信息
        public static final String URL_GETUPLOADINFO_QINIU = DB_SERVER_URL + "/qiniu/getUploadInfo.php";
        //查询七牛云存储的下载信息
        public static final String URL_GETDOWNLOADINFO_QINIU = DB_SERVER_URL + "/qiniu/getDownloadInfo.php";
        //删除七牛云存储中的文件
        public static final String URL_DELETEFILE_QINIU = DB_SERVER_URL + "/qiniu/delUploadedFile.php";


        /**
         * Despite the URL_ prefix, these three are short field names, not addresses. URL_ACCOUNT
         * and URL_PHONE hold the same strings as several column constants below.
         */
        public static final String URL_ACCOUNT = "account";
        public static final String URL_PHONE = "phone";
        public static final String URL_MESSAGE = "msg";

        //Account 列名
        public static final String ACCOUNTTBL_PHONE = "phone";
        /**
         * Key also appears as REGTBL_KEY, and cost below also appears as SERIALNUMBERTBL_COST, so
         * these strings are shared across tables.
         */
        public static final String ACCOUNTTBL_KEY = "key";
        public static final String ACCOUNTTBL_LEVEL = "level";
        public static final String ACCOUNTTBL_REGISTERED = "registered";
        public static final String ACCOUNTTBL_REGISTEREDTIME = "registeredTime";
        public static final String ACCOUNTTBL_EXPIREDTIME = "expiredTime";
        public static final String ACCOUNTTBL_IMEI = "imei";
        public static final String ACCOUNTTBL_STATUS = "status";
        public static final String ACCOUNTTBL_SCORE = "score";
        public static final String ACCOUNTTBL_COST = "cost";
        public static final String ACCOUNTTBL_CONFIRMCODE = "confirmCode";
        public static final String ACCOUNTTBL_CONFIRMCODEEXPIREDTIME = "confirmCodeExpiredTime";


        //序列号表的列名
        public static final String SERIALNUMBERTBL_SERIALNUMBER = "SerialNumber";
        public static final String SERIALNUMBERTBL_USER = "user";
        /**
         * The constant names say TIME, but the values are usedDate, serverDate and createDate.
         * Referring to the constant keeps the stored spelling in one place.
         */
        public static final String SERIALNUMBERTBL_USEDTIME = "usedDate";
        public static final String SERIALNUMBERTBL_SERVERTIME = "serverDate";
        public static final String SERIALNUMBERTBL_BUYER = "buyer";
        public static final String SERIALNUMBERTBL_CREATETIME = "createDate";
        public static final String SERIALNUMBERTBL_COST = "cost";
        public static final String SERIALNUMBERTBL_UNUSED = "unused";
        public static final String SERIALNUMBERTBL_DAYS = "days";


        //Reg表的列名
        public static final String REGTBL_ACCOUNT = "account";
        public static final String REGTBL_IMEI = "imei";
        public static final String REGTBL_IMSI = "imsi";
        public static final String REGTBL_KEY = "key";
        /**
         * These short values hold the RegInfo fields wifistate, wifimac and nettype. REGTBL_KEY
         * and REGTBL_LOGINTIME have no matching field in RegInfo.
         */
        public static final String REGTBL_WIFISTATE = "wstate";
        public static final String REGTBL_WIFIMAC = "wmac";
        public static final String REGTBL_NETTYPE = "ntype";
        public static final String REGTBL_APPNAME = "appname";
        public static final String REGTBL_APPCODE = "appcode";
        public static final String REGTBL_APPVERSION = "appversion";
        public static final String REGTBL_LOGINTIME = "time";


        //Location表的列名
        public static final String LOCATIONTBL_INDEX = "INDEX";
        /**
         * Location columns are upper case, while the fence group below uses some of the same words
         * in lower case. Keep each value's case exactly as written.
         */
        public static final String LOCATIONTBL_TIME = "TIME";
        public static final String LOCATIONTBL_SRCPHONE = "SRCPHONE";
        public static final String LOCATIONTBL_DSTPHONE = "DSTPHONE";
        public static final String LOCATIONTBL_COORTYPE = "COORTYPE";
        public static final String LOCATIONTBL_LATITUDE = "LATITUDE";
        public static final String LOCATIONTBL_LONGITUDE = "LONGITUDE";
        public static final String LOCATIONTBL_RADIUS = "RADIUS";
        public static final String LOCATIONTBL_SPEED = "SPEED";
        public static final String LOCATIONTBL_ALTITUDE = "ALTITUDE";
        public static final String LOCATIONTBL_ADDRESS = "ADDRESS";
        public static final String LOCATIONTBL_ITERATOR = "ITERATOR";

        //授权表中的列名
        public static final String AUTHORIZEDTBL_ACCOUNT = "account";
        public static final String AUTHORIZEDTBL_PHONE = "phone";
        public static final String AUTHORIZEDTBL_NAME = "name";
        /**
         * This group uses lower-case index, the location and correction groups use INDEX, and QUE_
         * and MOD_ use Index: three spellings that compare unequal as Java strings.
         */
        public static final String AUTHORIZEDTBL_INDEX = "index";


        //Device表的列名
        public static final String DEVICETBL_ACCOUNT = "account";
        public static final String DEVICETBL_NAME = "name";
        public static final String DEVICETBL_PHONE = "phone";
        public static final String DEVICETBL_TIMINGLOCATE = "timingLocate";
        public static final String DEVICETBL_BEGINTIME = "beginTime";
        public static final String DEVICETBL_PERIOD = "period";
        /**
         * LocalIndex, TotalTime, TotalNumber, LocationPrivacy and ModelIndex start with capitals,
         * unlike the other device columns.
         */
        public static final String DEVICETBL_LOCALINDEX = "LocalIndex";

        /**
         * Same value, notice, as MODEL_NOTICE.
         */
        public static final String DEVICETBL_NOTICE = "notice";
        public static final String DEVICETBL_TOTALTIME = "TotalTime";
        public static final String DEVICETBL_TOTALNUMBER = "TotalNumber";
        public static final String DEVICETBL_LOCATIONPRICVACY = "LocationPrivacy";
        public static final String DEVICETBL_MODELINDEX = "ModelIndex";
        /**
         * Same value as DEVICETBL_MODELINDEX, though it is declared among the device columns; its
         * prefix puts it in the model group.
         */
        public static final String MODEL_MODELINDEX = "ModelIndex";
        /**
         * These LOCATIONTBL_ names sit apart from the location block above but extend the same
         * group with upper-case values.
         */
        public static final String LOCATIONTBL_PHONETIME = "PHONETIME";
        public static final String LOCATIONTBL_STARTDATE = "STARTDATE";
        public static final String LOCATIONTBL_ENDDATE = "ENDDATE";
        public static final String LOCATIONTBL_NUMBER = "NUMBER";
        public static final String LOCATIONTBL_STATUS = "STATUS";
        public static final String LOCATIONTBL_ISOPEN = "ISOPEN";


        //Model表的列名
        public static final String MODEL_MANUFACTURER = "manufacturer";
        public static final String MODEL_MODEL = "model";
        public static final String MODEL_ADVANTAGE = "advantage";
        public static final String MODEL_DISADVANTAGE = "disadvantage";
        public static final String MODEL_ANALYSISTYPE = "analysisType";
        public static final String MODEL_IMAGEURL = "imageUrl";

        /*模式说明*/
        public static final String MODEL_NOTICE = "notice";
        /**
         * Command columns of the model group. The u-prefixed entries below pair with BDCMD,
         * SKHBCMD, DSHBCMD and ZDBJCMD; DWCMD, WLCMD, POWTIMECMD and POWERCMD have no u partner.
         */
        public static final String MODEL_DWCMD = "dwCmd";
        public static final String MODEL_BDCMD = "bdCmd";
        public static final String MODEL_WLCMD = "wlCmd";
        public static final String MODEL_SKHBCMD = "skhbCmd";
        public static final String MODEL_DSHBCMD = "dshbCmd";
        public static final String MODEL_ZDBJCMD = "zdbjCmd";
        public static final String MODEL_POWTIMECMD = "powTimeCmd";
        public static final String MODEL_POWERCMD = "powerCmd";


        public static final String MODEL_UBDCMD = "ubdCmd";
        public static final String MODEL_USKHBCMD = "uskhbCmd";
        /**
         * The constant is named UDSHCMD, but its value is udshbCmd, following the pattern of
         * DSHBCMD.
         */
        public static final String MODEL_UDSHCMD = "udshbCmd";
        public static final String MODEL_UZDBJCMD = "uzdbjCmd";
        /**
         * The cellid, lac, mcc and mnc columns are declared in the model group, not the location
         * group.
         */
        public static final String MODEL_CELLID = "cellid";
        public static final String MODEL_LAC = "lac";
        public static final String MODEL_MCC = "mcc";
        public static final String MODEL_MNC = "mnc";


        //Customized表的列名
        public static final String CUSTOMIZEDTBL_PHONE = "phone";
        public static final String CUSTOMIZEDTBL_CAMERA = "camera";
        /**
         * Same value as ACCOUNTTBL_EXPIREDTIME.
         */
        public static final String CUSTOMIZEDTBL_EXPIREDTIME = "expiredTime";

        //修正位置表的列名
        public static final String CORRECTTBL_INDEX = "INDEX";
        /**
         * Correction columns reuse the location names INDEX, ADDRESS, SRCPHONE, LATITUDE,
         * LONGITUDE, ALTITUDE and COORTYPE, and add an SD column after each of the three
         * coordinates.
         */
        public static final String CORRECTTBL_ADDR = "ADDRESS";
        public static final String CORRECTTBL_SRCNO = "SRCPHONE";
        public static final String CORRECTTBL_LATI = "LATITUDE";
        public static final String CORRECTTBL_LATISD = "LATITUDESD";
        public static final String CORRECTTBL_LONG = "LONGITUDE";
        public static final String CORRECTTBL_LONGSD = "LONGITUDESD";
        public static final String CORRECTTBL_ALTI = "ALTITUDE";
        public static final String CORRECTTBL_ALTISD = "ALTITUDESD";
        public static final String CORRECTTBL_COOR = "COORTYPE";


        //查询和更新修正位置的连接
        public static final String CORRECTTBL_QUERY = DB_SERVER_URL + "/database/query/query_CorrectTBL.php";
        /**
         * Correction endpoints, one per operation, follow the same folder layout as the other
         * tables.
         */
        public static final String CORRECTTBL_INSERT = DB_SERVER_URL + "/database/insert/insert_CorrectTBL.php";
        public static final String CORRECTTBL_MODIFY = DB_SERVER_URL + "/database/modify/modify_CorrectTBL.php";
        public static final String CORRECTTBL_DELETE = DB_SERVER_URL + "/database/delete/delete_CorrectTBL.php";


        /**
         * QUE_, MOD_ and INS_ split request fields by prefix, yet several share values: Index in
         * QUE_ and MOD_, Status and Open in MOD_ and INS_, DstNo in QUE_ and INS_, and SrcNo in
         * all three.
         */
        public static final String QUE_INDEX = "Index";    //查询Index
        public static final String QUE_SRC_NO = "SrcNo";
        public static final String QUE_DST_NO = "DstNo";

        public static final String MOD_INDEX = "Index";
        public static final String MOD_STATUS = "Status";
        public static final String MOD_OPEN = "Open";
        public static final String MOD_SRC_NO = "SrcNo";

        /**
         * INS_ keys are short forms such as Lon, Lat, Addr, Coor and Alt, and differ from full
         * column names like LONGITUDE, so the two sets are not interchangeable.
         */
        public static final String INS_INFO = "Info";
        public static final String INS_STATUS = "Status";
        public static final String INS_SRC_NO = "SrcNo";
        public static final String INS_DST_NO = "DstNo";
        public static final String INS_LON = "Lon";
        public static final String INS_LAT = "Lat";
        public static final String INS_ADDR = "Addr";
        public static final String INS_COOR = "Coor";
        public static final String INS_RADIUS = "Radius";
        public static final String INS_ALT = "Alt";
        public static final String INS_SPEED = "Speed";
        public static final String INS_PHONETIME = "PhoneTime";
        public static final String INS_OPEN = "Open";

        //电子围栏表相关信息
        public static final String FENCETBL_ID = "fenceid";
        public static final String FENCETBL_CREATOR = "creator";
        public static final String FENCETBL_NAME = "name";
        /**
         * Srcphone and dstphone differ from the location columns SRCPHONE and DSTPHONE only by
         * case, as coortype does from COORTYPE.
         */
        public static final String FENCETBL_SRC = "srcphone";
        public static final String FENCETBL_DST = "dstphone";
        public static final String FENCETBL_LAT = "latitude";
        public static final String FENCETBL_LON = "longitude";
        public static final String FENCETBL_RADIUS = "radius";
        public static final String FENCETBL_MODE = "mode";
        public static final String FENCETBL_COOR = "coortype";

        //查询电子围栏的连接
        public static final String FENCETBL_QUERY = DB_SERVER_URL + "/database/query/query_FenceByCreator.php";
        /**
         * Fences can be queried by creator (FENCETBL_QUERY) or by source phone. Insert, modify and
         * delete all point at FenceInfo scripts.
         */
        public static final String FENCETBL_QUERYBYSRC = DB_SERVER_URL + "/database/query/query_FenceBySrc.php";
        public static final String FENCETBL_INSERT = DB_SERVER_URL + "/database/insert/insert_FenceInfo.php";
        public static final String FENCETBL_MODIFY = DB_SERVER_URL + "/database/modify/modify_FenceInfo.php";
        public static final String FENCETBL_DELETE = DB_SERVER_URL + "/database/delete/delete_FenceInfo.php";


        //文件相关
        public static final String STORAGE_TYPE = "type";
        /**
         * STORAGE_FILENAME is file while STORAGE_RETFILENAME is filename, so these are two
         * distinct keys and not spellings of one.
         */
        public static final String STORAGE_RETTOKEN = "token";
        public static final String STORAGE_RETURL = "url";
        public static final String STORAGE_RETFILENAME = "filename";
        public static final String STORAGE_RESULT = "result";
        public static final String STORAGE_FILENAME = "file";
        public static final String STORAGE_SRC = "src";
        public static final String STORAGE_DST = "dst";
    }
}
