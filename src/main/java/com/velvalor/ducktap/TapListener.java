/*
 * Callback told which Shape was tapped, fired on every Shape.touched call.
 */
package com.velvalor.ducktap;

public interface TapListener {
	abstract void tapped(Shape shape);
}
