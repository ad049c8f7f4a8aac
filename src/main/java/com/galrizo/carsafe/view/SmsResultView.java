/*
 * Full-screen popup built from the sms_send_result layout. The constructor inflates the layout,
 * creates the window and looks up the message text view. After that, setWaitMessage changes the
 * text and showPopupWindow displays it centered.
 */
package com.galrizo.carsafe.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrizo.carsafe.R;

public class SmsResultView {
	View popunwindwow;
	PopupWindow mPopupWindow;
	Context context;
	TextView message;
	
	public SmsResultView(Context cxt) {
		context = cxt;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popunwindwow = inflater.inflate(R.layout.sms_send_result, null);
		popunwindwow.setFocusable(true);
		
		// FILL_PARENT for both width and height makes the popup cover the whole window.
		mPopupWindow = new PopupWindow(popunwindwow,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// setWaitMessage relies on the layout containing a view with the waitMessage id.
		message = (TextView)popunwindwow.findViewById(R.id.waitMessage);
	}

	public void init(){
		
	}

	public void showPopupWindow(View view) {
		// The anchor view only supplies the window to attach to. The popup is centered with zero
		// offsets.
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	public void setWaitMessage(String str){
		message.setText(str);
	}
}
