/*
 * The app's start under Robolectric (the app's host here): not a test. It starts the stand-ins of
 * stubs/, opens the launcher activity, presses the launcher button named by -Dpress (an id such as
 * btn_wordlibrary) if given, and prints every view of the screen that is then in front.
 * Run: mvn -q test -Dtest=AppStart [-Dpress=btn_wordlibrary]
 */
package cn.galsalix.stubs;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.galsalix.control.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FtpStandIn.start(WebServer.start());
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		String press = System.getProperty("press", "");
		if (!press.isEmpty()) {
			int id = activity.getResources().getIdentifier(press, "id", activity.getPackageName());
			activity.findViewById(id).performClick();
			android.content.Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			ShadowLooper.idleMainLooper();
		}
		System.out.println("== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				id = " #" + view.getId();
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
