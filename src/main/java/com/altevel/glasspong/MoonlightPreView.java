/*
 * Shows the moonlight preview screen: a close button near one corner and an open button near the
 * bottom edge, each in its own centered layer, over a background whose bitmap size sets their
 * offsets. On a release inside an enabled button, onTouch takes
 * MainViewController._main.isClickLocked. It then either hides this view or hands off to the main
 * controller's open handler.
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

public class MoonlightPreView extends FrameLayout implements View.OnTouchListener {

	Context _context;
	
	Bitmap _imgBack;
	
	ImageButton _btnClose;
	ImageButton _btnOpen;
	
	float _ratio;
	
	public MoonlightPreView(Context context){
		super(context);
		_context = context;
		
		_imgBack = 
			Utilities.loadImage(context, R.drawable.game_moonlight_bg_moonlight);
		_ratio = (float)_imgBack.getHeight() / 720;
		
		LinearLayout layer1 = new LinearLayout(_context);
		layer1.setGravity(Gravity.CENTER);
		{
			// Offsets come from the bitmap size: a 1280x720 background gives x 1280, y 360 and
			// ratio 1, so the close button gets (1180, -330) and the open button gets (0, 300).
			int x = _imgBack.getWidth();
			int y = _imgBack.getHeight() / 2;
			
			_btnClose = Utilities.createButton(context,
				new PointF(x- 100 * _ratio, -y + 30 * _ratio),
				R.drawable.game_moonlight_btn_close, -1);
			_btnClose.setOnTouchListener(this);
			layer1.addView(_btnClose);
		}
		addView(layer1);
		
		LinearLayout layer2 = new LinearLayout(_context);
		layer2.setGravity(Gravity.CENTER);
		{
			int y = _imgBack.getHeight() / 2;
			_btnOpen = Utilities.createButton(context,
				new PointF(0, y - 60 * _ratio),
				R.drawable.game_moonlight_btn_moonlight_ok, -1);
			_btnOpen.setOnTouchListener(this);
			layer2.addView(_btnOpen);
		}
		addView(layer2);
		
		this.drawRect();
	}
	
	@Override
	public void removeAllViews(){
		// Clears the references and releases both buttons before the children are removed;
		// afterwards drawRect has no bitmap to wrap.
		_context = null;
		_imgBack = null;
		
		Const.releaseObjFromView(_btnClose);
		Const.releaseObjFromView(_btnOpen);
		
		super.removeAllViews();
	}
	
	void drawRect(){
		BitmapDrawable bd = Added.makeBackground(_imgBack);
		this.setBackgroundDrawable(bd);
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
					
					// Releasing outside the button restores its alpha and skips the action.
					if(event.getX() < 0 || event.getX() > ((ImageButton)sender).getWidth()
							|| event.getY() < 0 || event.getY() > ((ImageButton)sender).getHeight())
							return true;
				}
				// Only one tap is acted on: the lock is set before either hand-off, and nothing
				// here clears it.
				if(MainViewController._main.isClickLocked) return true;
				MainViewController._main.isClickLocked = true;

				if(sender == _btnClose){
					MainViewController._main.hideMoonlightPreView();
				}
				else if(sender == _btnOpen){
					MainViewController._main.showTapjoyView();
				}
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			// A cancelled press undims its button.
			if(sender instanceof ImageButton && ((ImageButton)sender).isEnabled())
				((ImageButton)sender).setAlpha(255);
		}
		
		return true; 
	}

}
