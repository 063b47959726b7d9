/*
 * Draws a red outlined triangle, with its apex 10 above a 10-wide base, three times on a canvas.
 */
package com.velvalor.ducktap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class ForLater
{

	public void drawStuff(final Canvas canvas)
	{
		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2f);
		paint.setColor(Color.RED);


		final Path path = new Path();
		path.moveTo(0, -10);
		path.lineTo(5, 0);
		path.lineTo(-5, 0);
		path.close();
		// Offsets accumulate on the same path, so the three copies sit at (10,40), (60,140) and
		// (110,240).
		path.offset(10f, 40f);
		canvas.drawPath(path, paint);
		path.offset(50f, 100f);
		canvas.drawPath(path, paint);
		path.offset(50f, 100f);
		canvas.drawPath(path, paint);
	}
}
