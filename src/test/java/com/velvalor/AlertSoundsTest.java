package com.velvalor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import com.velvalor.SoundData.SoundTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertSoundsTest {
	private static final SoundTypes T = SoundTypes.Start_Stop_Alert;
	private final ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private Application app;
	private AlertSounds sounds;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(mp);
		});
		sounds = AlertSounds.getInstance("test");
		sounds.initSounds(app);
	}

	private SoundData sound(String name, SoundTypes type) throws Exception {
		File f = new File(app.getCacheDir(), name + ".ogg");
		f.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new MediaInfo(100, 0));
		return new SoundData(name, f.getPath(), type);
	}

	private static void advance(int ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private int playing() {
		int n = 0;
		for (MediaPlayer mp : players) {
			if (shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED) n++;
		}
		return n;
	}

	@Test
	public void playsSetSoundFromFileAndAsset() throws Exception {
		SoundData s = sound("a", T);
		sounds.setSound(T, s);
		sounds.playSound(T, false);
		assertEquals(1, playing());
		assertEquals(DataSource.toDataSource(s.path), shadowOf(players.get(0)).getDataSource());
		advance(100);
		assertEquals(0, playing());

		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		String asset = "sounds/effects/quack.ogg";
		android.content.res.AssetFileDescriptor afd = app.getAssets().openFd(asset);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), new MediaInfo(100, 0));
		afd.close();
		sounds.setSound(T, new SoundData("Q", asset, T));
		sounds.playSound(T, false);
		assertEquals(1, playing());
	}

	@Test
	public void repeatPlaysThreeTimesInAllThenStops() throws Exception {
		sounds.setSound(T, sound("a", T));
		sounds.playSound(T, false, 3);
		advance(100);
		advance(100);
		assertEquals(1, playing());
		advance(100);
		assertEquals(0, playing());
		advance(300);
		assertEquals(0, playing());
	}

	@Test
	public void stopAllStopsEveryTypeAndTheyPlayAgain() throws Exception {
		sounds.setSound(T, sound("a", T));
		sounds.setSound(SoundTypes.Theme_Song, sound("b", SoundTypes.Theme_Song));
		sounds.playSound(SoundTypes.Theme_Song, false);
		sounds.playSound(T, false, 3);
		assertEquals(2, playing());
		sounds.stopSound(SoundTypes.ALL);
		assertEquals(0, playing());
		advance(500);
		assertEquals(0, playing());
		sounds.playSound(T, false);
		assertEquals(1, playing());
	}

	@Test
	public void removeSoundSilencesType() throws Exception {
		sounds.setSound(T, sound("a", T));
		sounds.playSound(T, false);
		sounds.removeSound(T);
		assertEquals(0, playing());
		sounds.playSound(T, false);
		assertEquals(0, playing());
	}

	@Test
	public void unknownSourceDoesNotPlayOrThrow() throws Exception {
		sounds.setSound(T, new SoundData("x", "/nowhere/x.ogg", T));
		sounds.playSound(T, false);
		sounds.setSound(T, new SoundData("x", "sounds/none.ogg", T));
		sounds.playSound(T, false);
		assertEquals(0, playing());
		sounds.setSound(T, sound("a", T));
		sounds.playSound(T, false);
		assertEquals(1, playing());
	}

	@Test
	public void asyncPlaysThroughHandler() throws Exception {
		AsyncAlertSounds async = AsyncAlertSounds.getInstance("test");
		async.initSounds(app);
		SoundData s = sound("a", T);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.path), new MediaInfo(100, 50));
		async.setSound(T, s);
		async.playSound(T, false);
		assertEquals(0, players.size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, playing());
		async.stopSound(T);
		advance(50);
		assertEquals(0, playing());
		async.playSound(T, false);
		async.playSound(T, false);
		shadowOf(Looper.getMainLooper()).idle();
		advance(50);
		assertEquals(1, playing());
		async.stopSound(SoundTypes.ALL);
		assertEquals(0, playing());
	}
}
