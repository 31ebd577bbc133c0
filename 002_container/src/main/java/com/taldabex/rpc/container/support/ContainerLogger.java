/*
 * Minimal console logger for the container: each method prints to System.out, prefixing messages
 * with a millisecond timestamp and an optional error tag, and one static flag silences all output.
 */
package com.taldabex.rpc.container.support;

import org.apache.commons.lang.time.DateFormatUtils;

public class ContainerLogger {
	
	private static String datePattern = "yyyy-MM-dd HH:mm:ss.SSS";
	
	/**
	 * Filled with timestamp, error tag and message, so info gives "[Container Log] <time> -
	 * <message>" and error gives "[Container Log] <time> - [ERROR] <message>".
	 */
	private static String template = "[Container Log] %s -%s %s";
	
	private static boolean enable = true;
	
	public static void info(String message){
		if (enable)
			System.out.println(getFormatMsg(message));
	}
	
	public static void error(String message) {
		if (enable)
			System.out.println(getFormatMsg(message, true));
	}
	
	public static void error(String message, Throwable e) {
		if (enable) {
			System.out.println(getFormatMsg(message, true));
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * Prints only the stack trace, with no timestamped header line.
	 */
	public static void error(Throwable e) {
		if (enable)
			e.printStackTrace(System.out);
	}
	
	public static void printLines(int n) {
		if (enable) {
			for (int i = 0; i < n; i++) {
				System.out.println();
			}
		}
	}

	/**
	 * @param enable the enable to set
	 */
	public static void setEnable(boolean enable) {
		ContainerLogger.enable = enable;
	}

	private static String getFormatMsg(String message) {
		return getFormatMsg(message, false);
	}
	
	private static String getFormatMsg(String message, boolean isError) {
		String timestamp = DateFormatUtils.format(System.currentTimeMillis(), datePattern);
		return String.format(template, timestamp, (isError ? " [ERROR]" : ""), message);
	}

}
