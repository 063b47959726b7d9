package com.velvalor.ducktap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Plays the device's part for GameView: a surface whose canvas draws on a Bitmap. Tests in
 * Robolectric's legacy graphics pass pixels false: their canvas only records the drawing, since
 * the legacy bitmap cannot fill the inverted rectangles that an empty health bar draws.
 */
class BitmapSurfaceHolder implements SurfaceHolder {
	final Bitmap bitmap;
	final boolean pixels;
	volatile Canvas lastFrame;
	volatile int frames;

	BitmapSurfaceHolder(int width, int height, boolean pixels) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.pixels = pixels;
	}

	void start(GameView view) {
		view.surfaceCreated(this);
		view.surfaceChanged(this, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/** Waits until the game thread has posted n more frames. */
	void awaitFrames(int n) throws InterruptedException {
		int target = frames + n;
		for (int i = 0; frames < target; i++) {
			if (i == 2500)
				throw new AssertionError("the game thread stopped drawing");
			Thread.sleep(2);
		}
	}

	/** The texts the last posted frame drew, one a line (Robolectric's legacy canvas records them). */
	String texts() {
		ShadowCanvas canvas = Shadow.extract(lastFrame);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			sb.append(canvas.getDrawnTextEvent(i).text).append('\n');
		return sb.toString();
	}

	@Override public Canvas lockCanvas() { return pixels ? new Canvas(bitmap) : new Canvas(); }
	@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
	@Override public void unlockCanvasAndPost(Canvas canvas) {
		lastFrame = canvas;
		frames++;
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	@Override public void addCallback(Callback callback) {}
	@Override public void removeCallback(Callback callback) {}
	@Override public boolean isCreating() { return false; }
	@Override public void setType(int type) {}
	@Override public void setFixedSize(int width, int height) {}
	@Override public void setSizeFromLayout() {}
	@Override public void setFormat(int format) {}
	@Override public void setKeepScreenOn(boolean screenOn) {}
	@Override public Surface getSurface() { return null; }
	@Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
}
