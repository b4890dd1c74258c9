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
}
