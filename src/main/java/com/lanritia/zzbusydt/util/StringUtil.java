/*
 * Formats an integer to at least two characters by left-padding a single digit with zero, so 7
 * gives "07" and 12 stays "12".
 */
package com.lanritia.zzbusydt.util;

public class StringUtil {
	/**
	 * int 类型的转换为 类型的字符串 0x
	 */
	public static String formatInt(int position){
		String result = String.valueOf(position);
		if(1==result.length()){
			result = "0"+result;
		}
		
		return result;
		
	}
}
