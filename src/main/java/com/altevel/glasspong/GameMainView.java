/*
 * Runs a touch-and-tilt ball-toss game on a 320×480 OpenGL layer, laid out below a fixed-height ad
 * strip. Touch handlers create a ball in BALL_THROWING and track the finger, and accelerometer()
 * fills low-pass and high-pass history lists. After release, a 120 ms timer calls
 * startBallAnimation(), which turns the peak high-pass reading and the tilt at release into a
 * launch velocity. renderScene() is the per-frame loop: it steps ball physics, detects cup-ins and
 * glass hits, updates score, combo and achievements, and draws back to front. _gameStatus gates
 * every handler, and startGame() must run before touches or frames are handled.
 */
package com.altevel.glasspong;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.altevel.debug.Log;
import com.altevel.glasspong.OpenGL.Texture2D;
import com.altevel.glasspong.SoundEngine.SoundUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

public class GameMainView extends LinearLayout {

	// コップに当たったと判定する余白
	static public final float			kGlassReflectMargin		= 60.0f;
	// ボールの大きさ
	static public final float			kBallSize				= 70.0f;
	// 加速度履歴の最大数
	public static final int 			kAccelHistoryMax 		= 64;
	
	// フィルタリング係数
	static public final float			kFilteringFactor		= 0.1f;
	// ボールの最大数
	public static final int 			kBallMax 				= 20;
	
	// レンズ効果のための基準点
	public static final float 			kCenterOffsetX			= 320.0f / 2.0f ;
	/**
	 * Touch points are stored relative to (160, 380), and x is projected toward screen x 160, so
	 * both axes share this anchor.
	 */
	public static final float			kCenterOffsetY			= 480.0f - 100.0f;

	static public final float			kTimeLimit		= 60.0f;	// 制限時間[s]
	static public final float			kRenderingFPS	= 30.0f;	// 描画FPS
	static public final int				kSoundMax		= 7;		// 効果音の種類数
	/**
	 * Static so other code can reach it; removeAllViews() sets it to null, so texture and
	 * preference loads must not run after teardown.
	 */
	static Context		_context;
	/**
	 * Set by the constructor; the last constructed view wins.
	 */
	public static	GameMainView		_main;
	public GL10							_gl;
	/**
	 * Read by accelerometer() to ignore sensor data when frames are not running, and cleared by
	 * stopRender().
	 */
	boolean								_isRenderEnabled;
	Timer								_renderTimer;
	MediaPlayer							_audio;							// BGMプレイヤー
	GlassParam							_glassParam			= new GlassParam();
	ThrowParam							_throwParam			= new ThrowParam();
	
	/**
	 * Per-ball state; the 20 slots in _ballParam are reused, and initBallParam() resets a slot
	 * before each new throw.
	 */
	class BallParam
	{
		/**
		 * Finger position relative to (kCenterOffsetX, kCenterOffsetY + 20), used only while the
		 * ball is in BALL_THROWING and when it is launched.
		 */
		PointF						point;
		/**
		 * World coordinates: x is sideways, y is height above the table, and z is depth from the
		 * player; z = 0 draws at full scale.
		 */
		Acceleration				worldPosition		= new Acceleration();
		Acceleration				speed				= new Acceleration();
		int							boundCnt;						// バウンド回数
		BallStatus					status;
		boolean						isGlassReflected;				// コップに一回当たったらtrue
		boolean						isLuckyBall;					// ラッキーボールか
		boolean						isMissThrow;					// はずし投げ
		int							effectTexNo;					// エフェクトに用いるテクスチャの番号
		int							comboTexNo;						// コンボテクスチャ
		
		/**
		 * Reset to 0 on every bounce, so a cup-in needs the ball to climb above the glass height
		 * again after its last bounce.
		 */
		float maxHeight;		// 今回の投球で最大到達点
		
		int							cupAnimationFrame;
		float						alpha;
		
	}	// end of BallParam
	/**
	 * Fixed pool of slots: a touch takes the first BALL_HIDE slot, and if all 20 are busy the
	 * touch is ignored.
	 */
	BallParam[]							_ballParam			= new BallParam[kBallMax];
	// サブクラス
	class GlassParam
	{
		Acceleration	position		= new Acceleration();
		float			height;		// コップの高さ
		float			radius;		// コップのふちを囲む円の半径
	}
	/**
	 * Plain x/y/z triple, used for both sensor samples and positions and speeds.
	 */
	class Acceleration
	{
		float			x, y, z;
	};
	/**
	 * Filter state for one throw, refilled by touchesBegan() and appended to by accelerometer().
	 */
	class ThrowParam
	{
		/**
		 * Newest sample is at index 0 because accelerometer() uses addFirst.
		 */
		LinkedList<Acceleration>	accelLowPF			= new LinkedList<Acceleration>();		// 低周波
		LinkedList<Acceleration>	accelHighPF			= new LinkedList<Acceleration>();		// 高周波
		Acceleration				lastAccel			= new Acceleration();
		/**
		 * High-pass coefficient set in the constructor; each output is this value times (previous
		 * output + raw change since the last sample).
		 */
		double						filterConstant;
		/**
		 * Number of real samples taken since the touch began, capped at kAccelHistoryMax, so the
		 * peak search never reads the zero-filled padding beyond it.
		 */
		int							accelHistoryCnt;
		/**
		 * Counts samples taken after the finger lifted; because the lists are newest-first, this
		 * index points at the sample taken at the moment of release.
		 */
		int							startWaitingCnt;
	}
	/**
	 * Holds every texture used by the game; only the four level-specific ones are reloaded by
	 * loadGameBGTexture().
	 */
	class Texture
	{
		// 背景、テーブル
		Texture2D	background;
		Texture2D	table;
		// コップ
		Texture2D	glass[]			= new Texture2D[2];
		// ボール
		Texture2D	ball[]			= new Texture2D[2];

		Texture2D	point;	// debug
		// 影
		Texture2D	ballShadow;
		// スコア
		Texture2D	labelScore;	// 「SCORE」の文字
		// 投球準備時ラベル ready
		Texture2D	labelStart[]	= new Texture2D[2];
		// 数字
		Texture2D	number[]		= new Texture2D[10];
		Texture2D	time[]			= new Texture2D[10];	// 時間表示用数字

		// 流れ星
		Texture2D	other;
		// エフェクト  good great wonderful excellent amazing buzzer beater
		Texture2D	effect[]		= new Texture2D[6];

		// combo
		Texture2D	combo[]			= new Texture2D[5];
	}
	/**
	 * Per-level camera and layout values, filled by startGame() and read by the projection and
	 * hit-test code.
	 */
	class LevelParam
	{
		// テーブル端から手前壁までの距離
		float							tableDepth;
		// 視点から壁までの距離
		float							perspective;
		// 消失点のy座標
		float							screenSlope;
		// リング配置可能な領域
		float							glassPosMinZ;
		float							glassPosMaxZ;
		// テーブル端に対するリングの割合
		float							glassSize;
		float							glassYoffset;

		// 横方向の縮尺
		float							widthScale;
		// スコア、時間の表示位置
		PointF							scorePosition;
		PointF							timePosition;
		// ポーズボタンの判定領域
		RectF							menuArea;
		
		// 流れ星のための構造体
		class ShootingStar
		{
			/**
			 * Elapsed game seconds at which the next star appears; it grows by 10–19 after each
			 * star.
			 */
			int							showtime;				// 経過しなければいけない時間[s]
			PointF						position;				// 現時点での描画位置
			float						alpha;					// 透過率
		};
		ShootingStar					shootingStar		= new ShootingStar();
	};

	/**
	 * Consecutive cup-ins; a glass hit or a ball leaving the table resets it to 0.
	 */
	int									_comboCnt;
	Texture								_texture			= new Texture();

	int[]								_sounds				= new int[kSoundMax];	// Soundを鳴らすための配列
	LevelParam							_levelParam			= new LevelParam();
	GameStatus							_gameStatus;		
	/**
	 * Wall-clock seconds from gettimeofday_sec(), set when the Ready/Start animation ends;
	 * remaining time is derived from it every frame.
	 */
	double								_startTime;						// 残り時間計測に用いる変数(秒

	GameResultInfo						_resultInfo;

	LinearLayout						_adLayer;
	/**
	 * Texture pixel sizes are divided by this, so a 200-pixel-wide image spans 100 units of the
	 * 320×480 drawing space.
	 */
	float	contentScaleFactor		= 2.0f;								// 表示系の縮尺

	DebugInfoView						_debugInfoView;

	/**
	 * Builds a vertical layout with the ad strip first and the GL layer under it, then prepares
	 * sound before the renderer exists.
	 */
	public GameMainView(Context context)
	{
		super(context);

		setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams para;

		_adLayer = new LinearLayout(context);
		
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// 50 density-independent pixels; at density 2.0 the strip is 100 pixels tall.
		int ad_area_height = (int)(50.0f * dm.density);
		para = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ad_area_height);
		addView(_adLayer, para);

		// _context must be assigned before setupSound(), which loads sounds and reads preferences
		// through it.
		_main			= this;
		_context		= context;
		_renderTimer	= null;

		
		_resultInfo = new GameResultInfo();
		_resultInfo.achievementKeys = new ArrayList<String>();

		_gameLevel = 0;
		_isSoundInitialized = false;

		rand = new Random(System.currentTimeMillis());

        // 高周波フィルタ係数
        _throwParam.filterConstant = 0.9230769230769231;

		// 効果音用のセットアップ
		setupSound();

		// OpenGL レイヤーの作成
		_glLayer = new GLSurfaceView(_context);
		// Drawing happens through GameMainRenderer, which is expected to call setupView() and
		// renderScene() on this view.
		_glLayer.setRenderer(new GameMainRenderer());
		addView(_glLayer);
	}

	/**
	 * Current wall-clock time in seconds with millisecond fraction, e.g. 1500 ms → 1.5.
	 */
	double gettimeofday_sec()
	{
		long currentTime = System.currentTimeMillis();
		return currentTime/1000.0;
	}
	/**
	 * Creates the slot when null, otherwise resets it in place, and always leaves it hidden with
	 * full alpha and no combo texture.
	 */
	BallParam initBallParam(BallParam pBall)
	{
		if(pBall == null) pBall = new BallParam();
		pBall.point				= Added.CGPointZero;

		pBall.worldPosition.x		= 0.0f;
		pBall.worldPosition.y		= 0.0f;
		pBall.worldPosition.z		= 0.0f;

		pBall.speed.x			= 0.0f;
		pBall.speed.y			= 0.0f;
		pBall.speed.z			= 0.0f;

		pBall.boundCnt			= 0;				// バウンド回数

		pBall.isGlassReflected	= false;
		pBall.isLuckyBall		= false;
		pBall.isMissThrow		= false;

		pBall.effectTexNo		= 0;
		// -1 means no combo label; the effect drawing loop checks for >= 0 before indexing
		// _texture.combo.
		pBall.comboTexNo		= -1;

		pBall.cupAnimationFrame	= 0;
		
		pBall.maxHeight			= 0.0f;
		
		pBall.alpha				= 1.0f;

		pBall.status			= BallStatus.BALL_HIDE;

		return pBall;
	}
	
	/**
	 * Stops frames, unloads every effect, releases the BGM player and sound engine, and pauses GL
	 * before detaching child views.
	 */
	@Override
	public void removeAllViews()
	{
		stopRender();
		for(int i=0; i<kSoundMax; i++)
		{
			SoundUtilities.SoundEngine_StopEffect(_sounds[i]);
			SoundUtilities.SoundEngine_UnloadEffect(_sounds[i]);
			_sounds[i] = 0;
		}
		if(_audio != null)
		{
			if(_audio.isPlaying())
			{
				_audio.stop();
			}
			_audio.release();	
		}
		SoundUtilities.Util_SoundTeardown();
		
		_context = null;
		
		// The GL layer is paused and the thread waits 200 ms before the result data is dropped and
		// views are removed.
		_glLayer.onPause();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		_resultInfo = null;
		_debugInfoView = null;
		super.removeAllViews();
		
		return;
	}
	/**
	 * Deletes the level-specific background, table and both glass layers, then loads the set for
	 * levels 0–3; level 3 also starts looping BGM once.
	 */
	void loadGameBGTexture(int level)
	{
		// メモリ解放
		Texture2D.delete(_texture.background); 
		Texture2D.delete(_texture.table);
		Texture2D.delete(_texture.glass[0]);
		Texture2D.delete(_texture.glass[1]);

		// A level outside 0–3 loads nothing here after the old textures have been deleted.
		switch(level)
		{
			case 0:
			{
				_texture.background	= Utilities.createTexture(_context, R.drawable.game_main_bg_game_level0);
				_texture.table		= Utilities.createTexture(_context, R.drawable.game_main_table_level0);
				_texture.glass[0]	= Utilities.createTexture(_context, R.drawable.game_main_glass_glass_f_level0);
				_texture.glass[1]	= Utilities.createTexture(_context, R.drawable.game_main_glass_glass_b_level0);
			}
			break;
			case 1:
			{
				_texture.background	= Utilities.createTexture(_context, R.drawable.game_main_bg_game_level1);
				_texture.table		= Utilities.createTexture(_context, R.drawable.game_main_table_level1);
				_texture.glass[0]	= Utilities.createTexture(_context, R.drawable.game_main_glass_glass_f_level1);
				_texture.glass[1]	= Utilities.createTexture(_context, R.drawable.game_main_glass_glass_b_level1);
			}
			break;
			case 2:
			{
				_texture.background	= Utilities.createTexture(_context, R.drawable.game_main_bg_game_level2);
				_texture.table		= Utilities.createTexture(_context, R.drawable.game_main_table_level2);
				_texture.glass[0]	= Utilities.createTexture(_context, R.drawable.game_main_glass_glass_f_level2);
				_texture.glass[1]	= Utilities.createTexture(_context, R.drawable.game_main_glass_glass_b_level2);
			}
			break;
			case 3:
			{
				_texture.background	= Utilities.createTexture(_context, R.drawable.game_main_bg_game_level3);
				_texture.table		= Utilities.createTexture(_context, R.drawable.game_main_table_level3);
				_texture.glass[0]	= Utilities.createTexture(_context, R.drawable.game_main_glass_glass_f_level3);
				_texture.glass[1]	= Utilities.createTexture(_context, R.drawable.game_main_glass_glass_b_level3);

				// BGMはレベル3専用
				if(_audio == null)
				{
					_audio	= MediaPlayer.create(_context, R.raw.bgm_level3);
					_audio.setLooping(true);
					
					// Stored volume (default 5) times 0.3, then divided by 5 below: the default
					// gives 1.5 / 5 = 0.3, and a setting of 10 gives 0.6.
					float volume = 0.3f * PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext()).getInt("volume", 5);
					_audio.setVolume(volume / 5, volume / 5);
					_audio.start();
				}
			}
			break;
		}
	}
	/**
	 * One-time GL state and texture loading; _gameLevel must already be set so the matching level
	 * textures load.
	 */
	void setupView(GL10 gl)
	{
		// These calls are the same each frame, so we set them just once.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // All drawing uses a fixed 320×480 space with its origin at the bottom left, whatever the
        // real surface size is.
        gl.glOrthof(0.0f, 320.0f, 0.0f, 480.0f, -1.0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);

        // Default blend treats textures as premultiplied alpha; fade code switches to GL_SRC_ALPHA
        // for glColor4f alpha to apply, then restores this mode.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); 
        gl.glEnable(GL10.GL_TEXTURE_2D); 
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // テクスチャ読み込み
		loadGameBGTexture(_gameLevel);
		_texture.ball[0]		= Utilities.createTexture(_context, R.drawable.game_main_tex_ball_w);
		_texture.ball[1]		= Utilities.createTexture(_context, R.drawable.game_main_tex_ball_y);
		_texture.ballShadow		= Utilities.createTexture(_context, R.drawable.game_main_tex_ball_shadow);
		_texture.labelScore		= Utilities.createTexture(_context, R.drawable.game_main_label_score);
		_texture.labelStart[0]	= Utilities.createTexture(_context, R.drawable.game_main_label_ready);
		_texture.labelStart[1]	= Utilities.createTexture(_context, R.drawable.game_main_label_start);
		_texture.number[0]		= Utilities.createTexture(_context, R.drawable.game_main_number_num0);
		_texture.number[1]		= Utilities.createTexture(_context, R.drawable.game_main_number_num1);
		_texture.number[2]		= Utilities.createTexture(_context, R.drawable.game_main_number_num2);
		_texture.number[3]		= Utilities.createTexture(_context, R.drawable.game_main_number_num3);
		_texture.number[4]		= Utilities.createTexture(_context, R.drawable.game_main_number_num4);
		_texture.number[5]		= Utilities.createTexture(_context, R.drawable.game_main_number_num5);
		_texture.number[6]		= Utilities.createTexture(_context, R.drawable.game_main_number_num6);
		_texture.number[7]		= Utilities.createTexture(_context, R.drawable.game_main_number_num7); 
		_texture.number[8]		= Utilities.createTexture(_context, R.drawable.game_main_number_num8); 
		_texture.number[9]		= Utilities.createTexture(_context, R.drawable.game_main_number_num9);
		_texture.time[0]		= Utilities.createTexture(_context, R.drawable.game_main_number_time0);
		_texture.time[1]		= Utilities.createTexture(_context, R.drawable.game_main_number_time1);
		_texture.time[2]		= Utilities.createTexture(_context, R.drawable.game_main_number_time2);
		_texture.time[3]		= Utilities.createTexture(_context, R.drawable.game_main_number_time3);
		_texture.time[4]		= Utilities.createTexture(_context, R.drawable.game_main_number_time4);
		_texture.time[5]		= Utilities.createTexture(_context, R.drawable.game_main_number_time5);
		_texture.time[6]		= Utilities.createTexture(_context, R.drawable.game_main_number_time6);
		_texture.time[7]		= Utilities.createTexture(_context, R.drawable.game_main_number_time7);
		_texture.time[8]		= Utilities.createTexture(_context, R.drawable.game_main_number_time8);
		_texture.time[9]		= Utilities.createTexture(_context, R.drawable.game_main_number_time9);
		_texture.effect[0]		= Utilities.createTexture(_context, R.drawable.game_main_effect_effect_good);
		_texture.effect[1]		= Utilities.createTexture(_context, R.drawable.game_main_effect_effect_great);
		_texture.effect[2]		= Utilities.createTexture(_context, R.drawable.game_main_effect_effect_wonderful);
		_texture.effect[3]		= Utilities.createTexture(_context, R.drawable.game_main_effect_effect_excellent);
		_texture.effect[4]		= Utilities.createTexture(_context, R.drawable.game_main_effect_effect_amazing);
		_texture.effect[5]		= Utilities.createTexture(_context, R.drawable.game_main_effect_effect_buzzer_beater);
		_texture.combo[0]		= Utilities.createTexture(_context, R.drawable.game_main_effect_effect2combo);
		_texture.combo[1]		= Utilities.createTexture(_context, R.drawable.game_main_effect_effect3combo);
		_texture.combo[2]		= Utilities.createTexture(_context, R.drawable.game_main_effect_effect4combo);
		_texture.combo[3]		= Utilities.createTexture(_context, R.drawable.game_main_effect_effect5combo);
		_texture.combo[4]		= Utilities.createTexture(_context, R.drawable.game_main_effect_effect10combo);
		
		_texture.point			= Utilities.createTexture(_context, R.drawable.game_main_point);
		_texture.other			= Utilities.createTexture(_context, R.drawable.game_main_other_obj_star);
		
		
	}
	/**
	 * Queues an achievement key for the result screen; level 3 adds nothing, and the same key can
	 * be added more than once.
	 */
	void addAchievementReport(int level, int code)
	{
		if(level != 3)
		{
			// Level and code are joined as digits, e.g. level 1, code 2 →
			// "glasspong.achievement12"; level 9 is used for level-independent achievements.
			String key = String.format("glasspong.achievement%d%d", level, code);
			_resultInfo.achievementKeys.add(key);
		}
	}
	/**
	 * Draws at natural size with point as the bottom-left corner, scaled by contentScaleFactor.
	 */
	void drawTexture(GL10 gl, Texture2D texture, PointF point)
	{
		RectF rect = new RectF(point.x, point.y, point.x + texture.contentSize.width() / contentScaleFactor, point.y + texture.contentSize.height() / contentScaleFactor);
		texture.drawInRect(gl, rect);

		return;
	}
	// ボールを奥行きに応じた大きさと位置で描画する
	void drawBall(GL10 gl, BallParam pBall)
	{
		// 隠れているときは何もしない
		if(pBall.status == BallStatus.BALL_HIDE) return;

		// Perspective scale p / (p + z): with p = 414.3 and z = 414.3 the scale is 0.5, the ground
		// line sits at 0.5 × 326 = 163, and the ball is 70 × 0.5 = 35 units wide.
		float scale = _levelParam.perspective / (_levelParam.perspective + pBall.worldPosition.z);
		float base = (1.0f - scale) * _levelParam.screenSlope;	// 地面のy軸を合わせた
		float sBall = kBallSize * scale * _levelParam.widthScale;
		// 地面と平行な同一面の時は影を同時に描画
		float rectLeft = kCenterOffsetX + pBall.worldPosition.x * scale - sBall / 2.0f;
		// The shadow is a third of the ball's height and centred just under the ground line,
		// sharing the ball's left edge.
		float rectBottom = base - sBall * 0.3f/2.0f;
		// 地上にある時だけ影を描画
		if(pBall.worldPosition.y >= 0.0f)
		{
			_texture.ballShadow.drawInRect(gl, new RectF(
				rectLeft,
				rectBottom,
				rectLeft + sBall,
				rectBottom + sBall / 3.0f));
		}

		// 描画
		int ballNo = (pBall.isLuckyBall) ? 1 : 0;
		float dx = rectLeft;
		float dy = base + pBall.worldPosition.y * scale - sBall / 2.0f;
		// Fading balls need source-alpha blending, and color and blend are reset afterwards so
		// later draws are unaffected.
		if(pBall.alpha < 1.0f)
		{
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1.0f, 1.0f, 1.0f, pBall.alpha);
			_texture.ball[ballNo].drawInRect(gl, new RectF(dx, dy, dx + sBall, dy + sBall));
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		else
		{
			_texture.ball[ballNo].drawInRect(gl, new RectF(dx, dy, dx + sBall, dy + sBall));
		}
	}
	/**
	 * Projects a world point with the same scale and ground-line formula as drawBall() and marks
	 * it with the point texture.
	 */
	void drawDebugPoint(GL10 gl, float x, float y, float z)	// 	debug
	{
		float scale = _levelParam.perspective / (_levelParam.perspective + z);
		float base = (1.0f - scale) * _levelParam.screenSlope;
		float px = kCenterOffsetX + x * scale - 1.0f;
		float py = base + y * scale - 1.0f;

		_texture.point.drawAtPoint(gl, new PointF(px, py));
	}
	/**
	 * Marks two rings of 24 points (every 15°), one on the table and one at the glass height,
	 * around the glass's hit radius.
	 */
	void drawDebugGlass(GL10 gl)	// debug
	{
		float pg[] = {0.0f, _glassParam.height};
		float degree, radian, pz, px, py;

		for(int k=0; k<2; k++)
		{
			for(degree=0; degree<360; degree+=15)
			{
				radian = (float)(degree * Math.PI / 180.0);
				px = (float)(_glassParam.position.x + _glassParam.radius * Math.cos(radian) * _levelParam.widthScale);
				pz = (float)(_glassParam.position.z + _glassParam.radius * Math.sin(radian));
				py = pg[k];

 				drawDebugPoint(gl, px, py, pz);
			}
		}
		return;
	}

	// レンダリングメソッド
	void renderScene(GL10 gl) {
		// One frame: HUD, ball physics and scoring, end-of-game check, depth sort, layered
		// drawing, then the level 3 shooting star and the Ready/Start intro.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		gl.glEnable(GL10.GL_BLEND);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); 

		// 背景
		drawTexture(gl, _texture.background, Added.CGPointZero);

		// スコア
		drawTexture(gl, _texture.labelScore, _levelParam.scorePosition);
		{
			// Digits are drawn right to left, 9 units apart: 12345 puts 5 at x + 44 and 1 at x +
			// 8; 0 still draws a single 0 because the break comes after drawing.
			int score = _resultInfo.highscore;
			for(int i = 0; i < 10; i++)
			{
				int dispNum = score % 10;
				drawTexture(gl,
							_texture.number[dispNum],
							new PointF(_levelParam.scorePosition.x + 44 - i * 9, _levelParam.scorePosition.y + 39));

				score /= 10;
				if(score <= 0) break;
			}

			score = _resultInfo.score;
			for(int i = 0; i < 10; i++)
			{
				int dispNum = score % 10;
				drawTexture(gl,
							_texture.number[dispNum],
							new PointF(_levelParam.scorePosition.x + 44 - i * 9, _levelParam.scorePosition.y + 6));

				score /= 10;
				if(score <= 0) break;
			}
		}

		// 残り時間
		double timePassed = 0.0;
		// The clock stays at the full limit during ST_READY because _startTime is only set when
		// the intro ends.
		if(_gameStatus != GameStatus.ST_READY)
		{
			timePassed = gettimeofday_sec() - _startTime;
		}
		// Rounded to whole seconds: 12.6 s elapsed → 60 − 13 = 47, drawn as time[4] then time[7];
		// it is clamped at 0 so the digit index never goes negative.
		int timeRemain = (int)(kTimeLimit - Math.round(timePassed));
		if(timeRemain < 0) timeRemain = 0;
		
		drawTexture(gl,
					_texture.time[timeRemain / 10],
					new PointF(_levelParam.timePosition.x, _levelParam.timePosition.y));
		drawTexture(gl,
					_texture.time[timeRemain % 10],
					new PointF(_levelParam.timePosition.x + 14, _levelParam.timePosition.y));

		// The tick sound plays once per change of the whole-second value, at 5, 4, 3, 2, 1 and 0.
		if(_timeRemain != timeRemain)
		{
			_timeRemain = timeRemain;

			// 最後のカウントダウンを鳴らす
			if(_timeRemain <= 5)
			{
				int soundNo = _sounds[4];
				SoundUtilities.SoundEngine_StartEffect(soundNo);
			}
		}

		// 全てのボールの更新
		BallParam ballOrder[] = new BallParam[kBallMax];
		// ballOrder starts as a copy of the slots in index order and is sorted by depth later in
		// the frame.
		for(int i=0; i<kBallMax; i++)
		{
			BallParam pBall = _ballParam[i];
			ballOrder[i] = pBall;

			if(pBall.status == BallStatus.BALL_HIDE) continue;

			// Both moving states share position, fade, gravity and friction steps; only BOUNDING
			// balls are tested against the glass and the table.
			if(	(pBall.status == BallStatus.BALL_BOUNDING) ||
				(pBall.status == BallStatus.BALL_HIDING) )
			{
				// 移動
				pBall.worldPosition.x	+= pBall.speed.x;
				pBall.worldPosition.y	+= pBall.speed.y;
				pBall.worldPosition.z	+= pBall.speed.z;

				// ★着地点未満:Glass未満(投げそこない)の判定
				if(pBall.speed.y >= 0.0f && pBall.maxHeight < pBall.worldPosition.y)
				{
					pBall.maxHeight = pBall.worldPosition.y;
				}

				// Any ball that starts falling without ever having risen above the glass height is
				// marked as a miss, which lets the end-of-game check stop waiting for it.
				if(pBall.speed.y < 0.0f && pBall.maxHeight < _glassParam.height)
				{
					pBall.isMissThrow = true;
				}
				if(pBall.status == BallStatus.BALL_BOUNDING)
				{
					// Glass collisions are only tested while the ball is at or below the glass rim
					// height.
					if(pBall.worldPosition.y <= _glassParam.height)							// ★着地点未満:高さ判定
					{
						// カップインの判定
						float dx = pBall.worldPosition.x - _glassParam.position.x;
						float dz = pBall.worldPosition.z - _glassParam.position.z;
						float distance = (float)Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dz, 2.0));	// ★着地点未満:コップの内側
						// Horizontal distance only: with the glass at (0, 1200) and radius 80, a
						// ball at (30, 1240) is 50 away and counts as inside if it had risen above
						// the rim.
						if((distance <= _glassParam.radius) && (pBall.maxHeight >= _glassParam.height)) // 最大高度よりも低い位置からカップインはできない
						{
							// カップイン
							pBall.status		= BallStatus.BALL_CUP_ANIMATING;
							pBall.speed.x	= 0.0f;
							pBall.speed.y	= 0.0f;
							pBall.speed.z	= 0.0f;

							// Picks one of the two cup-in sounds, index 2 or 3, at random.
							SoundUtilities.SoundEngine_StartEffect(_sounds[rand.nextInt(2) + 2]);

							// リザルト中はスコア加算を行わない
							if(_gameStatus != GameStatus.ST_RESULT )
							{
								// Stats and score change only before ST_RESULT, so balls still in
								// flight after time runs out can still animate without scoring.
								_comboCnt ++;

								if(_resultInfo.comboMax < _comboCnt)
								{
									_resultInfo.comboMax = _comboCnt;
								}

								_resultInfo.cupinCnt++;

								if(_resultInfo.boundMax < pBall.boundCnt)
								{
									_resultInfo.boundMax = pBall.boundCnt;
								}

								if(timeRemain > 0)
								{
									// Combo 1→effect 0, 2→1, 3→2, 4 or more→4; combo labels start
									// at combo 2 (index 0) and stop at index 3 for combo 5 and
									// above.
									pBall.effectTexNo	= (_comboCnt <= 4) ? (_comboCnt - 1) : 4;
									if(_comboCnt >= 2)
									{
										pBall.comboTexNo	= (_comboCnt <= 5) ? (_comboCnt - 2) : 3;
									}
								}
								else
								{
									pBall.effectTexNo	= 5;
									pBall.comboTexNo	= 4;
								}

								// スコア処理
								float comboRate = (_comboCnt <= 5) ? _comboCnt : 5;
								if(timeRemain <= 0)
								{
									comboRate = 10.0f;
								}
								// Score is multiplier × base: a third straight cup-in with a lucky
								// ball gives 3 × 5000 = 15000, and a cup-in at time 0 uses a
								// multiplier of 10.
								int score = pBall.isLuckyBall ? 5000 : 1000;
								_resultInfo.score = (int)(_resultInfo.score + comboRate * score);

								if(_resultInfo.highscore < _resultInfo.score)
								{
									_resultInfo.highscore = _resultInfo.score;
								}

								// Achievement checks run after the score update, so the 10000 and
								// 20000 thresholds see the new total.
								addAchievementReport(_gameLevel, 1);	// コップイン！

								if(_comboCnt >= 2)
								{
									addAchievementReport(_gameLevel, 2);	// コンボ！
								}

								if(pBall.isLuckyBall)	// ラッキーボール
								{
									addAchievementReport(_gameLevel, 3);	// ラッキーボール
								}

								if(_resultInfo.score >= 10000)
								{
									addAchievementReport(_gameLevel, 4);	// １００００点！
								}

								if(_resultInfo.score >= 20000)
								{
									addAchievementReport(_gameLevel, 5);	// ２００００点！
								}

								// Level 9 keys are shared by all levels: 0 bounces, 4 or more
								// bounces, or a combo of 3 or more.
								if(pBall.boundCnt == 0)
								{
									addAchievementReport(9, 1);	// かんぜんなるダイレクト！
								}

								if(pBall.boundCnt >= 4)
								{
									addAchievementReport(9, 2);	// バウンドリズム！
								}

								if(_comboCnt >= 3)
								{
									addAchievementReport(9, 3);	// ３コンボ！
								}
							}
						}
						else if(!pBall.isGlassReflected && (distance <= _glassParam.radius + kGlassReflectMargin))
						{
							// カップに当たる
							Acceleration dp = new Acceleration();
							// Unit vector from the glass centre to the ball in the x–z plane; the
							// reflection only happens once per ball because isGlassReflected is
							// then set.
							dp.x	= pBall.worldPosition.x - _glassParam.position.x;
							dp.z	= pBall.worldPosition.z - _glassParam.position.z;
							float k = (float)Math.sqrt(dp.x * dp.x + dp.z * dp.z);

							dp.x	/= k;
							dp.z	/= k;

							// Because dp is normalized the divisor is 1, so s is minus the speed
							// component along dp; adding 2·s·dp mirrors that component.
							float s = -(dp.x * pBall.speed.x + dp.z * pBall.speed.z) / (dp.x * dp.x + dp.z * dp.z);

							// Example: ball straight in front of the glass (dp = (0, −1)) moving
							// at z-speed 10 gives s = 10 and a new z-speed of −10, away from the
							// glass.
							pBall.speed.x	+= dp.x * s * 2.0f;
							pBall.speed.z	+= dp.z * s * 2.0f;

							// コップへ向かう成分が残っていれば反転する
							if(dp.x * pBall.speed.x < 0.0f)
							{
								// Forces each horizontal component to point away from the glass
								// centre, so the ball does not stay inside the reflection band and
								// hit again.
								pBall.speed.x	*= -1.0f;
							}
							if(dp.z * pBall.speed.z < 0.0f)
							{
								pBall.speed.z	*= -1.0f;
							}

							pBall.isGlassReflected	= true;

							SoundUtilities.SoundEngine_StartEffect(_sounds[1]);

							// リザルト中はスコア加算を行わない
							if(_gameStatus != GameStatus.ST_RESULT )
							{
								// A glass hit breaks the combo and adds a flat 100 points.
								_comboCnt = 0;
								_resultInfo.glassHitCnt++;
								_resultInfo.score += 100;

								if(_resultInfo.highscore < _resultInfo.score)
								{
									_resultInfo.highscore = _resultInfo.score;
								}
							}
						}
					}


					// Height 35 is the table surface for a falling ball; balls in the cup
					// animation skip this check.
					if( pBall.status != BallStatus.BALL_CUP_ANIMATING && 
						(pBall.speed.y <= 0.0f && 
							pBall.worldPosition.y <= 35.0f )				// ★地面の判定
						)
					{
						boolean isBound	= false;	// 仮判定
						// The table spans x from −235 to 235 and z up to tableDepth; outside that
						// the ball falls off instead of bouncing.
						if(	pBall.worldPosition.x >= -235.0f	&&	// ★左右の判定：ボール半径も考慮
							pBall.worldPosition.x <=  235.0f	&&
							pBall.worldPosition.z <= _levelParam.tableDepth	// ★後ろ側壁の判定
						)
						{
							isBound	= true;
						}

						if(isBound)
						{
							// バウンドする
							// SEを鳴らす
							float volume = Math.abs((_levelParam.tableDepth * 1.5f) - pBall.worldPosition.z) /
										   (_levelParam.tableDepth * 1.5f);
							// Quieter when far and when dropped from low: with depth 2000 and z =
							// 1000, |3000 − 1000| / 3000 = 0.667, and maxHeight 100 halves it to
							// 0.333; below 0.05 no sound plays.
							volume *= (pBall.maxHeight > 200.0f) ? 1.0f : (pBall.maxHeight / 200.0f);
							if(volume >= 0.05f)
							{
								// Level 3 uses its own bounce sound at index 6; other levels use
								// index 0.
								int seTypeNo = (_gameLevel == 3) ? 6 : 0;	// 0: 通常バウンド音、6: レベル3のバウンドSE
								SoundUtilities.SoundEngine_StartEffect(_sounds[seTypeNo], volume);
							}
							// Y方向速度逆転
							pBall.speed.y	= (float)(Math.abs(pBall.speed.y) * 1.0);
							// Snapping back to the surface keeps the ball from sinking below it
							// before the upward speed takes effect.
							pBall.worldPosition.y = 35.0f;	// ★地面の判定

							// ★Glass未満でバウンドしているのがわかったらその時点で
							// このボールはコップに落ちないことは確定。
							pBall.maxHeight		= 0.0f;

							// boundCnt feeds boundMax and the 0-bounce and 4-bounce achievements
							// at cup-in.
							pBall.boundCnt		+= 1;
						}
						else
						{
							// 落下する
							pBall.status		= BallStatus.BALL_HIDING;
							// A ball falling off the table ends the combo.
							_comboCnt			= 0;
						}
					}
				}
				else	// BALL_HIDING
				{
					// A falling ball fades out over about 13 frames (1 / 0.08).
					pBall.alpha -= 0.08;
				}

				if(pBall.isGlassReflected)
				{
					// A ball that hit the glass fades 0.02 per frame on top of any other fade,
					// about 50 frames while bouncing.
					pBall.alpha -= 0.02;
				}

				// Fully transparent balls return to BALL_HIDE and free their slot for a new throw.
				if(pBall.alpha <= 0.0f)
				{
					pBall.alpha	= 0.0f;
					pBall.status	= BallStatus.BALL_HIDE;
				}

				// 重力減速
				if(pBall.worldPosition.y >= 0.0f)
				{
					// The downward pull grows with height, e.g. at y = 200 the vertical speed
					// drops by 6 per frame.
					pBall.speed.y	-= (float)(pBall.worldPosition.y * 0.03);	// ★重力
				}

				// 摩擦
				pBall.speed.x	= (float)(pBall.speed.x * 0.998);
				pBall.speed.y	= (float)(pBall.speed.y * 0.980);
				pBall.speed.z	= (float)(pBall.speed.z * 0.998);

			}	// end of フェイズ判定

			// カップイン時の演出用
			if(pBall.status == BallStatus.BALL_CUP_ANIMATING)
			{
				// Angle grows 60° per frame (frame × π/3), so the ball circles the glass centre
				// while sinking.
				float p = (float)(Math.PI * (120.0f * pBall.cupAnimationFrame) / 360.0);
				pBall.worldPosition.x = (float)(_glassParam.position.x + _glassParam.radius * Math.cos(p) * 0.35 * (30 - pBall.cupAnimationFrame) / 30.0);
				// Height falls linearly from the rim to 20 over 30 frames: frame 15 at rim 130
				// gives 110 × 0.5 + 20 = 75.
				pBall.worldPosition.y = (_glassParam.height - 20.0f) * (30 - pBall.cupAnimationFrame) / 30.0f + 20.0f;	//カップイン時は中間に着地
				pBall.worldPosition.z = (float)(_glassParam.position.z + _glassParam.radius * Math.sin(p) * 0.35);

				// レベル3の場合は特別処理
				if(_gameLevel == 3)
				{
					// Level 3 uses a much smaller circle and stops the descent at 100 instead of
					// 20.
					pBall.worldPosition.x = (float)(_glassParam.position.x + _glassParam.radius * Math.cos(p) * (8.0 / 200.0));
					pBall.worldPosition.y = (_glassParam.height - 100.0f) * (30 - pBall.cupAnimationFrame) / 30.0f + 100.0f;	//カップイン時は中間に着地
					pBall.worldPosition.z = (float)(_glassParam.position.z + _glassParam.radius * Math.sin(p) * (8.0 / 200.0));
				}

				// The effect and combo label alpha and scale are derived from this counter.
				pBall.cupAnimationFrame++;

				// カップイン時ボールを隠し,カップを移動させる
				if(pBall.cupAnimationFrame >= 30)
				{
					// The glass moves only when time remains and no other ball is still in the cup
					// animation, so a second ball in the same glass is not left behind.
					pBall.status			= BallStatus.BALL_HIDE;

					// ★カップに入ったボールが居なくなった時にカップを移動させる
					if(_timeRemain > 0)
					{
						// カップインしているボールがあるかを探索
						int cupInNum = 0;
						// Counts after this ball is already set to BALL_HIDE, so it does not count
						// itself.
						for(int j=0; j<kBallMax; j++)
						{
							if(_ballParam[j].status == BallStatus.BALL_CUP_ANIMATING)
							{
								cupInNum++;
							}
						}
						// カップインしているボールがなくなったらコップを移動
						if(cupInNum == 0)
						{
							// New glass position: x from −150 to 149 and z from glassPosMinZ up to
							// just below glassPosMaxZ.
							int glassPosMargin = (int)(_levelParam.glassPosMaxZ - _levelParam.glassPosMinZ);
							_glassParam.position.x	= rand.nextInt(300) - 150;
							_glassParam.position.z	= _levelParam.glassPosMinZ + rand.nextInt(glassPosMargin);
						}
					}
				}
			} 
			else if(pBall.status == BallStatus.BALL_THROWING)
			{
				// 投球中
				pBall.worldPosition.x = pBall.point.x;
				// Converts the finger offset into world height so the held ball follows the
				// finger; with kCenterOffsetY = 380 the added term is 100.
				pBall.worldPosition.y = -1.0f * pBall.point.y + 480.0f - kCenterOffsetY;
			} 
		}

		// リザルトへ	リザルト画面中は全てのボールが投球されて着地するのを待つためのコード
		if(_gameStatus != GameStatus.ST_RESULT && timeRemain == 0)
		{
			// After time runs out, the result screen waits until every ball is hidden, marked as a
			// miss, or has hit the glass.
			boolean isThrowFinished = true;
			for(int i=0; i<kBallMax; i++)
			{
				BallParam pBall = _ballParam[i];

				if(	pBall.status != BallStatus.BALL_HIDE &&
					pBall.isMissThrow == false &&
					pBall.isGlassReflected == false)
				{
					isThrowFinished = false;
					break;
				}
			}

			if(isThrowFinished)
			{
				// BGMの停止
				if( _audio != null)
				{
					if(_audio.isPlaying())
					{
						_audio.stop();
						// After stop() the player has to be prepared again before startGame() can
						// restart it with start().
						_audio.prepareAsync();
					}
				}

				stopRender();
				// isClickLocked makes sure the result view is shown only once even though this
				// block can run again; the view change is posted to the UI thread.
				if(MainViewController._main.isClickLocked == false)
				{
					MainViewController._main.isClickLocked = true;
					MainViewController._main.runOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{
							MainViewController._main.showGameResultView(_resultInfo);
						}
					});
				}

				// ST_RESULT stops scoring and keeps this block from running again.
				_gameStatus = GameStatus.ST_RESULT;
			}
		}

		// ★各ボールのデプスソート
		for(int i=1; i<kBallMax; i++)
		{
			// 消えているボールは並べ替えない
			if(ballOrder[i].status == BallStatus.BALL_HIDE) continue;
			// 奥にあるなら入れ替え
			for(int j=i-1; j>=0; j--)
			{
				// Moves hidden balls toward the end and larger z earlier, so far balls are drawn
				// first and nearer ones cover them.
				if(ballOrder[j].status == BallStatus.BALL_HIDE || ballOrder[j].worldPosition.z < ballOrder[j + 1].worldPosition.z)
				{

					BallParam pTemp = ballOrder[j];
					ballOrder[j] = ballOrder[j + 1];
					ballOrder[j + 1] = pTemp;
				}
			}
		}

		// ★★★各ボールの描画
		// 落下中のボール
		for(int i=0; i<kBallMax; i++)
		{
			// Balls falling off the table are drawn before the table so the table hides them.
			if(ballOrder[i].status != BallStatus.BALL_HIDING) continue;
			drawBall(gl, ballOrder[i]);
		}

		//テーブル
		drawTexture(gl, _texture.table, Added.CGPointZero);

		// テーブル上のボール
		for(int i=0; i<kBallMax; i++)
		{
			if(ballOrder[i].status != BallStatus.BALL_BOUNDING) continue;
			// Only bouncing balls at or behind the glass depth are drawn here, before the glass.
			if(ballOrder[i].worldPosition.z < _glassParam.position.z) continue;
			drawBall(gl, ballOrder[i]);
		}

		// 裏手のコップ
		float glassScale = _levelParam.perspective / (_levelParam.perspective + _glassParam.position.z);
		// Glass size shrinks with depth like a ball but is scaled by the per-level glassSize
		// factor.
		RectF glassSize = new RectF(0.0f, 0.0f, 
									_texture.glass[0].contentSize.width() / contentScaleFactor * glassScale * _levelParam.glassSize,
									_texture.glass[0].contentSize.height() / contentScaleFactor * glassScale * _levelParam.glassSize);
		float glassX = kCenterOffsetX + _glassParam.position.x * glassScale - glassSize.width() / 2.0f;
		// The glass bottom sits on the projected ground line, lowered by glassYoffset scaled with
		// depth.
		float glassY = (1.0f - glassScale) * _levelParam.screenSlope - _levelParam.glassYoffset * glassScale;
		_texture.glass[1].drawInRect(gl, new RectF(glassX, glassY, glassX + glassSize.width(), glassY + glassSize.height()));

		// コップの中のボール(アニメーション中のボール) 
		for(int i=0; i<kBallMax; i++)
		{
			// Balls in the cup are drawn between the back and front glass layers so they look
			// inside it.
			if(ballOrder[i].status != BallStatus.BALL_CUP_ANIMATING) continue;
			drawBall(gl, ballOrder[i]);
		}

		// 手前のコップ
		_texture.glass[0].drawInRect(gl, new RectF(glassX, glassY, glassX + glassSize.width(), glassY + glassSize.height()));

		// カップインエフェクト (ballがカップインアニメーション中のときにはエフェクトとコンボを表示)
		for(int i=0; i<kBallMax; i++)
		{
			if(ballOrder[i].status != BallStatus.BALL_CUP_ANIMATING) continue;
			BallParam pBall = ballOrder[i];

			// エフェクト
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
			// Labels are anchored 60 units above the ground line under the glass, and the combo
			// label is drawn 23 units lower.
			float epx = kCenterOffsetX + _glassParam.position.x * glassScale;
			float epy = (1.0f - glassScale) * _levelParam.screenSlope + 60.0f;
			PointF ep = new PointF(epx, epy);	// コップの上に表示
			Texture2D effectTex = _texture.effect[pBall.effectTexNo];
			RectF effectSize = new RectF(0.0f, 0.0f,
					effectTex.contentSize.width() / contentScaleFactor,
					effectTex.contentSize.height() / contentScaleFactor);

			float alpha = 0.0f;
			// Frames 0–9 fade in and grow from 0.5 to 0.95 of full size, 10–19 stay opaque, 20–29
			// fade out; e.g. frame 5 gives alpha 0.5 and scale 0.75.
			if(pBall.cupAnimationFrame < 10)
			{
				alpha = pBall.cupAnimationFrame / 10.0f;
				float scale = (10.0f + pBall.cupAnimationFrame) / 20.0f;

				effectSize = new RectF(0.0f, 0.0f, effectSize.width() * scale, effectSize.height() * scale);
			}
			else if(pBall.cupAnimationFrame < 20)
			{
				alpha = 1.0f;
			}
			else
			{
				alpha = (30 - pBall.cupAnimationFrame) / 10.0f;
			}

			gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
			RectF drawRect = new RectF(ep.x - effectSize.width() / 2.0f,
									   ep.y - effectSize.height() / 2.0f,
									   ep.x + effectSize.width() / 2.0f,
									   ep.y + effectSize.height() / 2.0f);
			effectTex.drawInRect(gl, drawRect);


			// コンボ (存在するなら)
			if(pBall.comboTexNo >= 0)
			{
				// The combo label follows the same growth as the effect but takes its alpha from
				// the color already set for the effect.
				ep = new PointF(epx, epy - 23.0f);	// エフェクトの下に表示
				effectTex = _texture.combo[pBall.comboTexNo];
				RectF comboSize = new RectF(0.0f, 0.0f,
						effectTex.contentSize.width() / contentScaleFactor,
						effectTex.contentSize.height() / contentScaleFactor);

				if(pBall.cupAnimationFrame < 10)
				{
					float scale = (10.0f + pBall.cupAnimationFrame) / 20.0f;

					comboSize = new RectF(0.0f, 0.0f, comboSize.width() * scale, comboSize.height() * scale);
				}

				drawRect = new RectF(ep.x - comboSize.width() / 2.0f,
									 ep.y - comboSize.height() / 2.0f,
									 ep.x + comboSize.width() / 2.0f,
									 ep.y + comboSize.height() / 2.0f);
				effectTex.drawInRect(gl, drawRect);
			}

			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}

		// 手前のコップ(手前に当たった時用)
		_texture.glass[0].drawInRect(gl, new RectF(glassX, glassY, glassX + glassSize.width(), glassY + glassSize.height()));

		// コップより手前のボール
		for(int i=0; i<kBallMax; i++)
		{
			// Bouncing and held balls nearer than the glass go last so they cover it; held balls
			// keep z = 0 from initBallParam().
			if((	ballOrder[i].status == BallStatus.BALL_BOUNDING) ||
					(ballOrder[i].status == BallStatus.BALL_THROWING))
			{
				if(ballOrder[i].worldPosition.z < _glassParam.position.z)	// コップの手前
				{
					drawBall(gl, ballOrder[i]);
				}
			}
		}

		// 流れ星
		if(_gameLevel == 3)
		{
			// はじめて描画することになったら
			if(_levelParam.shootingStar.showtime <= (kTimeLimit - _timeRemain) && _levelParam.shootingStar.alpha <= 0.0f)
			{
				// 流れ星を表示フェイズへ
				_levelParam.shootingStar.alpha = 1.0f;
			}
			// The star appears once the elapsed whole seconds reach showtime, moves 2 units
			// down-left per frame and fades over 50 frames with additive blending.
			if(_levelParam.shootingStar.alpha > 0.0f)
			{
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);	// 加算ブレンド
				gl.glColor4f(1.0f, 1.0f, 1.0f, _levelParam.shootingStar.alpha);
				_texture.other.drawAtPoint(gl, _levelParam.shootingStar.position);

				_levelParam.shootingStar.position.x -= 2.0f;
				_levelParam.shootingStar.position.y -= 2.0f;

				_levelParam.shootingStar.alpha -= 0.02f;	// フェードアウト
				if(_levelParam.shootingStar.alpha < 0.0f)
				{
					_levelParam.shootingStar.alpha = 0.0f;
					// The next star is scheduled 10–19 seconds later and restarts just above the
					// top edge, at x 100–199.
					_levelParam.shootingStar.showtime += (rand.nextInt(10) + 10);	// 次出現は10から19秒後
					_levelParam.shootingStar.position = new PointF(rand.nextInt(100) + 100, rand.nextInt(20) + 480);
				}

				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		}

		// Ready, Start 表示
		if(_gameStatus == GameStatus.ST_READY)
		{
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			{
				float alpha = 0.0f;

				// "Ready" covers frames 0–49: it fades in while growing from 10/30 to 29/30 of
				// size, holds for frames 20–29, then fades out over frames 30–49.
				if(_animationFrame < 50)
				{
					alpha = 1.0f;
					PointF ep		= new PointF(159.5f, 233.0f);
					RectF drawRect	= new RectF(0.0f, 0.0f, 139.0f, 66.0f);	// 大きさ設定

					if(_animationFrame < 20)
					{
						alpha = _animationFrame / 20.0f;				// Fade In
						float scale = (10.0f + _animationFrame) / 30.0f;

						drawRect = new RectF(0.0f, 0.0f, drawRect.width() * scale, drawRect.height() * scale);
					}
					else if(_animationFrame < 30)
					{
						// Fix
					}
					else
					{
						alpha = (50 - _animationFrame) / 20.0f;		// Fade Out
					}


					gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);

					RectF drawRect2	= new RectF(ep.x - drawRect.width() / 2.0f,
												ep.y - drawRect.height() / 2.0f,
												ep.x + drawRect.width() / 2.0f,
												ep.y + drawRect.height() / 2.0f);

					_texture.labelStart[0].drawInRect(gl, drawRect2);
				}

				// "Start" overlaps from frame 30: it grows from 50/70 to 69/70 of size while
				// fading in until 49, holds for 50–59, then fades out until 74.
				if(_animationFrame >= 30)
				{
					PointF ep		= new PointF(157.5f, 237.5f);
					RectF drawRect	= new RectF(0.0f, 0.0f, 115.0f, 43.0f);	// Start!!

					// 30フレームから50フレームまでは拡大しながらフェードイン
					if(_animationFrame < 50)
					{
						alpha = (_animationFrame - 30) / 20.0f;
						float scale = (20.0f + _animationFrame) / 70.0f;

						drawRect = new RectF(0.0f, 0.0f, drawRect.width() * scale, drawRect.height() * scale);
					}
					else if(_animationFrame < 60)
					{
						alpha = 1.0f;
					}
					else
					{
						alpha = (75.0f - _animationFrame) / 15.0f;
					}

					gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
					RectF drawRect2	= new RectF(ep.x - drawRect.width() / 2.0f,
									ep.y - drawRect.height() / 2.0f,
									ep.x + drawRect.width() / 2.0f,
									ep.y + drawRect.height() / 2.0f);
					_texture.labelStart[1].drawInRect(gl, drawRect2);

				}
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			// The intro is counted in rendered frames, so its length depends on the frame rate.
			_animationFrame++;

			// 75フレーム後にゲームを開始
			if(_animationFrame >= 75)
			{
				// Touches become possible and the clock starts only here, 75 frames after
				// startGame().
				_gameStatus = GameStatus.ST_WAIT_TOUCH;

				_startTime = gettimeofday_sec();

			}
		}

		return;
	}

	// 加速度センサによる投球メソッド
	// Runs on the throw's timer thread, locked against accelerometer, which fills the same lists.
	synchronized void startBallAnimation()
	{
		// ピーク値を探索
		float value = -1.0f;
		int i;
		// Scans from the newest sample, tracking the highest z; once that maximum is positive, the
		// first negative sample ends the scan.
		for(i=0; i<_throwParam.accelHistoryCnt; i++)
		{
			if(value < _throwParam.accelHighPF.get(i).z)
			{
				value = _throwParam.accelHighPF.get(i).z;
			}
			if(value > 0.0f)
			{
				if(_throwParam.accelHighPF.get(i).z < 0.0f)
				{
					break;
				}
			}
		}

		// The magnitude is scaled by 18 to give launch speed, e.g. a peak of 1.0 gives 18.
		if(value < 0) value *= -1.0f;

		// 投球パワーの算出
		value *= 18.0f;
		// 角度計算
		float angle1 = 45.0f;
		// Side angle in degrees from the low-pass x sample at the moment of release, e.g. 2.0 →
		// 7°.
		float angle2 = _throwParam.accelLowPF.get(_throwParam.startWaitingCnt).x * 3.5f;

		// DEBUG
		Const._LOG(String.format("強さ　　：%+.3f", value));
		Const._LOG(String.format("垂直角度：%+.3f", angle1));
		Const._LOG(String.format("水平角度：%+.3f", angle2));


		// ボールを演算
		BallParam pBall = null;
		// Only the first ball in BALL_THROWING is launched; if none is found the game still moves
		// to ST_ANIMATING.
		for(i=0; i<kBallMax; i++)
		{
			Log.e("toga",i+" " +_ballParam[i].status);
			if(_ballParam[i].status == BallStatus.BALL_THROWING)
			{
				pBall = _ballParam[i];
				break;
			}
		}
		if(pBall == null)
		{
			_gameStatus = GameStatus.ST_ANIMATING;
		} 
		else
		{
			Const._LOG(String.format("_throwParam.point.y:%.3f", pBall.point.y));


			pBall.worldPosition.x = pBall.point.x;
			// Same mapping as the BALL_THROWING branch of renderScene, so the ball does not jump
			// at release.
			pBall.worldPosition.y = -1.0f * pBall.point.y + (480.0f - kCenterOffsetY);	// -1 ~ X軸を中心として反転
			pBall.worldPosition.z = 0.0f;

			// 角度からボールスピードを決定
			float radian1	= (float)(angle1 * Math.PI / 180);
			float radian2	= (float)(angle2 * Math.PI / 180);

			// With power 18, a 45° elevation and no side angle: x = 0, y = 18 × 0.707 × 0.7 ≈ 8.9,
			// z = 18 × 0.707 × 0.25 ≈ 3.2.
			pBall.speed.x		= (float)(value * Math.cos(radian1) * Math.sin(radian2) * 0.25);	// 左右
			pBall.speed.y		= (float)(value * Math.sin(radian1) * Math.cos(radian2) * 0.7);	// 高さ
			pBall.speed.z		= (float)(value * Math.cos(radian1) * Math.cos(radian2) * 0.25);	// 奥行き

			// 座標設定・ステータス設定
			pBall.status			= BallStatus.BALL_BOUNDING;
			_gameStatus				= GameStatus.ST_ANIMATING;

			// throwCnt counts launched throws; touchesBegan() uses it to pick lucky balls.
			_resultInfo.throwCnt += 1;
		}
	}

	/**
	 * Slot life cycle: HIDE → THROWING on touch → BOUNDING on launch → CUP_ANIMATING or HIDING →
	 * HIDE; a ball fading after a glass hit goes from BOUNDING straight to HIDE.
	 */
	enum BallStatus
	{
		BALL_HIDE,				// 隠れている（レイヤーに書かれていない状態)
		BALL_THROWING,			// タッチ中
		BALL_BOUNDING,			// 物理法則に従って運動中
		BALL_CUP_ANIMATING,		// カップインのアニメーション中
		BALL_HIDING,			// 非表示
	};

	// セットアップ
	boolean								_isSoundInitialized;
	/**
	 * Selects textures, layout values and level 3 features; set by startGame() and read each
	 * frame.
	 */
	int									_gameLevel;
	int									_animationFrame;			// 演出のためのフレーム数カウンタ
	/**
	 * Last whole-second value shown on screen; renderScene() compares against it to play the
	 * countdown tick once per second.
	 */
	int									_timeRemain;				// 残り時間
	/**
	 * Loads the seven effects into _sounds at fixed indexes (0 and 6 bounce, 1 glass hit, 2 and 3
	 * cup-in, 4 tick, 5 buzzer) and sets master volume.
	 */
	void setupSound()
	{
		Const._LOG("setupSound");

		// On a second call the previous effects and engine are torn down first so nothing is
		// loaded twice.
		if(_isSoundInitialized)
		{
			for(int i = 0; i < kSoundMax; i++)
			{
				SoundUtilities.SoundEngine_StopEffect(_sounds[i]);
				SoundUtilities.SoundEngine_UnloadEffect(_sounds[i]);
				_sounds[i] = 0;
			}
			SoundUtilities.Util_SoundTeardown();
		}

		// 初期化
		SoundUtilities.Util_SoundInitialize(_context);

		_sounds[0] = R.raw.se_bound01;	// 通常時の着地音.
		_sounds[1] = R.raw.se_glass01;	// 通常時のガラス(カップ)に当たる音.
		_sounds[2] = R.raw.se_glassin01;	// コップに入る音1.
		_sounds[3] = R.raw.se_glassin02;	// コップに入る音2.
		_sounds[4] = R.raw.se_tick;		// 終わり間際のカウントダウン音.
		_sounds[5] = R.raw.se_buzzer;	// 終了ブザー音.
		_sounds[6] = R.raw.se_bound02;	// レベル3のバウンド音.

		SoundUtilities.loadSound(_context, _sounds);

		// Stored volume (default 5) times 0.2, so the default is 1.0.
		SoundUtilities.SoundEngine_SetMasterVolume(0.2f * PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext()).getInt("volume", 5));

		_isSoundInitialized = true;
		return;
	}

	// レンダリング用メソッド群
	boolean isRenderEnabled()
	{
		return _isRenderEnabled;
	}
	/**
	 * Only sets the flag; the gl argument is not used.
	 */
	void startRender(GL10 gl)
	{
		// レンダリングを開始
		if(_isRenderEnabled == false)
		{
			_isRenderEnabled = true;
		}
	}
	/**
	 * Clearing the flag stops sensor sampling, and dropping the timer reference leaves no timer
	 * held here.
	 */
	void stopRender()
	{
		_isRenderEnabled = false;
		if(_renderTimer != null)
		{
			_renderTimer = null;
		}
	}
	// ゲーム開始用メソッド
	void startGame(Integer level)
	{
		// A null level keeps the previous level, so a restart can replay the same one.
		if(level != null) _gameLevel = level;

		// Restarts the level 3 BGM that was stopped and re-prepared at the end of the last game.
		if(_gameLevel == 3)
		{
			if(_audio != null)
			{
				_audio.start();
			}
		}

		// 初期位置等の決定
		_gameStatus		= GameStatus.ST_READY;
		_comboCnt		= 0;
		_animationFrame	= 0;
		_timeRemain		= (int)kTimeLimit;

		// レベルごとのパラメータ
		if(_gameLevel == 0)
		{
			// Each level sets the table depth, camera values, HUD and pause-button positions,
			// glass range and glass size.
			_levelParam.tableDepth		= 2000.0f;
			_levelParam.perspective		= 414.300f;
			_levelParam.screenSlope		= 326.0f;
			_levelParam.widthScale		= 1.0f;
			_levelParam.scorePosition	= new PointF(48.0f, 303.0f);
			_levelParam.timePosition	= new PointF(128.0f, 300.0f);
			_levelParam.menuArea		= new RectF(0.0f, 180.0f, 65.0f, 228.0f);
			_levelParam.glassPosMinZ	= 900.0f;
			_levelParam.glassPosMaxZ	= 1800.0f;	// コップの移動範囲
			_levelParam.glassSize		= 3.17f;
			_levelParam.glassYoffset	= 47.59f;
			_glassParam.height			= 130.0f;
			_glassParam.radius			= 80.0f;
		}
		else if(_gameLevel == 1)
		{
			_levelParam.tableDepth		= 2700.0f;
			_levelParam.perspective		= 562.050f;
			_levelParam.screenSlope		= 280.3f;
			_levelParam.widthScale		= 0.755f;
			_levelParam.scorePosition	= new PointF(48.0f, 303.0f);
			_levelParam.timePosition	= new PointF(63.0f, 245.0f);
			_levelParam.menuArea		= new RectF(10.0f, 240.0f, 75.0f, 288.0f);
			_levelParam.glassPosMinZ	= 1400.0f;
			_levelParam.glassPosMaxZ	= 2400.0f;	// コップの移動範囲
			_levelParam.glassSize		= 2.40f;
			_levelParam.glassYoffset	= 25.38f;
			_glassParam.height			= 110.0f;
			_glassParam.radius			= 80.0f;
		}
		else if(_gameLevel == 2)
		{
			_levelParam.tableDepth		= 4000.0f;
			_levelParam.perspective		= 428.700f;
			_levelParam.screenSlope		= 282.2f;
			_levelParam.widthScale		= 0.876f;
			_levelParam.scorePosition	= new PointF(48.0f, 303.0f);
			_levelParam.timePosition	= new PointF(75.0f, 256.0f);
			_levelParam.menuArea		= new RectF(255.0f, 230.0f, 320.0f, 278.0f);
			_levelParam.glassPosMinZ	= 2400.0f;
			_levelParam.glassPosMaxZ	= 3600.0f;	// コップの移動範囲
			_levelParam.glassSize		= 6.27f;
			_levelParam.glassYoffset	= 39.59f;
			_glassParam.height			= 130.0f;
			_glassParam.radius			= 80.0f;
		}
		else if(_gameLevel == 3)
		{
			_levelParam.tableDepth		= 2000.0f;
			_levelParam.perspective		= 414.300f;
			_levelParam.screenSlope		= 326.0f;
			_levelParam.widthScale		= 1.0f;
			_levelParam.scorePosition	= new PointF(28.0f, 291.0f);
			_levelParam.timePosition	= new PointF(284.0f, 206.0f);
			_levelParam.menuArea		= new RectF(255.0f, 204.0f, 320.0f, 246.0f);
			_levelParam.glassPosMinZ	= 900.0f;
			_levelParam.glassPosMaxZ	= 1800.0f;	// コップの移動範囲
			_levelParam.glassSize		= 3.57f;
			_levelParam.glassYoffset	= 25.59f;
			_glassParam.height			= 150.0f;
			_glassParam.radius			= 52.0f;

			// 流れ星
			_levelParam.shootingStar.showtime	= rand.nextInt(10) + 10;	// 次出現は10から19秒後
			_levelParam.shootingStar.alpha		= 0.0f;
			_levelParam.shootingStar.position	= new PointF(rand.nextInt(100) + 100, rand.nextInt(20) + 480);
		}

		// ベストスコアの取得
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext());
		// The best score is kept per level under "highscore" plus the level number and shown live
		// as the session beats it.
		_resultInfo.highscore		= pref.getInt(String.format("highscore%d", _gameLevel), 0);
		_resultInfo.score			= 0;
		_resultInfo.throwCnt		= 0;
		_resultInfo.cupinCnt		= 0;
		_resultInfo.comboMax		= 0;
		_resultInfo.boundMax		= 0;
		_resultInfo.glassHitCnt		= 0;
		_resultInfo.achievementKeys.clear();

		// The first glass position uses the same ranges as the move after a cup-in.
		int glassPosMargin = (int)(_levelParam.glassPosMaxZ - _levelParam.glassPosMinZ);
		_glassParam.position.x	= rand.nextInt(300) - 150;
		_glassParam.position.y	= 0;
		_glassParam.position.z	= _levelParam.glassPosMinZ + rand.nextInt(glassPosMargin);

		// ボールは全て隠れる
		for(int i=0; i<kBallMax; i++)
		{
			// Every slot is reset to hidden, including balls still in flight from an earlier game.
			_ballParam[i] = initBallParam(_ballParam[i]);
		}

		startRender(_gl);

		return;

	}	// end of startGame

	/**
	 * nextTime is the earliest time the next sample is accepted; it starts at 0 so the first event
	 * is always accepted.
	 */
	long	nowTime;
	long	nextTime	= 0;
	// 5msに一回のレート(1/200s)で実行される
	float[]	tmpAcc		= new float[3];
	/**
	 * Filters accelerometer events into the throw history while a throw is held or just released;
	 * it shares the lists with startBallAnimation() under the same lock.
	 */
	synchronized void accelerometer(SensorEvent acceleration)
	{
		nowTime = System.currentTimeMillis();
		if(nextTime <= nowTime)
		{
			// Sets both nowTime and nextTime to now + 5 ms, so at most one sample is taken every 5
			// ms.
			nextTime = nowTime += 5;

			// The lists are only read here after touchesBegan() has filled them with 64 entries,
			// which the get(0) calls below rely on.
			if(_isRenderEnabled && (_gameStatus == GameStatus.ST_THROWING || _gameStatus == GameStatus.ST_THROW_DELAY ) )
			{
				switch (acceleration.sensor.getType())
				{
					case Sensor.TYPE_ACCELEROMETER:

						// Axes are negated before filtering, so the peak search in
						// startBallAnimation() works on the negated readings.
						tmpAcc[0]	= -acceleration.values[0];
						tmpAcc[1]	= -acceleration.values[1];
						tmpAcc[2]	= -acceleration.values[2];

						// 低周波通過
						Acceleration tmpAccLow = new Acceleration();
						// Exponential smoothing: 10% new reading plus 90% of the previous output.
						tmpAccLow.x	= kFilteringFactor * tmpAcc[0] + (1.0f - kFilteringFactor) * _throwParam.accelLowPF.get(0).x;
						tmpAccLow.y	= kFilteringFactor * tmpAcc[1] + (1.0f - kFilteringFactor) * _throwParam.accelLowPF.get(0).y;
						tmpAccLow.z	= kFilteringFactor * tmpAcc[2] + (1.0f - kFilteringFactor) * _throwParam.accelLowPF.get(0).z;
						_throwParam.accelLowPF.addFirst(tmpAccLow);
						// After addFirst the list has 65 entries, so removing the oldest keeps it
						// at 64.
						if ( _throwParam.accelLowPF.size() >= kAccelHistoryMax) {
							_throwParam.accelLowPF.removeLast();
						}
						// 高周波通過
						Acceleration tmpAccHigh = new Acceleration();
						// Passes quick changes and lets steady tilt decay: the raw change since
						// the last sample is added to the previous output and scaled down.
						tmpAccHigh.x	= (float)(_throwParam.filterConstant * (_throwParam.accelHighPF.get(0).x + tmpAcc[0] - _throwParam.lastAccel.x));
						tmpAccHigh.y	= (float)(_throwParam.filterConstant * (_throwParam.accelHighPF.get(0).y + tmpAcc[1] - _throwParam.lastAccel.y));
						tmpAccHigh.z	= (float)(_throwParam.filterConstant * (_throwParam.accelHighPF.get(0).z + tmpAcc[2] - _throwParam.lastAccel.z));
						_throwParam.accelHighPF.addFirst(tmpAccHigh);
						if ( _throwParam.accelHighPF.size() >= kAccelHistoryMax) {
							_throwParam.accelHighPF.removeLast();
						}
						// 後処理
						_throwParam.lastAccel.x	= tmpAcc[0];
						_throwParam.lastAccel.y	= tmpAcc[1];
						_throwParam.lastAccel.z	= tmpAcc[2];

						// Counts real samples, capped at 64 to match the list length.
						_throwParam.accelHistoryCnt++;
						if(_throwParam.accelHistoryCnt > kAccelHistoryMax)
						{
							_throwParam.accelHistoryCnt = kAccelHistoryMax;
						}

						// 投球後の待機時間中のデータ番号
						if(_gameStatus == GameStatus.ST_THROW_DELAY)
						{
							// Counts samples after release, so after the 120 ms delay
							// startBallAnimation() can index the release sample.
							_throwParam.startWaitingCnt++;
						}
						break;

					default:
						break;
				}
			}
		}
	}

    /**
     * Returning true keeps the view receiving the MOVE and UP events that follow a DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getAction()){
        	case MotionEvent.ACTION_DOWN: touchesBegan(event); break;
        	case MotionEvent.ACTION_UP: touchesEnded(event); break;
        	case MotionEvent.ACTION_MOVE: touchesMoved(event); break;
        }
    	return true;
    }
	/**
	 * Handles either the pause area or the start of a new throw, and resets the filter history.
	 */
	void touchesBegan(MotionEvent event)
	{
		// タッチ判定
		if(_gameStatus == null) return;
		Const._LOG("touchesBegan:" + _gameStatus);

		// New throws need ST_WAIT_TOUCH or ST_ANIMATING with time left, so several balls can be in
		// flight at once.
		if(	_gameStatus == GameStatus.ST_READY ||
			_gameStatus == GameStatus.ST_THROWING ||
			_gameStatus == GameStatus.ST_THROW_DELAY ||
			_timeRemain == 0)
		{
			return;
		}

		// pause button
		PointF p = GameMainRenderer.getNormPos(event.getX(), event.getY());
		// The pause area is checked in the same normalized coordinates as the ball position.
		RectF area = _levelParam.menuArea;
		if(((p.x >= area.left) && (p.x <= area.right)) &&
			((p.y >= area.top) && (p.y <= area.bottom)) &&
			!MainViewController._main.isClickLocked)
		{
			MainViewController._main.isClickLocked = true;

			stopRender();
			MainViewController._main.hideGameAndResultView();

			return;
		}

		// 投球イベント開始
		// ★HIDE状態からのフェイズ判定
		BallParam pBall = null;
		// Takes the first free slot; if all 20 are in use the touch does nothing.
		for(int i=0; i<kBallMax; i++)
		{
			Log.e("toga","b"+i+" " +_ballParam[i].status);
			if(_ballParam[i].status == BallStatus.BALL_HIDE)
			{
				pBall = _ballParam[i];
				break;
			}
		}

		// No free ball means no state change, so the game stays ready for a later touch.
		if(pBall == null) return;

		pBall = initBallParam(pBall);
		// Same offset used by touchesMoved() and touchesEnded(), so the held ball does not jump
		// between events.
		pBall.point		= new PointF(p.x - kCenterOffsetX, p.y - kCenterOffsetY - 20.0f);
		// throwCnt grows only at launch, so a ball is lucky when this will be the 7th, 14th, 21st…
		// throw.
		pBall.status	= BallStatus.BALL_THROWING;

		// ★ラッキーボールの判定(_throwCntが7の倍数)
		if(((_resultInfo.throwCnt + 1) % 7) == 0) pBall.isLuckyBall = true;

		// 初期化
		_throwParam.accelLowPF.clear();
		_throwParam.accelHighPF.clear();
		// Pre-filling 64 zero samples lets accelerometer() read index 0 and keeps
		// startBallAnimation() from indexing past the end.
		for(int i=0; i<kAccelHistoryMax; i++) {
			_throwParam.accelLowPF.add(new Acceleration());	// 低周波
			_throwParam.accelHighPF.add(new Acceleration());	// 高周波
		}
		// Zero means the peak search has no real samples until the sensor adds some.
		_throwParam.accelHistoryCnt = 0;

		Log.e("toga_check", _ballParam[0].status+"");
		// From here accelerometer() starts recording and touchesMoved() starts moving the ball.
		_gameStatus		= GameStatus.ST_THROWING;
		return;
	}

	// タッチした際の移動量に応じて移動
	void touchesMoved(MotionEvent event)
	{
		Const._LOG("touchesMoved:" + _gameStatus);

		// ★フェイズ判定
		if(_gameStatus != GameStatus.ST_THROWING) return;

		// ★移動量に応じて座標を取得
		PointF p = GameMainRenderer.getNormPos(event.getX(), event.getY());

		// Only the first held ball follows the finger; at most one is in BALL_THROWING because new
		// touches are refused during ST_THROWING.
		for(int i=0; i<kBallMax; i++)
		{
			// ★フェイズ判定
			if(_ballParam[i].status == BallStatus.BALL_THROWING)
			{
				_ballParam[i].point	= new PointF(p.x - kCenterOffsetX, p.y - kCenterOffsetY - 20.0f);
				break;
			}
		}
	}
	/**
	 * Records the release position, switches to ST_THROW_DELAY so samples after release are
	 * counted, and launches the ball 120 ms later.
	 */
	void touchesEnded(MotionEvent event)
	{
		Const._LOG("touchesEnded:"+_gameStatus + event.getX() + " "+event.getY());
		if(_gameStatus != GameStatus.ST_THROWING) return;
		Const._LOG("touchesEnded");

		// ★投球アニメーション開始
		// 投球開始のための座標決定
		PointF p = GameMainRenderer.getNormPos(event.getX(), event.getY());

		for(int i=0; i<kBallMax; i++)
		{
			Log.e("toga","s"+i+" " +_ballParam[i].status);
			// ★フェイズ判定
			if(_ballParam[i].status == BallStatus.BALL_THROWING)
			{
				// ★投球位置補正
				_ballParam[i].point	= new PointF(p.x - kCenterOffsetX, p.y - kCenterOffsetY - 20.0f);
				break;
			}
		}

		// ★投球直後の動きを捉えるための処理
		_gameStatus = GameStatus.ST_THROW_DELAY;
		// Must be reset before the timer fires, since startBallAnimation() uses it as the index of
		// the release sample.
		_throwParam.startWaitingCnt			= 0;

		// ★Timerで入力系列サンプルが取得・処理された後に実行
		final Timer throwTimer = new Timer();
		// The delay lets post-release samples arrive; startBallAnimation() then runs on the
		// timer's thread.
		throwTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				startBallAnimation();
				// Cancelling after the single run ends that Timer's background thread.
				throwTimer.cancel();
			}
		}, 120);
	}
	/**
	 * Flow: READY (intro) → WAIT_TOUCH → THROWING while held → THROW_DELAY after release →
	 * ANIMATING after launch → THROWING on the next touch → RESULT once time is up and every ball
	 * has settled.
	 */
	enum GameStatus
	{
		ST_READY,
		ST_WAIT_TOUCH,
		ST_THROWING,
		ST_THROW_DELAY,
		ST_ANIMATING,
		ST_RESULT,
	};
	/// OpenGL View
	GLSurfaceView					_glLayer;
	/**
	 * Seeded from the clock in the constructor; it drives glass placement, cup-in sounds and
	 * shooting-star timing.
	 */
	private Random					rand;
}
