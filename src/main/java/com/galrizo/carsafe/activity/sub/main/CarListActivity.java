package com.galrizo.carsafe.activity.sub.main;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.MainSubActivity;
import com.galrizo.carsafe.sysmodel.SysModel;

/**
 * 车辆列表
 */
public class CarListActivity extends MainSubActivity {

	public Handler mHandler = new Handler();

	public void notifyCarListChanged() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		showGuide();
	}

	/**
	 * 操作指南:设置里点了"操作指南"(SysModel.ifShowGuid)后回到车辆列表,盖上一层指南,点击关闭。
	 * 显示期间 SysModel.isGuideShowing 为 true,MainActivity 据此屏蔽按键。
	 */
	private void showGuide() {
		if (!SysModel.ifShowGuid) {
			return;
		}
		SysModel.ifShowGuid = false;
		SysModel.isGuideShowing = true;
		final View guide = getLayoutInflater().inflate(R.layout.action_guide_layout, null);
		guide.findViewById(R.id.guid_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ViewGroup) guide.getParent()).removeView(guide);
				SysModel.isGuideShowing = false;
			}
		});
		addContentView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
