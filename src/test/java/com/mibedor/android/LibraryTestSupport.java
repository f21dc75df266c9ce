/*
 * Helpers that null out library statics by reflection and make Robolectric's paused AsyncTask
 * shadow run tasks on the calling thread. stopBackend reaches the shared server object through the
 * system class loader. freshStart must run before AdWalkManager.takeOff in each test, so the
 * singletons are rebuilt against that test's application.
 */
package com.mibedor.android;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.android.ble.BeaconScanService;
import com.mibedor.android.ble.BeaconScanner;

/**
 * The library keeps process-wide singletons bound to the first context; each test starts them anew
 * on its own application, and runs AsyncTasks in place so a scan's steps happen in order.
 */
public class LibraryTestSupport {

	public static void freshStart() throws Exception {
		clear(AdWalkManager.class, "instance");
		clear(BeaconScanner.class, "beaconScanner");
		clear(BeaconScanService.class, "beaconPrefStore");
		// Each command runs on the caller, so an AsyncTask's background part has finished when
		// execute returns.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** Takes the backend stand-in down, as a backend that cannot be reached; Backend.start() brings it back. */
	public static void stopBackend() throws Exception {
		// The system class loader yields the one BackendServer class shared by all sandboxes, and
		// so its one static server.
		Field running = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getDeclaredField("running");
		running.setAccessible(true);
		((HttpServer) running.get(null)).stop(0);
		running.set(null, null);
	}

	/**
	 * A null receiver sets a static field. A renamed field fails here with NoSuchFieldException.
	 */
	private static void clear(Class<?> klass, String staticField) throws Exception {
		Field field = klass.getDeclaredField(staticField);
		field.setAccessible(true);
		field.set(null, null);
	}
}
