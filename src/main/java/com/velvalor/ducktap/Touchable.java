/*
 * Contract for objects that respond to a touch through one callback.
 */
package com.velvalor.ducktap;

public interface Touchable {
	void touched();
}
