/*
 * Supplies ChatView rows for a list of chats, reusing recycled rows, and finds a chat by its
 * feecha id.
 */
package com.mibedor.feecha.android.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mibedor.feecha.android.data.clientserver.Chat;
import com.mibedor.feecha.android.ui.animatedlist.ArrayAdapter;

/**
 * An adapter that binds ChatViews to chats
 */

public class ChatAdapter extends ArrayAdapter<Chat> {

	private Context context;
	private ChatView.Listener listener;
	
	public ChatAdapter(Context context, ChatView.Listener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatView chatView = (ChatView) convertView;
		
		// A recycled row is rebound instead of rebuilt; only a null one creates a new view.
		if(chatView == null) {
			chatView = new ChatView(context);
		}
		
		
		chatView.bind(getItem(position), listener);
		return chatView;
	}
	
	public Chat getChat(long feechaId) {
		
		Chat chat = null;
		
		for(Chat item : mItems) {
			// The first match wins; null items and chats without a feecha are skipped, and no
			// match returns null.
			if(item != null && item.getFeecha() != null && item.getFeecha().getFeechaId() == feechaId) {
				chat = item;
				break;
			}
		}
		
		return chat;
	}

}
