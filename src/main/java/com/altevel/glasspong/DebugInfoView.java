package com.altevel.glasspong;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Debug overlay of the game screen; the game only keeps a field of this type.
 */
public class DebugInfoView extends LinearLayout {

	public DebugInfoView(Context context) {
		super(context);
	}
}
