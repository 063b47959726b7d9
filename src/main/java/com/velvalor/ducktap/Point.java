package com.velvalor.ducktap;

import java.io.Serializable;

/**
 * A point on the game surface, in pixels. Points are ordered by y, then by x; compareTo gives 0
 * for the same place.
 */
public class Point implements Comparable<Point>, Serializable {
	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point(float x, float y) {
		this.x = Math.round(x);
		this.y = Math.round(y);
	}

	public Point(Point p) {
		this.x = p.x;
		this.y = p.y;
	}

	@Override
	public int compareTo(Point another) {
		if (y != another.y)
			return y < another.y ? -1 : 1;
		if (x != another.x)
			return x < another.x ? -1 : 1;
		return 0;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
