package com.mibedor.feecha.android.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Generates the dimensions file from a .properties file
 */
public class DimensionGenerator {
	/**
	 * Base size used for screens at least 1280 px wide. Each ratio divides the screen size in dp
	 * by this base, so a base equal to the dp size gives a ratio of 1.
	 */
	private final static double baseWidth1280 = 985;
	private final static double baseHeight1280 = 615;

	private final static double baseWidth800 = 533;
	/**
	 * This works out to 800 / 2.5 = 320.
	 */
	private final static double baseHeight800 = 800 / (double) 2.5;

	/**
	 * Arguments: properties path, output path, screen width, screen height,
	 * screen dpi and an optional adjust properties path.
	 */
	public static void main(String[] args) {
		System.out.println("Generating dimension file for ....");
		// The first five arguments are required. With fewer, this method throws
		// ArrayIndexOutOfBoundsException before anything is written.
		String pathToProps = args[0];
		String outputPath = args[1];
		String screenWidthStr = args[2];
		String screenHeightStr = args[3];
		String screenDpiStr = args[4];
		String pathToAdjustProps = "";
		if (args.length > 5)
			pathToAdjustProps = args[5];

		Integer screenWidth = Integer.parseInt(screenWidthStr);
		Integer screenHeight = Integer.parseInt(screenHeightStr);
		double screenDpi = Double.parseDouble(screenDpiStr);

		// If dpi is not 1.0 and the width is below 800, the screen size in dp is the base, so
		// the ratios come out as 1.
		double baseWidth = 0, baseHeight = 0;

		// This is an exact double comparison, so only a dpi written as exactly 1 takes this
		// branch.
		if (screenDpi == 1.0) {
			// dip to px is 1:1, so the screen itself is the base
			baseWidth = screenWidth;
			baseHeight = screenHeight;
		} else if (screenWidth >= 1280) { // TODO: Use either width or height,
											// since screen is just horizontal
											// flip on landscape
			baseWidth = baseWidth1280;
			baseHeight = baseHeight1280;
		} else if (screenWidth >= 800) {
			baseWidth = baseWidth800;
			baseHeight = baseHeight800;
		} else {
			baseWidth = screenWidth / screenDpi;
			baseHeight = screenHeight / screenDpi;
		}

		File dimenFile = new File(outputPath);
		writeGeneratedFile(dimenFile, getProps(pathToProps),
				getProps(pathToAdjustProps), baseWidth, baseHeight,
				screenWidth, screenHeight, screenDpi);

		System.out.println("Generation finished!");
	}

	public static void writeGeneratedFile(File file, Properties props,
			Properties adjustProps, double baseWidth, double baseHeight,
			double screenResWidth, double screenResHeight, double screenDpi) {
		System.out.println("writeGeneratedFile > baseWidth = " + baseWidth);
		System.out.println("writeGeneratedFile > baseHeight = " + baseHeight);
		System.out.println("writeGeneratedFile > screenResWidth = "
				+ screenResWidth);
		System.out.println("writeGeneratedFile > screenResHeight = "
				+ screenResHeight);
		System.out.println("writeGeneratedFile > screenDpi = " + screenDpi);
		/**
		 * 1. scaleRatio = screenResWidtth / screenDpi / baseWidth
		 * 
		 */
		double widthRatio = (screenResWidth / screenDpi) / baseWidth;
		double heightRatio = (screenResHeight / screenDpi) / baseHeight;
		System.out.println("scaleRatio width = " + widthRatio);
		System.out.println("scaleRatio height = " + heightRatio);
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			String header = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "<resources>\n";
			out.write(header);
			Map<String, String> convertedValueMap = new HashMap<String, String>();
			List<String> propNameKeys = new ArrayList<String>();

			for (Object key : props.keySet()) {
				String propName = (String) key;
				String propValue = (String) props.get(key);
				String valueToUse;
				// An adjust value is written verbatim. It is not scaled and gets no "dp" suffix.
				if (adjustProps != null && adjustProps.get(propName) != null) {
					valueToUse = (String) adjustProps.get(propName);
				} else {
					/*
					 * A value may carry a ",h" or ",w" suffix telling whether
					 * it scales with the height or the width ratio
					 */
					String[] valueSplit = (propValue).split(",");
					String dimen = propValue;
					String wh = "";
					if (valueSplit.length > 1) {
						dimen = valueSplit[0];
						wh = valueSplit[1].toLowerCase();
					}

					valueToUse = dimen;
					// NumberFormatException is an IllegalArgumentException. So a dimen that is not
					// a number is written as it is, without "dp".
					try {
						 double scaledValue = Double.parseDouble(dimen);
						 if (wh.equals("h")) {
						 // The cast truncates, but the result is stored back into a double. So
						 // 0.65 * 25 = 16.25 becomes 16 and is written as "16.0dp".
						 scaledValue = (int) (heightRatio * scaledValue);
						 } else {
						 scaledValue = (int) (widthRatio * scaledValue);
						 }
						 valueToUse = scaledValue + "dp";
					} catch (IllegalArgumentException e) {
						 // not a number, the value is used as it is
					}
				}
				convertedValueMap.put(propName, valueToUse);
				propNameKeys.add(propName);
			}
			// Properties iteration order is unspecified. Sorting the names keeps the output order
			// the same from run to run.
			Collections.sort(propNameKeys);
			for (String propName : propNameKeys) {
				String value = convertedValueMap.get(propName);
				out.write("\n<dimen name=\"" + propName + "\">" + value
						+ "</dimen>");
			}
			String footer = "\n</resources>";
			out.write(footer);
			out.close();
		} catch (IOException e) {
		}
	}

	/**
	 * This never returns null. A file that cannot be read gives an empty set, so callers need no
	 * null check.
	 */
	private static Properties getProps(String pathToProps) {
		Properties props = new Properties();
		try {
			props.load(new FileInputStream(pathToProps));
		} catch (IOException e) {
			// Will just have empty props
		}
		return props;
	}
}
