/*
 * Holds a list of neighbourhoods as numbered string entries "NEIGHBOURHOOD_0", "NEIGHBOURHOOD_1",
 * and so on, each storing "name_______id", plus a count key that says how many slots exist. The
 * addNeighbourhoods overloads append after the current count, and getNeighbourhoods walks slots 0
 * to count-1, parsing each entry into a name-sorted TreeMap. When nothing parses,
 * getNeighbourhoods loads the bundled asset file and persists it, so later reads come from the
 * store. clearNeighbourhoodData wipes the store but keeps the last update timestamp.
 */
package com.mibedor.feecha.android.stores;

import android.content.Context;

import com.mibedor.android.util.BasePrefStore;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.data.clientserver.AddressLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stores neighbourhood tab info (display name and location id)
 *
 */

public class NeighbourhoodPrefStore extends BasePrefStore{
    /**
     * Splits name from id. A name or id that contains this run of seven underscores splits into
     * more than two parts, and getNeighbourhoods skips that entry.
     */
    private static final String NEIGHBOUR_NAME_ID_SEPARATOR = "_______";
    private static final String NEIGHBOURHOOD_KEY_PREFIX = "NEIGHBOURHOOD";
    private static final String LAST_UPDATE_TIMESTAMP_KEY ="LAST_UPDATE_TIMESTAMP_KEY";
    private static final String NUMBER_OF_NEIGHBOURHOODS_KEY = "NUM_NEIGHBOURHOOD";


    public NeighbourhoodPrefStore(Context context, int prefStoreId){
        super(context, prefStoreId);
    }

    /**
     * Appends after the stored count. For example, with a count of 3 and two valid locations, the
     * entries go to NEIGHBOURHOOD_3 and NEIGHBOURHOOD_4 and the count becomes 5. Invalid entries
     * are skipped without using up a slot. Duplicates are not checked, and on read the TreeMap
     * keeps the later slot's id for a repeated name.
     */
    public void addNeighbourhoods(List<AddressLocation> addressLocations){
        if (addressLocations == null || addressLocations.size() <=0){
            return;
        }
        int numberOfNeighbourhoods = getNumberOfNeighbourHoods();
        int neighbourhoodNum = numberOfNeighbourhoods;
        for (AddressLocation addressLocation: addressLocations){
            if (addressLocation == null || addressLocation.getDisplayName() == null ||
                    addressLocation.getDisplayName().equals("") || addressLocation.getLocationId() == null
                    || addressLocation.getLocationId().equals("")){
                continue;
            }

            saveData(NeighbourhoodPrefStore.generateNeighbourhoodId( neighbourhoodNum),
                    new StringBuilder(addressLocation.getDisplayName()).append(NEIGHBOUR_NAME_ID_SEPARATOR).append(addressLocation.getLocationId()).toString());
            ++neighbourhoodNum;
        }
        // The count is saved only after all entries are written, so readers never see a count that
        // points past the written slots.
        setNumberOfNeighbourHoods(neighbourhoodNum);
    }

    /**
     * Trims the key and value before storing. Unlike the list overload, it does not reject empty
     * strings.
     */
    public void addNeighbourhoods(Map<String, String> neighbourhoodMap){
        if (neighbourhoodMap == null || neighbourhoodMap.size() <=0){
            return;
        }
        int numberOfNeighbourhoods = getNumberOfNeighbourHoods();
        int neighbourhoodNum = numberOfNeighbourhoods;
        Set entrySet = neighbourhoodMap.entrySet();
        Iterator iterator = entrySet.iterator();
        while (iterator.hasNext()) {

            Map.Entry<String,String> neigh = (Map.Entry<String,String>)iterator.next();
            if (neigh == null || neigh.getKey() == null || neigh.getValue() == null){
                continue;
            }
            saveData(NeighbourhoodPrefStore.generateNeighbourhoodId( neighbourhoodNum),
                    new StringBuilder(neigh.getKey().trim()).append(NEIGHBOUR_NAME_ID_SEPARATOR).append(neigh.getValue().trim()).toString());
            ++neighbourhoodNum;
        }
        setNumberOfNeighbourHoods(neighbourhoodNum);
    }




    /** Returns a mapping of Region name to Region id
     */
    public Map<String,String> getNeighbourhoods(){
        Map<String, String> neighbourhoodMap = new TreeMap<String, String>();
        // The count is re-read from the store on every pass of the loop.
        for (int i = 0; i < getNumberOfNeighbourHoods(); ++i){
            String neighbourhoodStr = getObject( NeighbourhoodPrefStore.generateNeighbourhoodId(i), String.class);
            if (neighbourhoodStr == null){
                continue;
            }
            // split takes a regex, and underscores are literal in it, so "Bedok_______123" gives
            // ["Bedok", "123"].
            String [] neighKeyValue = neighbourhoodStr.split(NEIGHBOUR_NAME_ID_SEPARATOR);
            if (neighKeyValue == null || neighKeyValue.length != 2 || neighKeyValue[0] == null || neighKeyValue[1] == null){
                continue;
            }
            neighbourhoodMap.put(neighKeyValue[0].trim(),neighKeyValue[1].trim());
        }
        // The fallback also runs when the count is non-zero but no entry parses. In that case the
        // file contents are appended after the existing slots.
        if (neighbourhoodMap.size() == 0) {
            System.out.println("adding neigbourhoods from file");
            neighbourhoodMap = getNeighbourhoodsFromFile();
            addNeighbourhoods(neighbourhoodMap);
        }
        return neighbourhoodMap;
    }


    //reads the name=id pairs of neighbourhoods from the bundled asset file
    public Map<String,String> getNeighbourhoodsFromFile(){
        // Each line is expected as "name=id" and split on "=". On an IOException the method
        // returns whatever pairs were read up to that point, which may be none.
        Map<String,String> neighbourhoodMap = new TreeMap<String, String>();
        try {
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(FeechaApp.getAppContext().getAssets().open("sghoods.txt"), "UTF-8"));

            // do reading, usually loop until end of file reading
            String mLine = reader.readLine();
            while (mLine != null) {
                String[] keyValue = mLine.split("=");
                String key = keyValue[0].trim();
                String value = keyValue[1].trim();

                neighbourhoodMap.put(key, value);
                mLine = reader.readLine();
            }

            reader.close();
        }catch (IOException e){
            return neighbourhoodMap;
        }
        return neighbourhoodMap;
    }

    /**
     * Stored under a fixed key that clearNeighbourhoodData preserves.
     */
    public long getLastUpdateTimestamp(){
        return  getObject(LAST_UPDATE_TIMESTAMP_KEY, Long.class);
    }

    public void setLastUpdateTimestamp(long updateTimestamp){
        saveData(LAST_UPDATE_TIMESTAMP_KEY, updateTimestamp);
    }

    /**
     * clearPreferences also removes the count and every slot, so the timestamp is read first and
     * written back afterwards.
     */
    public void clearNeighbourhoodData(){
        long lastUpdateTimestamp = getLastUpdateTimestamp();
        clearPreferences();
        setLastUpdateTimestamp(lastUpdateTimestamp);
    }

    public int getNumberOfNeighbourHoods(){
        return getObject(NUMBER_OF_NEIGHBOURHOODS_KEY, Integer.class);
    }

    public void setNumberOfNeighbourHoods(int number){
        saveData( NUMBER_OF_NEIGHBOURHOODS_KEY, number);
    }

    /**
     * Builds the slot key, for example 2 gives "NEIGHBOURHOOD_2".
     */
    public static String generateNeighbourhoodId(int neighbourhoodNum){
        return NEIGHBOURHOOD_KEY_PREFIX+"_"+neighbourhoodNum;
    }


}
