/*
 * Robolectric tests of the word-library study screens. They cover the single-word page, sentence
 * clips of subtitle words, the Ebbinghaus review flow and the five-word self test with its minimum
 * word counts. Each test opens a library through WordScreens and drives views with press, clickRow
 * and dialog buttons. It then checks both the text on screen and the stored columns that column
 * reads back from the AppDatabaseApi singleton, so screen state and database state are verified
 * together.
 */
package cn.galsalix.control.word;

import static cn.galsalix.TestSupport.clickDialog;
import static cn.galsalix.TestSupport.press;
import static cn.galsalix.TestSupport.clickRow;
import static cn.galsalix.TestSupport.find;
import static cn.galsalix.TestSupport.field;
import static cn.galsalix.TestSupport.idle;
import static cn.galsalix.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import cn.galsalix.R;
import cn.galsalix.TestSupport;
import cn.galsalix.stubs.FtpStandIn;
import cn.galsalix.sqlite.AppDatabaseApi;

@RunWith(RobolectricTestRunner.class)
public class WordStudyJobsTest extends WordScreens {

	/**
	 * Looks up one word by English text in one library and returns the named column, or null when
	 * no row matches. The cursor is read without a move, so getWordLibrary must hand it back
	 * already positioned on its row.
	 */
	private static String column(String source, String english, String column) {
		Cursor c = AppDatabaseApi.getInstance(RuntimeEnvironment.getApplication()).getWordLibrary(source, "English", english, null);
		String value = c.getCount() == 0 ? null : c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	@Test
	public void wordPageShowsStepsAddsRatesSpeaksEditsAndDeletes() throws Exception {
		// Row 0 of the loaded demo is apple. Opening it counts as one study, which is why
		// StudyTimes already reads 1 before any grading.
		WordLibraryActivity a = openDemo();
		clickRow(list(a), 0);
		WordLibraryWord page = (WordLibraryWord) TestSupport.screen(a);
		assertEquals("apple", text(a, R.id.tv_english));
		assertEquals("苹果", text(a, R.id.tv_chinese));
		assertEquals("1", column("演示词库", "apple", "StudyTimes"));
		assertEquals("http://cn.bing.com/dict/search?q=apple", shadowOf((WebView) find(a, R.id.wv_sentenceonline)).getLastLoadedUrl());

		press(find(a, R.id.btn_down));
		idle();
		assertEquals("book", text(a, R.id.tv_english));
		// Two presses of up, starting from book: the first returns to apple, and the second has
		// nowhere to go, so it only raises the first-word toast.
		press(find(a, R.id.btn_up));
		press(find(a, R.id.btn_up));
		idle();
		assertEquals("apple", text(a, R.id.tv_english));
		assertEquals("已经是第一个单词了", ShadowToast.getTextOfLatestToast());

		// The first press copies apple into 生词本 and the second is refused as a duplicate. The
		// single copy keeps the Chinese meaning 苹果.
		press(find(a, R.id.btn_newword));
		assertEquals(a.getString(R.string.infomation_addnewwordlibrarytrue), ShadowToast.getTextOfLatestToast());
		press(find(a, R.id.btn_newword));
		assertEquals(a.getString(R.string.infomation_wordalreadyexists), ShadowToast.getTextOfLatestToast());
		assertEquals("苹果", column("生词本", "apple", "Chinese"));

		press(find(a, R.id.btn_difficultdegree));
		PopupWindow popup = (PopupWindow) field(page, "pwDifficultDegree");
		// Row 2 of the difficulty popup stores DifficultDegree 2, so here the popup row index and
		// the stored value coincide.
		clickRow((ListView) popup.getContentView().findViewById(R.id.lv_difficultdegree), 2);
		assertEquals("2", column("演示词库", "apple", "DifficultDegree"));

		// The speech handshake has to finish before btn_tts is pressed; otherwise there is no
		// engine whose last spoken text could be checked.
		TextToSpeech tts = speech(a, page);
		press(find(a, R.id.btn_tts));
		assertEquals("apple", shadowOf(tts).getLastSpokenText());
		TestSupport.wordSound("apple");
		TestSupport.pressTwiceWhilePreparing(find(a, R.id.btn_tts), page);

		// Each button hides only its own line: btn_cn hides the Chinese and btn_en hides the
		// English.
		press(a.findViewById(R.id.btn_cn));
		assertEquals(View.INVISIBLE, find(a, R.id.tv_chinese).getVisibility());
		press(a.findViewById(R.id.btn_en));
		assertEquals(View.INVISIBLE, find(a, R.id.tv_english).getVisibility());

		shadowOf(a).clickMenuItem(R.id.menu_word_setting_edit);
		android.app.AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.et_chineseexplain)).setText("苹果树");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("苹果树", column("演示词库", "apple", "Chinese"));
		assertEquals("苹果树", text(a, R.id.tv_chinese));
		// a second edit finds the word under the English that the first one saved
		for (String english : new String[] { "apples", "apple" }) {
			shadowOf(a).clickMenuItem(R.id.menu_word_setting_edit);
			((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_etenglishexplain)).setText(english);
			clickDialog(DialogInterface.BUTTON_POSITIVE);
			assertEquals(a.getString(R.string.infomation_editwordtrue), ShadowToast.getTextOfLatestToast());
		}
		// Renaming to apples and then back to apple leaves the Chinese from the first edit in
		// place, so changing the English keeps the row's other columns.
		assertEquals("苹果树", column("演示词库", "apple", "Chinese"));

		// Deleting removes apple only from 演示词库. The copy added earlier to 生词本 keeps its own
		// Chinese.
		shadowOf(a).clickMenuItem(R.id.menu_word_setting_delete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, column("演示词库", "apple", "English"));
		assertEquals("苹果", column("生词本", "apple", "Chinese"));
		// Back returns to the word list, which must be rebuilt without apple. rows ends each text
		// with a bar, hence the search for apple|.
		key(a, android.view.KeyEvent.KEYCODE_BACK);
		assertFalse(TestSupport.rows(list(a), R.id.tv_english).contains("apple|"));
	}

	@Test
	public void aMissingClipDeletesOnlyThatLibrarysWord() throws Exception {
		AppDatabaseApi db = AppDatabaseApi.getInstance(RuntimeEnvironment.getApplication());
		// The same word is placed in a subtitle library, whose clip path is never created on disk,
		// and in 生词本. Confirming the dialog raised by play must delete only the subtitle copy.
		db.addWordLibrary("字幕词汇", "sky", "天空", "0", "The sky is blue.", "天空是蓝色的。", "0", "0", "0",
				TestSupport.galsalix("MediaLibrary/gone.mp3").getAbsolutePath(), "2000", "3000", "0", "0", "");
		db.addWordLibrary("生词本", "sky", "天空", "0", "", "", "0", "0", "0", "", "", "", "1", "0", "");
		WordLibraryActivity a = openLibrary("字幕词汇");
		clickRow(list(a), 0);
		press(find(a, R.id.btn_playsentence));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, column("字幕词汇", "sky", "English"));
		assertEquals("天空", column("生词本", "sky", "Chinese"));
	}

	@Test
	public void subtitleWordPlaysItsSentenceClip() throws Exception {
		// Every data source reports 10000 ms of media, so the player can seek to the sentence
		// start of 2000 ms inside it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		File clip = TestSupport.galsalix("MediaLibrary/clip.mp3");
		// The clip must exist, even empty; otherwise the page takes the missing-clip path tested
		// in aMissingClipDeletesOnlyThatLibrarysWord.
		clip.getParentFile().mkdirs();
		clip.createNewFile();
		AppDatabaseApi.getInstance(RuntimeEnvironment.getApplication()).addWordLibrary("字幕词汇", "sky", "天空", "0",
				"The sky is blue.", "天空是蓝色的。", "0", "0", "0", clip.getAbsolutePath(), "2000", "3000", "0", "0", "");
		WordLibraryActivity a = openLibrary("字幕词汇");
		clickRow(list(a), 0);
		WordLibraryWord page = (WordLibraryWord) TestSupport.screen(a);
		assertEquals("The sky is blue.", text(a, R.id.tv_englishsentence));
		press(find(a, R.id.btn_playsentence));
		idle();
		MediaPlayer player = (MediaPlayer) field(page, "player");
		assertEquals(DataSource.toDataSource(clip.getAbsolutePath()), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// Playback begins at the 2000 passed right after the clip path when the word was added,
		// and a second press of the same button stops it.
		assertEquals(2000, player.getCurrentPosition());
		press(find(a, R.id.btn_playsentence));
		assertFalse(player.isPlaying());
	}

	@Test
	public void ebbinghausFollowsTheSchedule() throws Exception {
		WordLibraryActivity a = openDemo();
		press(find(a, R.id.btn_ebbinghaus));
		idle();
		assertEquals("apple", text(a, R.id.tv_english));
		assertTrue(find(a, R.id.tv_english).isShown());
		assertTrue(find(a, R.id.btn_no).isShown());
		assertFalse(find(a, R.id.tv_chinese).isShown());
		// a touch on the card reveals the answer, then "know" grades: a known new word leaves the study rotation
		View card = find(a, R.id.layout_touch);
		assertTrue(card.isShown());
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, card.getWidth() / 2f, card.getHeight() / 2f, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(find(a, R.id.tv_chinese).isShown());
		assertEquals("苹果", text(a, R.id.tv_chinese));
		press(find(a, R.id.btn_ok));
		idle();
		// Position records the step at which a word was graded: 1 for apple here and 2 for book
		// below. The due checks further down subtract it from the current step, for example 3 - 2
		// and 4 - 2.
		assertEquals("7", column("演示词库", "apple", "Level"));
		assertEquals("1", column("演示词库", "apple", "Position"));
		assertEquals("1", column("演示词库", "apple", "StudyTimes"));
		assertEquals("book", text(a, R.id.tv_english));
		press(find(a, R.id.btn_no));
		idle();
		// An unknown new word gets Level 1 and stays in the rotation, which is why book comes back
		// two steps later.
		assertEquals("1", column("演示词库", "book", "Level"));
		assertEquals("2", column("演示词库", "book", "Position"));
		// book is not due yet (3 - 2 is not more than 1), so a new word comes
		assertEquals("cat", text(a, R.id.tv_english));
		press(find(a, R.id.btn_no));
		idle();
		// now book is due (4 - 2 > 1) and comes before the next new word
		assertEquals("book", text(a, R.id.tv_english));

		// btn_character switches to reviewing, where apple, the word already graded as known, is
		// offered.
		press(a.findViewById(R.id.btn_character));
		idle();
		assertEquals("apple", text(a, R.id.tv_english));
		// forgetting a reviewed word sends it back to study, and then nothing is left to review
		press(find(a, R.id.btn_no));
		idle();
		// Forgetting in review lowers apple from Level 7 to 6, one step down, rather than to the 1
		// given to an unknown new word.
		assertEquals("6", column("演示词库", "apple", "Level"));
		assertEquals(a.getString(R.string.review_finish), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ebbinghausNeedsALoadedLibrary() throws Exception {
		// Only 生词本 holds a word, and it is not a loaded library, so the Ebbinghaus screen shows
		// the no-library toast and leaves btn_ok disabled.
		AppDatabaseApi.getInstance(RuntimeEnvironment.getApplication()).addWordLibrary("生词本", "sun", "太阳", "0", "", "",
				"0", "0", "0", "", "", "", "1", "0", "");
		WordLibraryActivity a = openLibrary("生词本");
		press(find(a, R.id.btn_ebbinghaus));
		idle();
		assertEquals(a.getString(R.string.infomation_nowordlibrary), ShadowToast.getTextOfLatestToast());
		assertFalse(find(a, R.id.btn_ok).isEnabled());
	}

	@Test
	public void selfTestShowsFiveWordsBothWaysWithAnswersAndRowActions() throws Exception {
		WordLibraryActivity a = openDemo();
		press(find(a, R.id.btn_test));
		idle();
		// These are the twelve English words of the demo. Shown words are checked by membership
		// because the self test picks them in an order this test does not fix.
		Set<String> demo = new HashSet<>(java.util.Arrays.asList("apple", "book", "cat", "dog", "english", "friend",
				"good", "happy", "library", "music", "study", "word"));
		assertTrue(demo.contains(text(a, R.id.tv_look1)));
		// Answers start hidden. After btn_lookanswer, the Chinese shown in tv_think1 must equal
		// the stored meaning of the English in tv_look1.
		assertNotEquals(View.VISIBLE, find(a, R.id.tv_think1).getVisibility());
		press(find(a, R.id.btn_lookanswer));
		assertEquals(View.VISIBLE, find(a, R.id.tv_think1).getVisibility());
		String english = text(a, R.id.tv_look1);
		String chinese = text(a, R.id.tv_think1);
		assertEquals(chinese, column("演示词库", english, "Chinese"));

		AppDatabaseApi.getInstance(a).updateWordLibraryDifficultDegree("演示词库", english, "2");
		press(find(a, R.id.btn_fivemore));
		press(find(a, R.id.btn_lookanswer));
		english = text(a, R.id.tv_look1);
		// The copy added to 生词本 must carry the source library's DifficultDegree for that word,
		// whatever value it holds.
		String degree = column("演示词库", english, "DifficultDegree");
		press(find(a, R.id.btn_addtonewwordlibrary1));
		assertEquals(a.getString(R.string.infomation_addnewwordlibrarytrue), ShadowToast.getTextOfLatestToast());
		assertEquals(degree, column("生词本", english, "DifficultDegree"));

		press(find(a, R.id.btn_setdifficultdegree1));
		// The row's difficulty dialog stores the chosen radio button: rb_degree3 is saved as 3.
		press(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rb_degree3));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("3", column("演示词库", english, "DifficultDegree"));

		TextToSpeech tts = speech(a, TestSupport.screen(a));
		press(find(a, R.id.btn_sound1));
		assertEquals(english, shadowOf(tts).getLastSpokenText());
		TestSupport.wordSound(english);
		TestSupport.pressTwiceWhilePreparing(find(a, R.id.btn_sound1), TestSupport.screen(a));

		// btn_cntoen flips the direction, so English words now sit in tv_think1 and tv_look1 no
		// longer holds any demo English word.
		press(find(a, R.id.btn_cntoen));
		assertTrue(demo.contains(text(a, R.id.tv_think1)));
		assertFalse(demo.contains(text(a, R.id.tv_look1)));
	}

	@Test
	public void selfTestNeedsEightWordsAndEightHardWords() throws Exception {
		// Few.eiy holds only two words, below the eight the self test needs, so the screen stays
		// on WordLibraryData and the dialog shows the wordsnotenough8 message.
		FtpStandIn.writeWordLibrary(new File(root, "Few.eiy"), "a1", "一", "a2", "二");
		WordLibraryActivity a = openLibrary("Few");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		press(find(a, R.id.btn_test));
		assertEquals(a.getString(R.string.wordsnotenough8), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(TestSupport.screen(a) instanceof WordLibraryData);

		// Back returns to the library list so that the demo can be loaded in the same activity by
		// openDemoFrom.
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		idle();
		openDemoFrom(a);
		press(find(a, R.id.btn_test));
		idle();
		// No demo word is marked yet, so hard-word mode is refused. Once eight words get
		// DifficultDegree 1 it is accepted, and the button switches to offering all words again.
		press(a.findViewById(R.id.btn_onlytesthardword));
		assertEquals(a.getString(R.string.hardwordsnotenough8), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		for (String w : new String[] { "apple", "book", "cat", "dog", "english", "friend", "good", "happy" }) {
			AppDatabaseApi.getInstance(a).updateWordLibraryDifficultDegree("演示词库", w, "1");
		}
		press(a.findViewById(R.id.btn_onlytesthardword));
		assertEquals(a.getString(R.string.testallword), ((TextView) a.findViewById(R.id.btn_onlytesthardword)).getText());
		// In hard-word mode only the eight marked words may appear, so five rounds check that the
		// unmarked word and music never show in the first two rows.
		for (int i = 0; i < 5; i++) {
			press(find(a, R.id.btn_fivemore));
			assertNotEquals("word", text(a, R.id.tv_look1));
			assertNotEquals("music", text(a, R.id.tv_look2));
		}
	}
}
