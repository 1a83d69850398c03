/*
 * Bundles a fence's definition with two located points, the last and the current, each with time,
 * coordinate type, latitude, and longitude. One object can then carry the fence and both points
 * together. The fence fields repeat those of FenceInfo but are held here as copies of values, with
 * no reference to a FenceInfo object. The full constructor takes everything in one long positional
 * list, the id-only constructor leaves the rest null or zero, and toString prints every field.
 */
package com.cysanix.dingweibao.model;

import java.sql.Timestamp;

public class FenceNotifyInfo {
    /**
     * Only the id is set; the fence fields and both points stay null or zero until their setters
     * are called.
     */
    public FenceNotifyInfo(String fenceId) {
        this.fenceId = fenceId;
    }

    /* Fence ID */
    String fenceId;

    /* Fence Basic */
    private String fenceName;
    private String creator;
    /* Fence Relationship */
    private String srcPhone;
    private String dstPhone;
    /* Fence Circle Center */
    private int mode;
    private String coorType;

    /**
     * Fence center; its coordinate system is named by coorType, while each point carries its own
     * lastCoorType or currCoorType.
     */
    private double latitude;
    private double longitude;
    /* Fence Circle Radius */
    private int radius;

    /* Last Point */
    private Timestamp lastTime;
    /**
     * Coordinates of the last point, paired with lastTime and lastCoorType.
     */
    private double lastLantitude;
    private double lastLongitude;
    private String lastCoorType;

    /* Current Point */
    private Timestamp currTime;
    /**
     * Coordinates of the current point, paired with currTime and currCoorType.
     */
    private double currLantitude;
    private double currLongitude;
    private String currCoorType;


    /**
     * Order matters. The fence part puts coorType before latitude, longitude, and radius, and each
     * point puts its time and coordinate type before its latitude and longitude. With four double
     * pairs next to each other, swapped arguments compile without error.
     */
    public FenceNotifyInfo(String fenceId,
                     String fenceName,
                     int mode,
                     String srcPhone,
                     String dstPhone,
                     String creator,
                     String coorType,
                     double latitude,
                     double longitude,
                     int radius,
                           Timestamp lastTime,
                           String lastCoorType,
                           double lastLantitude,
                           double lastLongitude,
                           Timestamp currTime,
                           String currCoorType,
                           double currLantitude,
                           double currLongitude) {
        this.fenceId = fenceId;
        this.fenceName = fenceName;
        this.mode = mode;
        this.srcPhone = srcPhone;
        this.dstPhone = dstPhone;
        this.creator = creator;
        this.coorType = coorType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;

        // The last and current points are stored as parallel groups; nothing here checks that
        // lastTime is earlier than currTime or that either time is non-null.
        this.lastTime = lastTime;
        this.lastLantitude = lastLantitude;
        this.lastLongitude = lastLongitude;
        this.lastCoorType = lastCoorType;

        this.currTime = currTime;
        this.currLantitude = currLantitude;
        this.currLongitude = currLongitude;
        this.currCoorType = currCoorType;
    }

    public String getFenceId() {
        return fenceId;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public String getFenceName() {
        return fenceName;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getSrcPhone() {
        return srcPhone;
    }

    public void setSrcPhone(String srcPhone) {
        this.srcPhone = srcPhone;
    }

    public String getDstPhone() {
        return dstPhone;
    }

    public void setDstPhone(String dstPhone) {
        this.dstPhone = dstPhone;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public Timestamp getLastTime() {
        return lastTime;
    }

    public void setLastTime(Timestamp lastTime) {
        this.lastTime = lastTime;
    }

    public double getLastLantitude() {
        return lastLantitude;
    }

    public void setLastLantitude(double lastLantitude) {
        this.lastLantitude = lastLantitude;
    }

    public double getLastLongitude() {
        return lastLongitude;
    }

    public void setLastLongitude(double lastLongitude) {
        this.lastLongitude = lastLongitude;
    }

    public String getLastCoorType() {
        return lastCoorType;
    }

    public void setLastCoorType(String lastCoorType) {
        this.lastCoorType = lastCoorType;
    }

    public Timestamp getCurrTime() {
        return currTime;
    }

    public void setCurrTime(Timestamp currTime) {
        this.currTime = currTime;
    }

    public double getCurrLantitude() {
        return currLantitude;
    }

    public void setCurrLantitude(double currLantitude) {
        this.currLantitude = currLantitude;
    }

    public double getCurrLongitude() {
        return currLongitude;
    }

    public void setCurrLongitude(double currLongitude) {
        this.currLongitude = currLongitude;
    }

    public String getCurrCoorType() {
        return currCoorType;
    }

    public void setCurrCoorType(String currCoorType) {
        this.currCoorType = currCoorType;
    }

    @Override
    public String toString() {
        return
                "FenceNotifyInfo{" +
                        "fenceId=" + fenceId +
                        ", fenceName='" + fenceName + '\'' +
                        ", creator='" + creator + '\'' +
                        ", srcPhone='" + srcPhone + '\'' +
                        ", dstPhone='" + dstPhone + '\'' +
                        ", mode=" + mode +
                        ", radius=" + radius +
                        ", latitude=" + latitude +
                        ", longitude=" + longitude +
                        ", coorType='" + coorType + '\'' +
                        ", lastTime=" + lastTime +
                        ", lastLantitude=" + lastLantitude +
                        ", lastLongitude=" + lastLongitude +
                        ", lastCoorType='" + lastCoorType + '\'' +
                        ", currTime=" + currTime +
                        ", currLantitude=" + currLantitude +
                        ", currLongitude=" + currLongitude +
                        ", currCoorType='" + currCoorType + '\'' +
                        '}';
    }
}
