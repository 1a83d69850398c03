/*
 * Describes a circular fence: an id, name and creator, a source and destination phone, a mode
 * code, and a center given by latitude, longitude, and coordinate type, with a radius. Three
 * constructors fill different subsets of the fields. One takes the id alone, one takes the
 * geometry and generates a random UUID as the id, and one takes every field. toString prints all
 * fields.
 */
package com.cysanix.dingweibao.model;

import java.util.UUID;

public class FenceInfo {
    /* Basic */
    private String fenceId;
    private String fenceName;
    private String creator;

    /* Relationship */
    private String srcPhone;
    private String dstPhone;

    /* Fence modes */
    public static final int FENCE_MODE_UNKNOWN = 0;
    public static final int FENCE_MODE_IN = 1;
    public static final int FENCE_MODE_OUT = 2;
    public static final int FENCE_MODE_BOTH = 3;
    /* Mode */
    private int mode;
    /* Circle Radius */
    private int radius;
    /* Circle Center: Coordination */
    private String coorType;
    private double latitude;
    private double longitude;

    /**
     * Sets only the id; names, phones, and coorType stay null, numbers stay 0, and mode is
     * therefore FENCE_MODE_UNKNOWN.
     */
    public FenceInfo(String fenceId) {
        this.fenceId = fenceId;
    }

    /**
     * Each call generates a fresh random id, so two fences built from the same geometry get
     * different ids; name, creator, and both phones stay null.
     */
    public FenceInfo(int mode, int radius, double latitude, double longitude, String coorType) {
        this.mode = mode;
        this.radius = radius;
        this.latitude = latitude;
        this.longitude = longitude;
        this.coorType = coorType;
        this.fenceId = UUID.randomUUID().toString();
    }

    /**
     * The parameter order differs from the field layout: coorType precedes latitude and longitude,
     * and radius comes last. Swapping the two adjacent doubles still compiles, so callers must
     * keep this order exactly.
     */
    public FenceInfo(String fenceId,
                     String fenceName,
                     int mode,
                     String srcPhone,
                     String dstPhone,
                     String creator,
                     String coorType,
                     double latitude,
                     double longitude,
                     int radius) {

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

    @Override
    public String toString() {
        return
                "FenceInfo{" +
                        "fenceId='" + fenceId + '\'' +
                        ", fenceName='" + fenceName + '\'' +
                        ", creator='" + creator + '\'' +
                        ", srcPhone='" + srcPhone + '\'' +
                        ", dstPhone='" + dstPhone + '\'' +
                        ", mode=" + mode +
                        ", radius=" + radius +
                        ", latitude=" + latitude +
                        ", longitude=" + longitude +
                        ", coorType='" + coorType + '\'' +
                        '}';
    }
}
