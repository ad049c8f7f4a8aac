/*
 * Declares no members, so implementing it adds no obligations.
 */
package com.galrizo.carsafe.carinterface;

public interface Icar {
}
