/*
 * Runs the game once under Robolectric's native graphics and saves a picture of its screen to
 * target/game-screen.png. launch starts MainActivity and follows the activity it starts to a
 * GameTemplate subclass. It then feeds that game's view a Bitmap-backed surface until ten frames
 * are posted, draws the window and lays the frame bitmap over the view's place in it. main runs
 * launch through JUnitCore so it can be started as a plain program.
 */
package com.velvalor.ducktap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric outside Surefire (its name is not a test name): MainActivity,
 * then the game screen it starts, with a Bitmap-backed surface in the device's part; saves what
 * the screen shows to target/game-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// setup() takes MainActivity through create, start and resume; the activity it starts is
		// only recorded by Robolectric, not launched, so it is read back on the next line.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The recorded class name is loaded and narrowed with asSubclass, which throws
		// ClassCastException if MainActivity started something that is not a GameTemplate.
		GameTemplate game = start(Class.forName(next.getComponent().getClassName()).asSubclass(GameTemplate.class), next);
		GameView view = game.mGameView;
		BitmapSurfaceHolder holder = new BitmapSurfaceHolder(view.getWidth(), view.getHeight(), true);
		holder.start(view);
		holder.awaitFrames(10);
		view.surfaceDestroyed(holder);

		View decor = game.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		decor.draw(canvas);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The game's frame exists only in holder.bitmap, not in what decor.draw paints, so it is
		// painted over the decor at the view's offset in the window.
		canvas.drawBitmap(holder.bitmap, at[0], at[1], null);
		File out = new File("target", "game-screen.png");
		// mkdirs creates target when it is absent, since FileOutputStream cannot create the folder
		// itself.
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Started " + next.getComponent().flattenToShortString()
				+ "; game screen saved to " + out.getAbsolutePath());
	}

	/**
	 * Generic so the built activity comes back typed as the subclass named in the intent, with
	 * that intent as its starting intent.
	 */
	private static <T extends GameTemplate> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	public static void main(String[] args) {
		// Each failure's trace goes to stderr, and the exit code is 1 unless the run succeeded.
		Result result = new JUnitCore().run(AppLauncher.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		// Robolectric's non-daemon main thread would keep the JVM alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
