/*
 * Scans a feecha's text with regular expressions: hashtags with a word-character pattern and links
 * with Android's web URL pattern. Both methods return a new list, which is empty for null text and
 * never null.
 */
package com.mibedor.feecha.android.util;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the hashtags and web links in the text of a feecha.
 */
public class TextParseUtil {

	/**
	 * Java's \w matches only ASCII letters, digits and underscore, so "#café" gives the tag "caf",
	 * and a lone "#" matches nothing.
	 */
	private static final Pattern HASHTAG_PATTERN = Pattern.compile("#(\\w+)");

	/**
	 * Each tag once, lower-cased and without its '#', in order of appearance. The list can be added
	 * to.
	 */
	public static List<String> parseTextForHashtags(String text) {
		List<String> tags = new ArrayList<String>();
		if (text != null) {
			Matcher m = HASHTAG_PATTERN.matcher(text);
			while (m.find()) {
				String tag = m.group(1).toLowerCase(Locale.US);
				// Tags are lower-cased before the check, so "#Fun #fun" gives ["fun"]. The check
				// scans the list each time, which keeps the first position.
				if (!tags.contains(tag)) {
					tags.add(tag);
				}
			}
		}
		return tags;
	}

	/**
	 * The web links in the text as written, in order of appearance.
	 */
	public static List<String> extractUrls(String text) {
		List<String> urls = new ArrayList<String>();
		if (text != null) {
			Matcher m = Patterns.WEB_URL.matcher(text);
			while (m.find()) {
				urls.add(m.group());
			}
		}
		return urls;
	}
}
