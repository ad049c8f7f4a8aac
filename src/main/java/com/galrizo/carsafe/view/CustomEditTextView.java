/*
 * An EditText that reports taps on its right compound drawable to an OnDrawableActionListener.
 * onTouchEvent tests each finger lift against the icon's horizontal band. It then always passes
 * the event on to EditText, so the tap still focuses the field and moves the cursor. Without a
 * listener, no test is made.
 */
package com.galrizo.carsafe.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧带图标的输入框,点击图标时回调 OnDrawableActionListener
 */
public class CustomEditTextView extends EditText {

	/**
	 * 是否已经获得过焦点(由调用者设置)
	 */
	public boolean gotFocuse = false;

	private OnDrawableActionListener onDrawableListener;

	public CustomEditTextView(Context context) {
		super(context);
	}

	public CustomEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnDrawableListener(OnDrawableActionListener listener) {
		this.onDrawableListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift is tested, so a press that started elsewhere and ends over the icon also
		// counts.
		if (event.getAction() == MotionEvent.ACTION_UP && onDrawableListener != null) {
			// 右侧图标:getCompoundDrawables()[2]
			Drawable right = getCompoundDrawables()[2];
			if (right != null) {
				float x = event.getX();
				// The band ends at the right padding and is as wide as the drawable's bounds: with
				// width 300, right padding 10 and a 40-wide icon, any x from 250 to 290 hits, at
				// any y.
				int iconEnd = getWidth() - getPaddingRight();
				int iconStart = iconEnd - right.getBounds().width();
				if (x >= iconStart && x <= iconEnd) {
					onDrawableListener.onDrawableClick();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public interface OnDrawableActionListener {
		public void onDrawableClick();
	}

}
