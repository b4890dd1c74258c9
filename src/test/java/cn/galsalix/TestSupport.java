package cn.galsalix;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;

/** Puts the app's storage in place and runs AsyncTasks in order, as one device would. */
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

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}
}
