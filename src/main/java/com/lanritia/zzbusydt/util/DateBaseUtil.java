/*
 * Reads the zzbus.json asset into memory in 8 KB chunks and decodes it once as UTF-8, so
 * characters split across chunks stay whole.
 */
package com.lanritia.zzbusydt.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DateBaseUtil {
	/**
	 * 读取随软件发布的公交数据（assets/zzbus.json）
	 */
	public static String loadJson(Context context) throws IOException {
		InputStream in = context.getAssets().open("zzbus.json");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
