/*
 * Reads a dimension properties file line by line and prints each line with ",h" or ",w" appended
 * to standard output, for example "margin_top=12" becomes "margin_top=12,h" and "itemWidth=40"
 * becomes "itemWidth=40,w". DimensionGenerator reads that suffix to choose between its height and
 * width scale ratios.
 */
package com.mibedor.feecha.android.tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Appends ",h" or ",w" to each line of a dimension properties file, depending
 * on whether the name refers to a vertical dimension.
 */
public class DimensionsAddWH {

	public static void main(String[] args) {
		addWHToFile("props/800x480_dimen.properties");
	}

	private static void addWHToFile(String fileName) {

		// Stays null if the FileReader constructor throws, which is why the finally block closes
		// the reader only when it is non-null.
		BufferedReader reader = null;
		String currentLine;

		StringBuffer newOutput = new StringBuffer();

		try {
			reader = new BufferedReader(new FileReader(fileName));
			while ((currentLine = reader.readLine()) != null) {
				String lineToWrite = currentLine + ",";
				// The match runs on the whole lowercased line, key and value together, so
				// "paddingTop" and "HEIGHT" both count as vertical; any line with none of the four
				// words gets "w".
				if (currentLine.toLowerCase().contains("top")
						|| currentLine.toLowerCase().contains("bottom")
						|| currentLine.toLowerCase().contains("vertical")
						|| currentLine.toLowerCase().contains("height")) {
					lineToWrite += "h";
				} else {
					lineToWrite += "w";
				}

				System.out.println(lineToWrite);
				newOutput.append(lineToWrite);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
