/*
 * Stand-in for the ad SDK's AdLayout view: ads are not rebuilt here. It is a plain, empty view
 * that loads and shows no ads, so that the game's code that names it compiles and runs.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
	public AdLayout(Context context) {
		super(context);
	}

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
