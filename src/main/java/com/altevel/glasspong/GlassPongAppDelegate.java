/*
 * Seeds the default shared preferences at launch. The volume and the first-run counters are
 * written once, behind an isInitialized flag, and the rating and moonlight flags each get their
 * own one-time setup.
 */
package com.altevel.glasspong;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GlassPongAppDelegate {
	
	MainViewController _viewController;
	
	static boolean application(Context _context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();

		// Install the required default prefs in case first time
		if(!pref.getBoolean("isInitialized", false)) {	
			editor.putInt("volume", 5);	
			editor.putInt("highscore0", 0);
			editor.putInt("highscore1", 0);
			editor.putInt("highscore2", 0);
			editor.putInt("playCount", 0);
			editor.putInt("throwCount", 0);
			editor.putInt("cupinCount", 0);
			editor.putInt("boundMax", 0);
			editor.putInt("comboMax", 0);
			editor.putBoolean("isInitialized", true);
			editor.commit();

		}
        
        // Runs once: recommendCnt starts at 0 the first time isRecommendRating is missing.
        if(!pref.getBoolean("isRecommendRating", false)){
            editor.putBoolean("isRecommendRating", true);
            editor.putInt("recommendCnt", 0);
            editor.commit();
        }
        
        // Writes an explicit false when the key is absent or false; a stored true is left as it
        // is.
        if( !pref.getBoolean("isMoonlightUnlocked", false)) {
        	editor.putBoolean("isMoonlightUnlocked", false);
        	editor.commit();      	
        }
        return true;
	}
	void dealloc(){
	}
}
