/*
 * Shrinks a view toward its own centre while fading it out, ending at scale 0 and alpha 0 and,
 * through setFillAfter, staying that way.
 */
package com.galrizo.carsafe.view;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 退出动画:800 毫秒内缩小并淡出
 */
public class QuitAnimation extends Animation {

	private int width;
	private int height;

	public QuitAnimation() {
		setDuration(800);
		setFillAfter(true);
		setInterpolator(new AccelerateInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The framework calls initialize before the first frame, so the pivot used in
		// applyTransformation is the animated view's centre.
		this.width = width;
		this.height = height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Scale and alpha both equal 1 minus the accelerated time: halfway through, the default
		// accelerate curve gives 0.25, so the view is at 75% size and 75% opacity.
		float scale = 1.0f - interpolatedTime;
		t.getMatrix().setScale(scale, scale, width / 2f, height / 2f);
		t.setAlpha(1.0f - interpolatedTime);
	}

}
