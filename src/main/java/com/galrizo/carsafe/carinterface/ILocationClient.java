package com.galrizo.carsafe.carinterface;

/**
 * Despite the get prefix, this is a callback that receives the city name and returns nothing.
 */
public interface ILocationClient {
	
	/**
	 * return the city name which getting from network 
	 * @param city
	 */
	public void getCurrentCityResultArrive(String city);

}
