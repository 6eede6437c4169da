/*
 * Shows a five-page help screen: all page images are stacked invisible in one FrameLayout, only
 * the current one is made visible, and a "n / 5" counter label sits under them. The back and
 * forward arrows fade the adjacent page in and the current page out, move _pageNo, disable the
 * arrow at either end and rebuild the counter through drawRect. The back button and the click lock
 * work as on the other menu screens, routing through MainViewController._main.
 */
package com.altevel.glasspong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altevel.glasspong.other.UIImageView;

public class HelpView extends FrameLayout implements View.OnTouchListener {

	public static final int kHelpPageNum = 5;
	
	Context _context;
	
	Bitmap _imgBack;
	
	ImageButton _btnBack;
	ImageButton[] _btnPage = new ImageButton[2];
	
	/**
	 * Pages in display order; the index equals _pageNo, which stays within 0 to kHelpPageNum - 1
	 * because the arrow for an end is disabled on reaching it.
	 */
	ImageView[] _imgHelp = new ImageView[kHelpPageNum];
	
	float _ratio;
	
	/**
	 * Children: index 0 is the page frame, and index 1 is the counter label that drawRect swaps
	 * out.
	 */
	LinearLayout layoutHelp;
	int _pageNo;
	
	public HelpView(Context context){
		super(context);
		_context = context;
		
		_imgBack =
			Utilities.loadImage(_context, R.drawable.help_bg_help);
		_ratio = (float)_imgBack.getHeight() / 720;
		
		LinearLayout layer1 = new LinearLayout(_context);
		{
			layer1.setGravity(Gravity.CENTER_VERTICAL);
			
			_btnBack = Utilities.createButton(_context,
				new PointF(4 * _ratio, -326 * _ratio),
				R.drawable.common_btn_menu, -1);
			_btnBack.setOnTouchListener(this);
			layer1.addView(_btnBack);
		}
		addView(layer1);
		
		Bitmap image = Utilities.loadImage(_context, R.drawable.help_help_page1);
		_imgHelp[0] = new UIImageView(_context, image);
		image = Utilities.loadImage(_context, R.drawable.help_help_page2);
		_imgHelp[1] = new UIImageView(_context, image);
		image = Utilities.loadImage(_context, R.drawable.help_help_page3);
		_imgHelp[2] = new UIImageView(_context, image);
		image = Utilities.loadImage(_context, R.drawable.help_help_page4);
		_imgHelp[3] = new UIImageView(_context, image);
		image = Utilities.loadImage(_context, R.drawable.help_help_page5);
		_imgHelp[4] = new UIImageView(_context, image);
		
		layoutHelp = new LinearLayout(_context);
		{
			layoutHelp.setOrientation(LinearLayout.VERTICAL);
			layoutHelp.setGravity(Gravity.CENTER);
			layoutHelp.setPadding(0, (int)(70 * _ratio), 0, 0);
		}
		addView(layoutHelp);
		
		FrameLayout layer2 = new FrameLayout(_context);
		{
			layoutHelp.addView(layer2);
			
			// All pages start invisible so only page 0 shows; later pages become visible as they
			// are faded in.
			for(int i = 0; i < kHelpPageNum; i++){
				layer2.addView(_imgHelp[i]);
				_imgHelp[i].setVisibility(View.INVISIBLE);
			}
			
			_pageNo = 0;
			_imgHelp[0].setVisibility(View.VISIBLE);
		}
		
		// Must run after layer2 is added to layoutHelp, so the counter lands at index 1, the slot
		// that every later call replaces.
		this.drawRect();
		
		LinearLayout layer3 = new LinearLayout(_context);
		{
			layer3.setOrientation(LinearLayout.HORIZONTAL);
			layer3.setGravity(Gravity.CENTER);
			
			// The back arrow is offset by the background width to the side opposite the forward
			// arrow; on a 1280x720 background the x offsets are -1200 and 1200.
			_btnPage[0] = Utilities.createButton(_context,
				new PointF(-_imgBack.getWidth() + 80 * _ratio, 280 * _ratio),
				R.drawable.help_btn_help_back, -1);
			_btnPage[0].setOnTouchListener(this);
			layer3.addView(_btnPage[0]);
		}
		addView(layer3);
		
		LinearLayout layer4 = new LinearLayout(_context);
		{
			layer4.setOrientation(LinearLayout.HORIZONTAL);
			layer4.setGravity(Gravity.CENTER);
			
			_btnPage[1] = Utilities.createButton(_context,
				new PointF(_imgBack.getWidth() - 80 * _ratio, 280 * _ratio),
				R.drawable.help_btn_help_forward, -1);
			_btnPage[1].setOnTouchListener(this);
			layer4.addView(_btnPage[1]);
		}
		addView(layer4);
		
		// Page 0 comes first, so the back arrow starts disabled and dimmed.
		_btnPage[0].setEnabled(false);
		_btnPage[0].setAlpha(128);
	}
	
	@Override
	public void removeAllViews(){
		_context = null;
		_imgBack = null;
		
		Const.releaseObjFromView(_btnBack);
		Const.releaseObjFromView(_btnPage[0]);
		Const.releaseObjFromView(_btnPage[1]);
		
		for(int i = 0; i < kHelpPageNum; i++) Const.releaseObjFromView(_imgHelp[i]);
		
		super.removeAllViews();
	}
	
	/**
	 * Needs _context and _imgBack, which removeAllViews clears, so it only works before teardown.
	 */
	void drawRect(){
		BitmapDrawable bd = Added.makeBackground(_imgBack);
		this.setBackgroundDrawable(bd);
		
		Typeface typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		// The counter is one-based: _pageNo 0 shows "1 / 5".
		String subString = String.format("%d / %d", _pageNo + 1, kHelpPageNum);
		
		TextView pagecountLabel = new TextView(_context);
		{
			pagecountLabel.setGravity(Gravity.CENTER);
			pagecountLabel.setText(subString);
			pagecountLabel.setTypeface(typeface);
			pagecountLabel.setTextSize(18);
			pagecountLabel.setPadding(0, (int)(60 * _ratio), 0, 0);
		}
		
		// Replace the previous page counter label, if any
		if(layoutHelp.getChildCount() > 1) layoutHelp.removeViewAt(1);
		
		layoutHelp.addView(pagecountLabel);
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
					
					if(event.getX() < 0 || event.getX() > ((ImageButton)sender).getWidth()
					|| event.getY() < 0 || event.getY() > ((ImageButton)sender).getHeight())
						return true;
				}
				
				if(MainViewController._main.isClickLocked) return true;
				MainViewController._main.isClickLocked = true;
				
				if(sender == _btnBack){
					MainViewController._main.hideHelpView();
				}else if(sender == _btnPage[0]){
					// Fades in the previous page over 500 ms; setFillAfter keeps the final alpha
					// once the animation ends.
					AlphaAnimation ani1 = new AlphaAnimation(0.0f, 1.0f);
					ani1.setDuration(500);
					ani1.setFillAfter(true);
					_imgHelp[_pageNo - 1].startAnimation(ani1);
					_imgHelp[_pageNo - 1].setVisibility(View.VISIBLE);
					
					// The current page fades to alpha 0 but keeps its VISIBLE flag, so a page once
					// shown stays in the frame at zero alpha until it is faded in again.
					AlphaAnimation ani2 = new AlphaAnimation(1.0f, 0.0f);
					ani2.setDuration(500);
					ani2.setFillAfter(true);
					_imgHelp[_pageNo].startAnimation(ani2);
					
					_pageNo--;
					
					_btnPage[0].setAlpha(255);
					_btnPage[1].setAlpha(255);
					// Both arrows were reset to full alpha above; from _pageNo 1 a tap lands on 0
					// and disables the back arrow again.
					if(_pageNo <= 0){
						_btnPage[0].setEnabled(false);
						_btnPage[0].setAlpha(128);
					}
					_btnPage[1].setEnabled(true);
					this.drawRect();
					// A page turn releases the lock at once, since it does not leave the screen,
					// so the next arrow tap is accepted.
					MainViewController._main.isClickLocked = false;
				}else if(sender == _btnPage[1]){
					AlphaAnimation ani1 = new AlphaAnimation(0.0f, 1.0f);
					ani1.setDuration(500);
					ani1.setFillAfter(true);
					_imgHelp[_pageNo + 1].startAnimation(ani1);
					_imgHelp[_pageNo + 1].setVisibility(View.VISIBLE);
					
					AlphaAnimation ani2 = new AlphaAnimation(1.0f, 0.0f);
					ani2.setDuration(500);
					ani2.setFillAfter(true);
					_imgHelp[_pageNo].startAnimation(ani2);

					_pageNo++;
					
					_btnPage[0].setAlpha(255);
					_btnPage[1].setAlpha(255);
					// From _pageNo 3 a tap moves to 4, which is kHelpPageNum - 1, so forward is
					// disabled and the label reads "5 / 5".
					if(_pageNo >= kHelpPageNum - 1){
						_btnPage[1].setEnabled(false);
						_btnPage[1].setAlpha(128);
					}
					_btnPage[0].setEnabled(true);
					this.drawRect();
					MainViewController._main.isClickLocked = false;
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
