/*
 * Shows a toast centered on the screen, either short or long.
 */
package com.galrizo.carsafe.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastManager {
	public static void showToastInShort(Context context, String str) {
		Toast toast = Toast.makeText(context, str, 2000);
		// Gravity CENTER with zero offsets overrides the toast's default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToastInLong(Context context, String str) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
