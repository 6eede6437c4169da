package com.altevel.glasspong;

import static com.altevel.glasspong.GameMainView.BallStatus.BALL_BOUNDING;
import static com.altevel.glasspong.GameMainView.BallStatus.BALL_HIDE;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;

import host.Host;
import host.StandInGL;

/**
 * Launches MainViewController on a 480 x 720 screen as the host does, and gives the tests a
 * finger, an accelerometer and the GL surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h720dp-mdpi")
public abstract class GameTestBase {

	MainViewController main;
	Sensor accelerometer;
	GL10 gl = StandInGL.create();
	GameMainRenderer renderer;

	@Before
	public void launch() {
		accelerometer = Host.prepare();
		main = Robolectric.buildActivity(MainViewController.class).setup().get();
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(main);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Lets the app's clock run, e.g. for a panel to fade in or out.
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	// A finger can only tap what is on the screen.
	static void tap(View view) {
		assertTrue("not on the screen: " + view, view.isShown() && view.getWidth() > 0);
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
		idleFor(1000);
	}

	// The texts of a screen's table, row by row.
	static List<String> tableText(ViewGroup screen) {
		List<String> text = new ArrayList<String>();
		for (int i = 0; i < screen.getChildCount(); i++) {
			if (!(screen.getChildAt(i) instanceof TableLayout)) continue;
			TableLayout table = (TableLayout)screen.getChildAt(i);
			for (int r = 0; r < table.getChildCount(); r++) {
				TableRow row = (TableRow)table.getChildAt(r);
				for (int c = 0; c < row.getChildCount(); c++) text.add(((TextView)row.getChildAt(c)).getText().toString());
			}
		}
		return text;
	}

	// Lets other threads finish and post their results to the UI thread.
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			idleFor(25);
			if (done.call()) return;
			Thread.sleep(25);
		}
		fail("timed out");
	}

	// Play, then Easy.
	GameMainView startEasyGame() {
		tap(main._titleView._button[0]);
		tap(main._gameSelectView._btnMode[0]);
		return createSurface();
	}

	// What GLSurfaceView does with the renderer that GameMainView gave it.
	GameMainView createSurface() {
		try {
			Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
			field.setAccessible(true);
			renderer = (GameMainRenderer)field.get(main._gameMainView._glLayer);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 670);
		return main._gameMainView;
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) renderer.onDrawFrame(gl);
	}

	// The 60 s run out, and the next frame sees it.
	void endTheClock(GameMainView game) {
		game._startTime -= 61;
		frames(1);
		idle();
	}

	// Past the intro, one cup-in, then the end of the clock.
	void playOneCupInToTheEnd(GameMainView game) {
		frames(75);
		dropAt(game, 0);
		frames(31);
		endTheClock(game);
	}

	void accelerate(float z) throws InterruptedException {
		SensorManager sensors = (SensorManager)main.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, z}).build());
		Thread.sleep(6);
	}

	// Holds a ball low on the screen, flicks the phone with the release, and waits for the throw.
	GameMainView.BallParam throwBall(final GameMainView game, float flick) throws Exception {
		touch(game, MotionEvent.ACTION_DOWN, 240, 650);
		accelerate(0);
		accelerate(flick);
		touch(game, MotionEvent.ACTION_UP, 240, 650);
		accelerate(flick);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return game._gameStatus == GameMainView.GameStatus.ST_ANIMATING;
			}
		});
		for (GameMainView.BallParam ball : game._ballParam) {
			if (ball.status == GameMainView.BallStatus.BALL_BOUNDING) return ball;
		}
		throw new AssertionError("no ball in flight");
	}

	// A free ball in flight dx from the glass's centre, coming down from above its rim.
	GameMainView.BallParam dropAt(GameMainView game, float dx) {
		for (GameMainView.BallParam slot : game._ballParam) {
			if (slot.status == BALL_HIDE) return fall(game, game.initBallParam(slot), dx);
		}
		throw new AssertionError("no free ball");
	}

	GameMainView.BallParam fall(GameMainView game, GameMainView.BallParam ball, float dx) {
		ball.status = BALL_BOUNDING;
		ball.worldPosition.x = game._glassParam.position.x + dx;
		ball.worldPosition.y = game._glassParam.height + 10;
		ball.worldPosition.z = game._glassParam.position.z;
		ball.maxHeight = game._glassParam.height + 10;
		ball.speed.y = -20;
		return ball;
	}
}
