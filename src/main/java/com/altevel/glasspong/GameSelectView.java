/*
 * Builds the mode selection screen: a back button in one layer and mode buttons stacked vertically
 * in a second layer, over a background whose height sets the scale. onTouch dims a pressed button
 * and ignores releases outside it. It then sets MainViewController._main.isClickLocked before
 * routing the tap to the main controller, so later taps are swallowed until other code clears the
 * flag. setNewStageBtnEnabled toggles the moonlight button from any thread.
 */
package com.altevel.glasspong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class GameSelectView extends FrameLayout implements View.OnTouchListener {

	Context _context;
	
	Bitmap _imgBack;
	
	ImageButton _btnBack;
	ImageButton[] _btnMode = new ImageButton[4];
	
	float _ratio;

	public GameSelectView(Context context){
		super(context);
		
		_context = context;
		
		_imgBack =
			Utilities.loadImage(_context, R.drawable.game_select_bg_select);
		// Scale from a 720-pixel reference height: a 1080-pixel background gives 1.5, so the
		// 50-unit top padding below becomes 75 pixels.
		_ratio = (float)_imgBack.getHeight() / 720;
		
		LinearLayout layer1 = new LinearLayout(_context);
		layer1.setGravity(Gravity.CENTER_VERTICAL);
		
		_btnBack = Utilities.createButton(_context,
			new PointF(4 * _ratio, -326 * _ratio),
			R.drawable.common_btn_menu, -1);
		_btnBack.setOnTouchListener(this);
		layer1.addView(_btnBack);
		
		LinearLayout layer2 = new LinearLayout(_context);
		layer2.setOrientation(LinearLayout.VERTICAL);
		layer2.setGravity(Gravity.CENTER);
		layer2.setPadding(0, (int)(50 * _ratio), 0, 0);
		{
			_btnMode[0] = Utilities.createButton(_context,
				new PointF(0, 30 * _ratio),
				R.drawable.game_select_btn_select_easy, -1);
			_btnMode[0].setOnTouchListener(this);
			layer2.addView(_btnMode[0]);
			
			_btnMode[3] = Utilities.createButton(_context,
				new PointF(0, 50 * _ratio),
				R.drawable.game_select_btn_select_moonlight, -1);
			_btnMode[3].setOnTouchListener(this);
			layer2.addView(_btnMode[3]);
		}
		
		this.addView(layer1);
		this.addView(layer2);
		
		
		// Moonlight mode starts out disabled
		_btnMode[3].setEnabled(false);
		_btnMode[3].setAlpha(128);
		
		this.drawRect();
	}
	
	/**
	 * Releases each button through Const.releaseObjFromView before the children are removed;
	 * afterwards drawRect has no bitmap to wrap.
	 */
	@Override
	public void removeAllViews(){
		_context = null;
		
		_imgBack = null;
		
		Const.releaseObjFromView(_btnBack);
		
		for(int i = 0; i < _btnMode.length; i++)
			Const.releaseObjFromView(_btnMode[i]);
		super.removeAllViews();
	}
	
	void drawRect(){
		BitmapDrawable bd = Added.makeBackground(_imgBack);
		this.setBackgroundDrawable(bd);
	}
	
	@Override
	public boolean onTouch(View sender, MotionEvent event) {

		// Pressing dims an enabled button to alpha 128 of 255.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(sender instanceof ImageButton){
				if(((ImageButton)sender).isEnabled())
					((ImageButton)sender).setAlpha(128);
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(sender instanceof ImageButton){
				if(((ImageButton)sender).isEnabled()){
					((ImageButton)sender).setAlpha(255);
					
					// A release outside the button's bounds restores it but dispatches nothing.
					if(event.getX() < 0 || event.getX() > ((ImageButton)sender).getWidth()
					|| event.getY() < 0 || event.getY() > ((ImageButton)sender).getHeight())
						return true;
				}
				
				if(MainViewController._main.isClickLocked) return true;
				MainViewController._main.isClickLocked = true;
				
				if(sender == _btnBack){
					MainViewController._main.hideGameSelectView();
				} else if(sender == _btnMode[0]){
					MainViewController._main.startGame(0);
				} else if(sender == _btnMode[1]){
					MainViewController._main.startGame(1);
				} else if(sender == _btnMode[2]){
					MainViewController._main.startGame(2);
				} else if(sender == _btnMode[3]){
					// The moonlight button opens menu entry 5 rather than calling startGame.
					MainViewController._main.onMenuSelect(5);
				}
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			// A cancelled press undims its button.
			if(sender instanceof ImageButton && ((ImageButton)sender).isEnabled())
				((ImageButton)sender).setAlpha(255);
		}
		
		// Consuming every event keeps the rest of the gesture, including ACTION_UP, on the same
		// button.
		return true; 
			
	}
	
	void setNewStageBtnEnabled(final boolean enabled){
		// Posted with runOnUiThread so callers off the UI thread can use it; enabled means full
		// alpha, disabled means half.
		MainViewController._main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_btnMode[3].setEnabled(enabled);
				if(enabled){
					_btnMode[3].setAlpha(255);
				}
				else{
					_btnMode[3].setAlpha(128);
				}
			}
		});
	}
	

}
