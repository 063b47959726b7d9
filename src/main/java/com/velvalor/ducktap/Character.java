/*
 * A tappable game sprite drawn from an ordered list of bitmaps: the start image first, optional
 * hit images after it and the destroyed image last. draw chooses among them by comparing hitPoint
 * with startHitPoint. While isDrawn is false, it also turns every bitmap to match the moving
 * direction. touched plays the configured sound once hit points reach zero, unless sound is muted.
 * containsPoint tests either a circle or a box.
 */
package com.velvalor.ducktap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.velvalor.AlertSounds;
import com.velvalor.SoundData;

import java.util.ArrayList;

public class Character extends Shape {
	Paint mBitmapPaint;
	/**
	 * setBitmapHit always inserts at index 1, so hit images added later come before earlier ones.
	 * setBitmapDestroyed appends, so the destroyed image must be added after the hit images to
	 * stay last.
	 */
	ArrayList<Bitmap> hitBitmap;	// An array of bitmaps, from start to destroyed positions.
	float mRadius = 0;
	private String mTouchedSoundKey = "";
	
	public Character(Bitmap bitsrc, float radius, float x, float y) {
		super(x, y);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		hitBitmap = new ArrayList<Bitmap>();
		initialize(bitsrc, radius);
	}
	
	public Character(Bitmap bitsrc, float radius, Point p) {
		super(p);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		hitBitmap = new ArrayList<Bitmap>();
		initialize(bitsrc, radius);
	}
	
	public Character(Bitmap bitsrc, int w, int h, float x, float y) {
		super(x, y);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		hitBitmap = new ArrayList<Bitmap>();
		initialize(bitsrc, w, h);
	}
	
	public Character(Bitmap bitsrc, int w, int h, Point p) {
		super(p);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		hitBitmap = new ArrayList<Bitmap>();
		initialize(bitsrc, w, h);
	}

	/**
	 * A null key is stored as empty, which makes touched skip the sound. The stream type is set on
	 * the AlertSounds instance for the key in either case.
	 */
	public void setTouchedSound(String sound_key) {
		if (sound_key == null) {
			mTouchedSoundKey = "";
		} else {
			mTouchedSoundKey = sound_key;
		}
		AlertSounds.getInstance(mTouchedSoundKey).setStreamType(CustomDefaults.ALERT_STREAM_TYPE);
	}
	
	/**
	 * Treats mPosition as the top-left corner, unlike the width/height version, which centres the
	 * box on mPosition. The cast happens before doubling, so radius 10.7 gives width 20, while
	 * bottom adds 21.4.
	 */
	private void initialize(Bitmap bitsrc, float radius) {
		mRadius = radius;
		hitBitmap.add(bitsrc);
		width = (int)radius * 2;
		height = (int)radius * 2;
		
		top = mPosition.y;
		bottom = (int) (mPosition.y + radius * 2);
		left = mPosition.x;
		right = (int) (mPosition.x + radius * 2);
	}

	@Override
	public void touched() {
		super.touched();
		this.fading = false;
		// The check runs after the base class handles the touch, so the sound plays only when that
		// touch leaves hitPoint at 0.
		if (this.hitPoint == 0) {
			if (mTouchedSoundKey.length() > 0) {
				Log.d("character-touched", "playing sound: "+mTouchedSoundKey);
				if (!SoundPackage.isMute()) {
					AlertSounds.getInstance(mTouchedSoundKey).playSound(SoundData.SoundTypes.Start_Stop_Alert, false);
				}
			}
		}
	}

private void initialize(Bitmap bitsrc, int w, int h) {
		
		width = w;
		height = h;
		hitBitmap.add(bitsrc);
		
		top = mPosition.y - h / 2;
		bottom = mPosition.y + h / 2;
		left = mPosition.x - w / 2;
		right = mPosition.x + w / 2;
	}

	public void setBitmapDestroyed(Bitmap bitsrc) {
		hitBitmap.add(hitBitmap.size(), bitsrc);
	}
	
	public void setBitmapHit(Bitmap bitsrc) {
		hitBitmap.add(1, bitsrc);
	}
	
	@Override 
	public void draw(Canvas c, Paint paint) {
		if (!this.isDrawn) {
			if (movingFormat == Level.MovingFormat.RIGHT_TO_LEFT) {
				this.flipHorizontal();
				flipCount = 0;
			} else if (movingFormat == Level.MovingFormat.TOP_TO_BOT) {
				this.rotate(90);
			} else if (movingFormat == Level.MovingFormat.BOT_TO_TOP) {
				this.rotate(-90);
			}
		}
		super.draw(c, paint);
		if (isDestroyed()) {
			// A destroyed sprite falls by a tenth of its current y each draw, for example 200,
			// then 220, then 242. At y 0 it does not move.
			mPosition.y += (mPosition.y / 10);
			c.drawBitmap(hitBitmap.get(hitBitmap.size()-1), mPosition.x, mPosition.y, paint);
		} else if (hitPoint == startHitPoint) {
			// Not hit yet, draw the starting bitmap
			c.drawBitmap(hitBitmap.get(0), mPosition.x, mPosition.y, paint);
		} else if (hitBitmap.size() > 2){
			// do a page-flipping animation
			int index = startHitPoint - hitPoint;
			index = Math.max(0, index);
			index = Math.min(hitBitmap.size()-2, index);
			c.drawBitmap(hitBitmap.get(index), mPosition.x, mPosition.y, paint);
		} else {
			// no animation since there are no intermediate hit bitmaps
			c.drawBitmap(hitBitmap.get(0), mPosition.x, mPosition.y, paint);
		}
		// The outline uses the left/top/right/bottom bounds, which can differ from the area
		// containsPoint tests.
		if (CustomDefaults.isDebug()) {
			Rect r = new Rect();
			r.bottom = bottom;
			r.left = left;
			r.right = right;
			r.top = top;
			Paint p = new Paint();
			p.setAlpha(200);
			p.setStyle(Paint.Style.STROKE);
			c.drawRect(r, p);
		}
	}
	
	/**
	 * With a radius, the test is a circle centred on mPosition plus half the size. Otherwise the
	 * box is the drawn bitmap, from mPosition to width and height after it.
	 */
	@Override
	public boolean containsPoint(Point p) {
		boolean retVal = false;
		
		if (mRadius > 0) {
			// Check if it is in the radius
			double circleVal = Math.pow(p.x - (mPosition.x + width/2), 2) + Math.pow(p.y - (mPosition.y + height/2), 2);
			double radVal = Math.pow(mRadius, 2);
			retVal = circleVal <= radVal;
		} else if ((p.x >= mPosition.x) && (p.x <= mPosition.x + width) &&
				(p.y >= mPosition.y) && (p.y <= mPosition.y + height)) {
			// Point is inside the rectangle
			retVal = true;
		}

		return retVal;
	}
	
	@Override
	public void flipHorizontal() {
		
		ArrayList<Bitmap> bmap = new ArrayList<Bitmap>();
		for (Bitmap b: hitBitmap) {
			Matrix mat = new Matrix();
			mat.preScale(-1.0f, 1.0f);
			Bitmap bMapRotate = Bitmap.createBitmap(b,
					0,
					0,
					b.getWidth(),
					b.getHeight(),
					mat,
					true);
			bmap.add(bMapRotate);
		}
		hitBitmap = bmap;
		// draw resets flipCount to 0 after the right-to-left flip.
		flipCount++;
	}

	@Override
	public void flipVertical() {
		
		ArrayList<Bitmap> bmap = new ArrayList<Bitmap>();
		for (Bitmap b: hitBitmap) {
			Matrix mat = new Matrix();
			mat.preScale(1.0f, -1.0f);
			Bitmap bMapRotate = Bitmap.createBitmap(b,
					0,
					0,
					b.getWidth(),
					b.getHeight(),
					mat,
					true);
			bmap.add(bMapRotate);
		}
		hitBitmap = bmap;
		flipCount++;
	}

	/**
	 * Only the bitmaps are turned. width, height and the bounds stay as they were, even though a
	 * 90 degree turn swaps the image's sides.
	 */
	@Override
	public void rotate(int degrees) {
		
		ArrayList<Bitmap> bmap = new ArrayList<Bitmap>();
		for (Bitmap b: hitBitmap) {
			Matrix mat = new Matrix();
			mat.postRotate(degrees);
			Bitmap bMapRotate = Bitmap.createBitmap(b,
					0,
					0,
					b.getWidth(),
					b.getHeight(),
					mat,
					true);
			bmap.add(bMapRotate);
		}
		hitBitmap = bmap;
	}

}
