/*
 * Saves and reads one string under the key "smsbinding" in the private preferences file named by
 * PREFENCE_SAVE. The getter returns null until a value has been saved.
 */
package com.galrizo.carsafe.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceTool {
	public static final String PREFENCE_SAVE = "PREFERENCE";

	public static void saveCarUnitForSmsTarget(Context ctx, String callletter) {
		SharedPreferences shared = ctx.getSharedPreferences(PREFENCE_SAVE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		try {
			edit.putString("smsbinding", callletter);
		} catch (Exception e) {
		}
		// commit writes synchronously and runs even if putString threw.
		edit.commit();
	}

	public static String getCarUnitForSmsTarget(Context ctx) {
		SharedPreferences shared = ctx.getSharedPreferences(PREFENCE_SAVE, Context.MODE_PRIVATE);
		return shared.getString("smsbinding", null);
	}

}
