package com.lanritia.zzbusydt.http;

/**
 * http 请求的方法枚举类
 */
public enum HttpMethod {
	/**
	 * Only these two request methods are defined.
	 */
	Post,Get
}
