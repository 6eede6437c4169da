/*
 * Checks the title menu and its side screens by tapping their buttons as a finger would. It covers
 * the preferences seeded at launch, the title music, the click lock and the high score table built
 * from saved stats. It also covers the five help pages and the volume option, whose value the
 * title music takes on return.
 */
package com.altevel.glasspong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;

public class MenuTest extends GameTestBase {

	@Test
	public void launchSeedsPrefsAndShowsTheTitleMenuWithMusic() {
		// A fresh install is seeded with volume 5, a zero Easy high score and Moonlight locked.
		assertTrue(prefs().getBoolean("isInitialized", false));
		assertEquals(5, prefs().getInt("volume", -1));
		assertEquals(0, prefs().getInt("highscore0", -1));
		assertFalse(prefs().getBoolean("isMoonlightUnlocked", true));

		TitleView title = main._titleView;
		assertEquals(View.INVISIBLE, title._loadingView.getVisibility());
		assertEquals(View.VISIBLE, title._titleView.getVisibility());
		// The title shows buttons 0, 1, 3, 4 and 5, all laid out with a width; slot 2 is never
		// added.
		for (int i : new int[]{0, 1, 3, 4, 5}) {
			assertEquals(View.VISIBLE, title._button[i].getVisibility());
			assertTrue(title._button[i].getWidth() > 0);
		}
		assertNull(title._button[2].getParent());
		assertTrue(title._audio.isPlaying());
		assertTrue(title._isPlaying);

		// After a restart and 1100 ms, the music is playing again.
		title.restartBGM();
		idleFor(1100);
		assertTrue(title._audio.isPlaying());
		// When a second image is given, the button's background is created from it rather than
		// from the first.
		ImageButton withOnImage = Utilities.createButton(main, new PointF(), R.drawable.title_btn_play, R.drawable.title_btn_help);
		assertEquals(R.drawable.title_btn_help, shadowOf(withOnImage.getBackground()).getCreatedFromResId());
	}

	@Test
	public void playOpensGameSelectAndMenuGoesBack() {
		tap(main._titleView._button[0]);
		GameSelectView select = main._gameSelectView;
		assertEquals(main._rootView, select.getParent());
		assertFalse(main.isClickLocked);

		tap(select._btnBack);
		assertNull(main._gameSelectView);
		assertNull(select.getParent());
		assertFalse(main.isClickLocked);
	}

	@Test
	public void theClickLockKeepsATapFromActing() {
		// While the lock is held, a tap does nothing. Once it is cleared, the same tap opens the
		// high scores and the lock is left cleared.
		main.isClickLocked = true;
		tap(main._titleView._button[1]);
		assertNull(main._highScoreView);

		main.isClickLocked = false;
		tap(main._titleView._button[1]);
		assertEquals(main._rootView, main._highScoreView.getParent());
		assertFalse(main.isClickLocked);
	}

	@Test
	public void highScoresShowTheSavedStatsAndMoonlightOnlyOnceScored() {
		prefs().edit().putInt("highscore0", 4200).putInt("playCount", 3).putInt("cupinCount", 4)
				.putInt("throwCount", 9).putInt("comboMax", 2).putInt("boundMax", 5).commit();
		tap(main._titleView._button[1]);
		// Cup-ins are shown over throws, here 4 of 9.
		assertEquals("[Easy, 4200, Plays, 3, Cup-ins, 4 / 9, Max combo, 2, Max bounces, 5]",
				tableText(main._highScoreView).toString());
		tap(main._highScoreView._btnBack);
		assertNull(main._highScoreView);

		// A Moonlight row, for level 3, appears only once highscore3 is saved, and it follows the
		// Easy row.
		prefs().edit().putInt("highscore3", 7000).commit();
		tap(main._titleView._button[1]);
		assertEquals("[Easy, 4200, Moonlight, 7000]", tableText(main._highScoreView).subList(0, 4).toString());
	}

	@Test
	public void helpPagesForwardAndBackWithinFivePages() {
		tap(main._titleView._button[3]);
		HelpView help = main._helpView;
		// On page 1 of 5 the back arrow is disabled.
		assertEquals("1 / 5", pageCount(help));
		assertFalse(help._btnPage[0].isEnabled());

		// Four steps forward reach the last page, which disables the forward arrow.
		for (int i = 0; i < 4; i++) tap(help._btnPage[1]);
		assertEquals("5 / 5", pageCount(help));
		assertFalse(help._btnPage[1].isEnabled());
		assertTrue(help._btnPage[0].isEnabled());

		tap(help._btnPage[0]);
		assertEquals("4 / 5", pageCount(help));
		// Page 4 shows image index 3, since the images are counted from 0.
		assertEquals(View.VISIBLE, help._imgHelp[3].getVisibility());
		assertTrue(help._btnPage[1].isEnabled());

		tap(help._btnBack);
		assertNull(main._helpView);
	}

	static String pageCount(HelpView help) {
		// The page counter is the second child of the help layout.
		return ((TextView)help.layoutHelp.getChildAt(1)).getText().toString();
	}

	@Test
	public void volumeStepsToOffAndRoundAgainAndTheTitleMusicTakesIt() {
		tap(main._titleView._button[4]);
		OptionView option = main._optionView;
		assertEquals("5", option.volumeText.getText().toString());

		// From 5, one tap wraps to 0, shown as OFF, and two more taps give 2. Each step is saved
		// at once.
		tap(option._imageButton[0]);
		assertEquals("OFF", option.volumeText.getText().toString());
		assertEquals(0, prefs().getInt("volume", -1));
		tap(option._imageButton[0]);
		tap(option._imageButton[0]);
		assertEquals("2", option.volumeText.getText().toString());
		assertEquals(2, prefs().getInt("volume", -1));

		tap(option._btnBack);
		assertNull(main._optionView);
		// Back from the options, the title takes the saved volume.
		assertEquals(2, main._titleView._volume);
	}
}
