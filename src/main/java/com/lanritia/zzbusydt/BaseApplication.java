/*
 * Keeps a static reference to the running Application, set in onCreate, so code without an
 * Activity can reach it; getInstance returns null before onCreate has run.
 */
package com.lanritia.zzbusydt;

import android.app.Application;

/**
 * 应用程序入口，保存正在运行的实例，供拿不到 Activity 的地方（如地图的 MyGeneralListener）使用。
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
