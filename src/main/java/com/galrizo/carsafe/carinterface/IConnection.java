/*
 * Callbacks that receive raw response strings from network requests; most return an int, and some
 * also get context such as a selection index or the Car whose history step was fetched.
 */
package com.galrizo.carsafe.carinterface;

import com.galrizo.carsafe.bean.Car;

/**
 * define the unit action listener.
 * 
 */
public interface IConnection {
	
	void connResultArriv(String response,int action);
	
	int commonConectResult(String response);
	
	int thirdpartyConectResult(String response);
	
	int containFileUploadConectResult(String response);
	
	int getCarHistroyResultArrive(String response,int select);
	
	int getCarByGroupResultArrive(String response,int select);
	
	int getCarHistroyStepResultArrive(String response,Car car);
	
	int sendCarCommadeResultArrive(String response);
}
