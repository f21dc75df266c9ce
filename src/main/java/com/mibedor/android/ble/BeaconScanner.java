/*
 * Scans for nearby BLE iBeacons for a set time and reports one sorted list of estimated beacons
 * when the scan ends. startScan posts startBleScanRunnable to the main looper and schedules
 * stopBleScanRunnable after the duration. Each advertisement goes from bleScanCallback into a
 * ScanProcessor background task, which parses it into an IBeacon and keeps it only if its
 * proximity UUID equals one of the region UUIDs stored in BeaconPrefStore. ScanTracker collects
 * these readings, and stopScan posts scanCompleteRunnable to the caller's handler, which sorts the
 * tracker's per-beacon estimates closest first, hands them to the Listener and clears the tracker.
 */
package com.mibedor.android.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.android.ble.data.IBeacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * BeaconScanner : A BLE beacon scanner.
 * Scan for iBeacons near the device.
 */
@TargetApi(18)
public class BeaconScanner {

    public static boolean LOG_DEBUG = false;

    /**
     * Shared instance created lazily by instance(); every caller shares its scan state, listener
     * and tracker.
     */
    private static BeaconScanner beaconScanner;

    /**
     * Application context, so the long-lived singleton does not hold the context object it was
     * given.
     */
    private Context context;

    /**
     * Handler on the main looper; the start and stop runnables are posted and cancelled here.
     */
    private Handler mainLooperHandler;

    /**
     * Receives results in scanCompleteRunnable; replaced on each startScan call.
     */
    private Listener listener;

    /**
     * Set when the LE scan is started and cleared in stopScan; it prevents a second start and
     * decides whether stopLeScan is called.
     */
    private boolean isScanning;

    /**
     * Caller-supplied handler on which scanCompleteRunnable runs; when null, stopScan posts no
     * completion and the listener is never called.
     */
    private Handler scanCompleteHandler;

    /**
     * Holds the matched readings of the current scan until results are delivered or a manual stop
     * clears them.
     */
    private ScanTracker scanTracker;

    /**
     * Holds the registered region UUIDs that every parsed beacon is checked against.
     */
    private BeaconPrefStore blePrefStore;

    public static final int MINIMUM_ANDROID_VERSION_FOR_BLE = 18;

    /**
     * Synchronized so two first calls cannot build two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized BeaconScanner instance(Context context) {
        if (beaconScanner == null) {
            beaconScanner = new BeaconScanner(context);
        }
        return beaconScanner;
    }

    private BeaconScanner(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        this.context = context.getApplicationContext();
        blePrefStore = new BeaconPrefStore(context);
        mainLooperHandler = new Handler(context.getMainLooper());
        scanTracker = new ScanTracker();
    }

    /**
     * A null UUID is ignored; otherwise it goes through the set variant so it is normalized the
     * same way.
     */
    public void registerBeaconRegionUuid(String proximityUuid) {
        if (proximityUuid != null) {
            Set<String> setOfExistingRegisterBeaconRegionUuids = new HashSet<String>(Arrays.asList(new String[] { proximityUuid }));
            registerBeaconRegionUuids(setOfExistingRegisterBeaconRegionUuids);
        }
    }

    /**
     * Each UUID is normalized before storing, so entries differing only in case, dashes or spaces
     * become one; a malformed entry throws RuntimeException from normalizedUuid before anything is
     * stored.
     */
    public void registerBeaconRegionUuids(Set<String> setOfExistingRegisterBeaconRegionUuids) {
        Set<String> setOfDistinctNormalizedProximityUuids = normalizedUuids(setOfExistingRegisterBeaconRegionUuids);
        blePrefStore.setBeaconRegisteredRegions(setOfDistinctNormalizedProximityUuids);
    }

    /**
     * Throws BleNotSupportedException without BLE and does nothing if Bluetooth is off. When idle
     * it starts a scan and stops it after scanDuration ms; when already scanning it only
     * reschedules the stop, extending the scan. Example: start with 5000 at t=0, call again with
     * 5000 at t=3000, and the scan stops at t=8000.
     */
    @TargetApi(18)
    public void startScan(Listener listener, Handler scanCompleteHandler, long scanDuration) throws BleNotSupportedException {
        if (isBleEnabled(context)) {
            this.scanCompleteHandler = scanCompleteHandler;
            this.listener = listener;
            // Keeps at most one pending stop timer, whichever branch follows.
            mainLooperHandler.removeCallbacks(stopBleScanRunnable);
            if (isScanning == false) {
                // A start posted earlier may not have run yet (isScanning still false), so it is
                // removed to avoid posting it twice.
                mainLooperHandler.removeCallbacks(startBleScanRunnable);
                mainLooperHandler.post(startBleScanRunnable);
                mainLooperHandler.postDelayed(stopBleScanRunnable, scanDuration);
            } else {
                if (scanCompleteHandler != null) {
                    // Drops any completion still queued on this handler so the extended scan
                    // reports once.
                    scanCompleteHandler.removeCallbacks(scanCompleteRunnable);
                }
                mainLooperHandler.postDelayed(stopBleScanRunnable, scanDuration);
            }
        }
    }

    @TargetApi(18)
    public void stopScan(boolean manualStop) {
        try {
            System.out.println("stopping scan");
            mainLooperHandler.removeCallbacks(stopBleScanRunnable);
            if (isScanning) {
                getBleAdapter(context).stopLeScan(bleScanCallback);
            }
            mainLooperHandler.removeCallbacks(stopBleScanRunnable);
            isScanning = false;
            if (manualStop) {
                scanTracker.clearScanData();
            }
            if (scanCompleteHandler != null) {
                scanCompleteHandler.post(scanCompleteRunnable);
            }
        } catch (BleNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one advertisement off the callback thread; a new task is created per callback because
     * an AsyncTask instance can execute only once.
     */
    private class ScanProcessor extends AsyncTask<ScanData, Void, Void>  {

        @Override
        protected void onPreExecute() {
            // pre execution not needed
        }

        @Override
        protected Void doInBackground(ScanData... params) {
            final ScanData scanData = params[0];
            // Records that do not yield an IBeacon come back null and are dropped here.
            IBeacon iBeacon = IBeacon.fromScanData(scanData.scanRecord, scanData.rssi);
            if (null != iBeacon) {
                processIBeaconFromScan(iBeacon);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... params) {
            // nothing to update
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // nothing to do
        }
    }

    /**
     * A beacon is tracked only when its UUID string equals a registered UUID exactly; when no
     * regions are registered, nothing is tracked.
     */
    public void processIBeaconFromScan(IBeacon iBeacon) {
        if (iBeacon != null) {
            Set<String> setOfProximityUuidsToMatchAgainst = blePrefStore.getBeaconRegisteredRegions();
            if (setOfProximityUuidsToMatchAgainst == null || setOfProximityUuidsToMatchAgainst.size() <= 0) {
            } else {
                boolean isUuidMatchedAgainst = false;
                for (String uuidToMatchAgainst : setOfProximityUuidsToMatchAgainst) {
                    if (uuidToMatchAgainst.equals(iBeacon.getProximityUuid())) {
                        isUuidMatchedAgainst = true;
                        break;
                    }
                }
                if (isUuidMatchedAgainst) {
                    scanTracker.addIBeacon(iBeacon);
                }
            }
        }
    }

    /**
     * Throws BleNotSupportedException, rather than returning false, on devices without BLE.
     */
    @TargetApi(18)
    public static boolean isBleEnabled(Context context) throws BleNotSupportedException {
        BluetoothAdapter bluetoothAdapter = getBleAdapter(context);
        return bluetoothAdapter.isEnabled();
    }

    /** get the BLE Bluetooth Adapter */
    private static BluetoothAdapter getBleAdapter(Context context) throws BleNotSupportedException {

        // Checked first because BluetoothManager and the BLE feature require API 18.
        if (!doesDeviceHaveBle(context)) {
            throw new BleNotSupportedException();
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }

    @SuppressLint("NewApi")
    public static boolean doesDeviceHaveBle(Context context) {
        // Requires both API level 18 or higher and the BLE system feature.
        if (Build.VERSION.SDK_INT >= MINIMUM_ANDROID_VERSION_FOR_BLE && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return true;
        }
        return false;
    }

    @TargetApi(18)
    public static boolean forceChangeBluetoothState(Context context, boolean stateOn) {
        if (Build.VERSION.SDK_INT >= MINIMUM_ANDROID_VERSION_FOR_BLE && context != null) {
            if (stateOn) {
                return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
            } else {
                return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().disable();
            }
        }
        return false;
    }

    @TargetApi(18)
    private Runnable startBleScanRunnable =  new Runnable() {

        @Override
        public void run() {
            try {
                if (isScanning == false) {
                    isScanning = true;
                    getBleAdapter(context).startLeScan(bleScanCallback);
                }
            } catch (BleNotSupportedException e) {
                e.printStackTrace();
            }
        }
    };

    @TargetApi(18)
    private BluetoothAdapter.LeScanCallback bleScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            new ScanProcessor().execute(new ScanData(bluetoothDevice, rssi, scanRecord));
        }
    };

    /**
     * Carries one callback's arguments into the task; only rssi and scanRecord are used for
     * parsing.
     */
    private class ScanData {
        public BluetoothDevice device;
        public int rssi;
        public byte[] scanRecord;

        public ScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
            this.device = device;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
        }
    }

    /**
     * Timer-driven stop; passes false so the readings stay available for the completion.
     */
    private Runnable stopBleScanRunnable =  new Runnable() {

        @Override
        public void run() {
            stopScan(false);
        }
    };

    /**
     * Runs on scanCompleteHandler. It converts the tracker's estimates, sorts them closest first,
     * passes a copy to the listener and then clears the tracker so the next scan starts empty;
     * with no listener the results are simply discarded.
     */
    private Runnable scanCompleteRunnable = new Runnable() {
        @Override
        public void run() {

            List<BeaconView> scannedBeacons = convertIBeaconsToBeaconViews(scanTracker.getBestEstimateIBeacons());
            // Conversion returns null only for a null input, so the listener always gets a list.
            if (scannedBeacons == null) {
                scannedBeacons = new ArrayList<BeaconView>();
            }
            if (listener != null) {
                Collections.sort(scannedBeacons, new BeaconView.BeaconViewClosestFirstComparator());
                listener.onScanComplete(new ArrayList<BeaconView>(scannedBeacons));
            }
            scanTracker.clearScanData();
        }
    };

    public interface Listener {
        /** Return the beaconView of the estimated beacons nearby.  This will return only one event for all
         *  the beacons scanned. */
        void onScanComplete(List<BeaconView> scannedBeaconViews);
    }

    /**
     * Null or empty input gives an empty set; null and empty entries are skipped, and duplicates
     * after normalization collapse in the HashSet.
     */
    public static Set<String> normalizedUuids(Set<String> proximityUuids) {
        Set<String> normalizedProximityUuids = new HashSet<String>();
        if (proximityUuids == null || proximityUuids.size() <= 0) {
            return normalizedProximityUuids;
        }
        for (String proximityUuid : proximityUuids) {
            if (proximityUuid == null || "".equals(proximityUuid)) {
                continue;
            }
            String normalizedProximityUuid = normalizedUuid(proximityUuid);
            if (normalizedProximityUuid != null) {
                normalizedProximityUuids.add(normalizedProximityUuid);
            }
        }
        return normalizedProximityUuids;
    }

    /**
     * Lowercases, strips dashes and whitespace, requires exactly 32 hex digits, then reinserts
     * dashes in 8-4-4-4-12 groups. Example: "ABCDEF0123456789ABCDEF0123456789" becomes
     * "abcdef01-2345-6789-abcd-ef0123456789".
     */
    public static String normalizedUuid(String proximityUuid) {
        String normalizedProximityUuid = null;
        if (proximityUuid == null) return null;
        String dashlessUuid = proximityUuid.toLowerCase(); // convert letters to lower case
        dashlessUuid = dashlessUuid.replaceAll("[\\-\\s]",""); // strip dashes and any spaces
        // Any length other than 32, longer or shorter, throws here.
        if (dashlessUuid.length() != 32) {
            throw new RuntimeException("UUID: "+ proximityUuid +" is too short.  Must contain exactly 32 hex digits, and there are this value has "+dashlessUuid.length()+" digits.");
        }
        // Runs after the length check, so a 32-character string containing a letter such as 'g'
        // fails here.
        if (!dashlessUuid.matches("^[a-fA-F0-9]*$")) {
            throw new RuntimeException("UUID: "+ proximityUuid +" contains invalid characters.  Must be dashes, a-f and 0-9 characters only.");
        }
        normalizedProximityUuid = dashlessUuid.substring(0,8) + "-"
                + dashlessUuid.substring(8,12) + "-"
                + dashlessUuid.substring(12,16) + "-"
                + dashlessUuid.substring(16,20) + "-"
                + dashlessUuid.substring(20,32);
        return normalizedProximityUuid;
    }

    /**
     * Returns null for a null list and skips null elements.
     */
    private static List<BeaconView> convertIBeaconsToBeaconViews(List<IBeacon> iBeaconList) {
        List<BeaconView> beaconViewList = null;
        if (iBeaconList != null) {
            beaconViewList = new ArrayList<BeaconView>();
            for (IBeacon iBeacon : iBeaconList) {
                if (iBeacon != null) {
                    beaconViewList.add(convertIBeaconToBeaconView(iBeacon));
                }
            }
        }
        return beaconViewList;
    }

    /**
     * The view's distance is taken from the beacon's accuracy value.
     */
    private static BeaconView convertIBeaconToBeaconView(IBeacon iBeacon) {
        BeaconView beaconView = null;
        if (iBeacon != null) {
            beaconView = new BeaconView();
            beaconView.setDistance(iBeacon.getAccuracy());
            beaconView.setMajorID(iBeacon.getMajor());
            beaconView.setMinorID(iBeacon.getMinor());
            beaconView.setProximity(iBeacon.getProximity());
            beaconView.setRssi(iBeacon.getRssi());
            beaconView.setTx(iBeacon.getTxPower());
            beaconView.setUUID(iBeacon.getProximityUuid());
        }
        return beaconView;
    }

    /**
     * Only the preference store is cleared; the tracker and any running scan are left as they are.
     */
    public void clearPersistentData() {
        blePrefStore.clearPreferences();
    }
}
