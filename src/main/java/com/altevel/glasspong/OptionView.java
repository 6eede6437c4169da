/*
 * Builds the options screen: a back button, a volume cell and a Twitter account cell drawn over a
 * scaled background. The constructor loads the saved volume and prepares the auth view and dialog
 * listeners before drawRect builds two stacked tables, one for the cell images and one for the
 * label rows. onTouch dims a button on press, ignores a release outside its bounds, takes the
 * shared click lock in MainViewController and dispatches. touchesEnded then cycles and saves the
 * volume, asks to sign out, or fades in the Twitter auth view. Each action clears the lock when it
 * finishes, in an animation-end callback where it animates.
 */
package com.altevel.glasspong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.altevel.glasspong.other.UIAlertView;

public class OptionView  extends FrameLayout implements  View.OnTouchListener {

	/**
	 * Holds the most recently constructed instance.
	 */
	public static OptionView _main;
	// context
	Context _context;
	
	ImageButton _btnBack;
	
	/**
	 * Index 0 is the volume cell and 1 the Twitter cell, matching the values onTouch stores in
	 * _selectedBtnIndex.
	 */
	ImageButton[] _imageButton = new ImageButton[2];
	TextView volumeText;
	TextView twitterText;
	TwitterAuthView _twitterAuthView;
	/**
	 * Filled by initAlertView: [0] signs out and refreshes the label, [1] does nothing.
	 */
	DialogInterface.OnClickListener[] alertListener = new DialogInterface.OnClickListener[2];
	
	boolean _isProductRequested;

	Bitmap _imgBack;
	Bitmap _imgCell;
	Bitmap _imgCellMask;

	/**
	 * Scale against a 720-pixel-high background; a 1080-pixel image gives 1.5, so the back
	 * button's -326 offset becomes -489.
	 */
	float _ratio;
	/**
	 * -1 means no cell is waiting for touchesEnded.
	 */
	int _selectedBtnIndex;
	int _volume;

	public OptionView(Context context) {
		super(context);
		_main = this;
		
		_context = context;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext());
		_imgBack = Utilities.loadImage(_context,R.drawable.option_bg_option );
		// Dividing by the float 720.0f keeps the fraction instead of truncating to an integer.
		_ratio = _imgBack.getHeight() / 720.0f;
		_selectedBtnIndex = -1;  
		// Created before drawRect, because updateTwitterText reads its authorization state.
		_twitterAuthView=new TwitterAuthView(_context);
		
		LinearLayout layer1=new LinearLayout(_context);
		layer1.setGravity(Gravity.CENTER_VERTICAL);
		PointF position = new PointF(4 * _ratio, -326 * _ratio);
		_btnBack = Utilities.createButton(_context, position, R.drawable.common_btn_menu, -1);
		_btnBack.setOnTouchListener(this);
		layer1.addView(_btnBack);
		
		addView(layer1);
		
		_imgCell = Utilities.loadImage(_context,R.drawable.option_btn_option_cell);
		_imgCellMask = Utilities.loadImage(_context,R.drawable.option_btn_option_cell_mask) ;
		// Defaults to 5, the top of the 0 to 5 range that touchesEnded cycles through.
		_volume = pref.getInt("volume", 5); 
		// The listeners must exist before any sign-out dialog is built.
		initAlertView();
		
		TableLayout layer2=new TableLayout(_context);
		layer2.setPadding(0, (int)(50*_ratio), 0, 0);
		layer2.setGravity(Gravity.CENTER);		
		TableLayout layer3=new TableLayout(_context);
		layer3.setPadding(0, 0, 0, 0);
		layer3.setGravity(Gravity.CENTER);		
		// Runs after _volume is loaded, since updateVolumeText reads it.
		drawRect(layer2,layer3);
		
		addView(layer2);
		// layer3 is added after layer2, so the label rows draw on top of the cell images.
		addView(layer3);
	}
	
	/**
	 * Drops the context, bitmaps and auth view before detaching children; the touch and dialog
	 * code that uses them has nothing to act on afterwards.
	 */
	public void removeAllViews()
	{
		_context=null;
		Const.releaseObjFromView(_twitterAuthView);
		_twitterAuthView=null;
		_imgBack = null;
		Const.releaseObjFromView(_btnBack);
		_imgCell = null;
		_imgCellMask = null;
		super.removeAllViews();
		
	}
	
	void drawRect(TableLayout layer2 ,TableLayout layer3)
	{
		//draw back
		BitmapDrawable bd = Added.makeBackground(_imgBack);
		this.setBackgroundDrawable(bd);
			
		
		
		Typeface typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
				

		// Button position.
		int j = 0;
		// font size.
		float fontsize = 16.0f;
		// Button space.
		int m = 80;

		
		
		TableRow trVolume=new TableRow(_context);
		trVolume.setGravity(Gravity.CENTER);
		trVolume.setPadding(0, (int)(50*_ratio), 0, 0);
		
		// Volume button
		{			
			
			// Only the image goes into layer2; its text sits in the matching row of layer3.
			_imageButton[0] = Utilities.createButton(_context, new PointF(j, 0), _imgCell);
			_imageButton[0].setOnTouchListener(this);
			layer2.addView(_imageButton[0]);			
				
			TextView tv=new TextView(_context);
			tv.setText(getResources().getString(R.string.SettingsVolume));
			tv.setTypeface(typeface);
			tv.setTextSize(fontsize);
			trVolume.addView(tv);
			
			volumeText=new TextView(_context);
			volumeText.setTypeface(typeface);
			volumeText.setTextSize(fontsize);
			// volumeText is assigned just above, so the update has a view to write to.
			updateVolumeText();
			volumeText.setPadding((int)(40*_ratio), 0, 0, 0);
			volumeText.setGravity(Gravity.RIGHT);
			trVolume.addView(volumeText);
			
		}
		
		layer3.addView(trVolume);
		
		
		TableRow trTwitter=new TableRow(_context);
		trTwitter.setGravity(Gravity.CENTER);
		trTwitter.setPadding(0, (int)(m*_ratio), 0, 0);
		// Twitter button
		{
			// The second cell sits 60 scaled pixels below the first.
			_imageButton[1] = Utilities.createButton(_context, new PointF(j, 60 * _ratio), _imgCell);
			_imageButton[1].setOnTouchListener(this);
			layer2.addView(_imageButton[1]);
			
			TextView tv=new TextView(_context);
			String title=getResources().getString(R.string.SettingsTwitterAccount);
			tv.setText(title);
			tv.setTypeface(typeface);
			tv.setTextSize(fontsize);
			trTwitter.addView(tv);
			
			twitterText=new TextView(_context);
			twitterText.setTypeface(typeface);
			twitterText.setTextSize(fontsize);
			updateTwitterText();
			twitterText.setPadding((int)(40*_ratio), 0, 0, 0);
			twitterText.setGravity(Gravity.RIGHT);
			trTwitter.addView(twitterText);
						
			
			
		}
		layer3.addView(trTwitter);


		// button selected.
		if (_selectedBtnIndex >= 0) {
			
			ImageButton btn = new ImageButton(_context);
			btn.setImageBitmap(_imgCell);
			layer2.addView(btn);
			

					}
		
	}

	@Override
	public boolean onTouch(View sender, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (sender instanceof ImageButton)
			{
				if( ((ImageButton)sender).isEnabled() )
					((ImageButton)sender).setAlpha(128);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (sender instanceof ImageButton)
			{
				if( ((ImageButton)sender).isEnabled() )
				{
					((ImageButton)sender).setAlpha(255);
				
					// A release outside the button's bounds restores the alpha but triggers no
					// action.
					if (event.getX() < 0
							|| event.getX() > ((ImageButton)sender).getWidth()
							|| event.getY() < 0
							|| event.getY() > ((ImageButton)sender).getHeight()) {
						return true;
					}
				}
				
				// The shared lock blocks a second action until the current one ends; every branch
				// below must clear it, at once or when its animation ends.
				if (MainViewController._main.isClickLocked == true) {
					return true;
				}
				MainViewController._main.isClickLocked = true;

				if (sender == _btnBack) {
					MainViewController._main.hideOptionView();
				} else if (sender == _imageButton[0]) {
					_selectedBtnIndex = 0;
					touchesEnded();
				} else if (sender == _imageButton[1]) {
					_selectedBtnIndex = 1;
					touchesEnded();
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancelled press undims its button.
			if (sender instanceof ImageButton && ((ImageButton)sender).isEnabled())
				((ImageButton)sender).setAlpha(255);
		}

		return true;
	}

	void didShowAuthView() {

		_btnBack.setEnabled(false);
		_imageButton[0].setEnabled(false);
		_imageButton[1].setEnabled(false);
	}

	/**
	 * Re-enables the buttons and refreshes the label, then fades the auth view out over 500 ms and
	 * removes it in the end callback, which also releases the click lock.
	 */
	public void hideTwitterAuthView(String url) {

		_btnBack.setEnabled(true);
		_imageButton[0].setEnabled(true);
		_imageButton[1].setEnabled(true);

		// set label
		updateTwitterText();
		
		
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		// fillAfter keeps the view fully transparent until didHideTwitterAuthView removes it.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				didHideTwitterAuthView();
				MainViewController._main.isClickLocked = false;
			}

			
		});
		_twitterAuthView.startAnimation(animation);
		

	}

	void didHideTwitterAuthView() {
		removeView(_twitterAuthView);
	}

	void touchesEnded() {
		// Does nothing unless onTouch stored a cell index first.
		if (_selectedBtnIndex >= 0) {

			int idx = _selectedBtnIndex;
			// Clears the index before acting, so a repeated call does no second action.
			_selectedBtnIndex = -1;

			if (idx == 0) {
				// Steps through 0 to 5 and wraps: 5 becomes 6, which resets to 0 and shows OFF; 0
				// becomes 1.
				_volume += 1;
				if (_volume > 5) {
					_volume = 0;
				}
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext());
				SharedPreferences.Editor editor=pref.edit();
				editor.putInt("volume", _volume);
				// commit writes synchronously, so the new value is stored before the label
				// changes.
				editor.commit();
				
				updateVolumeText();

				MainViewController._main.isClickLocked = false;
			} else if (idx == 1) {
				// Twitterを認証済みの場合はログアウトへ。
				if (_twitterAuthView.isAuthorized()) {
					
					// The sign-out dialog gets alertListener, whose confirm entry signs out and
					// refreshes twitterText.
					AlertDialog alert = new UIAlertView(_context, "", getResources().getString(R.string.TwitterSignout), getResources().getString(R.string.TwitterTweetInputCancel), getResources().getString(R.string.TwitterSignoutConfirm), null, alertListener  ).create();
					alert.show();			
					
					// The lock is released as soon as the dialog is shown, not when it is
					// answered.
					MainViewController._main.isClickLocked = false;
				} else {

					// Kept invisible while it is reattached, so it first appears through the
					// fade-in.
					_twitterAuthView.setVisibility(View.INVISIBLE);

					// A view can have only one parent, and addView throws if it is already
					// attached, so any earlier parent gives it up first.
					ViewGroup vg = (ViewGroup) _twitterAuthView.getParent();
					if (vg != null)
						vg.removeView(_twitterAuthView);
					addView(_twitterAuthView);

			    	AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(500);
					animation.setFillAfter(true);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The buttons are disabled only after the 0-to-1 fade over 500 ms
							// ends, and the click lock stays held until then.
							didShowAuthView();
							MainViewController._main.isClickLocked = false;
						}

						
					});
					_twitterAuthView.startAnimation(animation);
			    	  
					_twitterAuthView.setVisibility(View.VISIBLE);
				}
			} 
		}
	}
	
	 void initAlertView() 
	 {
		//alert listener
		 alertListener[1]= new DialogInterface.OnClickListener(){
	         public void onClick(DialogInterface dialog, int which){
	         }
		  };
		  
		  alertListener[0]= new DialogInterface.OnClickListener(){
	         public void onClick(DialogInterface dialog, int which){
	        	 	_twitterAuthView.doSignOut();
	        	 	updateTwitterText();
	         }
		  };	
		  
	 }
	 
		private void updateVolumeText()
		{
			// Zero shows OFF; any other level shows its number, so 3 shows "3".
			volumeText.setText( _volume == 0 ? "OFF" : String.format("%d", _volume ));
		}
		
		public void updateTwitterText()
		{
			// Called again after sign-in and sign-out, so the label follows isAuthorized.
			twitterText.setText(_twitterAuthView.isAuthorized() ? getResources().getString(R.string.SettingsTwitterAuthrized) : getResources().getString(R.string.SettingsTwitterNotAuthrized));
		}

}
