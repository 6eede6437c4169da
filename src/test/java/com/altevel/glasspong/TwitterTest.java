/*
 * Exercises Twitter sign-in, sign-out and the score tweet against a local TwitterApiStandIn that
 * holds the single account "player"/"secret". Sign-in goes through the options screen's
 * TwitterAuthView. Results are read from the "token" preferences, from the option screen's status
 * text and from the message of the latest alert. The helpers wait for that message, since replies
 * come back from the network. Offline cases clear the active network, and the tests expect the
 * network error without waiting.
 */
package com.altevel.glasspong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import host.TwitterApiStandIn;

public class TwitterTest extends GameTestBase {

	/**
	 * A new server is made for each test, so issued tokens and posted statuses never carry over
	 * between tests.
	 */
	TwitterApiStandIn twitter;

	@Before
	public void startTwitter() throws Exception {
		twitter = new TwitterApiStandIn();
		// This is the only account the server accepts; any other password gets a 401.
		twitter.addAccount("player", "secret");
	}

	@After
	public void stopTwitter() {
		twitter.stop();
	}

	SharedPreferences token() {
		return main.getSharedPreferences("token", Context.MODE_PRIVATE);
	}

	static String latestAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// An absent or dismissed dialog reads as "", so a dismissed earlier alert never satisfies
		// waitForAlert.
		return alert == null || !alert.isShowing() ? "" : shadowOf(alert).getMessage().toString();
	}

	void waitForAlert(final int message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// message is a string resource id, compared through its localized text.
				return latestAlert().equals(main.getString(message));
			}
		});
	}

	void goOffline() {
		// With no active network info the device reads as offline for the rest of the test.
		shadowOf((ConnectivityManager)main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	// Options, then the Twitter cell, which opens the sign-in panel.
	TwitterAuthView openSignIn(String user, String password) {
		tap(main._titleView._button[4]);
		tap(main._optionView._imageButton[1]);
		TwitterAuthView panel = main._optionView._twitterAuthView;
		// The panel is a child view of the option screen, not a dialog.
		assertEquals(main._optionView, panel.getParent());
		((EditText)panel._textUser.getChildAt(1)).setText(user);
		((EditText)panel._textPass.getChildAt(1)).setText(password);
		return panel;
	}

	void signIn() throws Exception {
		final TwitterAuthView panel = openSignIn("player", "secret");
		tap(panel._btnAuth);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Sign-in counts as finished only once the panel is removed and the click lock is
				// released.
				return panel.getParent() == null && !main.isClickLocked;
			}
		});
	}

	@Test
	public void signingInSavesTheTokenAndSigningOutClearsIt() throws Exception {
		signIn();
		// Only presence is checked, since the server issues random UUID tokens.
		assertTrue(token().getString("token", null) != null);
		assertEquals("Authorized", main._optionView.twitterText.getText().toString());
		assertTrue(main._optionView.twitterText.isShown());
		assertTrue(main._optionView._btnBack.isEnabled());

		tap(main._optionView._imageButton[1]);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.TwitterSignout), shadowOf(confirm).getMessage().toString());
		// Tapping the Twitter cell while authorized asks to sign out; the positive button confirms
		// it.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(token().getString("token", null));
		assertEquals("Not authorized", main._optionView.twitterText.getText().toString());
	}

	@Test
	public void aWrongPasswordOrNoNetworkGivesItsAlertAndCancelClosesThePanel() throws Exception {
		TwitterAuthView panel = openSignIn("player", "wrong");
		// Back stays disabled while the sign-in panel is open.
		assertFalse(main._optionView._btnBack.isEnabled());
		tap(panel._btnAuth);
		// The server answers 401 for a password mismatch.
		waitForAlert(R.string.TwitterResultAuthError);
		assertNull(token().getString("token", null));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		goOffline();
		tap(panel._btnAuth);
		// No waiting here: the offline error is expected straight after the tap.
		assertEquals(main.getString(R.string.TwitterResultNetworkError), latestAlert());
		assertFalse(main.isClickLocked);

		tap(panel._btnCancel);
		assertNull(panel.getParent());
		// Cancel re-enables the Twitter cell and leaves the status unchanged.
		assertTrue(main._optionView._imageButton[1].isEnabled());
		assertEquals("Not authorized", main._optionView.twitterText.getText().toString());
	}

	// Plays an Easy game with one cup-in to its end.
	GameResultView playToTheResult() {
		playOneCupInToTheEnd(startEasyGame());
		return main._gameResultView;
	}

	@Test
	public void aSignedInTweetPostsTheScore() throws Exception {
		signIn();
		tap(main._optionView._btnBack);
		GameResultView result = playToTheResult();
		assertTrue(result._btnTweet.isEnabled());

		tap(result._btnTweet);
		waitForAlert(R.string.TwitterResultSuccess);
		assertEquals(1, twitter.statuses.size());
		// The status text doubles as the failure message; 1000 is the score of one cup-in.
		assertTrue(twitter.statuses.get(0), twitter.statuses.get(0).contains("1000"));
		assertFalse(main.isClickLocked);
	}

	@Test
	public void aTweetWithATokenTheServerNeverIssuedOrOfflineFails() throws Exception {
		GameResultView signedOut = playToTheResult();
		// Without a saved token, tweeting is disabled on the result screen.
		assertFalse(signedOut._btnTweet.isEnabled());
		tap(signedOut._btnMenu);

		// These tokens were never issued, so the server answers 401 (code 89). commit writes them
		// before the next game reads them.
		token().edit().putString("token", "forged").putString("tokenSecret", "forged").commit();
		GameResultView result = playToTheResult();
		tap(result._btnTweet);
		waitForAlert(R.string.TwitterResultSendError);
		assertTrue(twitter.statuses.isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		goOffline();
		tap(result._btnTweet);
		// Going offline after a send failure still gives the network error and releases the lock.
		assertEquals(main.getString(R.string.TwitterResultNetworkError), latestAlert());
		assertFalse(main.isClickLocked);
	}
}
