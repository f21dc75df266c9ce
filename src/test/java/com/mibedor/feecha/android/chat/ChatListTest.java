/*
 * Covers paging in the chat list. Once per class it registers a user over plain HTTP and posts 25
 * chats at one location. The test then opens the Singapore chat screen directly and waits until
 * the oldest chat appears among the loaded items. call sends a JSON body to the server named by
 * the feecha.server system property and adds the user's id and token headers once they are set.
 * listed unwraps the list's adapters down to the chat adapter and scans every loaded item, not
 * only the rows on screen.
 */
package com.mibedor.feecha.android.chat;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ListView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;

/**
 * J23, the location chat: the list pages on as its end comes near.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

	/**
	 * Both stay null during registration, so the registration call goes out without auth headers;
	 * every later call carries them.
	 */
	private static String uid, token;

	@BeforeClass
	public static void postChats() throws Exception {
		Backend.start();
		JsonNode login = new ObjectMapper().readTree(call("POST", "/rest/v2/register/user",
				"{\"profile\":{\"username\":\"chatter\",\"password\":\"pw\"}}"));
		uid = login.findValue("userId").asText();
		token = login.findValue("token").asText();
		// Numbered 0 to 24. Chat 0 is posted first, so it is the oldest and the last to arrive
		// through paging.
		for (int i = 0; i < 25; i++) {
			postChat("chat number " + i);
		}
	}

	@Test
	public void theListPagesOnToTheOldestChat() throws Exception {
		final ChatActivity chat = openChat();
		// 10 chats come first; the rest come with the pages loaded as the list's end nears.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return listed(chat, "chat number 0");
			}
		});
	}

	private static ChatActivity openChat() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		// The screen is started straight from an intent with the location id and name extras,
		// skipping the main screen.
		intent.putExtra(ChatActivity.KEY_LOCATION_ID, "Singapore");
		intent.putExtra(ChatActivity.KEY_LOCATION_NAME, "singapore");
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private static boolean listed(ChatActivity chat, String text) {
		// The list adapter is a header wrapper around an animation adapter, which decorates the
		// chat adapter; each layer is cast and unwrapped in that order.
		ChatAdapter adapter = (ChatAdapter) ((com.mibedor.feecha.android.ui.animatedlist.AnimationAdapter)
				((android.widget.HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.chatActivity_listView)).getAdapter())
				.getWrappedAdapter()).getDecoratedBaseAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (text.equals(adapter.getItem(i).getFeecha().getDescription())) {
				return true;
			}
		}
		return false;
	}

	private static void postChat(String text) throws Exception {
		// The text is put into the JSON as is, so it must hold no quote or backslash.
		call("PUT", "/rest/v2/feecha", "{\"description\":\"" + text + "\",\"location\":{\"lat\":1.30,\"lng\":103.83}}");
	}

	private static String call(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("feecha.server") + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Content-Type", "application/json");
		if (uid != null) {
			connection.setRequestProperty("x-feecha-uid", uid);
			connection.setRequestProperty("x-feecha-auth", token);
		}
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws here on an error status, so a refused call fails the setup
		// instead of returning a body.
		InputStream in = connection.getInputStream();
		// The \A delimiter makes the whole stream one token; an empty body makes next() throw.
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return answer;
	}
}
