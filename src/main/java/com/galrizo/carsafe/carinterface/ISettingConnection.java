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
	 * @param requestString 请求返回结果
	 */
	int modifyUserProfileResult(String requestString);

	/**
	 * 车辆信息修改网络访问（提交命令）
	 * 
	 * @param requestString 提交命令
	 */
	int modifyCarInfoCommand(String requestString);

	/**
	 * 车辆信息修改结果回调
	 * 
	 * @param requestString 请求返回结果
	 */
	int modifyCarInfoResult(String requestString);

	/**
	 * 报警消息显示到达返回(GPS定时查询时用)
	 * 
	 * @param requestString 请求结果对象
	 * @param model 报警模型
	 * @param carID 车辆ID
	 */
	int alarmdogQueryResultArrive(String requestString, int model, int carID);

	/**
	 * 进入后台后，同步报警消息
	 * 
	 * @param requestString
	 */
	int sycronizePreventionMessageConfirm(String requestString);
}
