/*
 * Drives the feecha screen end to end under Robolectric against a started backend: one shared
 * setup signs ann up and posts a JPEG picture feecha with an external link, and each test reopens
 * it through the main screen, the chat and the feecha row. Activities are built by hand from the
 * intents Device reports as started, and Device.runUntil polls until delayed results show up.
 * Because the last test deletes the posting, the name order matters.
 */
package com.mibedor.feecha.android.feechaview;

import static com.mibedor.feecha.android.feechaview.Scene.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;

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
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.Posting;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.chat.ChatActivity;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.ui.screens.InternalWebView;
import com.mibedor.feecha.android.ui.screens.ViewRemoteImageDialog;

/**
 * J9, J10, J17 and J15 from the chat: ann's picture feecha from a news source opens from its chat
 * row in the feecha screen. The tests run in name order in one app process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeechaActivityTest {

	/**
	 * Intent from onboarding, reused to launch the main screen in every test; null means the
	 * shared setup has not run yet.
	 */
	private static Intent main;
	/**
	 * Value returned by Scene.post, used as the posting's id for Posting.fetch and for the feecha
	 * screen intent.
	 */
	private static long pictures;

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Before
	public void annsPictureFeecha() throws Exception {
		// Static fields survive between the test methods, so the sign-up and post happen once per
		// class.
		if (main == null) {
			main = Scene.onboard();
			Scene.signUp("ann");
			Feecha feecha = Scene.feecha("A picture. From the news", "news");
			feecha.setMediaType(FeechaMediaType.image);
			feecha.setExternalContent(true);
			feecha.setExternalLink("http://news.example/story");
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// A blank 40 by 30 bitmap compressed to JPEG at quality 90 gives real image bytes for
			// the upload.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			pictures = Scene.post(feecha, "picture.jpg", jpeg.toByteArray());
		}
	}

	/**
	 * Chat screen from the latest openFromChat call; the delete test reads its list and hands it
	 * the feecha screen's result.
	 */
	private static ChatActivity chat;

	/** Opens the chat from the main screen's header and taps the feecha's row. */
	private static FeechaActivity openFromChat() throws Exception {
		SplitActivity split = Robolectric.buildActivity(SplitActivity.class, main).setup().get();
		split.findViewById(R.id.split_header_chatIcon).performClick();
		chat = Robolectric.buildActivity(ChatActivity.class, Device.nextStartedActivity()).setup().get();
		// The feecha row may not exist right after setup, so this polls until it appears.
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return chat.findViewById(R.id.chatRow_feechaParent) != null;
			}
		});
		chat.findViewById(R.id.chatRow_feechaParent).performClick();
		return Robolectric.buildActivity(FeechaActivity.class, Device.nextStartedActivity()).setup().get();
	}

	@Test
	public void t1J09ShowsThePictureFeechaAndItsPictureFullScreen() throws Exception {
		FeechaActivity screen = openFromChat();
		// The title "A picture. From the news" is expected split at its first sentence: header "A
		// picture." and body "From the news".
		assertEquals("A picture.", ((TextView) screen.findViewById(R.id.feechaView_imageHeader)).getText().toString());
		assertEquals("From the news", ((TextView) screen.findViewById(R.id.feechaView_body)).getText().toString());
		final ImageView picture = (ImageView) screen.findViewById(R.id.feechaView_pic);
		// The click waits until the picture is clickable and holds a drawable, which may not be
		// true right after setup.
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return picture.isClickable() && picture.getDrawable() != null;
			}
		});
		picture.performClick();
		ViewRemoteImageDialog full = (ViewRemoteImageDialog) ShadowDialog.getLatestDialog();
		assertTrue(full.isShowing());
		// assertSame checks that the full-screen dialog shows the very same Drawable instance, not
		// an equal one.
		assertSame(picture.getDrawable(), ((ImageView) full.findViewById(R.id.picture)).getDrawable());
	}

	@Test
	public void t2J10PostsACommentFromTheFeechaScreen() throws Exception {
		FeechaActivity screen = openFromChat();
		tap(screen.findViewById(R.id.feechaView_writeCommentLayout));
		Intent write = Device.nextStartedActivity();
		final CommentInputActivity input = Robolectric.buildActivity(CommentInputActivity.class, write).setup().get();
		((TextView) input.findViewById(R.id.commentInput_textBox)).setText("seen it");
		tap(input.findViewById(R.id.commentInput_options).findViewWithTag(input.getString(R.string.Option_done)));
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return input.isFinishing();
			}
		});
		// The activities are built separately, so the input's result is handed to the feecha
		// screen by hand, with the intent that started it.
		shadowOf(screen).receiveResult(write, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		Device.runUntil(new Device.Condition() {
			public boolean holds() throws Exception {
				// A count of exactly one holds because no earlier test in the name order comments
				// on this posting.
				return Posting.fetch(pictures).getNumComments() == 1;
			}
		});
		// Opened with the make-comment flag, the feecha screen goes straight to the comment input.
		Robolectric.buildActivity(FeechaActivity.class, FeechaActivity.getFeechaActivityIntent(screen, pictures, false, true)).setup();
		assertEquals(CommentInputActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void t3J17OpensTheOriginalArticleInTheInAppBrowser() throws Exception {
		FeechaActivity screen = openFromChat();
		tap(screen.findViewById(R.id.feechaView_viewOriginal));
		InternalWebView browser = Robolectric.buildActivity(InternalWebView.class, Device.nextStartedActivity()).setup().get();
		assertEquals("http://news.example/story", shadowOf((WebView) browser.findViewById(R.id.webview01)).getLastLoadedUrl());
	}

	@Test
	public void t4J15DeletesTheOwnFeechaAndTheChatDropsItsRow() throws Exception {
		FeechaActivity screen = openFromChat();
		Intent opened = screen.getIntent();
		ListView rows = (ListView) chat.findViewById(R.id.chatActivity_listView);
		int shown = rows.getAdapter().getCount();
		Scene.chooseMore(screen, R.string.Option_deleteFeecha);
		assertTrue(screen.isFinishing());
		// Passes the feecha screen's result code and intent back to the chat as the result for the
		// intent it was opened with.
		shadowOf(chat).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(shown - 1, rows.getAdapter().getCount());
		Device.runUntil(new Device.Condition() {
			public boolean holds() throws Exception {
				// Null from Posting.fetch confirms the backend has removed the posting as well.
				return Posting.fetch(pictures) == null;
			}
		});
	}
}
