/*
 * Map actions for the selected car: showing its fence and sharing its position.
 */
package com.galrizo.carsafe.carinterface;

public interface IMapCarShareClient {

	/**
	 * 显示所选车辆车护栏并座位地图中心显示
	 */
	public void showFence();

	/**
	 * 分享所选车辆车位置消息
	 */
	public void share();

}
