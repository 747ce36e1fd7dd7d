/*
 * Stand-in for the Baidu map SDK, which is not served: the result of a bus-line search, the
 * line's name and its route. The stand-in search never returns one.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {

	/**
	 * Null here, where the SDK gives the line's name.
	 */
	public String getBusName() {
		return null;
	}

	public MKRoute getBusRoute() {
		return null;
	}
}
