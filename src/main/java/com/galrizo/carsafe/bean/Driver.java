/*
 * Serializable type with no fields or behaviour.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;

/**
 * 司机
 */
public class Driver implements Serializable {

    private static final long serialVersionUID = -6035117483275548391L;

}
