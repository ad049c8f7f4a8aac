/*
 * Shows a ViewFlipper of guide pages that moves one page forward per tap. A tap on the last page
 * stores FIRST_LOGIN as false in the private PREFERENCE file and then opens LoginActivity.
 */
package com.galrizo.carsafe.activity.sub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.SubBaseActivity;

/**
 * 首次使用的引导界面，看完后进入登录界面，之后不再显示条款和引导
 */
public class FirstGuideActivity extends SubBaseActivity {

	private ViewFlipper flipper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_guide);
		flipper = (ViewFlipper) findViewById(R.id.guideViewFlipper);
		flipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getDisplayedChild is zero-based, so with 4 pages the taps on pages 0 to 2 flip
				// forward and only a tap on page 3 finishes the guide.
				if (flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
					flipper.showNext();
				} else {
					finishGuide();
				}
			}
		});
	}

	private void finishGuide() {
		SharedPreferences.Editor edit = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit();
		edit.putBoolean("FIRST_LOGIN", false);
		// commit writes synchronously, so the flag is stored before the login screen starts.
		edit.commit();
		startActivity(new Intent(this, LoginActivity.class));
	}
}
