/*
 * Covers the chat screen opened from the main screen's chat icon: a chat created there and a
 * comment written on a chat row. openChat clicks the icon, takes the activity it started and
 * checks the title. topChat waits until the list's entry at position 1 exists and is no longer
 * transient, then reads it. Both tests pass results between activities by hand with receiveResult,
 * since activities built separately by Robolectric are not linked to each other. Server state is
 * then checked by fetching the feecha by id.
 */
package com.mibedor.feecha.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.Posting;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.data.clientserver.Chat;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.feechaview.CommentInputActivity;
import com.mibedor.feecha.android.split.SplitActivity;

/** J23, the location chat opened from the main screen's chat icon: a new chat and a comment posted from it (J19's chat path). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	private static ChatActivity openChat(SplitActivity split) throws Exception {
		// The click only records a started intent; started() builds the ChatActivity from it.
		split.findViewById(R.id.split_header_chatIcon).performClick();
		ChatActivity chat = AccountTestSupport.started(ChatActivity.class);
		assertTrue(AccountTestSupport.shows(chat, "singapore chats"));
		return chat;
	}

	/** The chat at the top of the list, once it is there and the server has given it its id. */
	private static Chat topChat(final ChatActivity chat) throws Exception {
		final ListView list = (ListView) chat.findViewById(R.id.chatActivity_listView);
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				// The list must hold more than two entries before position 1 is read. A transient
				// feecha has no server id yet, so its id would not match anything fetched from the
				// server.
				return list.getCount() > 2 && !((Chat) list.getItemAtPosition(1)).getFeecha().isTransient();
			}
		});
		return (Chat) list.getItemAtPosition(1);
	}

	@Test
	public void aNewChatIsPostedWithItsHashtagAndListedOnTop() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.signUp("ann");
		ChatActivity chat = openChat(split);
		chat.findViewById(R.id.chatActivity_createChat).performClick();
		Intent input = Device.nextStartedActivity();
		// Built from the intent the chat screen started, so the result below can be matched to
		// that same request.
		CreateFeechaInputActivity create = Robolectric.buildActivity(CreateFeechaInputActivity.class, input).setup().get();
		((EditText) create.findViewById(R.id.createFeechaInput_textBox)).setText("Anyone up for kopi? #food");
		Device.tap(Posting.option(create, R.string.Option_submit));
		// The create screen's result code and intent are handed to the chat screen as its activity
		// result; without this the chat screen never learns a chat was made.
		shadowOf(chat).receiveResult(input, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());

		// Read back from the server by id, so the description and tag are checked as stored, not
		// as shown on screen.
		Feecha posted = Posting.fetch(topChat(chat).getFeecha().getFeechaId());
		assertEquals("Anyone up for kopi? #food", posted.getDescription());
		// The hashtag in the text ends up among the stored tags without the '#'.
		assertTrue(posted.getTags().contains("food"));
	}

	@Test
	public void aCommentWrittenInTheChatIsPostedAndShownUnderItsFeecha() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.signUp("bob");
		// Posted from the main screen before the chat opens, so it is the newest chat and the top
		// entry.
		long feechaId = Posting.feecha(split, "Satay stall opens at six.");
		ChatActivity chat = openChat(split);
		ListView list = (ListView) chat.findViewById(R.id.chatActivity_listView);
		assertEquals(feechaId, topChat(chat).getFeecha().getFeechaId());
		list.getChildAt(1).findViewById(R.id.chatRow_writeCommment).performClick();
		CommentInputActivity comment = AccountTestSupport.started(CommentInputActivity.class);
		((EditText) comment.findViewById(R.id.commentInput_textBox)).setText("Save me a seat");
		Device.tap(Posting.option(comment, R.string.Option_done));
		// Waiting for finishing means the done option has set the result that is passed on below.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return comment.isFinishing();
			}
		});
		shadowOf(chat).receiveResult(comment.getIntent(), shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());

		// The comment shows on the row at once, from the returned result, before the server
		// confirms it.
		assertEquals("Save me a seat", ((Chat) list.getItemAtPosition(1)).getComments().get(0).getComment());
		assertEquals(1, ((ViewGroup) list.getChildAt(1).findViewById(R.id.chatRow_commentPanel)).getChildCount());
		// The server's comment count can lag behind the screen, so it is polled until it reaches
		// 1.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() throws Exception {
				return Posting.fetch(feechaId).getNumComments() == 1;
			}
		});
	}
}
