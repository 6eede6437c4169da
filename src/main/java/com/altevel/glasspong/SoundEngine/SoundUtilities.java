/*
 * Plays short sound effects through a shared static SoundPool and keeps one looping MediaPlayer
 * track, with all state held in static fields. Util_SoundInitialize only turns the enabled flag
 * on. loadSound then builds the pool and a map from resource id to loaded sound id, which the
 * start, stop and unload methods look up by resource id.
 */
package com.altevel.glasspong.SoundEngine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.altevel.glasspong.Const;

import java.util.HashMap;

public class SoundUtilities {

	static boolean _isSoundEnabled, _isAudioSessionInitialized;
	private static SoundPool soundPool;
	/**
	 * Keys are the raw resource ids given to loadSound and values are the ids SoundPool.load
	 * returned; effect methods silently ignore ids missing here.
	 */
	private static HashMap<Integer, Integer> soundPoolMap;
	static MediaPlayer mplayer;
	/**
	 * Holds the setter's argument divided by 5 and starts at 1.0.
	 */
	static float master_volume;
	
	static {
		_isSoundEnabled           = false;
		_isAudioSessionInitialized = false;
		master_volume             = 1.0f;
	}
	
	public SoundUtilities() {}

	// --------------------------------------------------------------------------------
	// Initialization
	// オーディオセッションの設定を行い初期化します
	// return 0
	// --------------------------------------------------------------------------------
	public static int Util_SoundInitialize(Context context) {
		
		// The session flag only ever turns on, so repeated calls just re-enable sound and return
		// 0.
		if (!_isAudioSessionInitialized) {		
			// テストではサウンドセッション管理は特に行わない
			_isAudioSessionInitialized = true;
		}
		
		_isSoundEnabled = true;
		return 0;
	}
	// --------------------------------------------------------------------------------
	public static int Util_SoundTeardown() {

		if (mplayer != null) {
			mplayer.release();
		}
		
		// loadSound must have run first, because soundPool and soundPoolMap are used here without
		// null checks.
		soundPool.release();
		soundPoolMap.clear();
		
		_isSoundEnabled=false;
		return 0;
	}
	// --------------------------------------------------------------------------------
	boolean Util_isSoundEnabled() {
		
		return _isSoundEnabled;
	}
	// --------------------------------------------------------------------------------
	boolean loadLoopingSound(Context context,int fileid) {
		
		mplayer = MediaPlayer.create(context, fileid);
		if (mplayer == null) {
			Const._LOG_ERROR("SoundEngine_LoadLoopingEffect error.");
			return false;
		}
		mplayer.setLooping(true);
		mplayer.setVolume(1.0f, 1.0f);
		
		return true;
	}
	// --------------------------------------------------------------------------------
	public static boolean loadSound(Context context,int[] se_res_tbl) {
		
		int maxStreams = se_res_tbl.length;
		// One stream per listed effect, so a table of 4 ids lets up to 4 effects sound at once.
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 100);
		if (soundPool == null) {
			Const._LOG_ERROR("SoundEngine_LoadSound error.");
			return false;
		}
		soundPoolMap = new HashMap<Integer, Integer>(); 
		for(int idx=0; idx<maxStreams;++idx) {
			soundPool.setVolume(se_res_tbl[idx], master_volume/5.0f, master_volume/5.0f);
			// SoundPool.load is asynchronous, so an effect may not be ready to play right after
			// this returns.
			soundPoolMap.put(se_res_tbl[idx],soundPool.load(context,se_res_tbl[idx],1));
		}
		// Request garbage collection
		System.gc();
		return true;
	}
	// --------------------------------------------------------------------------------
	public static void SoundEngine_StartEffect(int se) {

		SoundEngine_StartEffect(se,1.0f);
	}
	// --------------------------------------------------------------------------------
	public static void SoundEngine_StartEffect(int se,float volume) {
		
		if (soundPoolMap.containsKey(se)) {
			// Both channels get master_volume times volume, e.g. master 0.8 and volume 0.5 give
			// 0.4; loop 0 plays once at normal rate.
			soundPool.play(	
					soundPoolMap.get(se), 
					master_volume * volume,		// left volume 
					master_volume * volume, 	// right volume 
					1,	
					0,
					1.0f);
		}
	}
	// --------------------------------------------------------------------------------
	public static void SoundEngine_StopEffect(int se) {

		if (soundPoolMap.containsKey(se)) {
			soundPool.stop(soundPoolMap.get(se));
		}
	}
	// --------------------------------------------------------------------------------
	public static void SoundEngine_UnloadEffect(int se) {

		if (soundPoolMap.containsKey(se)) {
			soundPool.unload(soundPoolMap.get(se));
		}
	}
	// --------------------------------------------------------------------------------
	public static void SoundEngine_SetMasterVolume(float volume) {

		// E.g. 5.0 sets master_volume to 1.0 and 2.5 sets 0.5; only effects started afterwards use
		// it.
		master_volume = (volume/5.0f);
	}
}
