package com.galrizo.carsafe.carinterface;

/**
 * Each check comes in a pair: the Command method sends the request and the plain-named method
 * receives its result.
 */
public interface IActiveConnection {
	/**
	 * 激活验证网络访问
	 * @param request 激活网络请求对象
	 */
	int activeConnctionCommand(String request);
	
	/**
	 * 激活验证结果回调
	 * @param response 请求结果对象
	 */
	int activeConnction(String response);
	
	/**
	 * 激活验证
	 */
	int userUniqueVerifyConnectionCommand(String request);
	
	/**
	 * 激活唯一性验证网络访问
	 */
	int userUniqueVerifyConnection(String response);
	
	/**
	 * Same command and result pairing as above, for the user profile.
	 */
	int userProfilConnectionCommand(String request);
	
	int userProfilConnection(String response);
}
