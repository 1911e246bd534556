/*
 * Screen for writing a tweet of at most 140 characters and returning it to the activity that
 * started it. Builder puts the user name, initial text and reply status id into the launch intent
 * and starts this activity for result with RC_COMPOSE; onCreate reads them back, prefills the
 * editor and shows "@user". A counter and the send button's enabled state follow the text on every
 * change. Send returns RESULT_OK with the text and reply id, which the caller reads with
 * getTextFromIntent and getReplyStatusIdFromIntent; cancel returns RESULT_CANCELED with no data.
 */
package com.dralanor.coffeeshop.barista.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralanor.coffeeshop.R;

public class TwitterComposerActivity extends Activity {
	public static final int RC_COMPOSE = 7337;
	/**
	 * Marks a tweet that replies to nothing, and is the default whenever the reply id extra is
	 * absent.
	 */
	public static final long TWEET_REPLY_STATUS_ID_NONE = -1;
	/**
	 * Compared with the editor's length(), i.e. its count of UTF-16 chars.
	 */
	private static final int MAX_LENGTH = 140;
	public final static String TWEET_TEXT_EXTRA = "com_dralanor_coffeeshop_barista_twittercomposeractivity_tweet_text";
	public final static String TWEET_REPLY_STATUS_ID = "com_dralanor_coffeeshop_barista_twittercomposeractivity_reply_status_id";
	public final static String TWEET_USER_EXTRA = "com_dralanor_coffeeshop_barista_twittercomposeractivity_tweet_user";
	public final static String TWEET_INITIAL_TEXT_EXTRA = "com_dralanor_coffeeshop_barista_twittercomposeractivity_tweet_initial_text_extra";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barista_twitter_composer);

		View cancelButton = findViewById(R.id.barista_twitter_composer_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		final View sendButton = findViewById(R.id.barista_twitter_composer_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				String tweetText = ((EditText) findViewById(R.id.barista_twitter_composer_text)).getText().toString();
				returnIntent.putExtra(TWEET_TEXT_EXTRA, tweetText);
				// Echoes the id received at launch, or -1 when none was given.
				returnIntent.putExtra(TWEET_REPLY_STATUS_ID, getTweetReplyStatusId());
				
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		final EditText composerEditText = (EditText) findViewById(R.id.barista_twitter_composer_text);
		// getTweetInitialText never returns null, so the editor is always set, to "" when no text
		// was passed.
		if (getTweetInitialText() != null) {
			composerEditText.setText(getTweetInitialText());
		}
		// Puts the cursor after the prefilled text so typing continues it.
		composerEditText.setSelection(composerEditText.getText().length());

		final TextView charLeftTextView = (TextView) findViewById(R.id.barista_twitter_composer_char_left_count);
		// Initial call so the counter and send button are right before the first edit, e.g. 150
		// prefilled chars show -10 in red with send disabled.
		updateCharLeft(composerEditText.getText().length(), charLeftTextView, sendButton);
		composerEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateCharLeft(s.length(), charLeftTextView, sendButton);
			}
		});

		final String tweetUser = getTweetUser();
		// Only a non-empty name is shown; otherwise the user view keeps whatever its layout gives
		// it.
		if (tweetUser != null && !"".equals(tweetUser)) {
			TextView composerUser = (TextView) findViewById(R.id.barista_twitter_composer_user);
			composerUser.setText("@" + tweetUser);
		}
	}

	private void updateCharLeft(int tweetLength, TextView charLeftTextView, View sendButton) {
		// E.g. 120 chars leave 20, shown in grey; 141 leave -1, shown in red with send disabled,
		// so an over-long tweet cannot be returned.
		int charLeft = MAX_LENGTH - tweetLength;
		charLeftTextView.setText(String.valueOf(charLeft));
		charLeftTextView.setTextColor(getResources().getColor(charLeft < 0 ? R.color.red : R.color.grey));
		sendButton.setEnabled(charLeft >= 0);
	}

	private String getTweetUser() {
		String tweetUser = getIntent().getStringExtra(TWEET_USER_EXTRA);
		if (tweetUser == null) {
			tweetUser = "";
		}
		return tweetUser;
	}
	
	private String getTweetInitialText() {
		String tweetText = getIntent().getStringExtra(TWEET_INITIAL_TEXT_EXTRA);
		if (tweetText == null) {
			tweetText = "";
		}
		return tweetText;
	}
	
	private long getTweetReplyStatusId() {
		return getIntent().getLongExtra(TWEET_REPLY_STATUS_ID, TWEET_REPLY_STATUS_ID_NONE);
	}

	/**
	 * Call only with RESULT_OK data, since cancel returns no intent.
	 */
	public static String getTextFromIntent(Intent data) {
		return data.getStringExtra(TWEET_TEXT_EXTRA);
	}
	
	public static long getReplyStatusIdFromIntent(Intent data) {
		return data.getLongExtra(TWEET_REPLY_STATUS_ID, TWEET_REPLY_STATUS_ID_NONE);
	}
	
	public static class Builder {
		private final Activity activity;
		private Intent intent;

		public Builder(Activity activity) {
			this.activity = activity;
			// Each Builder holds one intent; calling a setter again overwrites that extra's
			// earlier value.
			this.intent = new Intent(activity, TwitterComposerActivity.class);
		}

		public Builder username(String username) {
			intent.putExtra(TWEET_USER_EXTRA, username);
			return this;
		}
		
		public Builder text(String text) {
			intent.putExtra(TWEET_INITIAL_TEXT_EXTRA, text);
			return this;
		}
		
		public Builder replyStatusId(long replyStatusId) {
			intent.putExtra(TWEET_REPLY_STATUS_ID, replyStatusId);
			return this;
		}

		/**
		 * The result arrives in the launching activity's onActivityResult with request code
		 * RC_COMPOSE.
		 */
		public void startActivityForResult () {
			activity.startActivityForResult(intent, RC_COMPOSE);
		}
	}

}
