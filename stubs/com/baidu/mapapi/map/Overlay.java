/*
 * Stand-in for the Baidu map SDK, which is not served: the base of what a MapView holds in
 * getOverlays().
 */
package com.baidu.mapapi.map;

public class Overlay {
}
