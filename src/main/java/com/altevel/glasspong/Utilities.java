/*
 * Static helpers for the game's UI and resources: bitmap loading and scaling, texture creation,
 * image buttons, labeled text rows and alert dialogs. It also includes a network check and an
 * add-on unlock flag. setEnableAddon stores a checksum of the device ID and SIM serial in default
 * shared preferences. isEnableAddon recomputes that checksum and compares it with the stored
 * value. Its result is cached in the two static fields for the rest of the process.
 */
package com.altevel.glasspong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.altevel.glasspong.OpenGL.Texture2D;

public class Utilities {
	/**
	 * Once true, isEnableAddon returns the cached _isEnableAddon without reading preferences
	 * again.
	 */
	static boolean _isCheckedPurchase = false;
	static boolean _isEnableAddon = false;

	 /**
	  * Moves frame to origin (x, y) while keeping its size, and changes the passed Rect itself.
	  * Example: (10,20,110,70) moved to (0,0) becomes (0,0,100,50).
	  */
	 Rect changeFrameOrigin(Rect frame, int x, int y) {
		int width = frame.width();
		int height = frame.height();
		frame.left = x;
		frame.top = y;
		frame.right = x + width;
		frame.bottom = y + height;

		return frame;		
	}
	
	/**
	 * Loads at half size by default.
	 */
	static Bitmap loadImage(Context context, int resId) {
		return loadImage(context, resId, 0.5f);
	}
	
	static Bitmap loadImage(Context context, int resId, float scale) {
		Bitmap image;		
		image = BitmapFactory.decodeResource(context.getResources(), resId);
		
		if (image == null) {
			Const._LOG(String.format("loadImage(%d) error.", resId));
		}

		// The cast truncates, so a 101-pixel width at scale 0.5 becomes 50; filtering is off, so
		// pixels are picked without smoothing.
		int new_x = (int)(scale * image.getWidth());
		int new_y = (int)(scale * image.getHeight());
		image = Bitmap.createScaledBitmap(image, new_x, new_y, false);

		if (image == null) {
			Const._LOG(String.format("loadImage(%d) error.", resId));
		}
		
		return image;
	}
	
	/**
	 * Blocks until the shared GL object exists; see the Texture2D constructor.
	 */
	static Texture2D createTexture(Context context, int resId) {
		
		return new Texture2D(context, resId);
	}

	/**
	 * The off image is loaded at half size and shown as the button's content. Margins offset it by
	 * point inside a LinearLayout parent.
	 */
	static ImageButton createButton(Context context, PointF point, int offImage, int onImage) {
		ImageButton button;
		Bitmap image;

		image = loadImage(context, offImage);
		
		button = new ImageButton(context);
		button.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.setMargins((int)point.x, (int)point.y, 0, 0);
		button.setLayoutParams(linearParams);
		button.setImageBitmap(image);
		// An onImage of -1 means no background resource; otherwise the resource becomes the
		// background and the button starts selected.
		if (onImage != -1) {
			button.setBackgroundResource(onImage);
			button.setSelected(true);
		}
		else button.setBackgroundColor(Color.TRANSPARENT);
		
		return button;
	}

	/**
	 * Same as the resource version, but takes an already loaded bitmap and uses table layout
	 * params with a transparent background.
	 */
	static ImageButton createButton(Context context, PointF point, Bitmap offImage) {
		ImageButton button;

		button = new ImageButton(context);
		button.setPadding(0, 0, 0, 0);
		TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tableParams.setMargins((int)point.x, (int)point.y, 0, 0);
		button.setLayoutParams(tableParams);
		button.setImageBitmap(offImage);
		button.setBackgroundColor(Color.TRANSPARENT);
		
		return button;
	}
	
	static TableRow createTextField(Context context, RectF frame, String title, int inputType) {
		return createTextField(context, frame, title, inputType, 1.0f);
	}

	static TableRow createTextField(Context context, RectF frame, String title, int inputType, float ratio) {
		TableRow textField = new TableRow(context);
		textField.setGravity(Gravity.CENTER);
		TextView textView = new TextView(context);
		textView.setText(title);
		// Padding scales with ratio; for example, ratio 1.5 gives 15 on top and 45 on the right.
		textView.setPadding(0, (int)(10*ratio), (int)(30*ratio), 0);
		EditText editText = new EditText(context);
		editText.setText("");
		editText.setPadding(0, 0, 0, 0);
		editText.setWidth((int)(frame.right - frame.left));
		editText.setTextColor(Color.BLACK);
		editText.setInputType(inputType);
		// Any input type whose bits overlap TYPE_CLASS_NUMBER gets size 17 text, and the rest get
		// 16.
		if ((inputType & InputType.TYPE_CLASS_NUMBER) == 0) {
			Typeface typeFace=Typeface.create("ArialMT",Typeface.BOLD);

			editText.setTypeface(typeFace);
			editText.setTextSize(16);
		}
		else {
			Typeface typeFace=Typeface.create("ArialMT",Typeface.BOLD);
			editText.setTypeface(typeFace);
			editText.setTextSize(17);
		}
		editText.setBackgroundColor(Color.TRANSPARENT);
		// The label and the field share one params object, so both take the frame's height.
		TableRow.LayoutParams tlayoutParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(frame.bottom - frame.top));
		textField.addView(textView, tlayoutParams);
		textField.addView(editText, tlayoutParams);

		return textField;
	}
	
	/**
	 * Builds the dialog but does not show it, so the caller must call show(). Non-cancelable means
	 * back or an outside touch won't dismiss it; only the button can.
	 */
	static AlertDialog showAlertMessage(Context context, String message, String btnCaption, DialogInterface.OnClickListener delegate) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("");
		alert.setMessage(message);
		alert.setPositiveButton(btnCaption, delegate);
		alert.setCancelable(false);
		return alert.create();
	}

	static AlertDialog showAlertMessage(Context context, String message, String btnCaption) {
		return showAlertMessage(context, message, btnCaption, null);
	}
	
	/**
	 * Always returns null.
	 */
	static String getTwitterXAuthAccessTokenString() {
		return null;
	}
	
	/**
	 * Reads the connectivity service through MainViewController._context; with no active network,
	 * the result is false.
	 */
	static boolean isOnline() {
		boolean isEnable = false;
		ConnectivityManager cm = (ConnectivityManager)MainViewController._context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null)
			isEnable = ni.isConnected();

		return isEnable;
	}
	
	/**
	 * Returns true only when the stored value is positive and equals the sum of the character
	 * codes of the device ID and SIM serial. Example: IDs "12" and "3" give 49 + 50 + 51 = 150. A
	 * missing key reads as 0 and gives false without touching the telephony service.
	 */
	static boolean isEnableAddon(Context context) {
		
		if (!_isCheckedPurchase) {
			_isEnableAddon = false;
			
			int checkValue;
			String key = "glassCode";
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			int value = pref.getInt(key, 0); 		//얻기
			
			if (value > 0) {
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				String serial = telephonyManager.getDeviceId();
				
				// checksum of the device id and SIM serial characters
				checkValue = 0;
				for (int i = 0; i < serial.length(); i++)
					checkValue = checkValue + (int)serial.charAt(i);
				serial = telephonyManager.getSimSerialNumber();
				for (int i = 0; i < serial.length(); i++)
					checkValue = checkValue + (int)serial.charAt(i);
				// The loops here must match setEnableAddon exactly, or a stored value will never
				// match.
				if (value == checkValue) {
					_isEnableAddon = true;
				}
			}
			// Set even when the check fails, so a false result also stays cached.
			_isCheckedPurchase = true;
		}
		
		return _isEnableAddon;
	}

	/**
	 * Stores the checksum for this device and SIM, then sets both flags so isEnableAddon returns
	 * true at once without rereading.
	 */
	static void setEnableAddon(Context context) {
		int checkValue;
		String key = "glassCode";
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String serial = telephonyManager.getDeviceId();
		
		// checksum of the device id and SIM serial characters
		checkValue = 0;
		for (int i = 0; i < serial.length(); i++)
			checkValue = checkValue + (int)serial.charAt(i);
		serial = telephonyManager.getSimSerialNumber();
		for (int i = 0; i < serial.length(); i++)
			checkValue = checkValue + (int)serial.charAt(i);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();						//저장하기
		editor.putInt(key, checkValue);
		// commit writes synchronously, so the value is on disk before the flags change.
		editor.commit();
		
		_isCheckedPurchase = true;
		_isEnableAddon = true;
	}

}
