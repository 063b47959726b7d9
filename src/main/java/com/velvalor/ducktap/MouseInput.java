/*
 * Holds one touch or mouse sample as integer coordinates in a Point plus the time it was taken.
 */
package com.velvalor.ducktap;

public class MouseInput {
	public MouseInput(Point p, long sysTime) {
		mPoint = p;
		mTime = sysTime;
	}
	
	public MouseInput(float ix, float iy, long sysTime) {
		// The casts truncate toward zero, so 3.9 becomes 3.
		this((int)ix, (int)iy, sysTime);
	}
	public MouseInput(int ix, int iy, long sysTime) {
		mPoint = new Point();
		mPoint.x = ix;
		mPoint.y = iy;
		mTime = sysTime;
	}
	public Point mPoint;
	public long mTime;
	
}
