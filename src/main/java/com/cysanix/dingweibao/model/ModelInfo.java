package com.cysanix.dingweibao.model;

/**
 * A supported device model: its picture, the SMS commands it takes and the cell it reports.
 */
public class ModelInfo {

	private int modelIndex;
	private String manufacturer;
	private String model;
	private String imageUrl;
	private String dwCmd;
	private String wlCmd;
	private String bdCmd;
	private String ubdCmd;
	private String powTimeCmd;
	private String powerCmd;
	private String skhbCmd;
	private String uskhbCmd;
	private String dshbCmd;
	private String udshbCmd;
	private String zdbjCmd;
	private String uzdbjCmd;
	private String analysisType;
	private String mcc;
	private String mnc;
	private String lac;
	private String cellid;
	private String advantage;
	private String disadvantage;
	private String notice;

	public int getModelIndex() {
		return modelIndex;
	}

	public void setModelIndex(int modelIndex) {
		this.modelIndex = modelIndex;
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

	public String getDshbCmd() {
		return dshbCmd;
	}

	public void setDshbCmd(String dshbCmd) {
		this.dshbCmd = dshbCmd;
	}

	public String getUdshbCmd() {
		return udshbCmd;
	}

	public void setUdshbCmd(String udshbCmd) {
		this.udshbCmd = udshbCmd;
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

	public String getAnalysisType() {
		return analysisType;
	}

	public void setAnalysisType(String analysisType) {
		this.analysisType = analysisType;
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

	public String getAdvantage() {
		return advantage;
	}

	public void setAdvantage(String advantage) {
		this.advantage = advantage;
	}

	public String getDisadvantage() {
		return disadvantage;
	}

	public void setDisadvantage(String disadvantage) {
		this.disadvantage = disadvantage;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
}
