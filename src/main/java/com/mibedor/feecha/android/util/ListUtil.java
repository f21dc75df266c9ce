/*
 * Static list helpers: removing duplicates while keeping the order of first occurrence, testing
 * membership without regard to case, and lowercasing strings in place.
 */
package com.mibedor.feecha.android.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListUtil {
    
    public static <E> List<E>  removeDuplicatesFromList(List<E> listWithDuplicates) {
        List<E> listWithoutDuplicates = null;
        if(listWithDuplicates == null) {
            listWithoutDuplicates = null;
        } else if(listWithDuplicates.size() > 1) {
            listWithoutDuplicates = new ArrayList<E>();
            Set<E> set = new HashSet<E>();
            for(E e : listWithDuplicates) {
                if(! set.contains(e)) {
                    set.add(e);
                    listWithoutDuplicates.add(e);
                }
            }
        } else {
            listWithoutDuplicates = listWithDuplicates;
        }
        return listWithoutDuplicates;
    }

    
    public static boolean isCaseInsensitiveStringInList(String stringToFind, List<String> stringList) {
        if(stringList == null || stringList.size() == 0 || stringToFind == null) {
            return false;
        }
        for(String s: stringList) {
            if(s.equalsIgnoreCase(stringToFind)) {
                return true;
            }
        }
        return false;
    }
    
    public static List<String> lowercaseList(List<String> list) {
        
        if(list == null || list.size() == 0) {
            return list;
        }
        // Changes the passed list itself and returns it, so the list must support set; toLowerCase
        // uses the default locale, and null entries are skipped.
        for(int i = 0; i < list.size(); i++) {
            if(list.get(i) != null) {
                list.set(i, list.get(i).toLowerCase());
            }
        }
        return list;
    }

}
