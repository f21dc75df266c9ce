/*
 * Screen for typing a comment, which suggests "@username" completions taken from the post's owner
 * and the other commenters. startCommentActivity packs the usernames and picture URLs into the
 * intent as pairs, and onCreate turns them into a sorted adapter. On each edit the text watcher
 * turns Done on or off and filters the adapter by the last word. onFilterComplete then shows or
 * hides the list, and onItemClick inserts the chosen name. Done returns the trimmed text in the
 * COMMENT extra with RESULT_OK, and any other option returns RESULT_CANCELED, each after a 200 ms
 * delay.
 */
package com.mibedor.feecha.android.feechaview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.mibedor.feecha.android.BaseActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.OptionHeaderView;
import com.mibedor.feecha.android.util.DimensionUtil;
import com.mibedor.feecha.android.util.KeyboardUtil;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.util.StringUtil;
import com.mibedor.feecha.android.youview.YouView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CommentInputActivity extends BaseActivity 
	implements FloatingOptionsView.Listener, Filter.FilterListener, AdapterView.OnItemClickListener {
	
	public static final String COMMENT = "comment";
	public static final String FEECHA_ID = "feechId";
	public static final String COMMENT_USERNAMES = "COMMENT_USERNAMES";
	private static final int LIST_HEIGHT = DimensionUtil.getScreenProportionalHeight(400);
	/**
	 * Computed once when the class loads, as 60% of the screen width: 432 px on a 720 px wide
	 * screen.
	 */
	private static final int LIST_WIDTH = (int) (Screen.getInstance().width() * 0.6);
	private static final int LIST_MARGINS = DimensionUtil.getScreenProportionalHeight(20);
	private EditText commentView;
	private OptionHeaderView done;
	private ListView commentUsernameList;
	/**
	 * Stays null when no COMMENT_USERNAMES extra is given, which turns off username suggestions in
	 * the text watcher.
	 */
	private CommentUsernameAdapter commentUsernameAdapter;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		
		setContentView(R.layout.comment_input_layout);
		
		commentView = (EditText) findViewById(R.id.commentInput_textBox);
		// Left and top padding use the same screen-width ratio; right and bottom padding are 0.
		commentView.setPadding(
				(int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()),
				(int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()),
				0, 0);
		commentView.setTypeface(FeechaFonts.getLight(this));
		commentView.setHint(R.string.CreateComment_hint);
		commentView.setGravity(Gravity.TOP);
		commentView.addTextChangedListener(filterTextWatcher);
		commentView.setHintTextColor(getResources().getColor(R.color.FeechaAwesomeGrey70percent));
		
		FloatingOptionsView options = (FloatingOptionsView) findViewById(R.id.commentInput_options);
		options.setListener(this);
		FloatingOptionsView.initDoneCancel(options);
		done = (OptionHeaderView) options.findViewWithTag(getString(R.string.Option_done));
		// Done stays disabled until the text watcher sees at least one character.
		done.setEnabled(false);
		
		commentUsernameList = (ListView) findViewById(R.id.commentInput_listUsername);
		commentUsernameList.getLayoutParams().width = LIST_WIDTH;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) commentUsernameList.getLayoutParams();
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.BELOW, commentView.getId());
		lp.addRule(RelativeLayout.ABOVE, options.getId());
		lp.topMargin = LIST_MARGINS;
		lp.bottomMargin = LIST_MARGINS;
		commentUsernameList.setFooterDividersEnabled(false);
		commentUsernameList.setHeaderDividersEnabled(false);
		commentUsernameList.addFooterView(new View(this), null, true);
		commentUsernameList.setDivider(new ColorDrawable(Color.rgb(207, 207, 207)));
		// Hidden until onFilterComplete reports at least one match.
		commentUsernameList.setVisibility(View.INVISIBLE);
		commentUsernameList.setDividerHeight((int) DimensionUtil.convertDpToPixel(1, this));
		commentUsernameList.setOnItemClickListener(this);
		
		commentView.setText("");
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			
			if (extras.containsKey(COMMENT)) {
				if (extras.getString(COMMENT) != null
						&& extras.getString(COMMENT).length() > 0) {
					// A trailing space is added and the cursor is moved to the end. This text is
					// set before the adapter exists, so it runs no username filter.
					commentView.setText(extras.getString(COMMENT) + " ");
					commentView.setSelection(commentView.getText().length());
				}
			}
			if(extras.containsKey(COMMENT_USERNAMES)) {
				ArrayList<String> commentUsernames = extras.getStringArrayList(COMMENT_USERNAMES);
				if(commentUsernames == null) {
					// Leaves onCreate without an adapter, so suggestions stay off.
					return;
				}
				// the list holds username and picture url pairs
				Map<String, String> usernameImageUrlMap = new TreeMap<String, String>();
				// Even indices hold "@username" and odd ones hold its picture URL, as written by
				// startCommentActivity, so the list must have an even length. The TreeMap sorts
				// the names and keeps the last URL for a repeated name: [@bo, u1, @al, u2, @bo,
				// u3] gives al→u2 and bo→u3.
				for(int i = 0; i < commentUsernames.size(); i += 2) {
					usernameImageUrlMap.put(commentUsernames.get(i), commentUsernames.get(i+1));
				}
				commentUsernameAdapter = new CommentUsernameAdapter(
						this, 0, 0, new ArrayList<String>(usernameImageUrlMap.keySet()), usernameImageUrlMap);
				commentUsernameList.setAdapter(commentUsernameAdapter);
			}
		}
	}
	
	/**
	 * Runs on every edit. When suggestions exist, the adapter is filtered by the last word, with
	 * an empty last word replaced, and the result arrives in onFilterComplete.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length() > 0) {
				done.setEnabled(true);
			}
			else {
				done.setEnabled(false);
			}
			if(commentUsernameAdapter != null) {
				CharSequence lastWord = StringUtil.getLastWord(s);
				lastWord = lastWord.length() == 0 ? "m" : lastWord;
				commentUsernameAdapter.getFilter().filter(lastWord, CommentInputActivity.this);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public String getActivityName() {
		return getClass().getSimpleName();
	}

	@Override
	public int getRootView() {
		return R.id.commentInput_root;
	}

	@Override
	public void unbindResources() {
		
	}

	@Override
	public void optionsViewVisible() {
	}

	@Override
	public void optionToggled(String option, int toggleState) {
	}

	@Override
	public void optionClicked(String option) {
		// Any option other than Done counts as cancel.
		if (option
				.equalsIgnoreCase(getString(R.string.Option_done))) {
			FlurryAgent.logEvent("V3_FeechaView_CommentSubmitButtonClicked");
			commentView.clearFocus();
			InputMethodManager input_manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			input_manager.hideSoftInputFromWindow(commentView.getApplicationWindowToken(), 0);
			// The trimmed text goes back into the intent that started this activity, and that
			// intent is returned as the result.
			getIntent().putExtra(COMMENT, commentView.getText().toString().trim());
			// The result is set and the activity finished 200 ms later on the view's handler, so
			// the keyboard-hiding calls run before it.
			commentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK, getIntent());
					finish();
				}
			}, 200);
			KeyboardUtil.hideKeyboard(commentView);
		}
		else {
			// Cancel returns the starting intent, which still holds the original COMMENT extra,
			// with RESULT_CANCELED.
			commentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_CANCELED, getIntent());
					finish();
				}
			}, 200);
			KeyboardUtil.hideKeyboard(commentView);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Called when the adapter's filter finishes; count is the number of matching usernames.
	 */
	@Override
	public void onFilterComplete(int count) {
		if(count > 0) {
			commentUsernameList.setVisibility(View.VISIBLE);
		}
		else {
			commentUsernameList.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String commentUsername = commentUsernameAdapter.getItem(position);
		// A one-character item such as a bare "@" is ignored.
		if(commentUsername != null && commentUsername.length() > 1) {
			String currentText = commentView.getText().toString();
			// Everything from the last '@' is replaced by the chosen "@username" and a space: "hi
			// @jo" becomes "hi @john ". With no '@', or with one at index 0, the index becomes 0
			// and the whole text is replaced.
			int lastAtLocation = currentText.lastIndexOf('@');
			lastAtLocation = (lastAtLocation <= 0) ? 0 : lastAtLocation;
			commentView.setText(currentText.substring(0, lastAtLocation) + commentUsername + " ");
			commentView.setSelection(commentView.getText().length());
		}
	}
	
	/**
	 * Builds the username/URL pairs read in onCreate. The current user and owners without a
	 * username are left out, and repeats are merged there. requestCode is passed on.
	 */
	public static void startCommentActivity(Activity activity, String comment,
			int requestCode, Feecha feecha, List<Comment> comments) {
		Intent intent = new Intent(activity, CommentInputActivity.class);
		intent.putExtra(COMMENT, comment);
		intent.putExtra(FEECHA_ID, feecha.getFeechaId());
		ArrayList<String> list = new ArrayList<String>();
		
		// External content adds no owner entry; when one is added, the owner's pair comes before
		// any commenter's.
		if(feecha != null && !feecha.isExternalContent() && feecha.getOwnerProfile() != null
				&& feecha.getOwnerProfile().getUserId() != SharedFeechaData.getInstance().getCurrentProfile().getUserId()) {
			if(feecha.getOwnerProfile().getUsername() != null) {
				// Name and URL are always added as a pair, which keeps the even length onCreate
				// needs. The '@' prefix and lower case let onItemClick insert the name as it is.
				list.add("@" + feecha.getOwnerProfile().getUsername().toLowerCase(Locale.US));
				list.add(feecha.getOwnerProfile().getPictureThumbUrl());
			}
		}
		
		if(comments != null && comments.size() > 0) {
			for(Comment c : comments) {
				if(c != null && c.getOwnerProfile() != null && SharedFeechaData.getInstance().getCurrentProfile().getUserId() != c.getOwnerProfile().getUserId()) {
					if(c.getOwnerProfile().getUsername() != null) {
						list.add("@" + c.getOwnerProfile().getUsername().toLowerCase(Locale.US));
						list.add(c.getOwnerProfile().getPictureThumbUrl());
					}
				}
			}
		}
		
		// The list is sent even when it is empty; onCreate then builds an adapter with no names,
		// so the filter never shows the list.
		intent.putStringArrayListExtra(COMMENT_USERNAMES, list);
		activity.startActivityForResult(intent, requestCode);
	}

}
