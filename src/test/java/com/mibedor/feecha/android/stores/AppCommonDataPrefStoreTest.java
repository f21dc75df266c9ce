/*
 * Checks that a newly stored app version reports itself as unseen on the first query only.
 */
package com.mibedor.feecha.android.stores;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCommonDataPrefStoreTest {

	@Test
	public void aNewVersionIsReportedOnce() {
		AppCommonDataPrefStore store = new AppCommonDataPrefStore(RuntimeEnvironment.getApplication());
		store.updateAppVersion("0.9");
		assertTrue(store.hasCurrentAppVersionStringNeverBeenAccessedBefore());
		// The first query marks the version as accessed, so the second returns false.
		assertFalse(store.hasCurrentAppVersionStringNeverBeenAccessedBefore());
	}
}
