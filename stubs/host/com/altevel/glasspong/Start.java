package com.altevel.glasspong;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

/**
 * THE START, the host's part (Robolectric stands in for Android): it launches MainViewController
 * on a 480 x 720 screen, lets the splash end, prints what the title screen shows and saves a
 * picture of it as target/title-screen.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h720dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	static final String[] BUTTONS = {"PLAY", "HIGH SCORE", "ACHIEVEMENTS", "HELP", "OPTION", "MOONLIGHT"};

	@Test
	public void start() throws Exception {
		Host.prepare();
		MainViewController main = Robolectric.buildActivity(MainViewController.class).setup().get();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		TitleView title = main._titleView;
		System.out.println("Title screen: logo " + (title._titleView.isShown() ? "shown" : "hidden")
				+ ", splash " + (title._loadingView.isShown() ? "shown" : "gone")
				+ ", music " + (title._audio.isPlaying() ? "playing" : "silent"));
		for (int i = 0; i < TitleView.kButtonNum; i++) {
			if (!title._button[i].isShown()) continue;
			System.out.println("  button " + BUTTONS[i] + (title._button[i].isEnabled() ? "" : " (disabled)"));
		}

		// The frame's time, which the display would set, places the views' animations.
		View screen = main.getWindow().getDecorView();
		ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/title-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the title screen: target/title-screen.png");
	}
}
