/*
 * Wraps android.util.Log with an on/off gate and a caller prefix. Every public method funnels into
 * one of four private logX methods. They print only when the global switch set by setProLog is on,
 * or when the call itself is marked as always-log. The message is then prefixed with the caller's
 * thread, file, line and method, found by getFunctionName. Single-argument calls always print, the
 * overloads that take a tag print only once setProLog(true) is called, and the 4CP variants follow
 * the cpDebug switch.
 */
package com.midevio.master.utils;

import android.util.Log;

public class LogUtil {
	public class UserName {
		public static final String DEFAULT = "default";
		public static final String TONY = "Sam";
	}

	/**
	 * Defaults to true, so the 4CP methods print until setCPLogDebug(false) is called.
	 */
	private static boolean cpDebug = true;

	public static final String TAG = "libMaster";

	private static final int logLevel = Log.VERBOSE;

	// 是否忽略发布模式
	private static boolean isProLogFlag;

	private static void logI(boolean isCpLog, String userName, String tag, String msg) {
		// All four levels use the same gate. isProLogFlag starts false, so only calls passing
		// isCpLog = true print until setProLog(true) has been called.
		if (isProLogFlag || isCpLog) {

			String stackInfo = getFunctionName(userName);
			if (stackInfo != null) {
				Log.i(tag, stackInfo + " - " + msg);
			} else {
				Log.i(tag, msg);
			}
		}
	}

	private static void logD(boolean isCpLog, String userName, String tag, String msg) {
		if (isProLogFlag || isCpLog) {
			String stackInfo = getFunctionName(userName);
			if (stackInfo != null) {
				Log.d(tag, stackInfo + " - " + msg);
			} else {
				Log.d(tag, msg);
			}
		}
	}

	private static void logV(boolean isCpLog, String userName, String tag, String msg) {
		if (isProLogFlag || isCpLog) {

			String stackInfo = getFunctionName(userName);
			if (stackInfo != null) {
				Log.v(tag, stackInfo + " - " + msg);
			} else {
				Log.v(tag, msg);
			}
		}
	}

	private static void logE(boolean isCpLog, String userName, String tag, String msg) {
		if (isProLogFlag || isCpLog) {
			String stackInfo = getFunctionName(userName);
			if (stackInfo != null) {
				Log.e(tag, stackInfo + " - " + msg);
			} else {
				Log.e(tag, msg);
			}
		}
	}

	private static String getFunctionName(String userName) {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}

		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}

			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			if (st.getClassName().equals(LogUtil.class.getName())) {
				continue;
			}

			return "@@" + userName + "@@[ " + Thread.currentThread().getName() + ": " + st.getFileName() + ":"
					+ st.getLineNumber() + " " + st.getMethodName() + " ]";
		}

		return null;
	}

	public static void d(String msg) {
		logD(true, UserName.DEFAULT, TAG, msg);
	}

	public static void d(String tag, String msg) {
		logD(false, UserName.DEFAULT, tag, msg);
	}

	public static void d(String userName, String tag, String msg) {
		logD(false, userName, tag, msg);
	}

	public static void d4CP(String msg) {
		logD(cpDebug, UserName.DEFAULT, TAG, msg);
	}

	public static void e(String msg) {
		logE(true, UserName.DEFAULT, TAG, msg);
	}

	public static void e(String tag, String msg) {
		logE(false, UserName.DEFAULT, tag, msg);
	}

	public static void e(String userName, String tag, String msg) {
		logE(false, userName, tag, msg);
	}

	public static void e4CP(String msg) {
		logE(cpDebug, UserName.DEFAULT, TAG, msg);
	}

	public static void i(String msg) {
		logI(true, UserName.DEFAULT, TAG, msg);
	}

	public static void i(String tag, String msg) {
		logI(false, UserName.DEFAULT, tag, msg);
	}

	public static void i(String userName, String tag, String msg) {
		logI(false, userName, tag, msg);
	}

	public static void i4CP(String msg) {
		logI(cpDebug, UserName.DEFAULT, TAG, msg);
	}

	public static void setCPLogDebug(boolean value) {
		cpDebug = value;
	}

	/**
	 * 设置LOG正式或者调试模式.
	 * 
	 * @param pro
	 *            正式版本false 或者调试版本true
	 */
	public static void setProLog(boolean pro) {
		isProLogFlag = pro;
	}

	public static void v(String msg) {

		logV(true, UserName.DEFAULT, TAG, msg);
	}

	public static void v(String tag, String msg) {
		logV(false, UserName.DEFAULT, tag, msg);
	}

	public static void v(String userName, String tag, String msg) {
		logV(false, userName, tag, msg);
	}

	public static void v4CP(String msg) {
		logV(cpDebug, UserName.DEFAULT, TAG, msg);
	}
}
