/*
 * String helpers for emptiness checks, finding where the first sentence ends, trimming line breaks
 * at the ends, and taking the last word. Regex replacements go through replaceAllOccurances, which
 * caches each compiled pattern in a static map shared by every caller.
 */
package com.mibedor.feecha.android.util;

import android.text.TextUtils;

import java.text.BreakIterator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	private static Pattern TITLE_BREAK_PATTERN;
	private static Map<String, Pattern> patternMap = new HashMap<String, Pattern>();
	
	public static boolean notNullorEmpty(CharSequence str) {
		return str != null && !str.equals("");
	}
	
	/**
	 * For example, in "Dr. Smith left. Then" the break after "Dr. " is skipped because that prefix
	 * ends in a title and a period, so the result is 16. With no accepted break, the full length
	 * is returned. A newline before that point, other than at index 0, ends the sentence there.
	 */
	public static int getFirstSentenceEndIndex(final String str) {
		if (TITLE_BREAK_PATTERN == null) {
			TITLE_BREAK_PATTERN = Pattern.compile("\\b(mr|ms|miss|dr|ft|mrs|st|feat|^\\d+)\\s*\\.\\s*$", Pattern.CASE_INSENSITIVE);
		}
		
		BreakIterator si = BreakIterator.getSentenceInstance(Locale.US);
		si.setText(str);
		int end = si.next();
		// Skip sentence breaks that follow a title abbreviation or a leading number
		while (end != BreakIterator.DONE) {
			String title = str.substring(0, end);
			if (!TITLE_BREAK_PATTERN.matcher(title).find()) {
				break;
			}
			end = si.next();
		}
		if (end == BreakIterator.DONE) {
			end = str.length();
		}
		
		// A line break before the sentence end ends the first sentence there
		int firstLineBreak = str.indexOf('\n');
		if (firstLineBreak > 0 && firstLineBreak < end && firstLineBreak > 0) {
			end = firstLineBreak;
		}
		
		return end;
	}
	
	/**
	 * Only runs of \n and \r at each end are removed; spaces and tabs stay, and null is returned
	 * unchanged.
	 */
	public static String removeLeadingAndTrailingSpaces(String str) {
		if (str != null) {
			StringBuilder sb = new StringBuilder(str);
			sb = replaceAllOccurances(sb, "^[\\n\\r]+", "");
			sb = replaceAllOccurances(sb, "[\\n\\r]+$", "");
			
			str = sb.toString();
		}
		
		return str;
	}
	
	public static StringBuilder replaceAllOccurances(StringBuilder sb, String regEx, String replaceWith) {
		Pattern pattern = patternMap.get(regEx);
		if(pattern == null) {
			pattern = Pattern.compile(regEx);
			patternMap.put(regEx, pattern);
		}
		Matcher matcher = pattern.matcher(sb);
		
		// The matcher is reset after each replacement because the builder has changed, so the
		// search starts again from the beginning; replaceWith is inserted literally.
		while(matcher.find()) {
			sb.replace(matcher.start(), matcher.end(), replaceWith);
			matcher.reset();
		}
		
		return sb;
	}
	
	public static CharSequence getLastWord(CharSequence str) {
		// With no space, lastIndexOf gives -1 and the whole text is returned; "hello world" gives
		// "world".
		return notNullorEmpty(str) ? str.subSequence(TextUtils.lastIndexOf(str, ' ') + 1, str.length()) : "";
	}
}
