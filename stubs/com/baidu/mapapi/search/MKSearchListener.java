/*
 * Stand-in for the Baidu map SDK, which is not served: the listener that search results are
 * handed to. iError 0 means a result; otherwise result is null.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {

	void onGetBusDetailResult(MKBusLineResult result, int iError);
}
