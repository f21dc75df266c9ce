/*
 * A static, synchronized, bounded list of the latest log lines, each stamped with the local time
 * and the tag; getLog joins them oldest first, one per line.
 */
package com.mibedor.feecha.android.util;

import android.text.format.DateFormat;
import android.util.Log;

import java.util.LinkedList;

/**
 * Keeps the latest network responses in memory, so the "send log" option can mail them. With
 * printToConsole set, an entry also goes to the Android log.
 */
public class LogUtil {

	private static final int MAX_ENTRIES = 200;
	private static final LinkedList<String> entries = new LinkedList<String>();

	public static synchronized void print(String tag, String message, boolean printToConsole) {
		String entry = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()) + " " + tag + ": " + message;
		entries.add(entry);
		// Once the list passes the cap, the oldest entry is dropped, so at most MAX_ENTRIES are
		// kept.
		if (entries.size() > MAX_ENTRIES) {
			entries.removeFirst();
		}
		if (printToConsole) {
			// Concatenating with "" turns a null message into "null" rather than passing null to
			// Log.d.
			Log.d(tag, "" + message);
		}
	}

	public static synchronized String getLog() {
		StringBuilder log = new StringBuilder();
		for (String entry : entries) {
			log.append(entry).append('\n');
		}
		return log.toString();
	}
}
