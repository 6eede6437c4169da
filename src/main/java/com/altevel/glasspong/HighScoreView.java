/*
 * Shows saved statistics from the default SharedPreferences in a table over a background, with a
 * back button that returns through MainViewController._main. drawRect both sets the background and
 * builds the table, reading each value once, so a HighScoreView shows the numbers stored when it
 * was constructed. Each row pairs a label TextView with a right-aligned value TextView. The
 * moonlight row appears only once a moonlight score above zero is saved. The touch handler follows
 * the same press, bounds and click-lock steps as the other menu views.
 */
package com.altevel.glasspong;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class HighScoreView extends FrameLayout implements View.OnTouchListener {

	Context _context;
	ImageButton _btnBack;
	Bitmap _imgBack;
	float _ratio;
	
	public HighScoreView(Context context){
		super(context);
		
		_context = context;
		
		// Create back ground.
		_imgBack = 
			Utilities.loadImage(_context, R.drawable.highscore_bg_highscore);
		// Ratio of the background height to 720, used to scale the button offset and row paddings;
		// a 1440-pixel image gives 2.0, so a 30-unit padding becomes 60 pixels.
		_ratio = (float)_imgBack.getHeight() / 720;
		
		LinearLayout layer1 = new LinearLayout(_context);
		layer1.setGravity(Gravity.CENTER_VERTICAL);
		// Create back button.
		_btnBack = Utilities.createButton(_context,
				new PointF(4 * _ratio, -326 * _ratio),
				R.drawable.common_btn_menu, -1);
		_btnBack.setOnTouchListener(this);
		layer1.addView(_btnBack);
		// Add back button as first layer.
		this.addView(layer1);

		
		// drawRect returns the finished table instead of adding it, so the constructor can set
		// padding and gravity before adding it as the second layer above the back button's layer.
		TableLayout layer2 = this.drawRect();
		{
			// Bottom padding shrinks the area the rows are centered in, so they sit higher by half
			// of 80 * _ratio.
			layer2.setPadding(0, 0, 0, (int)(80 * _ratio));
			layer2.setGravity(Gravity.CENTER);
		}
		this.addView(layer2);
	}
	
	@Override
	public void removeAllViews(){
		_context = null;
		
		_imgBack = null;
		
		// Only the back button is held in a field; the table rows go with super.removeAllViews.
		Const.releaseObjFromView(_btnBack);
		
		super.removeAllViews();
	}
	
	TableLayout drawRect(){
		BitmapDrawable bd = Added.makeBackground(_imgBack);
		this.setBackgroundDrawable(bd);
		
		Typeface typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		// Reads through the application context; a key missing from the store falls back to the 0
		// default given in each getInt.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext());
	    		
		TableLayout highscoreTable = new TableLayout(_context);
		{
			{
				// Add easy
				TableRow labelRow = new TableRow(_context);
				labelRow.setGravity(Gravity.CENTER);
				TextView labelEasy = new TextView(_context);
				{
					labelEasy.setText("Easy");
					labelEasy.setTypeface(typeface);
					labelEasy.setTextSize(18);
				}
				labelRow.addView(labelEasy);
				TextView textHSEasy = new TextView(_context);
				{
					// The easy score comes from highscore0 and is formatted as a plain integer.
					textHSEasy.setText(String.format("%d", pref.getInt("highscore0", 0)));
					textHSEasy.setTypeface(typeface);
					textHSEasy.setTextSize(18);
					textHSEasy.setPadding((int)(30 * _ratio), (int)(10 * _ratio), 0, 0);
					textHSEasy.setGravity(Gravity.RIGHT);
				}
				labelRow.addView(textHSEasy);
				highscoreTable.addView(labelRow);
			}
			// Add moonlight mode if we have highscore.
			int moonlightHS = pref.getInt("highscore3", 0);
			if( moonlightHS > 0 ) {
				TableRow labelRow = new TableRow(_context);
				labelRow.setGravity(Gravity.CENTER);
				TextView labelMoonlight = new TextView(_context);
				{
					labelMoonlight.setText("Moonlight");
					labelMoonlight.setTypeface(typeface);
					labelMoonlight.setTextSize(18);
				}
				labelRow.addView(labelMoonlight);
				TextView textHSMoonlight = new TextView(_context);
				{
					textHSMoonlight.setText(String.format("%d", moonlightHS));
					textHSMoonlight.setTypeface(typeface);
					textHSMoonlight.setTextSize(18);
					textHSMoonlight.setPadding((int)(30 * _ratio), (int)(10 * _ratio), 0, 0);
					textHSMoonlight.setGravity(Gravity.RIGHT);
				}
				labelRow.addView(textHSMoonlight);
				highscoreTable.addView(labelRow);
			}
			
			{
				TableRow labelRow = new TableRow(_context);
				labelRow.setGravity(Gravity.CENTER);
				TextView labelPlayCount = new TextView(_context);
				{
					// Statistic labels come from string resources, while the two mode labels are
					// literal text.
					labelPlayCount.setText(_context.getString(R.string.HighscorePlayCount));
					labelPlayCount.setTypeface(typeface);
					labelPlayCount.setTextSize(18);
				}
				labelRow.addView(labelPlayCount);
				TextView textHSPlayCount = new TextView(_context);
				{
					textHSPlayCount.setText(String.format("%d", pref.getInt("playCount", 0)));
					textHSPlayCount.setTypeface(typeface);
					textHSPlayCount.setTextSize(18);
					// This row's top padding is 30 units instead of 10, leaving a wider gap
					// between the score rows and the statistics rows.
					textHSPlayCount.setPadding((int)(30 * _ratio), (int)(30 * _ratio), 0, 0);
					textHSPlayCount.setGravity(Gravity.RIGHT);
				}
				labelRow.addView(textHSPlayCount);
				highscoreTable.addView(labelRow);
			}
			{
				TableRow labelRow = new TableRow(_context);
				labelRow.setGravity(Gravity.CENTER);
				TextView labelCupinCount = new TextView(_context);
				{
					labelCupinCount.setText(_context.getString(R.string.HighscoreCupinCount));
					labelCupinCount.setTypeface(typeface);
					labelCupinCount.setTextSize(18);
				}
				labelRow.addView(labelCupinCount);
				TextView textHSCupinCount = new TextView(_context);
				{
					// Shown as successes over attempts: 12 cups from 40 throws reads "12 / 40".
					textHSCupinCount.setText(String.format("%d / %d", pref.getInt("cupinCount", 0),
							pref.getInt("throwCount", 0)));
					textHSCupinCount.setTypeface(typeface);
					textHSCupinCount.setTextSize(18);
					textHSCupinCount.setPadding((int)(30 * _ratio), (int)(10 * _ratio), 0, 0);
					textHSCupinCount.setGravity(Gravity.RIGHT);
				}
				labelRow.addView(textHSCupinCount);
				highscoreTable.addView(labelRow);
			}
			{
				TableRow labelRow = new TableRow(_context);
				labelRow.setGravity(Gravity.CENTER);
				TextView labelComboMax = new TextView(_context);
				{
					labelComboMax.setText(_context.getString(R.string.HighscoreComboMax));
					labelComboMax.setTypeface(typeface);
					labelComboMax.setTextSize(18);
				}
				labelRow.addView(labelComboMax);
				TextView textHSComboMax = new TextView(_context);
				{
					// comboMax and boundMax are shown as stored; this view neither compares nor
					// updates them.
					textHSComboMax.setText(String.format("%d", pref.getInt("comboMax", 0)));
					textHSComboMax.setTypeface(typeface);
					textHSComboMax.setTextSize(18);
					textHSComboMax.setPadding((int)(30 * _ratio), (int)(10 * _ratio), 0, 0);
					textHSComboMax.setGravity(Gravity.RIGHT);
				}
				labelRow.addView(textHSComboMax);
				highscoreTable.addView(labelRow);
			}
			{
				TableRow labelRow = new TableRow(_context);
				labelRow.setGravity(Gravity.CENTER);
				TextView labelBoundMax = new TextView(_context);
				{
					labelBoundMax.setText(_context.getString(R.string.HighscoreBoundMax));
					labelBoundMax.setTypeface(typeface);
					labelBoundMax.setTextSize(18);
				}
				labelRow.addView(labelBoundMax);
				TextView textHSBoundMax = new TextView(_context);
				{
					textHSBoundMax.setText(String.format("%d", pref.getInt("boundMax", 0)));
					textHSBoundMax.setTypeface(typeface);
					textHSBoundMax.setTextSize(18);
					textHSBoundMax.setPadding((int)(30 * _ratio), (int)(10 * _ratio), 0, 0);
					textHSBoundMax.setGravity(Gravity.RIGHT);
				}
				labelRow.addView(textHSBoundMax);
				highscoreTable.addView(labelRow);
			}
		}
		
		return highscoreTable;
	}
	
	@Override
	public boolean onTouch(View sender, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(sender instanceof ImageButton){
				if(((ImageButton)sender).isEnabled())
					((ImageButton)sender).setAlpha(128);
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(sender instanceof ImageButton){
				if(((ImageButton)sender).isEnabled()){
					((ImageButton)sender).setAlpha(255);
					
					// A release off the button leaves it restored but triggers nothing.
					if(event.getX() < 0 || event.getX() > ((ImageButton)sender).getWidth()
						|| event.getY() < 0 || event.getY() > ((ImageButton)sender).getHeight())
						return true;
				}
				// Sets the shared lock before hiding the view; this class never clears it, so
				// later taps wait until other code resets it.
				if(MainViewController._main.isClickLocked) return true;
				MainViewController._main.isClickLocked = true;
				
				if(sender == _btnBack) {
					MainViewController._main.hideHighScoreView();
				}
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			// A cancelled press undims its button.
			if(sender instanceof ImageButton && ((ImageButton)sender).isEnabled())
				((ImageButton)sender).setAlpha(255);
		}
		
		// Consuming every event keeps the rest of the gesture on the same button.
		return true; 
			
	}
}
