/*
 * Runs BLE beacon scans in a background intent service that a wakeful alarm receiver starts.
 * Static entry points store the regions, the periodic flag and the scan configuration in a shared
 * BeaconPrefStore, then send a start or stop intent. onHandleIntent then either starts the
 * scanner, or stops it and cancels the alarm. When a scan completes in periodic mode, the listener
 * picks the wait before the next scan, records any detection and re-arms the alarm; in every mode
 * it then broadcasts the beacon list to the app's own package and completes the wakeful intent
 * that started the scan.
 */
package com.mibedor.android.ble;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.android.ble.data.ScanConfiguration;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.WakefulBroadcastAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BeaconScanService extends IntentService {
    private static final String IS_START_SCAN_KEY = "IS_START_SCAN_KEY";
    private static final String SCAN_DURATION_KEY = "SCAN_DURATION_KEY";

    private Handler handler;
    /**
     * Shared by the static helpers and the instance, and created lazily by getStore(Context). The
     * code that reads it directly (the broadcast and the future-scan alarm) relies on getStore
     * having run first.
     */
    private static BeaconPrefStore beaconPrefStore;
    /**
     * Holds the intent of the scan in progress so that the asynchronous scan-complete callback can
     * complete it later.
     */
    private Intent intent; // Only used for BeaconServiceAlarmReceiver

    public static boolean TESTING_STATE = false;
    private static List<TestListener> testListeners = new ArrayList<>();

    private BeaconScanner.Listener beaconSensingListener = new BeaconScanner.Listener() {

        @Override
        public void onScanComplete(List<BeaconView> beaconList) {
            if (getStore().isPeriodicScanMode()) {
                // Each test listener may replace the list, and each receives the previous
                // listener's result, in the order the listeners were added.
                if (TESTING_STATE && testListeners != null && testListeners.size() != 0) {
                    for (TestListener listener : testListeners) {
                        beaconList = listener.modifyData(beaconList);
                    }
                }

                System.out.println("onScanComplete:" + beaconList);
                final boolean areBeaconsDetected = beaconList != null && beaconList.size() > 0;
                // The alarm is re-armed only in periodic mode; a single scan ends after the
                // broadcast.
                setScanAlarmForFutureScan(getApplicationContext(), areBeaconsDetected);

                if (areBeaconsDetected) {
                    getStore().setLastBeaconDetectedTimestamp(DateUtil.getTimeInMs());
                }

            }

            sendOnScanCompleteBroadcast(beaconList);
            BeaconServiceAlarmReceiver.completeWakefulIntent(intent);

        }
    };

    public BeaconScanService() {
        super("BeaconSensingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    public static void startPeriodicScan(Context context, Set<String> uuids,
            ScanConfiguration scanConfiguration) throws BleNotSupportedException {
        registerAndStartScanService(context, uuids, true, scanConfiguration);
    }

    public static void startSingleScan(Context context, Set<String> uuids, final long scanTimePeriod)
            throws BleNotSupportedException {

        ScanConfiguration scanConfiguration = ScanConfiguration.builder().setScanDuration(scanTimePeriod).build();
        // Stores periodic mode as false, so the completion listener will not schedule another
        // scan.
        registerAndStartScanService(context, uuids, false, scanConfiguration);
    }

    /**
     * Pauses periodic scanning without clearing the stored scan settings.
     */
    public static void pausePeriodicScan(Context context) throws BleNotSupportedException {
        stopScanService(context);
    }

    public static void stopPeriodicScanning(Context context) throws BleNotSupportedException {
        // Clears the stored preferences before stopping. pausePeriodicScan leaves them in place,
        // so restartScanIfInPeriodicScanMode can read the saved regions and configuration again.
        getStore(context).clearPreferences();
        stopScanService(context);
    }

    public static void restartScanIfInPeriodicScanMode(Context context)
            throws BleNotSupportedException {
        if (getStore(context).isPeriodicScanMode()) {
            startPeriodicScan(context, getStore(context).getBeaconRegisteredRegions(),
                    getStore(context).getOrCreateDefaultScanConfiguration());
        }
    }

    public static boolean isPeriodicScanInProgress(Context context) {
        // Needs both the stored flag and a pending alarm, so after a pause, whose stop intent
        // cancels the alarm, this reports false.
        return getStore(context).isPeriodicScanMode() && WakefulBroadcastAlarmManager
                .isAlarmSet(context, BeaconServiceAlarmReceiver.class, BeaconScanService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Completes the earlier intent before replacing it, so an intent whose scan callback never
        // fired does not stay pending.
        Intent previousIntent = this.intent;
        this.intent = intent;
        if (previousIntent != null) {
            BeaconServiceAlarmReceiver.completeWakefulIntent(previousIntent);
        }
        ScanConfiguration scanConfiguration = getStore().getOrCreateDefaultScanConfiguration();
        if (intent.getBooleanExtra(IS_START_SCAN_KEY, false)) {
            try {
                if (BeaconScanner.isBleEnabled(this)) {
                    long scanDuration;
                    // Set duration of scan
                    if (intent == null || intent.getExtras() == null) {
                        scanDuration = scanConfiguration.getScanDuration();
                    } else {
                        // Takes the duration from the intent's extra and falls back to the stored
                        // configuration when the extra is absent.
                        scanDuration = intent.getExtras()
                                .getLong(SCAN_DURATION_KEY, scanConfiguration.getScanDuration());
                    }
                    BeaconScanner.instance(this).startScan(beaconSensingListener, handler,
                            scanDuration);

                    // In periodic mode, set a fallback alarm one minute after the scan should end
                    if (getStore().isPeriodicScanMode()) {
                        // Sets a fallback alarm one minute past the scan's end: a 10,000 ms
                        // duration gives an alarm 70,000 ms from now. The completion callback
                        // resets it with the real wait. It uses the stored duration, not the one
                        // from the intent.
                        setScanAlarm(getApplicationContext(),
                                scanConfiguration.getScanDuration() + 1000 * 60);
                    }
                } else {
                    // Bluetooth is off. With forceBluetoothOn set, the adapter is turned on and,
                    // in periodic mode, the next scan is scheduled as if nothing was found;
                    // otherwise the alarm is cancelled.
                    if (scanConfiguration.isForceBluetoothOn()) {
                        BeaconScanner.forceChangeBluetoothState(this, true);
                        if (getStore().isPeriodicScanMode()) {
                            setScanAlarmForFutureScan(getApplicationContext(), false);
                        }
                        // No scan runs on this path, so the wakeful intent is completed here
                        // instead of in the callback.
                        BeaconServiceAlarmReceiver.completeWakefulIntent(intent);
                    } else {
                        WakefulBroadcastAlarmManager
                                .cancelAlarm(this,BeaconServiceAlarmReceiver.class,
                                        BeaconScanService.class);
                        BeaconServiceAlarmReceiver.completeWakefulIntent(intent);
                    }
                }
            } catch (BleNotSupportedException e) {

            }
        } else {
            // Stop the running scan
            BeaconScanner.instance(this).stopScan(true);
            // Cancel the scan alarm
            WakefulBroadcastAlarmManager
                    .cancelAlarm(this,BeaconServiceAlarmReceiver.class,
                            BeaconScanService.class);
            BeaconServiceAlarmReceiver.completeWakefulIntent(intent);
        }
    }

    private void sendOnScanCompleteBroadcast(List<BeaconView> beaconList) {
        // Notify listener that the beacon scan has finished
        if (beaconList == null)
            beaconList = new ArrayList<>();

        Intent intent = new Intent("com.mibedor.android.ble.BEACON_SENSING_INTENT");
        // Limits the broadcast to this app's package so that other apps do not receive the beacon
        // list.
        intent.setPackage(getApplication().getPackageName());
        intent.putParcelableArrayListExtra("BEACON_LIST_KEY",
                new ArrayList<>(beaconList));
        // Reports the wait stored by the last setScanAlarmForFutureScan call.
        intent.putExtra("PREVIOUS_SCAN_WAIT_KEY", beaconPrefStore.getLastScanWaitTime());
        sendBroadcast(intent);

        if (TESTING_STATE && testListeners != null && testListeners.size() != 0) {
            for (TestListener listener : testListeners) {
                listener.onScanComplete(beaconList);
            }
        }
    }

    private static void setScanAlarmForFutureScan(Context context, boolean areBeaconsDetected) {
        long interval;
        ScanConfiguration scanConfiguration = getStore(context)
                .getOrCreateDefaultScanConfiguration();
        // Chooses the long wait only when nothing was found and the time since the last detection
        // exceeds the threshold. With a threshold of 600,000 ms and a last detection 900,000 ms
        // ago, the long wait is used; any detection gives the short wait. The chosen interval is
        // saved for the next broadcast.
        if (!areBeaconsDetected && hasLongScanWaitThresholdNotExpired(context)) {
            interval = scanConfiguration.getLongScanWaitTime();
        } else {
            interval = scanConfiguration.getShortScanWaitTime();
        }
        beaconPrefStore.setLastScanWaitTime(interval);
        setScanAlarm(context, interval);
    }

    private static void setScanAlarm(Context context, long interval) {
        // Set beacon scanning alarm
        WakefulBroadcastAlarmManager.resetAlarm(context,
                DateUtil.getTimeInMs() + interval, BeaconServiceAlarmReceiver.class,
                BeaconScanService.class);
    }

    private static boolean hasLongScanWaitThresholdNotExpired(Context context) {
        // True when more time than the long-wait threshold has passed since the stored detection
        // timestamp.
        return DateUtil.getTimestampDiffFromCurrentTimeInMs(
                getStore(context).getLastBeaconDetectedTimestamp())
                > getStore(context).getOrCreateDefaultScanConfiguration()
                .getLongScanWaitThreshold();
    }

    private BeaconPrefStore getStore() {
        return getStore(this);
    }

    static void registerAndStartScanService(Context context, Set<String> beaconRegions,
            boolean isScanPeriodic, ScanConfiguration scanConfiguration)
            throws BleNotSupportedException {

        // With a null or empty region set, nothing is stored or started and no error is raised.
        if (beaconRegions != null && beaconRegions.size() > 0) {
            scanConfiguration = scanConfiguration == null ? getStore(context)
                    .getOrCreateDefaultScanConfiguration() : scanConfiguration;

            // Configure beacon scanning for service to start
            BeaconScanner.instance(context).registerBeaconRegionUuids(beaconRegions);
            // Saves the mode and configuration before the intent goes out, because onHandleIntent
            // and the completion callback read them from the store.
            getStore(context).setPeriodicScanMode(isScanPeriodic);
            getStore(context).setScanConfiguration(scanConfiguration);
            startScanService(context, scanConfiguration);
        }
    }

    static void startScanService(Context context) throws BleNotSupportedException {
        startScanService(context, getStore(context).getOrCreateDefaultScanConfiguration());
    }

    static void startScanService(Context context, ScanConfiguration scanConfiguration)
            throws BleNotSupportedException {
        // With Bluetooth off, no intent is sent; forceBluetoothOn only turns the adapter on, and
        // this call starts no scan.
        if (BeaconScanner.isBleEnabled(context)) {
            Intent intent = new Intent(context, BeaconScanService.class);
            if (scanConfiguration != null) {
                intent.putExtra(SCAN_DURATION_KEY, scanConfiguration.getScanDuration());
            }
            intent.putExtra(IS_START_SCAN_KEY, true);
            BeaconServiceAlarmReceiver.startWakefulService(context, intent);
            System.out.println("Start Scan Service:" + intent);
        } else if (scanConfiguration != null && scanConfiguration.isForceBluetoothOn()) {
            BeaconScanner.forceChangeBluetoothState(context, true);
        }
    }

    static  void stopScanService(Context context)
            throws BleNotSupportedException {
        // Stopping checks only that the device has BLE hardware, not that it is on, so a stop
        // still reaches the service while Bluetooth is off.
        if (BeaconScanner.doesDeviceHaveBle(context)) {
            Intent intent = new Intent(context, BeaconScanService.class);
            intent.putExtra(IS_START_SCAN_KEY, false);
            BeaconServiceAlarmReceiver.startWakefulService(context, intent);
        } else {
            throw new BleNotSupportedException();
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single store.
     */
    private static synchronized BeaconPrefStore getStore(Context context) {
        if (beaconPrefStore == null) {
            beaconPrefStore = new BeaconPrefStore(context);
        }
        return beaconPrefStore;
    }

    public static void addTestListener(TestListener listener) {
        // No method here removes listeners, and they act only while TESTING_STATE is true.
        testListeners.add(listener);
    }

    public static List<TestListener> getTestListeners() {
        return testListeners;
    }

    public static boolean isBeaconSensingAlarmSet(Context context) {
        return WakefulBroadcastAlarmManager.isAlarmSet(context, BeaconServiceAlarmReceiver.class,
                BeaconScanService.class);
    }

    public static void clearPersistentData(Context context) {
        getStore(context).clearPreferences();
    }

}
