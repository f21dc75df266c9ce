/*
 * Reads, writes, appends to and deletes text files in the app's private internal storage through
 * the Context file methods. Failures are printed and swallowed, so a write gives no sign of
 * failing and a failed read returns null.
 */
package com.mibedor.android.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil {

	/**
	 * 
	 * Write a file to app's private Internal storage
	 * 
	 * @param fileContents
	 */
	public static void writeFileToInternalStorage(Context context, String fileName, String fileContents) {
		BufferedWriter writer = null;
		try {

			// MODE_PRIVATE replaces any existing contents rather than appending.
			writer = new BufferedWriter(
					new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE)));

			writer.write(fileContents);
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					// Closing flushes the buffered writer; without it, buffered text may never
					// reach the file.
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * Returns the file contents as a single large string
	 * 
	 * @param fileName
	 * @return
	 */
	public static String readFileFromInternalStorage(Context context, String fileName) {
		String content = null;

		// Every line, including the last, gets the platform separator, so the result can end with
		// a newline that was never written, and any original line endings are replaced.
		String eol = System.getProperty("line.separator");
		BufferedReader input = null;
		try {
			input = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
			StringBuffer buffer = new StringBuffer();
			String line;
			while ((line = input.readLine()) != null) {
				buffer.append(line + eol);
			}

			content = buffer.toString();
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	public static void appendStringToFile(Context context, String fileName, String stringToAppend) {
		BufferedWriter writer = null;
		try {

			// MODE_APPEND adds to the end and creates the file if it does not exist.
			writer = new BufferedWriter(
					new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_APPEND)));

			writer.append(stringToAppend);
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void deleteInternalFile(Context context, String filename) {
		// The boolean result of deleteFile is discarded, so a missing file goes unreported.
		context.deleteFile(filename);
	}

}
