package com.cysanix.dingweibao.model;

/**
 * A POI category of the map bubble's menu: the name searched for and the radius, in metres,
 * searched around the point.
 */
public class PoiInfo {
    private String name;
    private int radius;

    public PoiInfo(String name, int radius) {
        this.name = name;
        this.radius = radius;
    }

    public String getName() {
        return name;
    }

    public int getRadius() {
        return radius;
    }
}
