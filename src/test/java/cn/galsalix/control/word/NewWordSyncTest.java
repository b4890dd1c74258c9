/*
 * Checks syncing of the 生词本 list against a WebServer started in the test and stopped after it. An
 * unregistered user only gets a toast; once the preferences name user u1, local words are sent up
 * and the local list is replaced by the server's merged result.
 */
package cn.galsalix.control.word;

import static cn.galsalix.TestSupport.press;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.galsalix.R;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.stubs.WebServer;

@RunWith(RobolectricTestRunner.class)
public class NewWordSyncTest extends WordScreens {
	private WebServer web;

	@After
	public void tearDown() {
		web.stop();
	}

	@Test
	public void syncUploadsNewWordsAndBringsDownTheServersOnes() throws Exception {
		web = WebServer.start();
		AppDatabaseApi db = AppDatabaseApi.getInstance(RuntimeEnvironment.getApplication());
		// sky and old differ in their fourth and thirteenth arguments; afterwards sky is on the
		// server, and locally old is gone while friend arrives with the value 2 taken from its
		// server entry.
		db.addWordLibrary("生词本", "sky", "天空", "1", "", "", "0", "0", "0", "", "", "", "1", "0", "");
		db.addWordLibrary("生词本", "old", "旧的", "0", "", "", "0", "0", "0", "", "", "", "0", "0", "");
		Map<String, String> held = new LinkedHashMap<>();
		held.put("friend", "friend-朋友-2-词库-0");
		held.put("old", "old-旧的-0-词库-1");
		web.words.put("u1", held);

		WordLibraryActivity a = openLibrary("生词本");
		press(a.findViewById(R.id.btn_syncnewword));
		assertEquals(a.getString(R.string.infomation_notregeditcantsyncnewword), ShadowToast.getTextOfLatestToast());

		// Both the MediaLibraryFlag and RegeditCode values are set before the second press;
		// RegeditCode selects the server's word map for u1.
		a.getSharedPreferences("GalsaLix", 0).edit().putBoolean("MediaLibraryFlag", true).putString("RegeditCode", "u1").commit();
		press(a.findViewById(R.id.btn_syncnewword));
		cn.galsalix.TestSupport.idle();
		assertEquals("sky-天空-1-词库-0", web.words.get("u1").get("sky"));
		Cursor c = db.getWordLibrary("生词本", "English asc");
		StringBuilder local = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			local.append(c.getString(2)).append(':').append(c.getString(4)).append(' ');
		}
		c.close();
		assertEquals("friend:2 sky:1 ", local.toString());
		// Row order in the list is not fixed, so the reversed order is normalised before
		// comparing.
		assertEquals("friend|sky|", cn.galsalix.TestSupport.rows(list(a), R.id.tv_english).replace("sky|friend", "friend|sky"));
		// No row is left needing sync once the exchange has finished.
		assertEquals(0, db.getWordLibraryNeedSync("生词本", null).getCount());
	}
}
