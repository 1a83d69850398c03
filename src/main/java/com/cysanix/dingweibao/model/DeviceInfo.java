/*
 * Describes one tracked device: its phone, account, name, image, cell location fields, command
 * strings, status, location privacy, and the timing for repeated locate requests. The constructor
 * sets placeholder cell values, status OFFLINE, privacy DETAIL, timed locating off with period 0,
 * and beginTime and nextTime from the current time formatted to seconds. refeshNextTime moves
 * nextTime forward by period minutes once it has been reached. isValid checks only the phone
 * number and logs why it fails. isPhoneModel splits devices by modelIndex at 100.
 */
package com.cysanix.dingweibao.model;

import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.NumberFactory;
import com.cysanix.dingweibao.utility.TimeFactory;

import java.sql.Timestamp;
import java.util.Date;

public class DeviceInfo {
    private String phone;
    private String account;
    private String name;
    private String imageUrl;
    /**
     * Both are derived from the construction time; nextTime is when the next timed request is due
     * and is advanced only by refeshNextTime or setNextTime.
     */
    private Timestamp beginTime, nextTime;
    /**
     * Minutes between timed requests; at 0 or below, refeshNextTime does nothing.
     */
    private int period;
    private String lac;
    private String cellid;
    private String manufacturer;
    private String model;
    private String mcc;
    private String mnc;
    private String network;
    private int totalTime;
    private int totalNumber;
    private int status;
    private int locationPrivacy;

    private int Localindex;
    private String dwCmd;
    private String wlCmd;
    private String bdCmd;
    private String ubdCmd;
    private String powTimeCmd;
    private String powerCmd;
    private String skhbCmd;
    private String uskhbCmd;
    private String udshbCmd;
    private String dshbCmd;
    private String zdbjCmd;
    private String uzdbjCmd;
    private String analysisType;
    private String notice;
    private String modelNotice;
    private boolean timingLocate;
    private int modelIndex;

    /**
     * Values for locationPrivacy; a new device gets PRIVACY_LOCATION_DETAIL.
     */
    public static final int PRIVACY_LOCATION_DENY = 0;
    public static final int PRIVACY_LOCATION_DETAIL = 1;
    public static final int PRIVACY_LOCATION_REGION = 2;

    /**
     * Values for status; a new device starts as STATUS_OFFLINE, not STATUS_UNKNOWN.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_WAITINGVALIDATION = 1;
    public static final int STATUS_REQUESTVALIDATION = 2;
    public static final int STATUS_OFFLINE = 3;
    public static final int STATUS_ONLINE = 4;
    public static final int STATUS_HIDDEN = 5;
    
    public DeviceInfo() {
        // Placeholder text instead of null, so these getters return a non-null string before real
        // cell data is set.
        this.mcc = "mcc";
        this.mnc = "mnc";
        this.lac = "lac";
        this.cellid = "cellid";
        this.totalTime = 10;
        this.totalNumber = 1;
        this.status = STATUS_OFFLINE;
        this.locationPrivacy = PRIVACY_LOCATION_DETAIL;
        this.timingLocate = false;
        this.period = 0;
        // beginTime and nextTime are both built from this single currentTime with a zero-minute
        // offset, so a new device's first timed request is due at once.
        Timestamp currentTime = TimeFactory.DateToTimestamp(new Date(), "yyyy-MM-dd HH:mm:ss");
        this.beginTime = TimeFactory.getTimeAfterMinutes(currentTime, 0, "yyyy-MM-dd HH:mm:ss");
        this.nextTime = TimeFactory.getTimeAfterMinutes(currentTime, 0, "yyyy-MM-dd HH:mm:ss");
    }

    public int getLocalIndex() {
        return Localindex;
    }

    public void setLocalIndex(int index) {
        this.Localindex = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getImageUrl() {
        // A null image is replaced by "logo" and stored, so the field itself holds "logo" after
        // the first read.
        if (imageUrl == null) {
            imageUrl = "logo";
        }
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDwCmd() {
        return dwCmd;
    }

    public void setDwCmd(String dwCmd) {
        this.dwCmd = dwCmd;
    }

    public String getWlCmd() {
        return wlCmd;
    }

    public void setWlCmd(String wlCmd) {
        this.wlCmd = wlCmd;
    }

    public String getBdCmd() {
        return bdCmd;
    }

    public void setBdCmd(String bdCmd) {
        this.bdCmd = bdCmd;
    }

    public String getUbdCmd() {
        return ubdCmd;
    }

    public void setUbdCmd(String ubdCmd) {
        this.ubdCmd = ubdCmd;
    }

    public String getPowTimeCmd() {
        return powTimeCmd;
    }

    public void setPowTimeCmd(String powTimeCmd) {
        this.powTimeCmd = powTimeCmd;
    }

    public String getPowerCmd() {
        return powerCmd;
    }

    public void setPowerCmd(String powerCmd) {
        this.powerCmd = powerCmd;
    }

    public String getSkhbCmd() {
        return skhbCmd;
    }

    public void setSkhbCmd(String skhbCmd) {
        this.skhbCmd = skhbCmd;
    }

    public String getUskhbCmd() {
        return uskhbCmd;
    }

    public void setUskhbCmd(String uskhbCmd) {
        this.uskhbCmd = uskhbCmd;
    }

    public String getUdshbCmd() {
        return udshbCmd;
    }

    public void setUdshbCmd(String udshbCmd) {
        this.udshbCmd = udshbCmd;
    }

    public String getDshbCmd() {
        return dshbCmd;
    }

    public void setDshbCmd(String dshbCmd) {
        this.dshbCmd = dshbCmd;
    }

    public String getZdbjCmd() {
        return zdbjCmd;
    }

    public void setZdbjCmd(String zdbjCmd) {
        this.zdbjCmd = zdbjCmd;
    }

    public String getUzdbjCmd() {
        return uzdbjCmd;
    }

    public void setUzdbjCmd(String uzdbjCmd) {
        this.uzdbjCmd = uzdbjCmd;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getCellid() {
        return cellid;
    }

    public void setCellid(String cellid) {
        this.cellid = cellid;
    }

    public String getAnalysisType() {
        return analysisType;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
    }

    public int getModelIndex() {
        return modelIndex;
    }

    public void setModelIndex(int modelIndex) {
        this.modelIndex = modelIndex;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getModelNotice() {
        return modelNotice;
    }

    public void setModelNotice(String modelNotice) {
        this.modelNotice = modelNotice;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }
    
    public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLocationPrivacy() {
		return locationPrivacy;
	}

	public void setLocationPrivacy(int locationPrivacy) {
		this.locationPrivacy = locationPrivacy;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

    /**
     * Returns true if this family member object is a phone model: 0 -- 99;
     * returns false if this family member object is the other model: >= 100.
     *
     * @return This family member object phone model or not
     */
	public boolean isPhoneModel() {
		// The boundary is strict: modelIndex 99 is a phone model, 100 is not, and negative values
		// also count as phone models.
		return this.modelIndex < 100;
	}
    
    /**
     * Returns true if this family member object is valid; 
     * returns false if this family member object is invalid.
     *
     * @return This family member object is valid or invalid
     */
    public boolean isValid() {
    	// ret stays false unless both checks pass; each failed check logs its reason under the
    	// "FAMILY" tag.
    	boolean ret = false;
    	
    	// Null and empty phones are rejected here, so isPhoneNumber is only called with a
    	// non-empty string.
    	if ((this.phone == null) || (this.phone.length() == 0)) {
			new DebugFactory().debug("FAMILY", "Device invalid: phone is null.");
    	}
		else {
			if (!NumberFactory.isPhoneNumber(this.phone)) {
				new DebugFactory().debug("FAMILY", "Device invalid: phone number is invalid.");
			}
			else {
				ret = true;
			}
		}
    			
        return ret;
    }
    
    public boolean isTimingLocate() {
		return timingLocate;
	}

	public void setTimingLocate(boolean timingLocate) {
		this.timingLocate = timingLocate;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public Timestamp getNextTime() {
		return nextTime;
	}

	public void setNextTime(Timestamp nextTime) {
		this.nextTime = nextTime;
	}

	public Timestamp getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Timestamp beginTime) {
		this.beginTime = beginTime;
	}

	/**
	 * Works only when period is positive and nextTime has been reached. Otherwise nextTime is left
	 * as it is, so calling this early or repeatedly is harmless.
	 */
	public void refeshNextTime() {
		if (this.period > 0) {
			Timestamp currentTime = TimeFactory.getCurrentTime();
			// before() is false when the times are equal, so a nextTime equal to now counts as due
			// and is advanced.
			if(currentTime.before(this.nextTime)){
				return;
			}
			/* 
			 * To make sure the next request is newer than current time.
			 * 
			 * Step 1: get the time passed since next time, as a count.
			 * Step 2: if count(X) > period(Y), 
			 *            the next time is too far behind,
			 *            so use the current time as the base point to get next time.
			 *         else  
			 *            use the old next time as the base point to get next time.
			 */
			
			Timestamp baseTime = this.nextTime;
			
			// The /60 turns the passed time into a count compared with period in minutes; integer
			// division drops the remainder. For example, with period 15, a count of 20 rebases on
			// now, giving now plus 15. A count of 10 keeps the old nextTime as base, giving old
			// plus 15, about 5 minutes ahead. A count equal to period still uses the old base.
			int count = TimeFactory.getPassedTime(this.nextTime) / 60;
			if (count > this.period) {
				baseTime = currentTime;	
			}
			
			this.setNextTime(TimeFactory.getTimeAfterMinutes(baseTime, this.period, "yyyy-MM-dd HH:mm:ss"));
		}
	}

}
