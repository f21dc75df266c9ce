/*
 * Persists beacon scanning state in a preference store named BlePrefStore: the registered region
 * UUIDs, the periodic-scan flag, the last detection time, the last wait interval and the scan
 * configuration. Region changes read the stored set, change it and write the whole set back, and
 * the synchronized methods keep these read-modify-write steps on one instance from interleaving.
 * The scan configuration is also cached in a field, so after the first load it is read from
 * memory.
 */
package com.mibedor.android.ble;

import android.content.Context;

import com.mibedor.android.ble.data.ScanConfiguration;
import com.mibedor.android.util.BasePrefStore;

import java.util.HashSet;
import java.util.Set;

public class BeaconPrefStore extends BasePrefStore {
    private static final String SCAN_CONFIGURATION_KEY = "SCAN_CONFIGURATION_KEY";
    private static final String BEACON_REGIONS_KEY = "BEACON_REGIONS_KEY";
    private static final String IS_PERIODIC_SCAN_KEY = "IS_PERIODIC_SCAN_KEY";
    private static final String LAST_BEACON_DETECTED_TIMESTAMP_KEY =
            "LAST_BEACON_DETECTED_TIMESTAMP_KEY";
    private static final String LAST_SCAN_WAIT_TIME =
            "LAST_SCAN_WAIT_TIME";

    /**
     * Filled by the first getOrCreateDefaultScanConfiguration call or by any setScanConfiguration
     * call; once set, later gets return it without reading the stored copy.
     */
    private ScanConfiguration scanConfiguration;

    public BeaconPrefStore(Context context) {
        super(context, "BlePrefStore");
    }

    /**
     * Adds a beacon region UUID to the stored set of registered regions.
     */
    public synchronized void addBeaconRegisteredRegions(String beaconRegion) {
        // Null and empty strings are ignored; any other value is wrapped in a one-element set so
        // that the set overload does the merge.
        if (beaconRegion != null && !"".equals(beaconRegion)) {
            Set<String> beaconRegionsToAdd = new HashSet<>();
            beaconRegionsToAdd.add(beaconRegion);
            addBeaconRegisteredRegions(beaconRegionsToAdd);
        }
    }

    public synchronized void addBeaconRegisteredRegions(Set<String> beaconRegions) {
        if (beaconRegions != null && beaconRegions.size() > 0) {
            // Merges into what is already stored: with {B} stored, adding {A, B} saves {A, B},
            // because duplicates collapse in the set.
            Set<String> beaconRegionSet = getBeaconRegisteredRegions();
            beaconRegionSet.addAll(beaconRegions);
            setBeaconRegisteredRegions(beaconRegionSet);
        }
    }

    /**
     * Removes a beacon region UUID from the stored set of registered regions.
     */
    public synchronized void removeBeaconRegisteredRegion(String beaconRegion) {
        if (beaconRegion != null && !"".equals(beaconRegion)) {
            Set<String> beaconRegionsToRemove = new HashSet<>();
            beaconRegionsToRemove.add(beaconRegion);
            removeBeaconRegisteredRegions(beaconRegionsToRemove);
        }
    }
    public synchronized void removeBeaconRegisteredRegions(Set<String> beaconRegions) {
        if (beaconRegions != null && beaconRegions.size() > 0) {
            // Removing a UUID that is not stored leaves the set unchanged but still writes it
            // back.
            Set<String> beaconRegionSet = getBeaconRegisteredRegions();
            beaconRegionSet.removeAll(beaconRegions);
            setBeaconRegisteredRegions(beaconRegionSet);
        }
    }
    public synchronized void setBeaconRegisteredRegions(Set<String> beaconRegions) {
        // A null set is ignored rather than clearing the key; pass an empty set to store no
        // regions.
        if (beaconRegions != null) {
            saveData(BEACON_REGIONS_KEY, beaconRegions);
        }
    }

    public synchronized Set<String> getBeaconRegisteredRegions() {
        return getSet(BEACON_REGIONS_KEY, String.class);
    }

    public synchronized boolean isPeriodicScanMode() {
        return (boolean) getObject(IS_PERIODIC_SCAN_KEY, Boolean.class);
    }

    public void setPeriodicScanMode(boolean isPeriodicScanMode) {
        saveData(IS_PERIODIC_SCAN_KEY, isPeriodicScanMode);
    }

    public synchronized void setLastBeaconDetectedTimestamp(long scanTimestamp) {
        saveData(LAST_BEACON_DETECTED_TIMESTAMP_KEY, scanTimestamp);
    }

    public synchronized long getLastBeaconDetectedTimestamp() {
        return (long) getObject(LAST_BEACON_DETECTED_TIMESTAMP_KEY, Long.class);
    }

    public synchronized void setLastScanWaitTime(long scanWaitTime) {
        saveData(LAST_SCAN_WAIT_TIME, scanWaitTime);
    }

    public synchronized long getLastScanWaitTime() {
        return (long) getObject(LAST_SCAN_WAIT_TIME, Long.class);
    }

    public synchronized ScanConfiguration getOrCreateDefaultScanConfiguration() {
        if (this.scanConfiguration == null) {
            // When nothing is stored, the default is saved through setScanConfiguration, which
            // also fills the field, so the method returns the default rather than null.
            scanConfiguration = getObject(SCAN_CONFIGURATION_KEY,
                    ScanConfiguration.class);
            if (scanConfiguration == null) {
                setScanConfiguration(ScanConfiguration.getDefaultScanConfiguration());
            }
        }
        return scanConfiguration;
    }

    public synchronized void setScanConfiguration(ScanConfiguration scanConfiguration) {
        if (scanConfiguration != null) {
            this.scanConfiguration = scanConfiguration;
            saveData(SCAN_CONFIGURATION_KEY, scanConfiguration);
        }
    }

}
