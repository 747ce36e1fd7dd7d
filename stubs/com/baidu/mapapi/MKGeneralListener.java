/*
 * Stand-in for the Baidu map SDK, which is not served: the general listener the map manager
 * reports network and permission (licence) errors to.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
