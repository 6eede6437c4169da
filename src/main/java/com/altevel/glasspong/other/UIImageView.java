/*
 * An ImageView that shows the given bitmap from the moment it is built.
 */
package com.altevel.glasspong.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class UIImageView extends android.widget.ImageView {
	
	public UIImageView(Context context,Bitmap bitmap) {

		super(context);
		setImageBitmap(bitmap);
	}
}
