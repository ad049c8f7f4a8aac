/*
 * Fills DateSlider's picker area with five NumberPickers, for year, month, day, hour and minute,
 * each followed by a unit label. The constructor first cuts mTime down to a MINUTEINTERVAL
 * boundary with zero seconds, so the minute picker can show it as an index. One listener keeps
 * year, month and day consistent, including the day range. Another writes hour and minute. Both
 * refresh the title.
 */
package com.galrizo.carsafe.view.dialog.timer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日期和时间选择对话框:年、月、日、时、分,分钟按 MINUTEINTERVAL 取整
 */
public class DateTimeSlider extends DateSlider {

	/**
	 * 分钟的步长,选中的分钟总是它的整数倍
	 */
	public static int MINUTEINTERVAL = 10;
	/**
	 * 可选年份为当前选中年份前后各 YEAR_RANGE 年
	 */
	private static final int YEAR_RANGE = 5;

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;

	public DateTimeSlider(Context context, OnDateSetListener l, Calendar initialTime) {
		super(context, l, initialTime);
		// Integer division drops the remainder: with the default 10, minute 47 becomes 40.
		mTime.set(Calendar.MINUTE, mTime.get(Calendar.MINUTE) / MINUTEINTERVAL * MINUTEINTERVAL);
		mTime.set(Calendar.SECOND, 0);
		mTime.set(Calendar.MILLISECOND, 0);
	}

	@Override
	protected void createPickers(LinearLayout mainLayout) {
		Context context = getContext();
		int year = mTime.get(Calendar.YEAR);

		// The year range is fixed around the starting year: a start year Y allows Y-5 through Y+5.
		yearPicker = addPicker(context, mainLayout, year - YEAR_RANGE, year + YEAR_RANGE, year, "年");
		// Calendar months are 0-based, while the picker shows 1 to 12.
		monthPicker = addPicker(context, mainLayout, 1, 12, mTime.get(Calendar.MONTH) + 1, "月");
		// The day range starts as the starting month's length, and dateListener adjusts it later.
		dayPicker = addPicker(context, mainLayout, 1, mTime.getActualMaximum(Calendar.DAY_OF_MONTH),
				mTime.get(Calendar.DAY_OF_MONTH), "日");
		hourPicker = addPicker(context, mainLayout, 0, 23, mTime.get(Calendar.HOUR_OF_DAY), "时");
		// Counts the multiples of the interval within an hour: 59/10+1 is 6, giving 00 to 50, and
		// an interval of 15 gives 4, from 00 to 45.
		int minuteCount = 59 / MINUTEINTERVAL + 1;
		// The picker's values are indices; they are shown through the displayed strings and
		// multiplied back by MINUTEINTERVAL in timeListener.
		minutePicker = addPicker(context, mainLayout, 0, minuteCount - 1,
				mTime.get(Calendar.MINUTE) / MINUTEINTERVAL, "分");
		String[] minutes = new String[minuteCount];
		for (int i = 0; i < minuteCount; i++) {
			minutes[i] = String.format("%02d", i * MINUTEINTERVAL);
		}
		minutePicker.setDisplayedValues(minutes);

		NumberPicker.OnValueChangeListener dateListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 先置为 1 号再改年月,避免 31 号滚到下个月
				mTime.set(Calendar.DAY_OF_MONTH, 1);
				mTime.set(Calendar.YEAR, yearPicker.getValue());
				mTime.set(Calendar.MONTH, monthPicker.getValue() - 1);
				// With day 31 picked and the month moved to February of a non-leap year, maxDay is
				// 28, so the day picker drops to 28 and mTime follows.
				int maxDay = mTime.getActualMaximum(Calendar.DAY_OF_MONTH);
				int day = Math.min(dayPicker.getValue(), maxDay);
				dayPicker.setMaxValue(maxDay);
				dayPicker.setValue(day);
				mTime.set(Calendar.DAY_OF_MONTH, day);
				updateTitle();
			}
		};
		yearPicker.setOnValueChangedListener(dateListener);
		monthPicker.setOnValueChangedListener(dateListener);
		dayPicker.setOnValueChangedListener(dateListener);

		NumberPicker.OnValueChangeListener timeListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Both pickers are read on every change, so whichever one fires writes the full
				// hour and minute.
				mTime.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
				mTime.set(Calendar.MINUTE, minutePicker.getValue() * MINUTEINTERVAL);
				updateTitle();
			}
		};
		hourPicker.setOnValueChangedListener(timeListener);
		minutePicker.setOnValueChangedListener(timeListener);
	}

	private NumberPicker addPicker(Context context, LinearLayout mainLayout, int min, int max,
			int value, String unit) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		// Blocking descendant focus keeps the picker's inner edit field from taking focus, so
		// values change by scrolling.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mainLayout.addView(picker, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView unitText = new TextView(context);
		unitText.setText(unit);
		mainLayout.addView(unitText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return picker;
	}

}
