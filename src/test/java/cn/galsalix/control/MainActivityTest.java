package cn.galsalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.galsalix.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private File galsalix;

	@Before
	public void setUp() throws Exception {
		galsalix = new File(TestSupport.setUp(), "GalsaLix");
	}

	@Test
	public void firstStartCopiesBundledDataOnce() {
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idle();
		File demo = new File(galsalix, "WordLibrary/演示词库.eiy");
		assertTrue(demo.length() > 0);
		assertTrue(new File(galsalix, "MediaLibrary/国家宝藏(片段演示).mp4").length() > 0);
		assertTrue(new File(galsalix, "MediaLibrary/I Still Believe.eiy").length() > 0);
		assertTrue(new File(galsalix.getParentFile(), "svox/en-US_ta.bin").exists());
		assertFalse(org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE).getBoolean("IsFirstIntoApp", true));

		demo.delete();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idle();
		assertFalse(demo.exists());
	}

	@Test
	public void withoutStorageNothingIsCopiedAndTheNextStartTriesAgain() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE).getBoolean("IsFirstIntoApp", true));
		assertEquals(false, new File(galsalix, "WordLibrary").exists());
	}
}
