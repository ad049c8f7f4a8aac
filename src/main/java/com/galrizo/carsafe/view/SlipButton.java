/*
 * A two-state switch drawn entirely in onDraw: a rounded track coloured by state, and a white
 * round knob at one end. NowChoose is its only state. onDraw reads it. A completed tap inside the
 * view flips it, redraws, and passes the name given to setOnChangedListener, with the new state,
 * to the listener. The default size is 52 by 28 dp, resolved against the parent's measure specs.
 */
package com.galrizo.carsafe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮:轨道开为绿色、关为灰色,圆形滑块在开时靠右、关时靠左。
 * 点击切换状态并回调 OnChangedListener;setChecked 只改变状态,不回调。
 */
public class SlipButton extends View {

	private static final int COLOR_ON = 0xFF4CAF50;
	private static final int COLOR_OFF = 0xFFBDBDBD;
	private static final int COLOR_KNOB = Color.WHITE;
	private static final int DEFAULT_WIDTH_DP = 52;
	private static final int DEFAULT_HEIGHT_DP = 28;

	/**
	 * 当前状态,true 为开
	 */
	public boolean NowChoose = false;

	private String strName;
	private OnChangedListener changedListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
	}

	public void setChecked(boolean isChecked) {
		NowChoose = isChecked;
		invalidate();
	}

	public void setOnChangedListener(String name, OnChangedListener listener) {
		this.strName = name;
		this.changedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the dp default unless the spec is exact or smaller: at density 2 the
		// wish is 104 by 56 px, and an AT_MOST width of 80 caps it at 80.
		int width = resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec);
		int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		// Padding that leaves no width or no height means nothing is drawn, instead of an inverted
		// shape.
		if (right <= left || height <= 0) {
			return;
		}
		// Half the inner height makes both track ends full semicircles.
		float radius = height / 2;

		// 轨道
		track.set(left, top, right, bottom);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(NowChoose ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);

		// 滑块
		float knobRadius = radius - height / 10;
		float cx = NowChoose ? right - radius : left + radius;
		paint.setColor(COLOR_KNOB);
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled, View's own handling applies and nothing toggles.
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down is what makes the view receive the matching up.
			return true;
		case MotionEvent.ACTION_UP:
			// A lift outside the view, as when the finger slid off, leaves the state unchanged.
			if (event.getX() >= 0 && event.getX() <= getWidth()
					&& event.getY() >= 0 && event.getY() <= getHeight()) {
				NowChoose = !NowChoose;
				invalidate();
				if (changedListener != null) {
					changedListener.OnChanged(strName, NowChoose);
				}
			}
			return true;
		default:
			return true;
		}
	}

}
