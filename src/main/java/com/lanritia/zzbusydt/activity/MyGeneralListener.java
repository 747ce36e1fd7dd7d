/*
 * Turns the network and permission error codes reported by the map SDK into long Toasts, shown
 * through the application context. Codes other than 2, 3 and 300 are ignored.
 */
package com.lanritia.zzbusydt.activity;

import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;
import com.lanritia.zzbusydt.BaseApplication;

class MyGeneralListener implements MKGeneralListener {

	@Override
	public void onGetNetworkState(int iError) {
		// 2: 网络连接错误, 3: 网络数据错误
		if (iError == 2) {
			Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "您的网络出错啦！",Toast.LENGTH_LONG).show();
		} else if (iError == 3) {
			Toast.makeText(BaseApplication.getInstance().getApplicationContext(),"输入正确的检索条件！", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onGetPermissionState(int iError) {
		// 300: 授权验证失败
		if (iError == 300) {
			Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "您无授权",Toast.LENGTH_LONG).show();
		}
	}
}
