/*
 * Stand-in for the Baidu map SDK, which is not served: a route, here just the names of its
 * stations in order (the real one holds map points for the renderer, which is not rebuilt).
 */
package com.baidu.mapapi.search;

import java.util.List;

public class MKRoute {

	private final List<String> stations;

	public MKRoute(List<String> stations) {
		this.stations = stations;
	}
}
