/*
 * Stand-in for the Baidu map SDK, which is not served: the overlay that draws a route on a
 * MapView. Drawing is the renderer's job and is not rebuilt: it draws nothing.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
	}
}
