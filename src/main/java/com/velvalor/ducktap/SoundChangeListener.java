/*
 * Callback that receives the new on or off sound state.
 */
package com.velvalor.ducktap;

public interface SoundChangeListener {
	void soundChanged(boolean isOn);
}
