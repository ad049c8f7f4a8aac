package com.galrizo.carsafe.activity.sub.main;

import android.os.Handler;

import com.galrizo.carsafe.activity.MainSubActivity;

/**
 * 车辆列表
 */
public class CarListActivity extends MainSubActivity {

	public Handler mHandler = new Handler();

	public void notifyCarListChanged() {
	}
}
