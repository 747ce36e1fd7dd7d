/*
 * Checked exception wrapping a cause; getErrorMsg returns exactly the message given to the
 * constructor.
 */
package com.lanritia.zzbusydt.exception;

/**
 * 应用异常，携带给用户看的提示信息
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public AppException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}

	/**
	 * 给用户看的提示信息
	 */
	public String getErrorMsg() {
		return getMessage();
	}
}
