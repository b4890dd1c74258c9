/*
 * Drives the dictionary screen of the word library activity under Robolectric, checking
 * suggestions, definitions, the web page, spoken or played pronunciation, adding to 生词本 and the
 * back navigation between screens. Each test presses buttons through TestSupport helpers, then
 * reads toasts, views, the TextToSpeech shadow or the database to see the result. Steps depend on
 * one another: later presses act on the word left in the box and on the screen that earlier
 * presses reached.
 */
package cn.galsalix.control.word;

import static cn.galsalix.TestSupport.clickDialog;
import static cn.galsalix.TestSupport.press;
import static cn.galsalix.TestSupport.clickRow;
import static cn.galsalix.TestSupport.find;
import static cn.galsalix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.galsalix.R;
import cn.galsalix.TestSupport;
import cn.galsalix.sqlite.AppDatabaseApi;

@RunWith(RobolectricTestRunner.class)
public class DictionaryJobsTest extends WordScreens {

	@Test
	public void searchSuggestsDefinesSpeaksAddsAndGoesBack() throws Exception {
		// The dictionary is reached through its button from the library directory; idle() lets the
		// queued screen switch finish before the current screen is read.
		WordLibraryActivity a = TestSupport.launch(R.id.btn_wordlibrary, WordLibraryActivity.class);
		press(a.findViewById(R.id.btn_dictionary));
		idle();
		Dictionary dictionary = (Dictionary) TestSupport.screen(a);
		AutoCompleteTextView word = find(a, R.id.actv_word);

		// With the box still empty, quick search gives the prompt toast instead of a lookup.
		press(find(a, R.id.btn_quicksearch));
		assertEquals("请输入单词", ShadowToast.getTextOfLatestToast());

		// The prefix "Tr" still matches treasure, so matching ignores case here; the one
		// suggestion row holds the word in cursor column 1.
		word.setText("Tr");
		assertEquals(1, word.getAdapter().getCount());
		assertEquals("treasure", ((Cursor) word.getAdapter().getItem(0)).getString(1));
		word.setText("treasure");
		press(find(a, R.id.btn_quicksearch));
		assertEquals("n. 宝藏；财富 v. 珍惜", text(a, R.id.tv_chinese));
		assertEquals("http://cn.bing.com/dict/search?q=treasure", shadowOf((WebView) find(a, R.id.wv_sentenceonline)).getLastLoadedUrl());

		word.setText("map");
		// A released Enter key looks the word up just as the quick-search button does.
		word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("n. 地图", text(a, R.id.tv_chinese));

		// The screen's TextToSpeech is taken so that its shadow can report the last spoken text;
		// map has no sound file yet, so the button speaks it.
		TextToSpeech tts = speech(a, dictionary);
		press(find(a, R.id.btn_tts));
		assertEquals("map", shadowOf(tts).getLastSpokenText());
		// an archive that fails to extract leaves no file and falls back to speech; an mp3 plays, also when pressed again while preparing
		TestSupport.brokenSoundZip("treasure");
		word.setText("treasure");
		press(find(a, R.id.btn_tts));
		assertEquals("treasure", shadowOf(tts).getLastSpokenText());
		// No partial mp3 may remain after the failed extraction, since a file at this path would
		// be played instead of speaking.
		assertFalse(TestSupport.galsalix("Sound/t/treasure.mp3").exists());
		word.setText("map");
		TestSupport.wordSound("map");
		TestSupport.pressTwiceWhilePreparing(find(a, R.id.btn_tts), dictionary);

		// Adding asks for confirmation; after the positive button the 生词本 row stores the current
		// definition in cursor column 3, and a second add of the same word is refused with the
		// already-exists toast.
		press(find(a, R.id.btn_newword));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Cursor c = AppDatabaseApi.getInstance(a).getWordLibrary("生词本", "English", "map", null);
		assertEquals("n. 地图", c.getString(3));
		c.close();
		press(find(a, R.id.btn_newword));
		assertEquals(a.getString(R.string.infomation_wordalreadyexists), ShadowToast.getTextOfLatestToast());

		// a first character with no index table suggests nothing; 释义 loads the page of the word in the box
		word.setText("3");
		assertEquals(0, word.getAdapter().getCount());
		word.setText("treasure");
		press(find(a, R.id.btn_sentenceonline));
		assertEquals("http://cn.bing.com/dict/search?q=treasure", shadowOf((WebView) find(a, R.id.wv_sentenceonline)).getLastLoadedUrl());

		// Back from a dictionary opened in the directory returns to the directory, while one
		// opened from a library's data screen returns to that data screen.
		press(a.findViewById(R.id.btn_previous));
		idle();
		assertTrue(TestSupport.screen(a) instanceof WordLibraryDirectory);

		openDemoFrom(a);
		press(find(a, R.id.btn_opendictionary));
		idle();
		assertTrue(TestSupport.screen(a) instanceof Dictionary);
		press(a.findViewById(R.id.btn_previous));
		idle();
		assertTrue(TestSupport.screen(a) instanceof WordLibraryData);
	}

	@Test
	public void aWordAddedFromTheNewWordListShowsInIt() throws Exception {
		// A dictionary opened from inside 生词本 adds to that same list, so going back must already
		// show the new word.
		WordLibraryActivity a = openLibrary("生词本");
		press(find(a, R.id.btn_opendictionary));
		idle();
		AutoCompleteTextView word = find(a, R.id.actv_word);
		word.setText("map");
		press(find(a, R.id.btn_quicksearch));
		press(find(a, R.id.btn_newword));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		press(a.findViewById(R.id.btn_previous));
		idle();
		assertEquals("map|", TestSupport.rows(list(a), R.id.tv_english));
	}

	@Test
	public void wordPageShowsTheOfflineDefinitionWithoutNetwork() throws Exception {
		WordLibraryActivity a = openDemo();
		// With no active network, clicking row 1 shows its stored definition in the sentence view.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		clickRow(list(a), 1);
		assertEquals("n. 书；书籍 v. 预订", text(a, R.id.tv_sentenceonline));
	}
}
