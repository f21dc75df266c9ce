/*
 * Checks that actions the server turns down are undone on screen, and that a signed-out user is
 * sent to sign-up instead. The @Before method builds the shared state once: onboarding, sign-up
 * and two news feechas, keeping the first one's id. The second feecha is reached as kept + 1,
 * which relies on the server giving consecutive ids. t1 deletes that second feecha on the server
 * while it is the open top card, so later actions on it fail. t2 then finds the first feecha on
 * top, so it depends on t1 having run first.
 */
package com.mibedor.feecha.android.feechaview;

import static com.mibedor.feecha.android.feechaview.Scene.app;
import static com.mibedor.feecha.android.feechaview.Scene.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.feecha.android.Answer;
import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.LoginManager;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaServiceInitiator;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/**
 * The rules J10, J12 and J14 rest on: what the server turns down is taken back on the screen, and
 * a signed-out user is asked to sign in instead. The tests run in name order in one app process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeechaViewRulesTest {

	private static Intent main;
	/**
	 * Id of the first feecha; kept + 1 is taken to be the second, the one open as the top card in
	 * t1.
	 */
	private static long kept;

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Before
	public void annsTwoFeechas() throws Exception {
		if (main == null) {
			main = Scene.onboard();
			Scene.signUp("ann");
			kept = Scene.post("Ann's first. Kept", "news");
			Scene.post("Ann's second. Deleted while read", "news");
		}
	}

	@Test
	public void t1ACommentAndABookmarkTheServerTurnsDownAreTakenBack() throws Exception {
		SplitActivity split = Scene.openTopCard(main);
		Answer deleted = new Answer();
		// Deleted through the service directly, so the open card stays on screen with a feecha the
		// server no longer has.
		new FeechaServiceInitiator(app(), deleted).deleteFeecha(kept + 1, new HashMap<String, String>());
		assertNull(deleted.await().failure);

		tap(split.findViewById(R.id.feechaView_writeCommentLayout));
		Intent write = Device.nextStartedActivity();
		Intent comment = new Intent().putExtra(CommentInputActivity.COMMENT, "too late");
		// Stands in for the comment input screen's result, carrying only the COMMENT extra,
		// without building that screen.
		shadowOf(split).receiveResult(write, Activity.RESULT_OK, comment);
		// The count goes up before the server answers; the checks below show it being undone.
		assertEquals("1 comment", ((TextView) split.findViewById(R.id.feechaView_numComments)).getText().toString());
		Scene.awaitToast("Comment failed to post");
		assertEquals(0, ((ViewGroup) split.findViewById(R.id.feechaView_commentsPanel)).getChildCount());
		// With no comments left, the count text is a single space, not "0 comments".
		assertEquals(" ", ((TextView) split.findViewById(R.id.feechaView_numComments)).getText().toString());

		FeechaViewButton star = (FeechaViewButton) split.findViewById(R.id.feechaView_topBookmark);
		tap(star);
		Scene.awaitToast("bookmark failed");
		// The star is switched back off after the refusal, and the shared data keeps no bookmark.
		assertFalse(star.getVoteState());
		assertFalse(SharedFeechaData.getInstance().hasBookmarkedFeecha(kept + 1));
	}

	@Test
	public void t2ASignedOutUserIsAskedToSignInToCommentBookmarkOrFlag() throws Exception {
		new LoginManager(app(), false).logout();
		SplitActivity split = Scene.openTopCard(main);
		assertEquals("Ann's first. Kept", ((TextView) split.findViewById(R.id.feechaView_textOnlyHeader)).getText().toString());

		tap(split.findViewById(R.id.feechaView_writeCommentLayout));
		assertSignInAsked(split);
		// No comment input screen was started for the signed-out user.
		assertNull(shadowOf(app()).getNextStartedActivity());

		tap(split.findViewById(R.id.feechaView_topBookmark));
		assertSignInAsked(split);
		assertFalse(SharedFeechaData.getInstance().hasBookmarkedFeecha(kept));

		Scene.chooseMore(split, R.string.Option_flagAsOffensive);
		assertSignInAsked(split);
		// The more menu opened again still offers the flag option, so a refused flag does not
		// remove it.
		tap(split.findViewById(R.id.feechaView_moreButton));
		assertNotNull(ShadowDialog.getLatestDialog().getWindow().getDecorView()
				.findViewWithTag(split.getString(R.string.Option_flagAsOffensive)));
	}

	/**
	 * Finds the sign-up option by its label tag in the most recent dialog, then dismisses that
	 * dialog so the next action is checked against a dialog of its own.
	 */
	private static void assertSignInAsked(Activity activity) {
		Dialog latest = ShadowDialog.getLatestDialog();
		assertNotNull(latest.getWindow().getDecorView().findViewWithTag(activity.getString(R.string.Option_signUp)));
		latest.dismiss();
	}
}
