/*
 * Shared base for the media library tests. setUp prepares TestSupport, points root at the
 * MediaLibrary folder and makes every media file report 5000 ms with no preparation delay. The
 * static helpers open the library from a launcher button, read and tap list rows by their shown
 * names, and press back. They also create the player's surface, reveal the control bar and advance
 * the clock. A player test calls surface before relying on playback, and controlBar only after
 * that, because controlBar needs the touch area shown.
 */
package cn.galsalix.control.media;

import static cn.galsalix.TestSupport.clickRow;
import static cn.galsalix.TestSupport.field;
import static cn.galsalix.TestSupport.find;
import static cn.galsalix.TestSupport.galsalix;
import static cn.galsalix.TestSupport.idle;
import static cn.galsalix.TestSupport.row;
import static cn.galsalix.TestSupport.rows;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;

import cn.galsalix.R;
import cn.galsalix.TestSupport;
import cn.galsalix.view.JMediaPlayer;

/** Opens the media library from the launcher and drives its screens. */
public abstract class MediaScreens {
	/**
	 * The MediaLibrary folder, where tests add files before opening the screen.
	 */
	protected File root;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		root = galsalix("MediaLibrary");
		// Every file is 5000 ms long and prepares at once. Tests may replace this provider, as
		// some do with 20000 ms or a 300 ms delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	protected static MediaLibraryActivity open(int button) {
		return TestSupport.launch(button, MediaLibraryActivity.class);
	}

	protected static ListView list(MediaLibraryActivity a) {
		return find(a, R.id.lv_base);
	}

	protected static String names(MediaLibraryActivity a) {
		// Each row's shown name followed by |, such as "Talk|" for a folder holding Talk.mp3.
		return rows(list(a), R.id.tv_medianame);
	}

	protected static void tap(MediaLibraryActivity a, String name) {
		ListView lv = list(a);
		// Walks adapter positions rather than visible children and clicks the first exact name
		// match. A missing name fails with the current listing in the message.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((TextView) row(lv, i).findViewById(R.id.tv_medianame)).getText().toString().equals(name)) {
				clickRow(lv, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed: " + names(a));
	}

	protected static void back(MediaLibraryActivity a) {
		// Calls onKeyDown directly so the activity's own back handling, which steps between
		// screens, runs. The idle then lets the screen change settle.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}


	/** Creates the player's surface as the device would, at a portrait size, and lets it prepare. */
	protected static JMediaPlayer surface(MediaLibraryPlayer player) throws Exception {
		JMediaPlayer jmp = (JMediaPlayer) field(player, "jMediaPlayer");
		SurfaceView sv = jmp.findViewById(R.id.sv_jmediaplayer_playview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
		// Every callback gets both calls in order, created and then changed to 480 wide by 800
		// high. The idle that follows lets preparation and start run.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 480, 800);
		}
		idle();
		return jmp;
	}

	/** Taps the middle of the video, which slides the control bar in. */
	protected static MediaPlayerControlBar controlBar(MediaLibraryPlayer player) throws Exception {
		JMediaPlayer jmp = (JMediaPlayer) field(player, "jMediaPlayer");
		View area = jmp.findViewById(R.id.layout_jmediaPlayer_toucharea);
		// The touch area must be shown, or the tap would not reach it and the bar would not
		// appear.
		org.junit.Assert.assertTrue(area.isShown());
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, area.getWidth() / 2f, area.getHeight() / 2f, 0));
		// One second of looper time lets the bar's posted work run before the controlBar field is
		// read.
		play(1000);
		return (MediaPlayerControlBar) field(player, "controlBar");
	}

	/** Lets the playback clock run. */
	protected static void play(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	protected static void waitForSubtitle(JMediaPlayer jmp) throws InterruptedException {
		// Ready only when a subtitle exists, has finished loading and holds at least one cue.
		TestSupport.waitFor(() -> jmp.getSubtitle() != null && !jmp.getSubtitle().isSubtitleBusying()
				&& jmp.getSubtitle().subtitleData.size() > 0);
	}
}
