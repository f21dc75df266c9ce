package com.mibedor.android.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListUtil {

	/**
	 * Returns a list without duplicates
	 * 
	 * @param listWithDups
	 * @return
	 */
	public static<E> List<E> removeDuplicatesFromList(List<E> listWithDups) {
		// A null list, or one with 0 or 1 items, is returned as the same instance. Otherwise a new
		// list is returned.
		List<E> listWithoutDups = listWithDups;

		if (listWithoutDups == null) {
			listWithoutDups = null;
		} else if (listWithoutDups.size() > 1) {
			List<E> clearedList = new ArrayList<E>();
			Set<E> seenAlready = new HashSet<E>();

			// Keeps the first occurrence in order, e.g. [a, b, a, c] gives [a, b, c]. At most one
			// null survives.
			for (E item : listWithDups) {
				if (!seenAlready.contains(item)) {
					seenAlready.add(item);
					clearedList.add(item);
				}
			}
			listWithoutDups = clearedList;
		}

		return listWithoutDups;
	}

	/**
	 * 
	 * Checks to see if a case-insenstive string is in a string list
	 * 
	 * @param string
	 * @param arrayList
	 * @return
	 */
	public static boolean isCaseInsensitiveStringInList(String string, List<String> arrayList) {

		boolean contains = false;
		// A null string, or a null or empty list, gives false.
		if (arrayList != null && arrayList.size() != 0 && string != null) {
			for (String str : arrayList) {
				if (str.equalsIgnoreCase(string)) {
					contains = true;
					break;
				}
			}
		}
		return contains;
	}

	/**
	 * 
	 * Returns a list who's strings are all lowercase
	 * 
	 * @param stringsToLowercase
	 * @return
	 */
	public static List<String> lowercaseList(List<String> stringsToLowercase) {
		// Changes the given list in place and returns that same list. Null entries are left as
		// they are.
		if (stringsToLowercase != null && stringsToLowercase.size() != 0) {
			for (int i = 0; i < stringsToLowercase.size(); i++) {
				if (stringsToLowercase.get(i) != null) {
					stringsToLowercase.set(i, stringsToLowercase.get(i).toLowerCase());
				}
			}
		}
		return stringsToLowercase;
	}
}
