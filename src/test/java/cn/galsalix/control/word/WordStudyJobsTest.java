package cn.galsalix.control.word;

import static cn.galsalix.TestSupport.clickDialog;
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

	private static String column(String source, String english, String column) {
		Cursor c = AppDatabaseApi.getInstance(RuntimeEnvironment.getApplication()).getWordLibrary(source, "English", english, null);
		String value = c.getCount() == 0 ? null : c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	@Test
	public void wordPageShowsStepsAddsRatesSpeaksEditsAndDeletes() throws Exception {
		WordLibraryActivity a = openDemo();
		clickRow(list(a), 0);
		WordLibraryWord page = (WordLibraryWord) TestSupport.screen(a);
		assertEquals("apple", text(a, R.id.tv_english));
		assertEquals("苹果", text(a, R.id.tv_chinese));
		assertEquals("1", column("演示词库", "apple", "StudyTimes"));
		assertEquals("http://cn.bing.com/dict/search?q=apple", shadowOf((WebView) find(a, R.id.wv_sentenceonline)).getLastLoadedUrl());

		find(a, R.id.btn_down).performClick();
		idle();
		assertEquals("book", text(a, R.id.tv_english));
		find(a, R.id.btn_up).performClick();
		find(a, R.id.btn_up).performClick();
		idle();
		assertEquals("apple", text(a, R.id.tv_english));
		assertEquals("已经是第一个单词了", ShadowToast.getTextOfLatestToast());

		find(a, R.id.btn_newword).performClick();
		assertEquals(a.getString(R.string.infomation_addnewwordlibrarytrue), ShadowToast.getTextOfLatestToast());
		find(a, R.id.btn_newword).performClick();
		assertEquals(a.getString(R.string.infomation_wordalreadyexists), ShadowToast.getTextOfLatestToast());
		assertEquals("苹果", column("生词本", "apple", "Chinese"));

		find(a, R.id.btn_difficultdegree).performClick();
		PopupWindow popup = (PopupWindow) field(page, "pwDifficultDegree");
		clickRow((ListView) popup.getContentView().findViewById(R.id.lv_difficultdegree), 2);
		assertEquals("2", column("演示词库", "apple", "DifficultDegree"));

		TextToSpeech tts = speech(a, page);
		find(a, R.id.btn_tts).performClick();
		assertEquals("apple", shadowOf(tts).getLastSpokenText());

		a.findViewById(R.id.btn_cn).performClick();
		assertEquals(View.INVISIBLE, find(a, R.id.tv_chinese).getVisibility());
		a.findViewById(R.id.btn_en).performClick();
		assertEquals(View.INVISIBLE, find(a, R.id.tv_english).getVisibility());

		shadowOf(a).clickMenuItem(R.id.menu_word_setting_edit);
		android.app.AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.et_chineseexplain)).setText("苹果树");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("苹果树", column("演示词库", "apple", "Chinese"));
		assertEquals("苹果树", text(a, R.id.tv_chinese));

		shadowOf(a).clickMenuItem(R.id.menu_word_setting_delete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, column("演示词库", "apple", "English"));
		assertEquals("苹果", column("生词本", "apple", "Chinese"));
	}

	@Test
	public void subtitleWordPlaysItsSentenceClip() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		File clip = TestSupport.galsalix("MediaLibrary/clip.mp3");
		clip.getParentFile().mkdirs();
		clip.createNewFile();
		AppDatabaseApi.getInstance(RuntimeEnvironment.getApplication()).addWordLibrary("字幕词汇", "sky", "天空", "0",
				"The sky is blue.", "天空是蓝色的。", "0", "0", "0", clip.getAbsolutePath(), "2000", "3000", "0", "0", "");
		WordLibraryActivity a = openLibrary("字幕词汇");
		clickRow(list(a), 0);
		WordLibraryWord page = (WordLibraryWord) TestSupport.screen(a);
		assertEquals("The sky is blue.", text(a, R.id.tv_englishsentence));
		find(a, R.id.btn_playsentence).performClick();
		idle();
		MediaPlayer player = (MediaPlayer) field(page, "player");
		assertEquals(DataSource.toDataSource(clip.getAbsolutePath()), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertEquals(2000, player.getCurrentPosition());
		find(a, R.id.btn_playsentence).performClick();
		assertFalse(player.isPlaying());
	}

	@Test
	public void ebbinghausFollowsTheSchedule() throws Exception {
		WordLibraryActivity a = openDemo();
		find(a, R.id.btn_ebbinghaus).performClick();
		idle();
		assertEquals("apple", text(a, R.id.tv_english));
		// the first press of "know" reveals, the second grades: a known new word leaves the study rotation
		find(a, R.id.btn_ok).performClick();
		assertEquals(View.VISIBLE, find(a, R.id.tv_chinese).getVisibility());
		find(a, R.id.btn_ok).performClick();
		idle();
		assertEquals("7", column("演示词库", "apple", "Level"));
		assertEquals("1", column("演示词库", "apple", "Position"));
		assertEquals("1", column("演示词库", "apple", "StudyTimes"));
		assertEquals("book", text(a, R.id.tv_english));
		find(a, R.id.btn_no).performClick();
		idle();
		assertEquals("1", column("演示词库", "book", "Level"));
		assertEquals("2", column("演示词库", "book", "Position"));
		// book is not due yet (3 - 2 is not more than 1), so a new word comes
		assertEquals("cat", text(a, R.id.tv_english));
		find(a, R.id.btn_no).performClick();
		idle();
		// now book is due (4 - 2 > 1) and comes before the next new word
		assertEquals("book", text(a, R.id.tv_english));

		a.findViewById(R.id.btn_character).performClick();
		idle();
		assertEquals("apple", text(a, R.id.tv_english));
		// forgetting a reviewed word sends it back to study, and then nothing is left to review
		find(a, R.id.btn_no).performClick();
		idle();
		assertEquals("6", column("演示词库", "apple", "Level"));
		assertEquals(a.getString(R.string.review_finish), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ebbinghausNeedsALoadedLibrary() throws Exception {
		AppDatabaseApi.getInstance(RuntimeEnvironment.getApplication()).addWordLibrary("生词本", "sun", "太阳", "0", "", "",
				"0", "0", "0", "", "", "", "1", "0", "");
		WordLibraryActivity a = openLibrary("生词本");
		find(a, R.id.btn_ebbinghaus).performClick();
		idle();
		assertEquals(a.getString(R.string.infomation_nowordlibrary), ShadowToast.getTextOfLatestToast());
		assertFalse(find(a, R.id.btn_ok).isEnabled());
	}

	@Test
	public void selfTestShowsFiveWordsBothWaysWithAnswersAndRowActions() throws Exception {
		WordLibraryActivity a = openDemo();
		find(a, R.id.btn_test).performClick();
		idle();
		Set<String> demo = new HashSet<>(java.util.Arrays.asList("apple", "book", "cat", "dog", "english", "friend",
				"good", "happy", "library", "music", "study", "word"));
		assertTrue(demo.contains(text(a, R.id.tv_look1)));
		assertNotEquals(View.VISIBLE, find(a, R.id.tv_think1).getVisibility());
		find(a, R.id.btn_lookanswer).performClick();
		assertEquals(View.VISIBLE, find(a, R.id.tv_think1).getVisibility());
		String english = text(a, R.id.tv_look1);
		String chinese = text(a, R.id.tv_think1);
		assertEquals(chinese, column("演示词库", english, "Chinese"));

		AppDatabaseApi.getInstance(a).updateWordLibraryDifficultDrgree("演示词库", english, "2");
		find(a, R.id.btn_fivemore).performClick();
		find(a, R.id.btn_lookanswer).performClick();
		english = text(a, R.id.tv_look1);
		String degree = column("演示词库", english, "DifficultDegree");
		find(a, R.id.btn_addtonewwordlibrary1).performClick();
		assertEquals(a.getString(R.string.infomation_addnewwordlibrarytrue), ShadowToast.getTextOfLatestToast());
		assertEquals(degree, column("生词本", english, "DifficultDegree"));

		find(a, R.id.btn_setdifficultdegree1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rb_degree3).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("3", column("演示词库", english, "DifficultDegree"));

		TextToSpeech tts = speech(a, TestSupport.screen(a));
		find(a, R.id.btn_sound1).performClick();
		assertEquals(english, shadowOf(tts).getLastSpokenText());

		find(a, R.id.btn_cntoen).performClick();
		assertTrue(demo.contains(text(a, R.id.tv_think1)));
		assertFalse(demo.contains(text(a, R.id.tv_look1)));
	}

	@Test
	public void selfTestNeedsEightWordsAndEightHardWords() throws Exception {
		FtpStandIn.writeWordLibrary(new File(root, "Few.eiy"), "a1", "一", "a2", "二");
		WordLibraryActivity a = openLibrary("Few");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		find(a, R.id.btn_test).performClick();
		assertEquals(a.getString(R.string.wordsnotenough8), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(TestSupport.screen(a) instanceof WordLibraryData);

		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		idle();
		openDemoFrom(a);
		find(a, R.id.btn_test).performClick();
		idle();
		a.findViewById(R.id.btn_onlytesthardword).performClick();
		assertEquals(a.getString(R.string.hardwordsnotenough8), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		for (String w : new String[] { "apple", "book", "cat", "dog", "english", "friend", "good", "happy" }) {
			AppDatabaseApi.getInstance(a).updateWordLibraryDifficultDrgree("演示词库", w, "1");
		}
		a.findViewById(R.id.btn_onlytesthardword).performClick();
		assertEquals(a.getString(R.string.testallword), ((TextView) a.findViewById(R.id.btn_onlytesthardword)).getText());
		for (int i = 0; i < 5; i++) {
			find(a, R.id.btn_fivemore).performClick();
			assertNotEquals("word", text(a, R.id.tv_look1));
			assertNotEquals("music", text(a, R.id.tv_look2));
		}
	}
}
