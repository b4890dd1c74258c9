/*
 * Checks the launcher activity. On a first start with storage available, it copies bundled
 * word-library, media and speech files under the GalsaLix folder and clears IsFirstIntoApp. With
 * storage removed, it copies nothing and leaves the flag set so a later start tries again. Its
 * four buttons start the word library, the media library in two modes, and help. The GalsaLix
 * folder is placed in the directory TestSupport.setUp returns, and the flag is read from the app's
 * GalsaLix preferences.
 */
package cn.galsalix.control;

import static cn.galsalix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import cn.galsalix.R;
import cn.galsalix.TestSupport;
import cn.galsalix.control.media.MediaLibraryActivity;
import cn.galsalix.control.word.WordLibraryActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private File galsalix;

	@Before
	public void setUp() throws Exception {
		galsalix = new File(TestSupport.setUp(), "GalsaLix");
	}

	/**
	 * An unset flag reads as true, so a fresh install counts as a first start.
	 */
	private boolean isFirstIntoApp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GalsaLix", Context.MODE_PRIVATE)
				.getBoolean("IsFirstIntoApp", true);
	}

	@Test
	public void firstStartCopiesBundledDataOnce() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Lets any work the start posted finish before the copied files are checked.
		TestSupport.idle();
		File demo = new File(galsalix, "WordLibrary/演示词库.eiy");
		assertTrue(demo.length() > 0);
		assertTrue(new File(galsalix, "WordLibrary/GalsaLix.dict").length() > 0);
		assertTrue(new File(galsalix, "MediaLibrary/国家宝藏(片段演示).mp4").length() > 0);
		assertTrue(new File(galsalix, "MediaLibrary/I Still Believe.eiy").length() > 0);
		// The speech data goes into an svox folder beside GalsaLix, not inside it.
		assertTrue(new File(galsalix.getParentFile(), "svox/en-US_ta.bin").exists());
		assertFalse(isFirstIntoApp());

		// With the flag now cleared, a second start must not copy again, so the deleted demo file
		// stays missing.
		demo.delete();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idle();
		assertFalse(demo.exists());
	}

	@Test
	public void withoutStorageNothingIsCopiedAndTheNextStartTriesAgain() {
		// Only the storage state changes, so the missing WordLibrary folder and the still-set flag
		// come from the storage check alone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(isFirstIntoApp());
		assertFalse(new File(galsalix, "WordLibrary").exists());
	}

	@Test
	public void buttonsStartTheirScreens() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		press(main.findViewById(R.id.btn_wordlibrary));
		assertEquals(WordLibraryActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Each pair is a button and the character value the media screen must receive under
		// KEY_CHARACTER. The media and subtitle-study buttons both open MediaLibraryActivity and
		// differ only in this extra.
		for (int[] buttonAndCharacter : new int[][] { { R.id.btn_medialibrary, ViewFlipperManager.CHARACTER_MEDIAPLAYER },
				{ R.id.btn_subtitlestudy, ViewFlipperManager.CHARACTER_MEDIASUBTITLE } }) {
			press(main.findViewById(buttonAndCharacter[0]));
			// getNextStartedActivity removes the intent it returns, so each press is checked
			// against its own start.
			Intent media = shadowOf(main).getNextStartedActivity();
			assertEquals(MediaLibraryActivity.class.getName(), media.getComponent().getClassName());
			assertEquals(buttonAndCharacter[1], media.getIntExtra(ViewFlipperManager.KEY_CHARACTER, 0));
		}
		press(main.findViewById(R.id.btn_help));
		assertEquals(HelpActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
