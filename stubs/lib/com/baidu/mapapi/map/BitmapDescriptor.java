/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker, which is not drawn.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
