/*
 * Drives the Moonlight flow through the app's views. Each test waits until the title reports its
 * new-stage button enabled, taps the Moonlight button to reach the preview, and opens the offer
 * wall dialog from it. Whether level 3 is unlocked is read from the "isMoonlightUnlocked"
 * preference and from whether the preview is still there. Points are given through
 * OfferWall.setEarnedPoints before the wall is dismissed, because the wall's dismiss listener is
 * what reports them.
 */
package com.altevel.glasspong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.webkit.WebView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import offerwall.OfferWall;

public class MoonlightTest extends GameTestBase {

	void waitForTheOfferWall() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// OfferWall.connect reports ready from a thread of its own, so readiness must be
				// waited for rather than assumed right after launch.
				return main._titleView.getNewStageBtnEnabled();
			}
		});
	}

	boolean unlocked() {
		// An unwritten preference defaults to false, so a fresh install counts as locked.
		return prefs().getBoolean("isMoonlightUnlocked", false);
	}

	// Moonlight on the title, then OK on the preview: the offer wall opens.
	Dialog openTheOfferWall() throws Exception {
		waitForTheOfferWall();
		tap(main._titleView._button[5]);
		tap(main._moonlightPreView._btnOpen);
		Dialog wall = ShadowDialog.getLatestDialog();
		assertTrue(wall.isShowing());
		assertNotNull((WebView)wall.findViewById(R.id.offersWebView));
		return wall;
	}

	@Test
	public void theMoonlightButtonsComeEnabledOnceTheOfferWallIsReady() throws Exception {
		waitForTheOfferWall();
		// 255 is full opacity, the look of a usable button.
		assertEquals(255, main._titleView._button[5].getImageAlpha());
		tap(main._titleView._button[0]);
		idle();
		assertTrue(main._gameSelectView._btnMode[3].isEnabled());
	}

	@Test
	public void lockedMoonlightShowsThePreviewAndTheWallWithNothingEarnedKeepsItLocked() throws Exception {
		waitForTheOfferWall();
		tap(main._titleView._button[5]);
		MoonlightPreView preview = main._moonlightPreView;
		assertEquals(main._rootView, preview.getParent());
		// The preview only overlays the root view; no game surface exists yet.
		assertNull(main._gameMainView);
		tap(preview._btnClose);
		assertNull(main._moonlightPreView);
		assertNull(preview.getParent());

		Dialog wall = openTheOfferWall();
		// The click lock must be released while the wall is up, or closing it would leave the
		// screens dead.
		assertFalse(main.isClickLocked);
		wall.dismiss();
		idle();
		// With no points set, the dismiss listener reports 0, so the level stays locked and the
		// preview stays open.
		assertFalse(unlocked());
		assertNotNull(main._moonlightPreView);
	}

	@Test
	public void pointsEarnedOnTheWallUnlockLevelThreeWhoseBestScoreIsKept() throws Exception {
		Dialog wall = openTheOfferWall();
		// This must come before dismiss: the dismiss listener reads the value and resets it to 0.
		OfferWall.setEarnedPoints(10);
		wall.dismiss();
		idle();
		assertTrue(unlocked());
		assertNull(main._moonlightPreView);

		tap(main._titleView._button[5]);
		GameMainView game = createSurface();
		assertEquals(3, game._gameLevel);
		assertTrue(game._audio.isPlaying());
		playOneCupInToTheEnd(game);
		// One cup-in scores 1000 and is stored under level 3's key, while Easy's key stays
		// untouched.
		assertEquals(1000, prefs().getInt("highscore3", 0));
		assertEquals(0, prefs().getInt("highscore0", 0));

		tap(main._gameResultView._btnMenu);
		tap(main._titleView._button[1]);
		// The first four table cells are the Easy row followed by the Moonlight row.
		assertEquals("[Easy, 0, Moonlight, 1000]", tableText(main._highScoreView).subList(0, 4).toString());
		tap(main._highScoreView._btnBack);

		tap(main._titleView._button[0]);
		tap(main._gameSelectView._btnMode[3]);
		// Once unlocked, select mode 3 starts level 3 directly without a preview.
		assertNull(main._gameSelectView);
		assertEquals(3, main._gameMainView._gameLevel);
	}
}
