/*
 * A light-font TextView that shows a username, follows the app's current colour and passes its
 * user id to a profile listener when tapped. It registers itself as its own click listener and
 * ignores outside listeners. Clicking is turned off when the shown user is the current profile.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mibedor.feecha.android.shared.SharedFeechaData;

public class UsernameTextView extends TextView implements View.OnClickListener, BaseChangeableColorView {

	private ProfileUIListener listener;
	private long userId;
	private String username;
	private boolean changePrimaryColor = true;

	public UsernameTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FeechaFonts.getLight(context));
		
		setTextColor(SharedFeechaData.getInstance().getCurrentColor());
		
		// Goes through super because this class's own setOnClickListener discards its argument.
		super.setOnClickListener(this);
	}

	public UsernameTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UsernameTextView(Context context) {
		this(context, null);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
		setText(username);
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
		// Setting the current profile's own id makes the view non-clickable, and any other id
		// turns clicks back on, so a view reused for a different user is reset.
		if(userId==SharedFeechaData.getInstance().getCurrentProfile().getUserId()){setClickable(false);}
		else setClickable(true);
	}

	public void setListener(ProfileUIListener listener) {
		this.listener = listener;
	}

	// External click listeners are ignored; clicks go to the profile listener.
	@Override
	public void setOnClickListener(OnClickListener listener) {

	}

	@Override
	public void onClick(View arg0) {
		if (listener != null) {
			listener.profileClicked(userId);
		}
	}

	@Override
	public void onAppColorChanged(int color) {
		// The passed colour is ignored; the value is read again from the shared data.
		if(changePrimaryColor) setTextColor(SharedFeechaData.getInstance().getCurrentColor());
	}

	public boolean isChangePrimaryColor() {
		return changePrimaryColor;
	}

	public void setChangePrimaryColor(boolean changePrimaryColor) {
		this.changePrimaryColor = changePrimaryColor;
	}
}
