/*
 * Gathers repeated readings of the same iBeacon during one scan and reduces them to one estimate
 * per beacon. addIBeacon groups readings under an IBeacon key and records each reading's
 * proximity, RSSI and accuracy. getBestEstimateIBeacons sorts each beacon's readings into four
 * accuracy buckets, takes the most populated bucket or buckets, and writes the averaged RSSI and
 * accuracy plus a recomputed proximity into the key beacon. The map is touched by background scan
 * tasks and by the completion runnable, so the public methods that use it are synchronized.
 */
package com.mibedor.android.ble;

import com.mibedor.android.ble.data.BeaconProperties;
import com.mibedor.android.ble.data.IBeacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * To help with multiple beacon scans, store the beacons into a map
 * where the key is the iBeacon and the value is a list of all the
 * properties seen for it.
 */
public class ScanTracker {

    /**
     * Accuracy bucket limits: [0,3], (3,7], (7,11], and above 11.
     */
    public static final int BUCKET_1_UPPER_BOUND = 3;
    public static final int BUCKET_2_UPPER_BOUND = 7;
    public static final int BUCKET_3_UPPER_BOUND = 11;

    /**
     * Readings share one list whenever IBeacon equality treats their beacons as equal; the first
     * reading's copy stays as the key.
     */
    private Map<IBeacon, List<BeaconProperties>> mapOfBeaconsToProperties = new HashMap<IBeacon, List<BeaconProperties>>();

    public synchronized void addIBeacon(IBeacon iBeaconParam) {
        if (iBeaconParam != null) {
            // A new IBeacon built from the argument serves as key and later receives the averaged
            // values, so the caller's object is not stored.
            IBeacon iBeacon = new IBeacon(iBeaconParam);
            List<BeaconProperties> listOfProperties = mapOfBeaconsToProperties.get(iBeacon);
            if (listOfProperties == null) {
                listOfProperties = new ArrayList<BeaconProperties>();
                mapOfBeaconsToProperties.put(iBeacon, listOfProperties);
            }
            BeaconProperties beaconProperties = new BeaconProperties();
            beaconProperties.setProximity(iBeacon.getProximity());
            beaconProperties.setRssi(iBeacon.getRssi());
            beaconProperties.setAccuracy(iBeacon.getAccuracy());
            listOfProperties.add(beaconProperties);
        }
    }

    public synchronized void clearScanData() {
        mapOfBeaconsToProperties.clear();
    }

    /**
     * The returned beacons are the map keys themselves, updated in place; they are built anew from
     * readings only until clearScanData empties the map.
     */
    public synchronized List<IBeacon> getBestEstimateIBeacons() {
        List<IBeacon> listOfBeaconsSeen = new ArrayList<IBeacon>();
        Iterator<IBeacon> mapKeysIterator = mapOfBeaconsToProperties.keySet().iterator();
        while (mapKeysIterator.hasNext()) {
            IBeacon iBeacon = mapKeysIterator.next();
            List<BeaconProperties> listOfProperties = mapOfBeaconsToProperties.get(iBeacon);
            List<List<BeaconProperties>>  bucketedListOfProperties = bucketizeThePropertyValues(listOfProperties);
            IBeacon bestEstimateIBeacon = getBestEstimateIBeacon(bucketedListOfProperties, iBeacon);
            listOfBeaconsSeen.add(bestEstimateIBeacon);
        }
        return listOfBeaconsSeen;
    }

    /**
     * Readings with negative or NaN accuracy fit no bucket and are dropped. Example: accuracies
     * 1.0, 2.5, 4.0, 12.0 give bucket sizes 2, 1, 0, 1.
     */
    public synchronized List<List<BeaconProperties>> bucketizeThePropertyValues(List<BeaconProperties> listOfProperties) {
        List<List<BeaconProperties>> bucketedListOfProperties = new ArrayList<List<BeaconProperties>>();
        bucketedListOfProperties.add(new ArrayList<BeaconProperties>()); // bucket 1 [0, 3]
        bucketedListOfProperties.add(new ArrayList<BeaconProperties>()); // bucket 2 (3, 7]
        bucketedListOfProperties.add(new ArrayList<BeaconProperties>()); // bucket 3 (7, 11]
        bucketedListOfProperties.add(new ArrayList<BeaconProperties>()); // bucket 4 (11, ...)
        List<BeaconProperties> bucketOfProperties = null;
        for (BeaconProperties beaconProperty : listOfProperties) {
            if (beaconProperty.getAccuracy() >= 0.0 && beaconProperty.getAccuracy() <= BUCKET_1_UPPER_BOUND) {
                bucketOfProperties = bucketedListOfProperties.get(0);
                bucketOfProperties.add(beaconProperty);
            } else if (beaconProperty.getAccuracy() > BUCKET_1_UPPER_BOUND && beaconProperty.getAccuracy() <= BUCKET_2_UPPER_BOUND) {
                bucketOfProperties = bucketedListOfProperties.get(1);
                bucketOfProperties.add(beaconProperty);
            } else if (beaconProperty.getAccuracy() > BUCKET_2_UPPER_BOUND && beaconProperty.getAccuracy() <= BUCKET_3_UPPER_BOUND) {
                bucketOfProperties = bucketedListOfProperties.get(2);
                bucketOfProperties.add(beaconProperty);
            } else if (beaconProperty.getAccuracy() > BUCKET_3_UPPER_BOUND) {
                bucketOfProperties = bucketedListOfProperties.get(3);
                bucketOfProperties.add(beaconProperty);
            }
        }
        return bucketedListOfProperties;
    }

    /**
     * Averages over every bucket whose size equals the largest size, so tied buckets are merged.
     * Example: readings (1.0, -60), (2.0, -71), (4.0, -75) give bucket sizes 2, 1, 0, 0; the first
     * bucket wins with accuracy 1.5 and RSSI -131/2 = -65.
     */
    public IBeacon getBestEstimateIBeacon(List<List<BeaconProperties>> bucketedListOfProperties, IBeacon iBeacon) {
        int maxNumOfBeaconsFoundInOneBucket = 0;
        boolean areAllBucketsEmpty = true;
        for (int index = 0; index < bucketedListOfProperties.size(); index++) {
            if (bucketedListOfProperties.get(index).size()>maxNumOfBeaconsFoundInOneBucket) {
                maxNumOfBeaconsFoundInOneBucket = bucketedListOfProperties.get(index).size();
            }
            if (bucketedListOfProperties.get(index).size() > 0) {
                areAllBucketsEmpty = false;
            }
        }
        int sumOfRssi=0, counterOfRssi=0; double sumOfAccuracy= 0.0d; int counterOfAccuracy = 0;
        // When every reading was dropped, the beacon is returned with its first reading's values,
        // which also avoids dividing by a zero count.
        if (!areAllBucketsEmpty) {
            for (List<BeaconProperties> bucket : bucketedListOfProperties) {
                if (maxNumOfBeaconsFoundInOneBucket == bucket.size()) {
                    for (BeaconProperties beaconProperties : bucket) {
                        sumOfRssi += beaconProperties.getRssi();
                        counterOfRssi += 1;
                        sumOfAccuracy += beaconProperties.getAccuracy();
                        counterOfAccuracy += 1;
                    }
                }
            }
            iBeacon.setAccuracy(sumOfAccuracy / counterOfAccuracy);
            // Integer division truncates toward zero, so -65.5 becomes -65.
            iBeacon.setRssi(sumOfRssi / counterOfRssi);
            // Proximity is recalculated from the averaged accuracy so it agrees with the new
            // distance.
            iBeacon.setProximity(IBeacon.calculateProximity(iBeacon.getAccuracy()));
            return iBeacon;
        }
        return iBeacon;
    }
}
