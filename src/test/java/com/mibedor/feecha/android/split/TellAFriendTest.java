/*
 * Checks that the tell-a-friend setting in the You drawer starts a chooser wrapping a plain-text
 * send intent that carries the app's invitation text.
 */
package com.mibedor.feecha.android.split;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountTestSupport;

/** J34: telling a friend about the app, from the You drawer's Settings. */
@RunWith(RobolectricTestRunner.class)
public class TellAFriendTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void tellAFriendOffersTheAppsToShareTheInvitationWith() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.tapSetting(split, R.string.Option_tellAFriend);
		// The last activity the app asked to start, here the chooser.
		Intent chooser = Device.nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual share intent as its extra.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(split.getString(R.string.Split_tellAFriendCopy), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
