/*
 * Three callbacks, each with a message string: cancellation, error and completion.
 */
package com.galrizo.carsafe.carinterface;

public interface SinaWeiboInterface {

	public abstract void onCancel(String message);

	public abstract void onError(String message);

	public abstract void onComplete(String message);

}
