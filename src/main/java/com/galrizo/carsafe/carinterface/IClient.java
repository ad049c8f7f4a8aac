/*
 * Declares boolean login and logout calls, both taking a login name and password.
 */
package com.galrizo.carsafe.carinterface;

public interface IClient {

	public boolean login(String loginName, String pwd);

	public boolean logout(String loginName, String pwd);

}
