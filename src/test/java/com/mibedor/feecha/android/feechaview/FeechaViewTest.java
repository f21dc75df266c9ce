/*
 * Drives a signed-in user's view of one feecha through the app's real screens against a running
 * backend, and checks both what the feecha view shows and what reaches the server. The per-test
 * setup builds the shared scene only on its first run, so every later test reuses bob's feecha and
 * ann's sign-in. Each test reopens the top card through Scene, acts through Scene.tap or Device,
 * then polls with Device.runUntil until the screen or the server shows the effect. A test may see
 * comments, bookmarks or flags that earlier tests left.
 */
package com.mibedor.feecha.android.feechaview;

import static com.mibedor.feecha.android.feechaview.Scene.app;
import static com.mibedor.feecha.android.feechaview.Scene.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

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
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.feecha.android.Answer;
import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.Posting;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.ChatTextBox;
import com.mibedor.feecha.android.comms.serviceinitiator.CommentServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.ui.screens.InternalWebView;

/**
 * J9, J10, J12, J13, J14, J17: a signed-in user opens bob's feecha from its card in the main
 * screen. The tests run in name order in one app process, on the server's state they leave.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeechaViewTest {

	/**
	 * The main screen's intent from onboarding. It is null until the first setup run, and once it
	 * is set it marks the shared scene as built for every later test in this process.
	 */
	private static Intent main;
	/**
	 * Id of bob's feecha, set by the first setup and read by the tests to fetch its server state
	 * or to build the expected share link.
	 */
	private static long bobs;

	/**
	 * Starts the backend once for the class, before the setup below signs users up or posts.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Before
	public void bobsFeechaWithSixComments() throws Exception {
		// Builds the scene only once: onboarding, then bob's sign-up, post and six comments, then
		// ann's sign-up. Because Scene.signUp ends by signing in, ann is the signed-in user for
		// every test.
		if (main == null) {
			main = Scene.onboard();
			Scene.signUp("bob");
			bobs = Scene.post("Bob's news. More at http://www.example.com today", "food");
			// Six comments give the view one more than the five it lists at first, which j09
			// relies on.
			for (int i = 1; i <= 6; i++) {
				Posting.comment(bobs, "comment " + i);
			}
			Scene.signUp("ann");
		}
	}

	@Test
	public void j09ShowsTheFeechaWithItsLatestCommentsAndLoadsThePreviousOnes() throws Exception {
		final SplitActivity split = Scene.openTopCard(main);
		final ViewGroup comments = (ViewGroup) split.findViewById(R.id.feechaView_commentsPanel);
		final TextView previous = (TextView) split.findViewById(R.id.feechaView_loadPreviousComments);
		// The "view previous" link appearing marks the first page of comments as loaded.
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return previous.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("Bob's news. More at http://www.example.com today",
				((TextView) split.findViewById(R.id.feechaView_body)).getText().toString());
		assertEquals("6 comments", ((TextView) split.findViewById(R.id.feechaView_numComments)).getText().toString());
		// Five of the six are shown, so the link offers the rest: 6 − 5 = 1.
		assertEquals(5, comments.getChildCount());
		assertEquals("view 1 previous comments", previous.getText().toString());

		tap(previous);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return comments.getChildCount() == 6;
			}
		});
		// After loading, "comment 1" is the panel's first child, so earlier comments go in above
		// the newer ones.
		assertTrue(((ChatTextBox) comments.getChildAt(0)).getChatText().getText().toString().contains("comment 1"));
		// The link hides once no earlier comments are left.
		assertEquals(View.GONE, previous.getVisibility());
	}

	@Test
	public void j10PostsACommentWithAMentionPickedFromTheSuggestions() throws Exception {
		SplitActivity split = Scene.openTopCard(main);
		tap(split.findViewById(R.id.feechaView_writeCommentLayout));
		// Robolectric records the started input screen without running it, so the test builds it
		// from that intent.
		Intent write = Device.nextStartedActivity();
		final CommentInputActivity input = Robolectric.buildActivity(CommentInputActivity.class, write).setup().get();
		TextView text = (TextView) input.findViewById(R.id.commentInput_textBox);
		// Typing "@b" brings up the username list. Picking its first row completes the mention as
		// "@bob " with a trailing space.
		text.setText("nice one @b");
		ListView suggestions = (ListView) input.findViewById(R.id.commentInput_listUsername);
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		suggestions.performItemClick(null, 0, 0);
		assertEquals("nice one @bob ", text.getText().toString());
		// The done option is found by its tag, which equals its label string.
		tap(input.findViewById(R.id.commentInput_options).findViewWithTag(input.getString(R.string.Option_done)));
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return input.isFinishing();
			}
		});
		// The input screen's result is handed back to the main screen by hand, as the system would
		// on return.
		shadowOf(split).receiveResult(write, Activity.RESULT_OK, shadowOf(input).getResultIntent());

		// A one-element array lets the condition store a fresh Answer on each poll and lets the
		// code after the loop read the last one.
		final Answer[] thread = new Answer[1];
		Device.runUntil(new Device.Condition() {
			public boolean holds() throws Exception {
				thread[0] = new Answer();
				// Asks the server again on every poll for up to 18 comments of bob's feecha,
				// decoded as a list of Comment, until there are seven: the six from setup plus
				// ann's.
				new CommentServiceInitiator(app(), thread[0]).getComments(bobs, 18, "", Scene.expecting(Comment.class, true));
				return ((List<?>) thread[0].await().envelope.getData()).size() == 7;
			}
		});
		// The test expects the new comment last, at index 6.
		Comment posted = (Comment) ((List<?>) thread[0].envelope.getData()).get(6);
		assertEquals("nice one @bob", posted.getComment());
		// The stored text has lost its trailing space, and the owner is ann, the signed-in user.
		assertEquals("ann", posted.getOwnerProfile().getUsername());
	}

	@Test
	public void j12BookmarksAndUnbookmarksWithTheStar() throws Exception {
		SplitActivity split = Scene.openTopCard(main);
		tap(split.findViewById(R.id.feechaView_topBookmark));
		Scene.awaitToast("Bookmarked!");
		// The bookmark must show both in the local shared data and on the server.
		assertTrue(SharedFeechaData.getInstance().hasBookmarkedFeecha(bobs));
		assertTrue(Posting.fetch(bobs).getUserFeechaInfo().isHasBookmarked());

		ShadowDialog.getLatestDialog().dismiss(); // the one-off note about the bookmarks channel
		split = Scene.openTopCard(main); // opened again, a bookmarked feecha shows both stars set
		// The bottom star reports its set state through getVoteState.
		assertTrue(((FeechaViewButton) split.findViewById(R.id.feechaView_bottomBookmark)).getVoteState());
		// Tapping the top star again removes the bookmark, and both the local data and the server
		// must drop it.
		tap(split.findViewById(R.id.feechaView_topBookmark));
		Scene.awaitToast("Bookmark removed!");
		assertFalse(SharedFeechaData.getInstance().hasBookmarkedFeecha(bobs));
		assertFalse(Posting.fetch(bobs).getUserFeechaInfo().isHasBookmarked());
	}

	@Test
	public void j13SharesTheLinkThroughTheChosenAppAndTellsTheServer() throws Exception {
		// Registers an activity of package com.example.mail as a handler for plain-text sends, so
		// the share list has a row to pick.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.applicationInfo = new ApplicationInfo();
		mail.activityInfo.packageName = mail.activityInfo.applicationInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Send";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		SplitActivity split = Scene.openTopCard(main);
		tap(split.findViewById(R.id.feechaView_topShare));
		// The share list is an AlertDialog; waits until it is the latest dialog.
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		ListView targets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Row 0 is the registered mail activity.
		targets.performItemClick(targets.getChildAt(0), 0, 0);
		Intent sent = Device.nextStartedActivity();
		assertEquals("com.example.mail.Send", sent.getComponent().getClassName());
		// The shared text ends with the feecha's public link, which is built from its id.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.app.example/single/" + bobs));
		// The share is also reported to the server, so the test polls until bob's feecha carries
		// ann's shared flag.
		Device.runUntil(new Device.Condition() {
			public boolean holds() throws Exception {
				return Posting.fetch(bobs).getUserFeechaInfo().isHasShared();
			}
		});
	}

	@Test
	public void j14FlagsAndUnflagsFromTheMoreMenuWhichOffersNoOwnerOrStaffActions() throws Exception {
		SplitActivity split = Scene.openTopCard(main);
		tap(split.findViewById(R.id.feechaView_moreButton));
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Ann is neither owner nor staff, so delete shows disabled and remove-from-channel is
		// absent from the menu.
		assertFalse(menu.findViewWithTag(split.getString(R.string.Option_deleteFeecha)).isEnabled());
		assertNull(menu.findViewWithTag(split.getString(R.string.Option_removeFromChannel)));
		tap(menu.findViewWithTag(split.getString(R.string.Option_flagAsOffensive)));
		Device.runUntil(new Device.Condition() {
			public boolean holds() throws Exception {
				return Posting.fetch(bobs).getUserFeechaInfo().isHasMarkedOffensive();
			}
		});

		// Once the feecha is flagged, the more menu offers the unflag row instead.
		Scene.chooseMore(split, R.string.Option_unflagAsOffensive);
		Device.runUntil(new Device.Condition() {
			public boolean holds() throws Exception {
				return !Posting.fetch(bobs).getUserFeechaInfo().isHasMarkedOffensive();
			}
		});
	}

	@Test
	public void j17OpensDirectionsInTheMapsAppAndTheTextsLinkInTheInAppBrowser() throws Exception {
		SplitActivity split = Scene.openTopCard(main);
		// The destination is the location Scene.feecha gives every post, 1.3048,103.8318, sent as
		// a view intent to the maps app.
		Scene.chooseMore(split, R.string.Option_directions);
		Intent directions = Device.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
		assertEquals("http://maps.google.com/maps?daddr=1.3048,103.8318", directions.getDataString());

		// The URL in the body is a clickable span. Clicking the first span starts the in-app
		// browser, which loads only the link, without the word that follows it.
		TextView body = (TextView) split.findViewById(R.id.feechaView_body);
		((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class)[0].onClick(body);
		InternalWebView browser = Robolectric.buildActivity(InternalWebView.class, Device.nextStartedActivity()).setup().get();
		assertEquals("http://www.example.com", shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview01)).getLastLoadedUrl());
	}
}
