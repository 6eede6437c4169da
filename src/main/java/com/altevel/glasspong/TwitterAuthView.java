/*
 * Shows a sign-in panel with user and password fields and OK and cancel buttons, all scaled to its
 * background image. OK hides the keyboard, checks connectivity, shows a spinner and exchanges the
 * typed credentials for an access token through XAuthTwitterEngine on a worker thread. Success
 * saves the token and secret to the "token" preferences and asks the parent OptionView to close
 * the panel; failure logs the error and shows an alert. The click lock on MainViewController._main
 * is held from the OK release until the attempt ends.
 */
package com.altevel.glasspong;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.altevel.glasspong.twitter.XAuthTwitterEngine;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class TwitterAuthView extends FrameLayout implements View.OnTouchListener
{
	Context 			_context;
	/**
	 * Scale from a 290-pixel design height to the background height; e.g. a 580-pixel image gives
	 * 2.0, so each field is 400 by 120 px and the button row sits 360 px down.
	 */
	float				_ratio;
	
	Bitmap				_imgBack;
	/**
	 * Spinner shown during the token exchange; it is dismissed on success, on failure or by
	 * removeAllViews.
	 */
	ProgressDialog		_alert;
	TableRow			_textUser;
	TableRow			_textPass;
	ImageButton			_btnAuth;
	ImageButton			_btnCancel;
	
	XAuthTwitterEngine	_twitterEngine;

	public TwitterAuthView(Context theContext) 
	{
		super(theContext);
		
		_context = theContext;
		
		// 画像読み込み
		_imgBack = Utilities.loadImage(_context, R.drawable.option_twitter_bg_twitter_auth);
		
		// ratio計算
		_ratio = _imgBack.getHeight() / 290.0f;
		
		
		// Twitter接続
		_twitterEngine = new XAuthTwitterEngine(_context);
		_twitterEngine.consumerKey = "YOUR_CONSUMER_KEY";
		_twitterEngine.consumerSecret = "YOUR_CONSUMER_SECRET";
    	
		// テキスト
		LinearLayout layer1 = new LinearLayout(_context);
		layer1.setPadding(0, 0, 0, 0);
		layer1.setOrientation(LinearLayout.VERTICAL);
		layer1.setGravity(Gravity.CENTER);

		TableLayout layer1_1 = new TableLayout(_context);
		layer1_1.setPadding(0, 0, 0, (int)(20.0f*_ratio));
		layer1_1.setOrientation(LinearLayout.VERTICAL);
		layer1_1.setGravity(Gravity.CENTER);

	    TableLayout.LayoutParams tLayoutParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // Each field row keeps a 10*_ratio gap below it.
	    tLayoutParams.setMargins(0,0,0,(int)(10.0f*_ratio));
	    
	    // User
	    _textUser = Utilities.createTextField(_context, new RectF( 0, 0, 200.0f*_ratio, 60.0f*_ratio ), "user", InputType.TYPE_CLASS_TEXT, _ratio);
	    // Pass
	    _textPass = Utilities.createTextField(_context, new RectF( 0, 0, 200.0f*_ratio, 60.0f*_ratio ), "password", InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD, _ratio);
	    
	    layer1_1.addView(_textUser, tLayoutParams);
	    layer1_1.addView(_textPass, tLayoutParams);
	   
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0,0,0,0);
		layer1.addView(layer1_1, layoutParams);
		this.addView(layer1);
	    
		// ボタンを配置
    	LinearLayout layer2 = new LinearLayout(_context);
    	// The top padding pushes the button row below the text fields.
    	layer2.setPadding(0, (int)(180.0f*_ratio), 0, 0);
    	layer2.setOrientation(LinearLayout.HORIZONTAL);
    	layer2.setGravity(Gravity.CENTER);
    	
	    //ボタン
	    // 決定
	    _btnAuth = Utilities.createButton(_context, new PointF(0.0f, 0.0f), R.drawable.option_twitter_btn_twitter_ok, -1);
	    _btnAuth.setOnTouchListener(this);
	    layer2.addView(_btnAuth);
	    // キャンセル
	    _btnCancel = Utilities.createButton(_context, new PointF(30.0f*_ratio, 0.0f), R.drawable.option_twitter_btn_twitter_cancel, -1);
	    _btnCancel.setOnTouchListener(this);
	    layer2.addView(_btnCancel);
	    
	    this.addView(layer2);

	    
	    // 背景描画
	    drawRect();
	}
	
	/**
	 * Releases the fields and buttons, dismisses any open spinner and drops the engine before the
	 * framework removal; isAuthorized and doSignOut need _twitterEngine, so they must not be
	 * called afterwards.
	 */
	public void removeAllViews()
	{
		// User
	    Const.releaseObjFromView(_textUser);
	    _textUser = null;
	    // Pass
	    Const.releaseObjFromView(_textPass);
	    _textPass = null;

	    if(_alert!=null){
	    	_alert.dismiss();
	    	_alert = null;
	    }
	    
	    _imgBack = null;
	    Const.releaseObjFromView(_btnAuth);
	    Const.releaseObjFromView(_btnCancel);

	    _twitterEngine = null;
	    
		super.removeAllViews();
	}
	
	void drawRect()
	{
		// 通常のビューを作成してセット
		BitmapDrawable bd = Added.makeBackground(_imgBack, false);
		this.setBackgroundDrawable(bd);
	}

	// ボタン処理
	public boolean onTouch(View sender, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			if (!(sender instanceof ImageButton)) return true;
			// Pressing an enabled button dims it to half alpha.
			if(((ImageButton)sender).isEnabled())
	    		((ImageButton)sender).setAlpha(128);
		}else if (event.getAction() == MotionEvent.ACTION_UP){
			if (!(sender instanceof ImageButton)) return true;
			if(((ImageButton)sender).isEnabled()){
		    	((ImageButton)sender).setAlpha(255);
				// Lifting outside the button's bounds undims it and does nothing else.
				if (event.getX()<0 || event.getX()>((ImageButton)sender).getWidth()
		    			 || event.getY()<0 || event.getY()>((ImageButton)sender).getHeight()) return true;
			}
			// Taking the lock here keeps a second release from starting another action while one
			// is running.
			if(MainViewController._main.isClickLocked)return true;
			else MainViewController._main.isClickLocked=true;
			
			InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(sender.getWindowToken(), 0);

			if(sender == _btnAuth)
			{
				// When offline the alert is shown and the lock is released at once, because no
				// worker thread will run to release it.
				if(!Utilities.isOnline()){
					Utilities.showAlertMessage(_context, _context.getString(R.string.TwitterResultNetworkError),
							_context.getString(R.string.TwitterResultConfirm)).show();
					MainViewController._main.isClickLocked = false;
					return true;
				}
				// A spinner left from an earlier attempt is dismissed before a new one replaces
				// it.
				if(_alert != null)_alert.dismiss();
			    _alert=new ProgressDialog(_context);
			    _alert.setMessage(_context.getString(R.string.TwitterAuthenticating));
			    _alert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    _alert.show();
			    // The network exchange runs off the UI thread; each row's EditText is read at
			    // child index 1.
			    Thread thread = new Thread(new Runnable(){
			    	public void run() {
			    		Editable id = ((EditText)_textUser.getChildAt(1)).getText();
			    		Editable pass = ((EditText)_textPass.getChildAt(1)).getText();
			    		
			    		try {
			    			AccessToken accessToken = _twitterEngine.exchangeAccessTokenForUsername(id.toString(), pass.toString());
							storeCachedTwitterXAuthAccessTokenString( accessToken );
						} catch (TwitterException te) {
							twitterXAuthConnectionDidFailWithError( te );
						}
			    		// The lock is released after success or failure alike.
			    		MainViewController._main.isClickLocked = false;
			    	}
			    });
			    thread.start();
			}
			else if(sender == _btnCancel)
			{
				((OptionView)(this.getParent())).hideTwitterAuthView(null);
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			// A cancelled press undims its button.
			if(sender instanceof ImageButton && ((ImageButton)sender).isEnabled())
				((ImageButton)sender).setAlpha(255);
		}

		return true;
	}
	
	boolean isAuthorized(){
		return _twitterEngine.isAuthorized();
	}
	
	// サインアウト
	void doSignOut()
	{
		// With null, storeCachedTwitterXAuthAccessTokenString only dismisses any spinner and
		// leaves the saved strings as they are; the engine's own token is then cleared.
		storeCachedTwitterXAuthAccessTokenString(null);
		_twitterEngine.clearAccessToken();
	}
	
	// Twitterのアクセストークン保存
	void storeCachedTwitterXAuthAccessTokenString( final AccessToken accessToken )
	{
    	if(_alert != null){
    		_alert.dismiss();
    		_alert = null;
    	}
    	// A null token stops here after the spinner is dismissed, writing nothing and leaving the
    	// panel open.
    	if (accessToken == null) return;
		// The token and its secret go to the private "token" preference file; commit writes them
		// synchronously.
		SharedPreferences pref = _context.getSharedPreferences("token", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString("token", accessToken.getToken());
	    editor.putString("tokenSecret", accessToken.getTokenSecret());
	    editor.commit();
	    
	    // This runs on the worker thread, so closing the panel is posted to the UI thread.
	    MainViewController._main.runOnUiThread(new Runnable(){
	    	public void run() {
	    		((OptionView)(TwitterAuthView.this.getParent())).hideTwitterAuthView(null);
	    	}
	    });
	}
	
	String cachedTwitterXAuthAccessTokenStringForUsername( String username )
	{
		// The username argument is not consulted; the result comes from Utilities.
		return Utilities.getTwitterXAuthAccessTokenString();
	}
	
	// 失敗
	void twitterXAuthConnectionDidFailWithError( Exception error )
	{
		// ユーザにエラーを通知
		Const._LOG_WARN(String.format("twitterXAuthConnectionDidFailWithError: %s ", error));
		
		if(_alert != null){
			_alert.dismiss();
			_alert = null;
		}
		// The alert is shown only while the activity is not finishing, and it is posted to the UI
		// thread because this runs on the worker thread; focus then returns to the user field for
		// another try.
		if(!MainViewController._main.isFinishing()){
			MainViewController._main.runOnUiThread(new Runnable(){
		    	public void run() {
		    		Utilities.showAlertMessage(_context, _context.getString(R.string.TwitterResultAuthError),
		    				_context.getString(R.string.TwitterResultConfirm)).show();
		    		_textUser.requestFocus();
		    	}
		    });
		}
	}
}
