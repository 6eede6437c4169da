/*
 * Runs the game's single activity. Each screen is stacked full-size on one RelativeLayout root and
 * removed again, and references to the screens that are showing are kept in fields. onCreate
 * publishes the activity in the static _main, through which the views call back, and then shows
 * the title. The accelerometer is registered only between onResume and onPause and is forwarded to
 * the game view while one exists. Finished games update running stats in the default
 * SharedPreferences, and points earned on the offer wall unlock the Moonlight stage.
 */
package com.altevel.glasspong;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import offerwall.OfferWall;

/**
 * The launcher activity. It holds the screens, changes between them, and hands accelerometer
 * events to the game. The views set isClickLocked before they call a screen change, and each
 * screen change clears it when done.
 */
public class MainViewController extends Activity implements SensorEventListener, OfferWall.Listener {

	/**
	 * Set in onCreate before any screen is built, since the screens reach the activity through it.
	 */
	static MainViewController	_main;
	static Context				_context;

	boolean						isClickLocked;

	RelativeLayout				_rootView;
	TitleView					_titleView;
	GameSelectView				_gameSelectView;
	HighScoreView				_highScoreView;
	HelpView					_helpView;
	OptionView					_optionView;
	MoonlightPreView			_moonlightPreView;
	GameMainView				_gameMainView;
	GameResultView				_gameResultView;

	SensorManager				_sensorManager;
	OfferWall					_offerWall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_main = this;
		_context = this;

		GlassPongAppDelegate.application(this);

		// The root must be found before the first showView, which adds to it.
		setContentView(R.layout.main);
		_rootView = (RelativeLayout)findViewById(R.id.RelativeLayout01);

		_titleView = new TitleView(this);
		showView(_titleView);
		_titleView.startShowTitle();
		_titleView.fadeinBGM();

		_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		_offerWall = OfferWall.connect(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered at the fastest rate, so a throwing flick is sampled closely. onPause
		// unregisters it, so no events arrive while the activity is paused.
		_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	protected void onPause() {
		_sensorManager.unregisterListener(this);
		super.onPause();
	}

	public void onSensorChanged(SensorEvent event) {
		// Events that arrive before a game starts or after it ends are dropped.
		if (_gameMainView != null) _gameMainView.accelerometer(event);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// Puts a screen over the current one. Touches that miss its buttons stop at it.
	void showView(View view) {
		view.setClickable(true);
		_rootView.addView(view, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	// Menu items: 0 play, 1 high score, 3 help, 4 option, 5 moonlight
	void onMenuSelect(int menu) {
		// A value outside these cases shows nothing but still clears the lock.
		switch (menu) {
			case 0:
				_gameSelectView = new GameSelectView(this);
				_gameSelectView.setNewStageBtnEnabled(_titleView.getNewStageBtnEnabled());
				showView(_gameSelectView);
				break;
			case 1:
				_highScoreView = new HighScoreView(this);
				showView(_highScoreView);
				break;
			case 3:
				_helpView = new HelpView(this);
				showView(_helpView);
				break;
			case 4:
				_optionView = new OptionView(this);
				showView(_optionView);
				break;
			case 5:
				// Once unlocked, Moonlight skips its preview and starts as level 3. startGame
				// clears the lock itself, hence the early return.
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isMoonlightUnlocked", false)) {
					startGame(3);
					return;
				}
				_moonlightPreView = new MoonlightPreView(this);
				showView(_moonlightPreView);
				break;
		}
		isClickLocked = false;
	}

	void startGame(int level) {
		_titleView.fadeoutBGM();
		// releaseObjFromView skips a null screen, as on the Moonlight path, where no select screen
		// was shown.
		Const.releaseObjFromView(_gameSelectView);
		_gameSelectView = null;

		// A new game view is built for each start from the menu; retryGame reuses it instead.
		_gameMainView = new GameMainView(this);
		showView(_gameMainView);
		_gameMainView.startGame(level);
		isClickLocked = false;
	}

	// Saves the game's stats where HighScoreView and GameMainView read them, then shows them.
	void showGameResultView(GameResultInfo resultInfo) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		// The high score goes under the level's key, such as highscore0 for level 0, so
		// _gameMainView must still be set here. Totals add to their stored values and maxima keep
		// the larger one: a stored throwCount of 10 plus a game of 1 throw saves 11, while a
		// stored comboMax of 4 beats a game's 1.
		editor.putInt(String.format("highscore%d", _gameMainView._gameLevel), resultInfo.highscore);
		editor.putInt("playCount", pref.getInt("playCount", 0) + 1);
		editor.putInt("throwCount", pref.getInt("throwCount", 0) + resultInfo.throwCnt);
		editor.putInt("cupinCount", pref.getInt("cupinCount", 0) + resultInfo.cupinCnt);
		editor.putInt("comboMax", Math.max(pref.getInt("comboMax", 0), resultInfo.comboMax));
		editor.putInt("boundMax", Math.max(pref.getInt("boundMax", 0), resultInfo.boundMax));
		// commit writes synchronously, so the stats are saved before the result screen appears.
		editor.commit();

		_gameResultView = new GameResultView(this, resultInfo);
		showView(_gameResultView);
		isClickLocked = false;
	}

	// The same level again.
	void retryGame() {
		Const.releaseObjFromView(_gameResultView);
		_gameResultView = null;
		_gameMainView.startGame(null);
		isClickLocked = false;
	}

	void hideGameAndResultView() {
		Const.releaseObjFromView(_gameResultView);
		_gameResultView = null;
		// The game view is released with releaseObjFromView like the other screens, so its own
		// removeAllViews runs too.
		Const.releaseObjFromView(_gameMainView);
		_gameMainView = null;
		// The title music that startGame faded out comes back.
		_titleView.fadeinBGM();
		isClickLocked = false;
	}

	void hideGameSelectView() {
		Const.releaseObjFromView(_gameSelectView);
		_gameSelectView = null;
		isClickLocked = false;
	}

	void hideHighScoreView() {
		Const.releaseObjFromView(_highScoreView);
		_highScoreView = null;
		isClickLocked = false;
	}

	void hideHelpView() {
		Const.releaseObjFromView(_helpView);
		_helpView = null;
		isClickLocked = false;
	}

	// The title music takes the volume that the option screen saved.
	void hideOptionView() {
		Const.releaseObjFromView(_optionView);
		_optionView = null;
		_titleView.fadeinBGM();
		isClickLocked = false;
	}

	void hideMoonlightPreView() {
		Const.releaseObjFromView(_moonlightPreView);
		_moonlightPreView = null;
		isClickLocked = false;
	}

	void showTapjoyView() {
		// The lock clears right away, because the wall reports back later through the
		// OfferWall.Listener methods below.
		_offerWall.showOffers(this);
		isClickLocked = false;
	}

	// From the offer wall's thread: the Moonlight buttons post their change to the UI thread.
	public void onOfferWallReady() {
		_titleView.setNewStageBtnEnabled(true);
		// Only a select screen that is already showing needs updating here; a later one copies the
		// title's state in onMenuSelect.
		if (_gameSelectView != null) _gameSelectView.setNewStageBtnEnabled(true);
	}

	// Points earned on the wall unlock the Moonlight stage.
	public void onOfferWallClosed(int earnedPoints) {
		// Zero or negative points leave the stage locked and the preview showing.
		if (earnedPoints <= 0) return;
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isMoonlightUnlocked", true).commit();
		// A null preview is tolerated because releaseObjFromView skips null; this call also clears
		// the lock.
		hideMoonlightPreView();
	}
}
