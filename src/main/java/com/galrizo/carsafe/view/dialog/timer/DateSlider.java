/*
 * A dialog base that lays out a title, a picker area built by the subclass, and OK and Cancel
 * buttons around one Calendar, mTime. Subclasses fill the picker area in createPickers, write
 * changes into mTime and call updateTitle. OK passes a copy of mTime to the listener and
 * dismisses; Cancel only dismisses.
 */
package com.galrizo.carsafe.view.dialog.timer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrizo.carsafe.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间选择对话框的框架:标题、选择区(由子类填充)、确定和取消按钮。
 * 确定时把选中的时间交给 OnDateSetListener 并关闭对话框。
 */
public abstract class DateSlider extends Dialog {

	protected final OnDateSetListener onDateSetListener;
	/**
	 * 当前选中的时间(传入时间的副本,不改动调用者的 Calendar)
	 */
	protected final Calendar mTime;
	private TextView mTitleText;

	public DateSlider(Context context, OnDateSetListener l, Calendar initialTime) {
		super(context);
		this.onDateSetListener = l;
		this.mTime = (Calendar) initialTime.clone();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dateslider);

		mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);
		// The pickers are built before the first updateTitle, and mTitleText is looked up before
		// both, so that first call already sets the text.
		createPickers((LinearLayout) findViewById(R.id.dateSliderMainLayout));
		updateTitle();

		Button okButton = (Button) findViewById(R.id.dateSliderOkButton);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, with a copy, so it cannot change mTime.
				onDateSetListener.onDateSet(DateSlider.this, getTime());
				dismiss();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.dateSliderCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 在 mainLayout 中放入选择控件,控件改变时写入 mTime 并调用 updateTitle()
	 */
	protected abstract void createPickers(LinearLayout mainLayout);

	/**
	 * 标题显示当前选中的时间
	 */
	protected void updateTitle() {
		// Guards calls made before onCreate has found the title view.
		if (mTitleText != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			mTitleText.setText("选择时间  " + format.format(mTime.getTime()));
		}
	}

	/**
	 * 返回选中时间的副本
	 */
	protected Calendar getTime() {
		return (Calendar) mTime.clone();
	}

	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}

}
