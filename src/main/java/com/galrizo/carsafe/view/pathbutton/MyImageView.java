/*
 * An ImageView whose clicks call a single no-argument OnViewClick callback.
 */
package com.galrizo.carsafe.view.pathbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 可点击的图片,点击时回调 OnViewClick
 */
public class MyImageView extends ImageView {

	private OnViewClick onViewClick;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnClickIntent(OnViewClick onViewClick) {
		this.onViewClick = onViewClick;
		// Each call installs a new OnClickListener, replacing any set before. The click reads the
		// field when it happens, so the latest callback runs.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyImageView.this.onViewClick.onClick();
			}
		});
	}

	public interface OnViewClick {
		public void onClick();
	}

}
