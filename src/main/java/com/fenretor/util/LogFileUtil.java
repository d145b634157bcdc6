/*
 * Appends a message to an error- or info- file under AppConstants.LOG_PATH, named by the current
 * second. Failures, including a missing directory or a null message, are printed and swallowed.
 */
package com.fenretor.util;

import com.fenretor.AppConstants;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log messages to time-stamped files; messages of the same second are appended to one file.
 */
public class LogFileUtil {
	private static DateFormat formatter = new  
	  SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");   

	public static void error(String msg) {
		String nowTime=formatter.format(new Date());
		// Opened in append mode and written with no separator, so two messages in the same second
		// run together.
		try (FileOutputStream fos = new FileOutputStream(AppConstants.LOG_PATH + "error-" + nowTime+ ".log", true)) {
			fos.write(msg.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void info(String msg) {
		String nowTime=formatter.format(new Date());
		try (FileOutputStream fos = new FileOutputStream(AppConstants.LOG_PATH + "info-" + nowTime+ ".log", true)) {
			fos.write(msg.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
