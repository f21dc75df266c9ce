/*
 * Checks the You drawer's activity section. It shows the count of one's own comments and lists
 * what others did to one's feechas a page at a time, and Back closes the drawer. One user posts
 * and comments once, and a second user comments six times. The first user then signs in again and
 * opens the drawer. The log shows five entries with a load-more control, and one tap brings the
 * sixth and hides the control.
 */
package com.mibedor.feecha.android.youview;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.Posting;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.account.LoginManager;
import com.mibedor.feecha.android.split.SplitActivity;

/** J21: the You drawer's count of one's comments and its log of what others did to one's feechas, a page at a time; Back closes it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void ownCommentsAreCountedAndOthersCommentsOnOnesFeechaAreListedAndLoadMoreBringsTheOlderOnes() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		// Bob posts the feecha and leaves one comment of his own.
		AccountTestSupport.signUp("bob");
		long feechaId = Posting.feecha(split, "Satay stall opens at six.");
		Posting.comment(feechaId, "doors open at half past five");
		AccountTestSupport.signUp("ann");
		// Six comments by ann, one more than a page holds.
		for (int i = 1; i <= 6; i++) {
			Posting.comment(feechaId, "see you there " + i);
		}
		// Signs bob back in, since sign-up left ann signed in.
		new LoginManager(RuntimeEnvironment.getApplication(), true).login("bob", "secret12", true);
		AccountTestSupport.waitUntilSignedInAs("bob");
		AccountTestSupport.openYouDrawer(split);

		final ViewGroup actions = (ViewGroup) split.findViewById(R.id.youView_actionsPanel);
		final View loadMore = split.findViewById(R.id.youView_loadMoreActions);
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				// A first page of five and a visible load-more, as six entries wait.
				return actions.getChildCount() == 5 && loadMore.getVisibility() == View.VISIBLE;
			}
		});
		// Only bob's own comment is counted, not ann's six on his feecha.
		assertEquals("1", ((TextView) split.findViewById(R.id.youView_numComments)).getText().toString());
		// The newest entry comes first.
		assertEquals("ann commented on your feecha",
				((TextView) actions.getChildAt(0).findViewById(R.id.activityLog_message)).getText().toString());
		loadMore.performClick();
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return actions.getChildCount() == 6;
			}
		});
		// The second page brings the last entry, so load-more is hidden.
		assertEquals(View.GONE, loadMore.getVisibility());

		// Back closes the drawer rather than leaving the screen.
		split.onBackPressed();
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return !actions.isShown();
			}
		});
	}
}
