/*
 * Callback that passes a name and a boolean checked state when something changes.
 */
package com.galrizo.carsafe.view;

public interface OnChangedListener {
	public void OnChanged(String strName, boolean checkState);
}
