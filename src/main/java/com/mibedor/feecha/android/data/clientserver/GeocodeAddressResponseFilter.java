/*
 * Narrows a list of geocoding results for one point down to a short set of candidate addresses.
 * applyGeocodeFilters runs five steps in a fixed order. First it drops results whose viewport does
 * not contain the point, then keeps one result per type string. Next it drops repeated formatted
 * addresses, then repeated viewport diagonal lengths. Finally, when a street address is present,
 * it trims everything sorted before it and removes postal-code results. The first step edits the
 * caller's list in place, and the later steps sort their input in place and may return a new list,
 * so callers must use the returned list.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.data.GoogleAddress;
import com.mibedor.feecha.android.data.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeocodeAddressResponseFilter {
    
    
    //following are scripts to better format geocoding results
    public static void filterByInclusion(List<GoogleAddress> responseList, LatLonPoint location){
        // Matches are collected first and removed afterwards, because removing from responseList
        // while the for-each loop walks it would throw ConcurrentModificationException. An empty
        // input stays empty.
        List<GoogleAddress> removeList = new ArrayList<GoogleAddress>();
        for(GoogleAddress response : responseList){
            if(!response.getGeometry().getViewport().isPointInBox(location)){
                removeList.add(response);
            }
        }
        responseList.removeAll(removeList);
    }
    
    //if two geocodeResult objects have the same type, keep only the last one after sorting by bound size
    public static List<GoogleAddress> filterByAddressType(List<GoogleAddress> responseList){
        // The bound-size sort below picks each group's winner. This natural sort only settles ties
        // there, since Collections.sort is stable and each LinkedList keeps insertion order.
        Collections.sort(responseList);
        List<GoogleAddress> results = new ArrayList<GoogleAddress>();
        // Results are grouped by their whole type string, so two results share a group only when
        // getTypeString returns equal strings.
        Map<String, List<GoogleAddress>> typeResponseMap = new HashMap<String, List<GoogleAddress>>();
        for(GoogleAddress response : responseList){
            List<GoogleAddress> tempList = typeResponseMap.get(response.getTypeString());
            if(tempList==null){
                tempList = new LinkedList<GoogleAddress>();
                typeResponseMap.put(response.getTypeString(), tempList);
            }
            tempList.add(response);
        }
        for(String key : typeResponseMap.keySet()){
            List<GoogleAddress> tempList = typeResponseMap.get(key);
            Collections.sort(tempList, new GoogleAddress.BoundSizeComparator());
            // Every group holds at least one element, so size()-1 is always a valid index. For a
            // group whose bound sizes rank 1, 2 and 3 under BoundSizeComparator, the one ranked 3
            // is kept.
            results.add(tempList.get(tempList.size()-1));
        }
        // HashMap key order is unspecified, so the winners are put back into natural order here.
        Collections.sort(results);
        return results;
    }
    
    /**
     * Keeps one result per formatted address by scanning the naturally sorted list from its end,
     * so the last-sorted entry for each address wins and the output comes out in reverse sorted
     * order. For example, sorted [A "X", B "Y", C "X"] gives [C, B]. Lists of zero or one element
     * are returned as they are.
     */
    public static List<GoogleAddress> filterDuplicateNames(List<GoogleAddress> items){
        Collections.sort(items);
        if(items == null)
            return( null );
        else if( items.size() > 1 ) {
            List<GoogleAddress> tempList = new ArrayList<GoogleAddress>();
            GoogleAddress tempItemA;               // Entity from items.
            Set<String> keyFilter;                 // Set of formatted addresses
            
            keyFilter = new HashSet<String>();
            
            for( int i = items.size() - 1; i >= 0; i-- ) {
                tempItemA = items.get( i );
                if( keyFilter.contains( tempItemA.getFormatted_address() ) == false ) {
                    keyFilter.add( tempItemA.getFormatted_address() );
                    tempList.add( tempItemA );
                }
            }
            
            return( tempList );
        }
        else
            return( items );
    }
    
    /**
     * Keeps one result per viewport diagonal length. It sorts by word count, scans from the end so
     * the last entry for each length wins, then returns the survivors in natural order.
     */
    public static List<GoogleAddress> filterDuplicateSizes(List<GoogleAddress> items ) {
        
        Collections.sort(items, new GoogleAddress.NumWordsComparator() );
        
        if( items == null )
            return( null );
        else if( items.size() > 1 ) {
            List<GoogleAddress> tempList = new ArrayList<GoogleAddress>();
            GoogleAddress tempItemA;               // Entity from items.
            Set<String> keyFilter;                 // Set of address diagonal lengths 
            
            keyFilter = new HashSet<String>();
            
            for( int i = items.size() - 1; i >= 0; i-- ) {
                tempItemA = items.get( i );
                // Lengths are compared through their string form, so two doubles count as
                // duplicates exactly when they print the same, e.g. 2.5 and 2.50 both print "2.5".
                if( keyFilter.contains( "" + tempItemA.getGeometry().getDiagonalLengthInKM() ) == false ) {
                    keyFilter.add( ""+ tempItemA.getGeometry().getDiagonalLengthInKM() );
                    tempList.add( tempItemA );
                }
            }
            Collections.sort(tempList);
            return( tempList );
        }
        else
            return( items );
    }
    
    /**
     * After natural sorting, looks for the first result whose type string contains
     * "street_address". If there is none, the sorted list is returned with nothing removed.
     */
    public static List<GoogleAddress> applyStreetLevelFilter(List<GoogleAddress> items ) {
        Collections.sort(items);
        boolean streetAddressPresent = false;
        int i;
        List<GoogleAddress> removeItems = new ArrayList<GoogleAddress>();
        // On break, i holds the index of the first street address. That index is the number of
        // leading entries to drop.
        for(i = 0; i < items.size(); i++ ) {
            if(items.get(i).getTypeString().contains("street_address")){
                streetAddressPresent = true;
                break;
            }
        }
        if(streetAddressPresent){
            // drop the items sorted before the first street address
            for(int j = 0; j < i; j++){
                // Removing index 0 i times deletes exactly the first i entries. For example, i = 2
                // on [P, Q, S, T] leaves [S, T], with the street address first.
                items.remove(0);
            }
            // remove postal code items since street address is present
            for(GoogleAddress tempItem : items){
                // Postal-code matches are gathered and removed after the loop, so items is not
                // changed during its own for-each walk.
                if(tempItem.getTypeString().contains("postal_code")){
                    removeItems.add(tempItem);
                }
            }
            items.removeAll(removeItems);
        }
            
        return( items );
    }
    
    public static List<GoogleAddress> applyGeocodeFilters(List<GoogleAddress> responseList , LatLonPoint location){
        // filterByInclusion returns nothing and works on responseList itself. Each later call's
        // result is reassigned because those steps can build and return a new list.
        filterByInclusion(responseList, location);
        responseList = filterByAddressType(responseList);
        responseList = filterDuplicateNames(responseList);
        responseList = filterDuplicateSizes(responseList);
        responseList =applyStreetLevelFilter(responseList);
        return responseList;
    }
}
