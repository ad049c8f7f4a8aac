package com.galrizo.carsafe.carinterface;

/**
 * 设置页网络通信接口
 * 
 * 
 */
public interface ISettingConnection {

	/**
	 * 个人资料更新网络访问(提交命令)
	 * 
	 * @param requestString 报警消息请求命令
	 */
	int modifyUserProfileCommand(String requestString);

	/**
	 * 更新个人资料结果回调
	 * 
	 * @param result 请求返回结果
	 */
	int modifyUserProfileResult(String result);

	/**
	 * 车辆信息修改网络访问（提交命令）
	 * 
	 * @param requestString 提交命令
	 */
	int modifyCarInfoCommand(String requestString);

	/**
	 * 车辆信息修改结果回调
	 * 
	 * @param result 请求返回结果
	 */
	int modifyCarInfoResult(String result);

	/**
	 * 报警消息显示到达返回(GPS定时查询时用)
	 * 
	 * @param result 请求结果对象
	 * @param groupPosition 车组位置
	 * @param carPosition 车辆位置
	 */
	int alarmdogQueryResultArrive(String result, int groupPosition, int carPosition);

	/**
	 * 进入后台后，同步报警消息
	 * 
	 * @param alarmIds
	 */
	int sycronizePreventionMessageConfirm(String alarmIds);
}
