/*
 * Builds the title screen: a splash image over a scaled background, then a logo, a centred column
 * of menu buttons and one extra right-aligned button, with looping background music.
 * startShowTitle fades the splash out and chains into startShowMenu, which animates the logo and
 * buttons in. A touch dims the pressed button; releasing inside it takes the shared click lock on
 * MainViewController._main and reports the button's index through onMenuSelect. Music volume is
 * ramped by a daemon Timer whose ticks are posted through a Handler, so onFadeinAudio and
 * onFadeoutAudio run on the thread that called fadeinBGM or fadeoutBGM.
 */
package com.altevel.glasspong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altevel.glasspong.other.UIImageView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The view is its own touch listener, so every registered button shares one handler and the
 * isPushed flag.
 */
public class TitleView extends FrameLayout implements View.OnTouchListener{
	
	/**
	 * Size of _button; the last index, 5, goes in the right-aligned layer2 and the others in the
	 * centred layer1.
	 */
	public static final int kButtonNum = 6;
	Context				_context;
	ImageView			_titleView;									// タイトル画像
	ImageView			_loadingView;
	ImageButton[]		_button = new ImageButton[kButtonNum];		// ボタン

	MediaPlayer			_audio;										// BGM
	/**
	 * Fade position, moved by 0.05 per tick; the player is given a fifth of it.
	 */
	float				_volume_cur;								// ボリュームのカレント値
	/**
	 * Saved volume setting read in fadeinBGM, default 5; the fade-in stops at a fifth of it.
	 */
	int					_volume;									// ボリューム
	Timer				_audioControlTimer;
	Handler				mHandler;
	/**
	 * Set when fadeinBGM starts playback and cleared by fadeoutBGM; restartBGM acts only while it
	 * is true.
	 */
	boolean				_isPlaying;
	
	/**
	 * Scale from a 720-pixel design height to the loaded background's height; e.g. a 1080-pixel
	 * image gives 1.5, so layer2's bottom padding becomes 150 px.
	 */
	float				_ratio;
	
	/**
	 * True only when the last ACTION_DOWN was accepted, so a release without an accepted press is
	 * ignored.
	 */
	private boolean		isPushed = false;							// ボタンを押しているか
	
	public TitleView( Context theContext )
	{
		super(theContext);
		
		_context = theContext;
		_isPlaying = false;
		
		// 画像読み込み
		Bitmap preLoadImage = Utilities.loadImage(_context, R.drawable.title_bg_title);
		
		// 背景セット
		BitmapDrawable bd = Added.makeBackground(preLoadImage);
		this.setBackgroundDrawable(bd);

		_ratio = preLoadImage.getHeight() / 720.0f;
		
		// Added first so the button layouts added later draw above the splash.
		_loadingView = new UIImageView(_context, Utilities.loadImage(_context, R.drawable.splash));
		this.addView(_loadingView);

	    // ボタンを配置
    	LinearLayout layer1 = new LinearLayout(_context);
    	layer1.setPadding(0, 0, 0, 0);
    	layer1.setOrientation(LinearLayout.VERTICAL);
    	layer1.setGravity(Gravity.CENTER_VERTICAL);
    	
    	LinearLayout layer2 = new LinearLayout(_context);
    	layer2.setPadding(0, 0, 0, (int)(100.0f*_ratio));
    	layer2.setOrientation(LinearLayout.VERTICAL);
    	layer2.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
    	
		_titleView = new UIImageView(_context, Utilities.loadImage(_context, R.drawable.title_logo_title));
		// Kept hidden until startShowMenu fades it in.
		_titleView.setVisibility(INVISIBLE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0,0,0,0);
		layer1.addView(_titleView, layoutParams);
		
		// ボタンをセット
	    _button[0] = Utilities.createButton(_context, new PointF(0.0f, 30.0f*_ratio), R.drawable.title_btn_play, -1);
	    _button[1] = Utilities.createButton(_context, new PointF(0.0f, 30.0f*_ratio), R.drawable.title_btn_high_score, -1);
	    _button[2] = Utilities.createButton(_context, new PointF(0.0f, 30.0f*_ratio), R.drawable.title_btn_achievement, -1);
	    _button[3] = Utilities.createButton(_context, new PointF(0.0f, 30.0f*_ratio), R.drawable.title_btn_help, -1);
	    _button[4] = Utilities.createButton(_context, new PointF(0.0f, 30.0f*_ratio), R.drawable.title_btn_option, -1);
	    _button[5] = Utilities.createButton(_context, new PointF(0.0f, 230.0f*_ratio), R.drawable.title_btn_moonlight, -1);

	    for (int i = 0; i < kButtonNum; i++) {
	    	// Index 2 gets no touch listener and is placed in neither layout, though startShowMenu
	    	// still animates it.
	    	if (i == 2) continue;
	    	_button[i].setOnTouchListener(this);
	        _button[i].setVisibility(INVISIBLE);
	        if(i < kButtonNum - 1){
	        	layer1.addView(_button[i]);
	        }else{
	        	layer2.addView(_button[i]);
	        }
	    }
	    this.addView(layer1);
	    this.addView(layer2);
	    
	    // ボタン初期化
	    // Achievementを無効化
	    _button[2].setEnabled(false);
	    _button[2].setAlpha(128);
	    // 新ステージボタンを無効化
	    _button[5].setEnabled(false);
	    _button[5].setAlpha(128);
	    
	    // BGM読み込み
	    _audio = MediaPlayer.create(_context, R.raw.bgm_main);
	    if (_audio != null) {
	    	_audio.setLooping(true);
	    }
	}
	
	/**
	 * Stops and releases the player, cancels any fade timer and releases each view before the
	 * framework removal runs; _audio and _context are null afterwards, so the fade and BGM methods
	 * must not be called after this.
	 */
	public void removeAllViews()
	{
		// 音楽を停止
	    if (_audio != null)
	    {
	        if (_audio.isPlaying()) _audio.stop();
	        _audio.release();
	        _audio = null;
	    }
	    if (_audioControlTimer != null) {
	    	_audioControlTimer.cancel();
	    	_audioControlTimer.purge();
	    	_audioControlTimer = null;
	    }
	    _context = null;
	    
	    for (int i = 0; i < kButtonNum; i++) {
	    	Const.releaseObjFromView(_button[i]);
	    }
	    Const.releaseObjFromView(_titleView);
	    _titleView = null;
	    Const.releaseObjFromView(_loadingView);
	    _loadingView = null;
	    
		super.removeAllViews();
	}
	
	// ボタンを押下された時
	public boolean onTouch(View sender, MotionEvent event)
	{
		// While the click lock is held a press is not accepted; otherwise an enabled button dims
		// to half alpha to show it is held.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			if (!(sender instanceof ImageButton)) return true;
			if(MainViewController._main.isClickLocked)isPushed = false;
			else if(((ImageButton)sender).isEnabled()){
				((ImageButton)sender).setAlpha(128);
				isPushed = true;
			}
		}else if (event.getAction() == MotionEvent.ACTION_UP){
			if (!(sender instanceof ImageButton)) return true;
			if(!isPushed) return true;
			if(((ImageButton)sender).isEnabled()){
				((ImageButton)sender).setAlpha(255);
				// Lifting outside the button's bounds undims it but selects nothing; e.g. a getX()
				// of -3, or one beyond getWidth(), returns here.
				if (event.getX()<0 || event.getX()>((ImageButton)sender).getWidth()
		    			 || event.getY()<0 || event.getY()>((ImageButton)sender).getHeight()) return true;
			}
			// The lock is taken before onMenuSelect so a second release cannot pick another item;
			// the index passed is the button's slot in _button, e.g. 4 for the title_btn_option
			// button.
			if(!MainViewController._main.isClickLocked){
				MainViewController._main.isClickLocked = true;
		    	for (int i = 0; i < kButtonNum; i++) {
		    		if (sender != _button[i]) continue;
		    		
		    		MainViewController._main.onMenuSelect(i);
		    		return true;
		    	}
			}
		}else if (event.getAction() == MotionEvent.ACTION_CANCEL){
			// A cancelled press selects nothing and undims its button.
			if (!(sender instanceof ImageButton)) return true;
			if(((ImageButton)sender).isEnabled()) ((ImageButton)sender).setAlpha(255);
			isPushed = false;
		}

        return true;
	}
	
	// 音量を上げる
	void onFadeinAudio(){
		// 音量が規定値に達したら止める
		_volume_cur += 0.05;
		_audio.setVolume(_volume_cur/5, _volume_cur/5);
		if (_volume_cur >= _volume * 0.2) {
			_volume_cur = (float)(_volume * 0.2);
			_audio.setVolume(_volume_cur/5, _volume_cur/5);
			// Cancelling stops further ticks; the Timer stays in the field, and the next fade
			// cancels and replaces it.
			if (_audioControlTimer!=null) {
				_audioControlTimer.cancel();
				_audioControlTimer.purge();
			}
		}
	}
	
	// 音量を下げる
	void onFadeoutAudio(){
		// もし音量が規定以下なら
		_volume_cur -= 0.05;
		_audio.setVolume(_volume_cur/5, _volume_cur/5);
		if (_volume_cur <= 0.0) {
			_volume_cur = 0;
			// Clamped to exactly 0, since float steps of 0.05 can go below zero.
			_audio.setVolume(_volume_cur, _volume_cur);
			// stop & ready
			if (_audio.isPlaying()) {
				_audio.stop();
		        // A stopped MediaPlayer must be prepared again before it can start, so it is
		        // readied here for the next fadeinBGM.
		        _audio.prepareAsync();
			}
			if (_audioControlTimer!=null) {
				_audioControlTimer.cancel();
				_audioControlTimer.purge();
			}
		}
	}
	
	void startShowTitle(){
		// Fades the splash out over 1.5 s; fillAfter keeps it transparent, and the end callback
		// chains into startShowMenu.
		AlphaAnimation		aAnim = new AlphaAnimation(1.0f, 0.0f);
		aAnim.setDuration(1500);
		aAnim.setFillAfter(true);
		aAnim.setAnimationListener(new Animation.AnimationListener(){
        	public void onAnimationStart(Animation animation) {
        	}
        	public void onAnimationEnd(Animation animation) {
        		startShowMenu();
        	}
        	public void onAnimationRepeat(Animation animation) {
        	}
		});
		_loadingView.startAnimation(aAnim);
	}
	
	void startShowMenu(){
		_loadingView.setVisibility(INVISIBLE);
		AlphaAnimation		aAnim = new AlphaAnimation(0.0f, 1.0f);
		aAnim.setDuration(700);
		aAnim.setFillAfter(true);
		_titleView.startAnimation(aAnim);
		_titleView.setVisibility(VISIBLE);
		
		for (int i = 0; i < kButtonNum; i++) {
			// Each button slides in from 100*_ratio px to the left while fading in, both over 700
			// ms; at ratio 1.5 it starts 150 px left.
			TranslateAnimation	tAnim = new TranslateAnimation(-100.0f * _ratio, 0.0f, 0.0f, 0.0f);
			AlphaAnimation		aAnim_ = new AlphaAnimation(0.0f, 1.0f);
			AnimationSet		anim = new AnimationSet(true);
			anim.addAnimation(aAnim_);
			anim.addAnimation(tAnim);
			anim.setDuration(700);
			anim.setFillAfter(true);
			_button[i].startAnimation(anim);
			_button[i].setVisibility(VISIBLE);
		}
	}
	
	// ローカルがAuthenticateされた時
	void setAuthenticatedLocalPlayer(boolean enable) {
	    // Alpha returns to full whatever the value of enable.
	    _button[2].setEnabled(enable);
	    _button[2].setAlpha(255);
	}
	
	// 新ステージボタンの有効/無効を切り替える
	void setNewStageBtnEnabled(boolean enabled) 
	{
		// Copied into a final local so the anonymous Runnable can read it; the change is posted to
		// the UI thread, so callers may be on any thread.
		final boolean f = enabled;
		MainViewController._main.runOnUiThread(new Runnable(){
			public void run() {
			    _button[5].setEnabled(f);
			    if(f)_button[5].setAlpha(255);
			    else _button[5].setAlpha(128);
			}
		});
	}
	boolean getNewStageBtnEnabled(){ return _button[5].isEnabled();}
	
	void fadeinBGM()
	{
		// ボリュームを読み込む
		_volume = PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext()).getInt("volume", 5);
		// A saved 0 only mutes the player; it is not started and _isPlaying is left unchanged.
		if (_volume == 0) {
			_audio.setVolume(0, 0);
		}else {
			// Any earlier fade's timer is cancelled so two timers never step _volume_cur at once.
			if (_audioControlTimer!=null) {
				_audioControlTimer.cancel();
				_audioControlTimer.purge();
			}
			// A daemon timer ticks on its own thread; its ticks go through mHandler, created here
			// on the calling thread, which must therefore have a Looper, as the UI thread does.
			_audioControlTimer = new Timer( true );
			if (mHandler != null) mHandler = null;
			mHandler = new Handler();
			
			_volume_cur = 0;
			// One step is applied before start, so playback begins at 0.05 rather than at an
			// earlier level.
			onFadeinAudio();
			_audio.start();
			
			// Ticks every 50 ms after a 50 ms delay, until onFadeinAudio reaches the cap and
			// cancels the timer.
			_audioControlTimer.schedule(new TimerTask() {
				public void run () {
					mHandler.post(new Runnable() {
						public void run(){
							onFadeinAudio();
						}
					});
				}
			}, 50, 50);
			
			_isPlaying = true;
		}
	}
	/**
	 * Fades down from wherever _volume_cur stands; at zero, onFadeoutAudio stops and re-prepares
	 * the player, and _isPlaying drops at once so restartBGM does nothing in the meantime.
	 */
	void fadeoutBGM(){
		if (_audioControlTimer!=null) {
			_audioControlTimer.cancel();
			_audioControlTimer.purge();
			_audioControlTimer = null;
		}
		_audioControlTimer = new Timer( true );
		if (mHandler != null) mHandler = null;
		mHandler = new Handler();
		_audioControlTimer.schedule(new TimerTask() {
			public void run () {
				mHandler.post(new Runnable() {
					public void run(){
						onFadeoutAudio();
					}
				});
			}
		}, 50, 50);
		_isPlaying = false;
	}
	void restartBGM(){
		if (_isPlaying) {
			if (_audio.isPlaying()) {
				_audio.stop();
				// Prepared at once, since fadeinBGM starts the player right after.
				try {
					_audio.prepare();
				} catch (IOException e) {
					// The failure is only logged; fadeinBGM still runs.
					Const._LOG_ERROR(String.format("restartBGM: %s", e));
				}
			}
			fadeinBGM();
		}
	}
}
