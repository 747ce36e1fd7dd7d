/*
 * Stand-in for the Baidu map SDK, which is not served: the result of a bus-line search, the
 * line's name and its route. The stand-in search never returns one; tests build it themselves.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {

	private final String busName;
	private final MKRoute route;

	public MKBusLineResult(String busName, MKRoute route) {
		this.busName = busName;
		this.route = route;
	}

	public String getBusName() {
		return busName;
	}

	public MKRoute getBusRoute() {
		return route;
	}
}
