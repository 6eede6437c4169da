/*
 * Plays the game through GameTestBase's touch, accelerometer and frame helpers, and checks the
 * rules against GameMainView's state. Each test starts an Easy game and runs 75 frames until the
 * intro reaches ST_WAIT_TOUCH. It then throws a ball with a flick, or places one above the glass
 * with dropAt, and renders frames. The scoring asserted: a plain cup-in is worth 1000, a glass hit
 * 100, and the second cup-in in a row 2000. A lucky seventh throw is worth five times as much, and
 * a cup-in after the clock ten times.
 */
package com.altevel.glasspong;

import static com.altevel.glasspong.GameMainView.BallStatus.BALL_BOUNDING;
import static com.altevel.glasspong.GameMainView.BallStatus.BALL_CUP_ANIMATING;
import static com.altevel.glasspong.GameMainView.BallStatus.BALL_HIDING;
import static com.altevel.glasspong.GameMainView.GameStatus.ST_READY;
import static com.altevel.glasspong.GameMainView.GameStatus.ST_RESULT;
import static com.altevel.glasspong.GameMainView.GameStatus.ST_WAIT_TOUCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;

public class GameTest extends GameTestBase {

	/**
	 * The 75 frames are the ready intro; the assert fails the test early if that count stops being
	 * enough.
	 */
	GameMainView playing() {
		GameMainView game = startEasyGame();
		frames(75);
		assertEquals(ST_WAIT_TOUCH, game._gameStatus);
		return game;
	}

	// Keeps the glass where the falling ball comes down next, until the ball is in or gone.
	void steerGlassUnder(GameMainView game, GameMainView.BallParam ball) {
		while (ball.status == BALL_BOUNDING) {
			if (ball.speed.y < 0) {
				// Adding one frame of speed aims at where the ball will be on the next frame. The
				// glass moves only while the ball falls, so the rise is left alone.
				game._glassParam.position.x = ball.worldPosition.x + ball.speed.x;
				game._glassParam.position.z = ball.worldPosition.z + ball.speed.z;
			}
			frames(1);
		}
	}

	@Test
	public void easyStartsALevelZeroGameWhereAFlickedBallFliesAndScores() throws Exception {
		GameMainView game = startEasyGame();
		// Easy is level 0, and the title music stops once the game starts.
		assertEquals(0, game._gameLevel);
		assertFalse(main._titleView._isPlaying);
		assertEquals(ST_READY, game._gameStatus);
		frames(75);
		assertEquals(ST_WAIT_TOUCH, game._gameStatus);

		GameMainView.BallParam ball = throwBall(game, -25);
		// A flick of -25 on the z axis throws the ball upward and away from the player.
		assertTrue(ball.speed.y > 0 && ball.speed.z > 0);
		assertFalse(ball.isLuckyBall);
		assertEquals(1, game._resultInfo.throwCnt);
		frames(5);
		// After 5 frames the ball is already more than 100 units down the table.
		assertTrue(ball.worldPosition.z > 100);

		steerGlassUnder(game, ball);
		assertEquals(BALL_CUP_ANIMATING, ball.status);
		// One cup-in from a plain ball scores 1000.
		assertEquals(1000, game._resultInfo.score);
		assertEquals(1, game._resultInfo.cupinCnt);
	}

	@Test
	public void aTouchInTheMenuAreaLeavesTheGameForTheTitle() {
		GameMainView game = playing();
		RectF area = game._levelParam.menuArea;
		// The area's centre is in the GL layer's 320 x 480 units and is mapped back to view
		// pixels, the inverse of GameMainRenderer.getNormPos. On a 480-pixel-wide layer, x is
		// scaled by 1.5, and y is offset by the layer's top.
		float x = area.centerX() * game._glLayer.getWidth() / 320;
		float y = game._glLayer.getTop() + area.centerY() * game._glLayer.getHeight() / 480;
		touch(game, MotionEvent.ACTION_DOWN, x, y);
		// Runs what the touch posted to the main looper before the screens are checked.
		idle();

		assertNull(main._gameMainView);
		assertNull(game.getParent());
		assertFalse(game.isRenderEnabled());
		assertTrue(main._titleView._isPlaying);
		assertFalse(main.isClickLocked);
	}

	@Test
	public void theClocksEndShowsTheResultSavesTheStatsAndRetryPlaysAgain() throws Exception {
		// The totals are seeded, so the save can be checked as sums and maxima rather than as
		// fresh values.
		prefs().edit().putInt("playCount", 2).putInt("throwCount", 10).putInt("cupinCount", 3)
				.putInt("comboMax", 4).putInt("boundMax", 0).commit();
		GameMainView game = playing();
		GameMainView.BallParam ball = throwBall(game, -25);
		steerGlassUnder(game, ball);
		// Lets the cup-in play out before the clock ends, since the last test shows the result
		// waits for a ball in the cup.
		frames(30);

		endTheClock(game);
		assertEquals(ST_RESULT, game._gameStatus);
		GameResultView result = main._gameResultView;
		assertEquals("[Score, 1000, Cup-ins, 1, Success rate, 100%, Glass hits, 0, Max combo, 1, Max bounces, "
				+ game._resultInfo.boundMax + "]", tableText(result).toString());
		assertEquals(1000, prefs().getInt("highscore0", 0));
		// The saved stats are 2 plays plus this one, 10 throws plus 1 and 3 cup-ins plus 1, while
		// the stored max combo of 4 beats this game's 1.
		assertEquals(3, prefs().getInt("playCount", 0));
		assertEquals(11, prefs().getInt("throwCount", 0));
		assertEquals(4, prefs().getInt("cupinCount", 0));
		assertEquals(4, prefs().getInt("comboMax", 0));
		assertEquals(game._resultInfo.boundMax, prefs().getInt("boundMax", -1));

		tap(result._btnRetry);
		assertNull(main._gameResultView);
		assertEquals(game, main._gameMainView);
		assertEquals(ST_READY, game._gameStatus);
		assertEquals(0, game._resultInfo.score);
		// Retry resets the score but keeps the high score just set.
		assertEquals(1000, game._resultInfo.highscore);
		frames(75);
		endTheClock(game);
		assertEquals("[Score, 0, Cup-ins, 0, Success rate, 0%]",
				tableText(main._gameResultView).subList(0, 6).toString());
		// Every finished game counts as a play, including the retried one.
		assertEquals(4, prefs().getInt("playCount", 0));

		tap(main._gameResultView._btnMenu);
		assertNull(main._gameMainView);
		assertNull(main._gameResultView);
		tap(main._titleView._button[1]);
		// Title button 1 opens the high scores, which show the saved totals as cup-ins over
		// throws.
		assertEquals("[Easy, 1000, Plays, 4, Cup-ins, 4 / 11]", tableText(main._highScoreView).subList(0, 6).toString());
	}

	@Test
	public void aBallInsideTheRimIsACupInAndOneAtTheRimAGlassHit() {
		GameMainView game = playing();
		float radius = game._glassParam.radius;

		// A ball 30 units past the rim hits the glass: it bounces outward, so speed.x is not
		// negative, and scores 100.
		GameMainView.BallParam hit = dropAt(game, radius + 30);
		game.renderScene(gl);
		assertEquals(BALL_BOUNDING, hit.status);
		assertTrue(hit.isGlassReflected);
		assertTrue(hit.speed.x >= 0);
		assertEquals(100, game._resultInfo.score);
		assertEquals(1, game._resultInfo.glassHitCnt);

		// A ball 70 units past the rim misses the glass altogether.
		GameMainView.BallParam miss = dropAt(game, radius + 70);
		game.renderScene(gl);
		assertFalse(miss.isGlassReflected);
		assertEquals(100, game._resultInfo.score);

		// A ball 10 units inside the rim drops in: 100 + 1000 = 1100.
		GameMainView.BallParam in = dropAt(game, radius - 10);
		game.renderScene(gl);
		assertEquals(BALL_CUP_ANIMATING, in.status);
		assertEquals(1100, game._resultInfo.score);
		assertEquals(1, game._resultInfo.cupinCnt);

		// A ball that never rose above the rim can't drop in.
		GameMainView.BallParam low = dropAt(game, 0);
		low.maxHeight = game._glassParam.height - 20;
		low.worldPosition.y = game._glassParam.height - 10;
		game.renderScene(gl);
		assertEquals(BALL_BOUNDING, low.status);
		assertEquals(1, game._resultInfo.cupinCnt);
	}

	@Test
	public void cupInsInARowMultiplyAndABallOffTheTableBreaksTheCombo() {
		GameMainView game = playing();
		dropAt(game, 0);
		game.renderScene(gl);
		GameMainView.BallParam second = dropAt(game, 0);
		game.renderScene(gl);
		// The first cup-in scores 1000 and the second in a row 2000, giving 3000 and a max combo
		// of 2.
		assertEquals(3000, game._resultInfo.score);
		assertEquals(2, game._resultInfo.comboMax);
		assertEquals(0, second.comboTexNo);

		GameMainView.BallParam off = dropAt(game, 0);
		// At x 300 and height 40 the ball is off the table, so it is hidden and the combo resets
		// to 0.
		off.worldPosition.x = 300;
		off.worldPosition.y = 40;
		game.renderScene(gl);
		assertEquals(BALL_HIDING, off.status);
		assertEquals(0, game._comboCnt);
		dropAt(game, 0);
		game.renderScene(gl);
		// With the combo reset, the next cup-in is worth 1000 again, giving 4000.
		assertEquals(4000, game._resultInfo.score);
	}

	@Test
	public void everySeventhThrowIsALuckyBallWorthFiveTimesAsMuch() {
		GameMainView game = playing();
		// Six throws are already counted, so the ball picked up by this touch is the seventh.
		game._resultInfo.throwCnt = 6;
		touch(game, MotionEvent.ACTION_DOWN, 240, 650);
		GameMainView.BallParam lucky = game._ballParam[0];
		assertTrue(lucky.isLuckyBall);
		fall(game, lucky, 0);
		game.renderScene(gl);
		// 1000 times five.
		assertEquals(5000, game._resultInfo.score);
	}

	@Test
	public void aCupInAfterTheClockEndsScoresTenfoldAndTheResultWaitsForIt() {
		GameMainView game = playing();
		// Moving the start 61 s back puts the clock past its 60 s end before the cup-in lands.
		game._startTime -= 61;
		GameMainView.BallParam ball = dropAt(game, 0);
		game.renderScene(gl);
		// 1000 times ten.
		assertEquals(10000, game._resultInfo.score);
		assertEquals(5, ball.effectTexNo);
		// The result is held while the ball is in the cup. It comes after 30 more frames, once the
		// posted screen change has run.
		assertEquals(ST_WAIT_TOUCH, game._gameStatus);

		for (int i = 0; i < 30; i++) game.renderScene(gl);
		idle();
		assertEquals(ST_RESULT, game._gameStatus);
		assertEquals(main._rootView, main._gameResultView.getParent());
	}
}
