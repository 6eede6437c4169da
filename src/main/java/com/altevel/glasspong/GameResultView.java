/*
 * Builds the result screen from a GameResultInfo: a centred table of the game's figures over the
 * background, and a bottom row of Retry, Tweet and Menu buttons. Touches on the buttons go through
 * onTouch. It takes MainViewController's click lock and then asks the controller to retry or to
 * return to the title, or it starts a tweet. The tweet is posted on a worker thread while a
 * progress dialog spins, and the outcome is shown back on the UI thread. removeAllViews dismisses
 * a pending dialog and detaches the buttons.
 */
package com.altevel.glasspong;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.altevel.glasspong.twitter.XAuthTwitterEngine;

import twitter4j.TwitterException;

/**
 * Result screen of one game: its figures, Retry, Tweet (while signed in to Twitter) and Menu.
 */
public class GameResultView extends FrameLayout implements View.OnTouchListener {

	Context _context;
	GameResultInfo _resultInfo;
	Bitmap _imgBack;
	ImageButton _btnRetry;
	ImageButton _btnTweet;
	ImageButton _btnMenu;
	ProgressDialog _alert;
	XAuthTwitterEngine _twitterEngine;
	/**
	 * Scale from the 720-unit layout to the background's pixel height. Every padding and offset
	 * below is multiplied by it.
	 */
	float _ratio;

	public GameResultView(Context context, GameResultInfo resultInfo){
		super(context);

		_context = context;
		_resultInfo = resultInfo;

		_imgBack =
			Utilities.loadImage(_context, R.drawable.game_result_bg_game_result);
		// The float cast keeps the fraction. A 720-pixel-high image gives 1 and a 360-pixel one
		// 0.5, whereas int division would give 0 for any image under 720 pixels.
		_ratio = (float)_imgBack.getHeight() / 720;

		_twitterEngine = new XAuthTwitterEngine(_context);
		_twitterEngine.consumerKey = "YOUR_CONSUMER_KEY";
		_twitterEngine.consumerSecret = "YOUR_CONSUMER_SECRET";

		TableLayout layer1 = this.drawRect();
		{
			// The bottom padding lifts the table clear of the button row: 80 units is 40 pixels at
			// ratio 0.5.
			layer1.setPadding(0, 0, 0, (int)(80 * _ratio));
			layer1.setGravity(Gravity.CENTER);
		}
		this.addView(layer1);

		LinearLayout layer2 = new LinearLayout(_context);
		{
			layer2.setOrientation(LinearLayout.HORIZONTAL);
			layer2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			layer2.setPadding(0, 0, 0, (int)(60 * _ratio));

			_btnRetry = Utilities.createButton(_context, new PointF(0, 0), R.drawable.game_result_btn_result_retry, -1);
			_btnTweet = Utilities.createButton(_context, new PointF(10 * _ratio, 0), R.drawable.game_result_btn_result_tweet, -1);
			_btnMenu = Utilities.createButton(_context, new PointF(10 * _ratio, 0), R.drawable.game_result_btn_result_menu, -1);
			// This view listens to all three buttons, so onTouch tells them apart by sender.
			for(ImageButton button : new ImageButton[]{_btnRetry, _btnTweet, _btnMenu}){
				button.setOnTouchListener(this);
				layer2.addView(button);
			}
		}
		this.addView(layer2);

		// Tweeting needs a signed-in Twitter account.
		if(!_twitterEngine.isAuthorized()){
			_btnTweet.setEnabled(false);
			_btnTweet.setAlpha(128);
		}
	}

	@Override
	public void removeAllViews(){
		// Called through Const.releaseObjFromView when MainViewController drops this screen on
		// retry or on return to the title.
		_context = null;

		_imgBack = null;

		// A tweet still in progress has its spinner dismissed here.
		if(_alert != null){
			_alert.dismiss();
			_alert = null;
		}

		Const.releaseObjFromView(_btnRetry);
		Const.releaseObjFromView(_btnTweet);
		Const.releaseObjFromView(_btnMenu);

		super.removeAllViews();
	}

	TableLayout drawRect(){
		BitmapDrawable bd = Added.makeBackground(_imgBack);
		this.setBackgroundDrawable(bd);

		// Cup-ins per throw, 0 when nothing was thrown.
		int successRate = (_resultInfo.throwCnt > 0) ? _resultInfo.cupinCnt * 100 / _resultInfo.throwCnt : 0;

		// Each addRow appends one label and value pair, so the order of the calls is the order on
		// screen.
		TableLayout resultTable = new TableLayout(_context);
		addRow(resultTable, R.string.ResultScore, String.format("%d", _resultInfo.score));
		addRow(resultTable, R.string.ResultCupIn, String.format("%d", _resultInfo.cupinCnt));
		addRow(resultTable, R.string.ResultSuccessRate, String.format("%d%%", successRate));
		addRow(resultTable, R.string.ResultGlassHit, String.format("%d", _resultInfo.glassHitCnt));
		addRow(resultTable, R.string.ResultMaxCombo, String.format("%d", _resultInfo.comboMax));
		addRow(resultTable, R.string.ResultMaxBounce, String.format("%d", _resultInfo.boundMax));

		return resultTable;
	}

	void addRow(TableLayout table, int label, String value){
		Typeface typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);

		TableRow row = new TableRow(_context);
		row.setGravity(Gravity.CENTER);
		TextView labelView = new TextView(_context);
		{
			labelView.setText(_context.getString(label));
			labelView.setTypeface(typeface);
			labelView.setTextSize(18);
		}
		row.addView(labelView);
		TextView valueView = new TextView(_context);
		{
			valueView.setText(value);
			valueView.setTypeface(typeface);
			valueView.setTextSize(18);
			// The left padding spaces the value from its label and the top padding spaces the
			// rows, both scaled by _ratio.
			valueView.setPadding((int)(30 * _ratio), (int)(10 * _ratio), 0, 0);
			valueView.setGravity(Gravity.RIGHT);
		}
		row.addView(valueView);
		table.addView(row);
	}

	@Override
	public boolean onTouch(View sender, MotionEvent event) {

		// On press, an enabled button dims to alpha 128 of 255 as feedback.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(sender instanceof ImageButton){
				if(((ImageButton)sender).isEnabled())
					((ImageButton)sender).setAlpha(128);
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(sender instanceof ImageButton){
				if(((ImageButton)sender).isEnabled()){
					((ImageButton)sender).setAlpha(255);

					// A release outside the button's bounds only undims it, so dragging off a
					// button cancels the press.
					if(event.getX() < 0 || event.getX() > ((ImageButton)sender).getWidth()
						|| event.getY() < 0 || event.getY() > ((ImageButton)sender).getHeight())
						return true;
				}

				// The lock drops any second tap while a screen change or tweet is under way. Each
				// path below clears it again: retryGame, hideGameAndResultView, and both outcomes
				// of tweetResult.
				if(MainViewController._main.isClickLocked) return true;
				MainViewController._main.isClickLocked = true;

				if(sender == _btnRetry){
					MainViewController._main.retryGame();
				}else if(sender == _btnMenu){
					MainViewController._main.hideGameAndResultView();
				}else if(sender == _btnTweet){
					tweetResult();
				}
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			// A cancelled press undims its button.
			if(sender instanceof ImageButton && ((ImageButton)sender).isEnabled())
				((ImageButton)sender).setAlpha(255);
		}

		// Returning true consumes every event, so the buttons' own touch handling never runs.
		return true;
	}

	// Posts the score off the UI thread; the click lock is cleared once the outcome is shown.
	void tweetResult(){
		// When offline, only an error alert is shown, and the lock is released at once because no
		// thread is started.
		if(!Utilities.isOnline()){
			Utilities.showAlertMessage(_context, _context.getString(R.string.TwitterResultNetworkError),
					_context.getString(R.string.TwitterResultConfirm)).show();
			MainViewController._main.isClickLocked = false;
			return;
		}
		_alert = new ProgressDialog(_context);
		_alert.setMessage(_context.getString(R.string.TwitterTweeting));
		_alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_alert.show();

		// The status text is the template resource formatted with the score.
		final String status = String.format(_context.getString(R.string.TwitterTemplate), _resultInfo.score);
		new Thread(new Runnable(){
			public void run() {
				// Starts as success and switches to the send-error message only if the post throws
				// TwitterException.
				int result = R.string.TwitterResultSuccess;
				try {
					_twitterEngine.tweetWithAccessToken(status);
				} catch (TwitterException te) {
					Const._LOG_WARN(String.format("tweetWithAccessToken: %s", te));
					result = R.string.TwitterResultSendError;
				}
				// A final copy, so the inner Runnable can capture the chosen message.
				final int message = result;
				// The dialogs and the lock are handled on the UI thread, so the dismissal, the
				// outcome alert and the unlock are posted there from the worker.
				MainViewController._main.runOnUiThread(new Runnable(){
					public void run() {
						_alert.dismiss();
						_alert = null;
						Utilities.showAlertMessage(_context, _context.getString(message),
								_context.getString(R.string.TwitterResultConfirm)).show();
						MainViewController._main.isClickLocked = false;
					}
				});
			}
		}).start();
	}
}
