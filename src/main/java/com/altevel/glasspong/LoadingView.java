/*
 * Empty LinearLayout subclass that only passes its Context to the superclass.
 */
package com.altevel.glasspong;

import android.content.Context;
import android.widget.LinearLayout;

public class LoadingView extends LinearLayout {

	public LoadingView(Context context){
		super(context);	
	}
}
