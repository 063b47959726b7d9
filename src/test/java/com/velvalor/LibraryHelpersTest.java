/*
 * Checks the static helpers in AppHelper, SoundData, WorkoutTimerData and Defaults. They run
 * against Robolectric's application, activity, package manager, environment and toast shadows.
 * Each test calls a helper with chosen input, then asserts on its return value, on the intents the
 * activity started, on files written and read back, or on the latest toast.
 */
package com.velvalor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;

import com.velvalor.SoundData.SoundTypes;
import com.velvalor.workouttimer.common.WorkoutTimerData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {
	Application app = RuntimeEnvironment.getApplication();
	Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void storeLinksFollowTheAppVersion() {
		// The three-argument form puts the given id into the path of the first store's link. The
		// activity form takes the package from the context and accepts the lowercase store name.
		// For an unknown store name it falls back to the default store page.
		assertEquals("http://appworld.blackberry.com/webstore/content/42", AppHelper.getAppSite("BLACKBERRY", "pkg", "42"));
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.velvalor.ducktap&showAll=1", AppHelper.getAppSite(act, "amazon", "42"));
		assertEquals("https://play.google.com/store/apps/details?id=com.velvalor.ducktap", AppHelper.getAppSite(act, "Other", "42"));
	}

	@Test
	public void mailGoesThroughAChooserOfMailApps() {
		// Expects a chooser whose wrapped EXTRA_INTENT carries the message/rfc822 type and the
		// subject.
		AppHelper.sendEmail(act, "Hi", "Body");
		Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// The file need not exist; only its Uri is compared later.
		File file = new File("/tmp/log.txt");
		// With a null attachment, the wrapped intent has no target package and no stream extra.
		AppHelper.sendEmailFile(act, "S", "B", null);
		Intent plain = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(plain.getPackage());
		assertFalse(plain.hasExtra(Intent.EXTRA_STREAM));
		// Registers two apps that answer a mailto SENDTO intent, so that a package-manager lookup
		// for mail apps finds both.
		for (String pkg : new String[] {"mail.a", "mail.b"}) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = pkg;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@mail.example", null)), ri);
		}
		// With two mail apps and a file, the first app's targeted intent becomes the chooser's
		// main intent and carries the file Uri as EXTRA_STREAM. mail.b becomes the one initial
		// intent, so one intent is built per app.
		AppHelper.sendEmailFile(act, "S", "B", file);
		Intent chooser = shadowOf(act).getNextStartedActivity();
		Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mail.a", first.getPackage());
		assertEquals(Uri.fromFile(file), first.getParcelableExtra(Intent.EXTRA_STREAM));
		Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, rest.length);
		assertEquals("mail.b", ((Intent) rest[0]).getPackage());

		// With activity checking on, starting an intent that nothing resolves fails; the helper is
		// expected to turn that into the no-clients toast.
		shadowOf(app).checkActivities(true);
		AppHelper.sendEmail(act, "Hi", "Body");
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeStringsKeepTheSignAndParseFieldByField() {
		// The seconds overload keeps the sign, so -65 becomes -1:05, and shows hours only when
		// they are nonzero, so 3725 becomes 1:02:05. The milliseconds overload gives two-digit
		// seconds with three fraction digits: 5250 becomes 05.250.
		assertEquals("-1:05", AppHelper.getTimeString(-65));
		assertEquals("1:02:05", AppHelper.getTimeString(3725));
		assertEquals("05.250", AppHelper.getTimeString(5250L));
		assertEquals("-1:05.250", AppHelper.getTimeString(-65250L));
		assertEquals("1:02:05.004", AppHelper.getTimeString(3725004L));
		// The digit count sets the fraction length: 3 keeps -7 ms as -00.007, 0 drops the
		// fraction, and 1 turns 5250 ms into 05.2, not 05.3.
		assertEquals("-00.007", AppHelper.getTimeString(-7L, 3));
		assertEquals("1:02:05", AppHelper.getTimeString(3725004L, 0));
		assertEquals("05.2", AppHelper.getTimeString(5250L, 1));
		assertEquals("1:05.25", AppHelper.getTimeString(65250L, 2));
		// An empty middle field counts as zero, so 1::05 gives 3600 + 5. The text "null" and a
		// null reference both parse to 0.
		assertEquals(3725, AppHelper.parseTimeString("1:02:05"));
		assertEquals(3605, AppHelper.parseTimeString("1::05"));
		assertEquals(0, AppHelper.parseTimeString("null"));
		assertEquals(0, AppHelper.parseTimeString(null));
	}

	@Test
	public void temporaryFilesGoToMountedStorageOnly() throws Exception {
		// With storage removed the helper returns null. With storage mounted it returns the
		// absolute path of the name directly under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(AppHelper.getTemporaryFileLocation("t.mp3"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "t.mp3").getAbsolutePath(),
				AppHelper.getTemporaryFileLocation("t.mp3"));

		// Only a.OGG is expected back despite its upper-case extension, and b.txt is left out.
		// Each entry is the directory string joined to the file name with a slash.
		File dir = Files.createTempDirectory("m").toFile();
		new File(dir, "a.OGG").createNewFile();
		new File(dir, "b.txt").createNewFile();
		assertArrayEquals(new String[] {dir + "/a.OGG"}, AppHelper.getMediaFiles(dir.getPath()));
	}

	@Test
	public void playlistsKeepExistingFilesOnly() throws Exception {
		// createTempFile makes a real file, so this path passes existence checks, while
		// /no/such.mp3 does not.
		File song = File.createTempFile("song", ".mp3");
		// Writing an empty list reports false. Reading an unknown name gives an empty list, not
		// null, since isEmpty on null would throw.
		assertFalse(AppHelper.writePlayList(app, "empty", new ArrayList<String>()));
		assertTrue(AppHelper.readPlayListString(app, "missing").isEmpty());
		// The padded path must come back trimmed and the missing path dropped. The sound entry
		// takes the file name as its name, the absolute path as its path, and Theme_Song as its
		// type.
		assertTrue(AppHelper.writePlayList(app, "pl", new ArrayList<String>(Arrays.asList(" " + song + " ", "/no/such.mp3"))));
		assertEquals(Arrays.asList(song.getPath()), AppHelper.readPlayListString(app, "pl"));
		ArrayList<SoundData> sounds = AppHelper.readPlayListSoundData(app, "pl");
		assertEquals(1, sounds.size());
		assertEquals(song.getName(), sounds.get(0).name);
		assertEquals(song.getAbsolutePath(), sounds.get(0).path);
		assertEquals(SoundTypes.Theme_Song, sounds.get(0).type);
		// Overwriting with only a missing file still reports true, yet reading back yields
		// nothing, so the earlier song is not kept.
		assertTrue(AppHelper.writePlayList(app, "pl", new ArrayList<String>(Arrays.asList("/no/such.mp3"))));
		assertTrue(AppHelper.readPlayListSoundData(app, "pl").isEmpty());
	}

	@Test
	public void soundTypesMapToCodesFoldersAndTimerFields() {
		// Each valid type must survive the trip through its int code. Storing each type's own name
		// lets the later getSound loop show that every type reads from its own field.
		WorkoutTimerData timer = new WorkoutTimerData();
		for (SoundTypes t : SoundData.VALID_SOUNDTYPES) {
			assertEquals(t, SoundData.toSoundTypes(SoundData.toInt(t)));
			timer.setSound(t, t.name());
		}
		// Theme_Song's code is 3, and ALL gives -1, which maps back to Undefined, so the round
		// trip holds only for the valid types.
		assertEquals(3, SoundData.toInt(SoundTypes.Theme_Song));
		assertEquals(-1, SoundData.toInt(SoundTypes.ALL));
		assertEquals(SoundTypes.Undefined, SoundData.toSoundTypes(-1));
		for (SoundTypes t : SoundData.VALID_SOUNDTYPES)
			assertEquals(t.name(), timer.getSound(t));
		assertEquals("Start_Stop_Alert", timer.alert_sound);
		assertEquals("Three_Second_Alert", timer.three_second_sound);
		// An empty sound is stored as "None", and Undefined, which has no field, also reads
		// "None".
		timer.setSound(SoundTypes.Count_Sound, "");
		assertEquals("None", timer.count_sound);
		assertEquals("None", timer.getSound(SoundTypes.Undefined));

		// End_Alert shares the start/stop default path, and Undefined falls back to the songs
		// path.
		assertEquals(Defaults.DEFAULT_START_STOP_PATH, Defaults.getPath(SoundTypes.End_Alert));
		assertEquals(Defaults.DEFAULT_THREE_SECOND_PATH, Defaults.getPath(SoundTypes.Three_Second_Alert));
		assertEquals(Defaults.DEFAULT_COUNT_PATH, Defaults.getPath(SoundTypes.Count_Sound));
		assertEquals(Defaults.DEFAULT_SONGS_PATH, Defaults.getPath(SoundTypes.Undefined));
	}
}
