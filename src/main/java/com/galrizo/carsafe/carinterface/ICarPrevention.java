package com.galrizo.carsafe.carinterface;

/**
 * 车辆防范接口
 */
public interface ICarPrevention {

	/**
	 * 报警消息到达回调函数
	 */
	public void preventionMessageArrive();

	/**
	 * 车辆防护消息到达回调函数
	 */
	public void fenceMessageArrive();

}
