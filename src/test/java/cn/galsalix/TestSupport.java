package cn.galsalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;

import cn.galsalix.control.MainActivity;

/** Puts the app's storage in place, runs AsyncTasks in order, and drives the screens as a user would. */
public final class TestSupport {
	private TestSupport() {
	}

	public static File setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Field f = Class.forName("cn.galsalix.sqlite.AppDatabaseApi").getDeclaredField("uniqueAppDatabaseApi");
		f.setAccessible(true);
		f.set(null, null);
		return Environment.getExternalStorageDirectory();
	}

	/** A private field of one of the app's objects, for what no view shows (players, popups). */
	public static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static File galsalix(String path) {
		return new File(Environment.getExternalStorageDirectory(), "GalsaLix/" + path);
	}

	public static void register() {
		RuntimeEnvironment.getApplication().getSharedPreferences("GalsaLix", Context.MODE_PRIVATE).edit()
				.putBoolean("MediaLibraryFlag", true).commit();
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Runs the main looper until no thread of the given class is left. */
	public static void waitForNone(Class<? extends Thread> type) throws InterruptedException {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(type::isInstance));
	}

	/** Starts the launcher, presses one of its buttons and starts the activity it asks for. */
	public static <T extends Activity> T launch(int buttonId, Class<T> expected) {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		press(main.findViewById(buttonId));
		Intent intent = shadowOf(main).getNextStartedActivity();
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return activity;
	}

	/** The container the screen's flipper shows. */
	public static View screen(Activity activity) {
		return ((ViewFlipper) activity.findViewById(cn.galsalix.R.id.view_jviewflipper_container)).getCurrentView();
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(Activity activity, int id) {
		return (T) screen(activity).findViewById(id);
	}

	/** The texts of one TextView of every row of a list. */
	public static String rows(ListView lv, int textViewId) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(((TextView) row.findViewById(textViewId)).getText()).append('|');
		}
		return sb.toString();
	}

	/** Lets the screen settle and checks that a user can reach the view: shown, with room. */
	private static void requireShown(View v) {
		idle();
		if (!v.isShown() || v.getWidth() <= 0 || v.getHeight() <= 0) {
			throw new AssertionError("not shown or no room: " + v + " " + v.getWidth() + "x" + v.getHeight());
		}
	}

	/** Presses a view as a user does: only one that is shown and has room. */
	public static void press(View v) {
		requireShown(v);
		v.performClick();
		idle();
	}

	public static void clickRow(ListView lv, int position) {
		requireShown(lv);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		idle();
	}

	/** The row on screen, where the list shows it. */
	public static View row(ListView lv, int position) {
		View shown = lv.getChildAt(position - lv.getFirstVisiblePosition());
		return shown != null ? shown : lv.getAdapter().getView(position, null, lv);
	}

	public static void clickDialog(int which) {
		press(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which));
	}

	/** An mp3 for the word where the app looks first, which players take 100 ms to prepare; other media are 5 s long. */
	public static void wordSound(String word) throws java.io.IOException {
		File mp3 = galsalix("Sound/" + word.charAt(0) + "/" + word + ".mp3");
		mp3.getParentFile().mkdirs();
		mp3.createNewFile();
		org.robolectric.shadows.util.DataSource sound = org.robolectric.shadows.util.DataSource.toDataSource(mp3.getAbsolutePath());
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(
				ds.equals(sound) ? 1000 : 5000, ds.equals(sound) ? 100 : 0));
	}

	/** Presses a sound button again while its first sound still prepares; the word then plays. */
	public static void pressTwiceWhilePreparing(View button, Object screen) throws Exception {
		press(button);
		press(button);
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		if (!((android.media.MediaPlayer) field(screen, "wordPlayer")).isPlaying()) {
			throw new AssertionError("the word does not play");
		}
	}

	/** A letter archive whose entry for the word cannot be inflated: its first block has an invalid type. */
	public static void brokenSoundZip(String word) throws java.io.IOException {
		File zip = galsalix("Sound/" + word.charAt(0) + ".zip");
		zip.getParentFile().mkdirs();
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
			out.putNextEntry(new java.util.zip.ZipEntry(word + ".mp3"));
			out.write(new byte[4096]);
		}
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(zip, "rw")) {
			f.seek(30 + (word + ".mp3").length());
			f.write(0xFF);
		}
	}

	/** Makes each row the reading's start (item 0) or end (item 1) through the row's button and the screen's popup. */
	public static void readRange(Object screen, ListView lv, int buttonId, int[][] rowsAndItems) throws Exception {
		for (int[] rowAndItem : rowsAndItems) {
			if (!row(lv, rowAndItem[0]).isShown()) {
				lv.setSelection(rowAndItem[0]);
				idle();
			}
			press(row(lv, rowAndItem[0]).findViewById(buttonId));
			View popup = ((android.widget.PopupWindow) field(screen, "pwPlayPosition")).getContentView();
			clickRow((ListView) popup.findViewById(cn.galsalix.R.id.lv_playposition), rowAndItem[1]);
		}
	}
}
