/*
 * Builds a cancelable alert with a title, a message and two or three buttons.
 */
package com.altevel.glasspong.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UIAlertView extends AlertDialog.Builder {

	public UIAlertView(Context _context,
				String title, 
				String msg, 
				String btn_text1, 
				String btn_text2,
				String btn_text3,			// neutral 
				DialogInterface.OnClickListener listener[]) {
		
		super(_context);
		setTitle(title);
		setMessage(msg);
		// btn_text2 is the positive button with listener[0] and btn_text1 the negative with
		// listener[1], so listener needs three entries when btn_text3 is set.
		setPositiveButton(btn_text2, listener[0]);
		setNegativeButton(btn_text1, listener[1]);
		if (btn_text3 != null) {
			setNeutralButton(btn_text3, listener[2]);
		}
		setCancelable(true);
		
	}
}
