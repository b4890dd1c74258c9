/*
 * Drives the word library activity's directory and data screens under Robolectric: folder browsing
 * and back keys, deleting through the context menu, first-time loading of a library file into the
 * database, sorting, filtering and searching, hiding columns, pronunciation sources, continuous
 * reading, Excel export, copying subtitle words into 生词本, and a direct check of
 * AppDatabaseHelper.execSQLs. Library files are written under root before launch so that the
 * directory list picks them up. Results are mostly compared as the joined text of list rows built
 * by rows().
 */
package cn.galsalix.control.word;

import static cn.galsalix.TestSupport.clickDialog;
import static cn.galsalix.TestSupport.press;
import static cn.galsalix.TestSupport.clickRow;
import static cn.galsalix.TestSupport.find;
import static cn.galsalix.TestSupport.galsalix;
import static cn.galsalix.TestSupport.field;
import static cn.galsalix.TestSupport.idle;
import static cn.galsalix.TestSupport.launch;
import static cn.galsalix.TestSupport.row;
import static cn.galsalix.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.galsalix.R;
import cn.galsalix.TestSupport;
import cn.galsalix.stubs.FtpStandIn;
import cn.galsalix.sqlite.AppDatabaseApi;
import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class WordLibraryJobsTest extends WordScreens {
	@Test
	public void browseFoldersAndGoBack() throws Exception {
		// The folder Unit holding one .eiy file appears as its own row, and 字幕词汇 and 生词本 stay at
		// the top both at the root and inside Unit.
		FtpStandIn.writeWordLibrary(new File(root, "Unit/Lesson.eiy"), "one", "一");
		WordLibraryActivity a = launch(R.id.btn_wordlibrary, WordLibraryActivity.class);
		ListView lv = list(a);
		assertEquals("字幕词汇|生词本|Unit|演示词库|", rows(lv, R.id.tv_wordlibrarysource));
		// At the software root the parent-folder button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.btn_returnParentFolder).getVisibility());

		clickRow(lv, 2);
		assertEquals("字幕词汇|生词本|Lesson|", rows(lv, R.id.tv_wordlibrarysource));
		// The first back leaves the subfolder; the second, at the root, finishes the activity.
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals("字幕词汇|生词本|Unit|演示词库|", rows(lv, R.id.tv_wordlibrarysource));
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	@Test
	public void registeredUserMovesToParentAndBackToRoot() throws Exception {
		// A registered user may leave the software root: the parent folder lists MediaLibrary,
		// Sound and WordLibrary, and the root button goes straight back.
		TestSupport.register();
		WordLibraryActivity a = launch(R.id.btn_wordlibrary, WordLibraryActivity.class);
		ListView lv = list(a);
		press(a.findViewById(R.id.btn_returnParentFolder));
		assertEquals("字幕词汇|生词本|MediaLibrary|Sound|WordLibrary|", rows(lv, R.id.tv_wordlibrarysource));
		press(a.findViewById(R.id.btn_returnSoftRootFolder));
		assertEquals("字幕词汇|生词本|演示词库|", rows(lv, R.id.tv_wordlibrarysource));
	}

	@Test
	public void backWithoutStorageLeavesTheScreen() {
		// Even with external storage removed, the back key still finishes the activity.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		WordLibraryActivity a = launch(R.id.btn_wordlibrary, WordLibraryActivity.class);
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	@Test
	public void longPressDeletesLibraryAndFolder() throws Exception {
		FtpStandIn.writeWordLibrary(new File(root, "Unit/Lesson.eiy"), "one", "一");
		WordLibraryActivity a = launch(R.id.btn_wordlibrary, WordLibraryActivity.class);
		ListView lv = list(a);
		// Position 3 (the demo library) is deleted before position 2 (Unit), so the lower index
		// still points at Unit after the first row disappears.
		for (int position : new int[] { 3, 2 }) {
			final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(lv, position), position, position);
			// getMenuInfo is overridden so that the menu item carries the row's
			// AdapterContextMenuInfo, with item id 1 standing for delete.
			a.onContextItemSelected(new RoboMenuItem(1) {
				@Override
				public ContextMenu.ContextMenuInfo getMenuInfo() {
					return info;
				}
			});
			clickDialog(DialogInterface.BUTTON_POSITIVE);
		}
		assertFalse(new File(root, "演示词库.eiy").exists());
		// The folder is removed together with the library file inside it.
		assertFalse(new File(root, "Unit").exists());
		assertEquals("字幕词汇|生词本|", rows(lv, R.id.tv_wordlibrarysource));
	}

	@Test
	public void openingALibraryLoadsItsWordsOnce() throws Exception {
		// The file holds two word pairs; opening it asks to load, and after the positive button
		// both rows are in the database and "Mini," is recorded in WordLibraryFlag.
		FtpStandIn.writeWordLibrary(new File(root, "Mini.eiy"), "zoo", "动物园", "yes", "是");
		WordLibraryActivity a = openLibrary("Mini");
		assertEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage(), a.getString(R.string.infomation_loadlibrary));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("yes|zoo|", rows(list(a), R.id.tv_english));
		Cursor c = AppDatabaseApi.getInstance(a).getWordLibrary("Mini", null);
		assertEquals(2, c.getCount());
		c.close();
		assertTrue(a.getSharedPreferences("GalsaLix", 0).getString("WordLibraryFlag", "").contains("Mini,"));
	}

	@Test
	public void aOneWordLibraryCountsAsLoaded() throws Exception {
		// A file with a single pair still goes through the load prompt and then shows its one row.
		FtpStandIn.writeWordLibrary(new File(root, "One.eiy"), "solo", "独奏");
		WordLibraryActivity a = openLibrary("One");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("solo|", rows(list(a), R.id.tv_english));
		assertTrue(find(a, R.id.lv_base) != null);
	}

	@Test
	public void listSortsFiltersSearchesAndHidesColumns() throws Exception {
		WordLibraryActivity a = openDemo();
		ListView lv = list(a);
		// The default order is alphabetical; idle() is needed after each spinner change because
		// selection callbacks run through the main looper.
		assertTrue(rows(lv, R.id.tv_english).startsWith("apple|book|"));

		Spinner sort = find(a, R.id.spinner_sort);
		sort.setSelection(1);
		idle();
		assertTrue(rows(lv, R.id.tv_english).startsWith("word|study|"));

		// cat is given degree 2 in the database, after which difficulty position 3 shows only cat;
		// position 0 then lifts the filter for the following steps.
		AppDatabaseApi.getInstance(a).updateWordLibraryDifficultDegree("演示词库", "cat", "2");
		Spinner difficult = find(a, R.id.spinner_difficult);
		difficult.setSelection(3);
		idle();
		assertEquals("cat|", rows(lv, R.id.tv_english));
		difficult.setSelection(0);
		idle();

		AutoCompleteTextView actv = find(a, R.id.actv_word);
		// The prefix "ha" gives one suggestion and quick search narrows the list to happy; for
		// cat, both the down and the up events of Enter are dispatched.
		actv.setText("ha");
		idle();
		assertEquals(1, actv.getAdapter().getCount());
		press(find(a, R.id.btn_quicksearch));
		assertEquals("happy|", rows(lv, R.id.tv_english));
		actv.setText("cat");
		actv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		actv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals("cat|", rows(lv, R.id.tv_english));

		// Each of btn_cn and btn_en toggles its column: the first press hides it as INVISIBLE,
		// which keeps the row height, and a second press shows it again.
		press(a.findViewById(R.id.btn_cn));
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.tv_chinese).getVisibility());
		press(a.findViewById(R.id.btn_en));
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.tv_english).getVisibility());
		press(a.findViewById(R.id.btn_cn));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_chinese).getVisibility());
	}

	@Test
	public void playButtonUsesMp3ThenZipThenSpeech() throws Exception {
		// Every data source reports a 100 ms duration with no preparation delay, so the player can
		// prepare and play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		WordLibraryActivity a = openDemo();
		File sound = galsalix("Sound");
		// apple gets a loose mp3 under Sound/a, book only the archive Sound/b.zip holding
		// book.mp3, and cat nothing; each word's folder is named by its first letter.
		new File(sound, "a").mkdirs();
		new File(sound, "a/apple.mp3").createNewFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(sound, "b.zip")))) {
			zip.putNextEntry(new ZipEntry("book.mp3"));
			zip.write(new byte[] { 1, 2, 3 });
		}
		WordLibraryData data = (WordLibraryData) TestSupport.screen(a);
		TextToSpeech tts = speech(a, data);

		ListView lv = list(a);
		press(row(lv, 0).findViewById(R.id.btn_playword));
		idle();
		// wordPlayer is read by reflection so that its data source can be checked.
		MediaPlayer player = (MediaPlayer) field(data, "wordPlayer");
		assertEquals(DataSource.toDataSource(new File(sound, "a/apple.mp3").getAbsolutePath()), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());

		// The player is stopped and reset so that the next press can set a new data source on it.
		player.stop();
		player.reset();
		press(row(lv, 1).findViewById(R.id.btn_playword));
		idle();
		// The archive is first extracted to Sound/b/book.mp3 with its three bytes, and that file
		// is then played.
		assertEquals(3, new File(sound, "b/book.mp3").length());
		assertEquals(DataSource.toDataSource(new File(sound, "b/book.mp3").getAbsolutePath()), shadowOf(player).getDataSource());

		press(row(lv, 2).findViewById(R.id.btn_playword));
		// With neither an mp3 nor an archive, the word is spoken.
		assertEquals("cat", shadowOf(tts).getLastSpokenText());
	}

	/** Waits until continuous reading has spoken three words after the first from, stops it, waits for it to end and gives those words. */
	private static java.util.List<String> threeRead(WordLibraryActivity a, TextToSpeech tts, int from) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about ten seconds, for from + 3 spoken texts; the same
		// button stops reading, and waiting for the thread to end keeps a late utterance from
		// landing in the checked list.
		for (int i = 0; i < 100 && shadowOf(tts).getSpokenTextList().size() < from + 3; i++) {
			Thread.sleep(100);
		}
		press(find(a, R.id.btn_word_cycleread));
		TestSupport.waitForNone(WordLibraryData.WordCycleReadThread.class);
		return shadowOf(tts).getSpokenTextList().subList(from, from + 3);
	}

	@Test
	public void continuousReadingReadsFromStartToEndRowInOrderOrAtRandom() throws Exception {
		WordLibraryActivity a = openDemo();
		WordLibraryData data = (WordLibraryData) TestSupport.screen(a);
		TextToSpeech tts = speech(a, data);
		ListView lv = list(a);
		// The range runs from row 1 (book) to row 2 (cat), so reading in order goes book, cat and
		// then wraps back to book.
		TestSupport.readRange(data, lv, R.id.btn_downword, new int[][] { { 1, 0 }, { 2, 1 } });
		press(find(a, R.id.btn_word_cycleread));
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		press(settings.findViewById(R.id.rb_readinterval0));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(java.util.Arrays.asList("book", "cat", "book"), threeRead(a, tts, 0));

		// at random, with the start set after the end, from the start to the list's end
		int last = lv.getAdapter().getCount() - 1;
		// The start is the last row and the end is row 0, so the range runs from the start to the
		// list's end; that is one row, so random reading can only pick the last word.
		TestSupport.readRange(data, lv, R.id.btn_downword, new int[][] { { last, 0 } });
		String lastWord = TestSupport.rows(lv, R.id.tv_english).split("\\|")[last];
		// The number of texts spoken so far marks where the new words begin.
		int spoken = shadowOf(tts).getSpokenTextList().size();
		press(find(a, R.id.btn_word_cycleread));
		settings = ShadowAlertDialog.getLatestAlertDialog();
		press(settings.findViewById(R.id.rb_readinterval0));
		press(settings.findViewById(R.id.rb_readstyle1));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(java.util.Arrays.asList(lastWord, lastWord, lastWord), threeRead(a, tts, spoken));
	}

	@Test
	public void continuousReadingWithALevelPassesTheWordsBelowIt() throws Exception {
		WordLibraryActivity a = openDemo();
		// book gets degree 1, and sorting is switched away and back so the list reloads; with
		// level 1 chosen in the settings, every other word (degree 0) is passed over, so only book
		// is read.
		AppDatabaseApi.getInstance(a).updateWordLibraryDifficultDegree("演示词库", "book", "1");
		Spinner sort = find(a, R.id.spinner_sort);
		sort.setSelection(1);
		idle();
		sort.setSelection(0);
		idle();
		WordLibraryData data = (WordLibraryData) TestSupport.screen(a);
		TextToSpeech tts = speech(a, data);
		press(find(a, R.id.btn_word_cycleread));
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		press(settings.findViewById(R.id.rb_readtime1));
		((Spinner) settings.findViewById(R.id.wordspinner_difficultgree)).setSelection(1);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(java.util.Arrays.asList("book", "book", "book"), threeRead(a, tts, 0));
	}

	@Test
	public void continuousReadingWithoutSpeechOrSoundSaysSoAndStops() throws Exception {
		WordLibraryActivity a = openDemo();
		// No TextToSpeech is attached and no sound files exist, so reading shows the speech-error
		// dialog, the button turns to 继续连读, and the reading thread ends.
		press(find(a, R.id.btn_word_cycleread));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& a.getString(R.string.infomation_ttserror).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals("继续连读", ((android.widget.TextView) find(a, R.id.btn_word_cycleread)).getText().toString());
		TestSupport.waitForNone(WordLibraryData.WordCycleReadThread.class);
	}

	@Test
	public void exportWritesAnExcelFile() throws Exception {
		WordLibraryActivity a = openDemo();
		shadowOf(a).clickMenuItem(R.id.menu_word_setting_export);
		// The workbook is written to the parent of the app folder, and its name must hold no
		// colon, which common file systems reject; the first data row has the word in column 1 and
		// its meaning in column 2.
		File[] xls = TestSupport.galsalix("").getParentFile().listFiles((d, n) -> n.endsWith(".xls"));
		assertEquals(1, xls.length);
		assertFalse(xls[0].getName().contains(":"));
		Workbook book = Workbook.getWorkbook(xls[0]);
		Sheet sheet = book.getSheet(0);
		assertEquals("apple", sheet.getCell(1, 1).getContents());
		assertEquals("苹果", sheet.getCell(2, 1).getContents());
		book.close();
	}

	@Test
	public void importCopiesSubtitleWordsIntoNewWordsAndFilterBySource() throws Exception {
		AppDatabaseApi db = AppDatabaseApi.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// The two subtitle words carry different media paths, /m/a.mp3 and /m/b.mp3, and the
		// source dialog's first row narrows the list to one of them.
		db.addWordLibrary("字幕词汇", "sky", "天空", "1", "", "", "0", "0", "0", "/m/a.mp3", "0", "1", "0", "0", "");
		db.addWordLibrary("字幕词汇", "sea", "海", "1", "", "", "0", "0", "0", "/m/b.mp3", "0", "1", "0", "0", "");
		WordLibraryActivity a = openLibrary("字幕词汇");
		ListView lv = list(a);
		assertEquals("sea|sky|", rows(lv, R.id.tv_english).replace("sky|sea", "sea|sky"));

		press(a.findViewById(R.id.btn_filterwordsource));
		AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
		ListView lvSource = (ListView) sources.findViewById(R.id.lv_wordsource);
		clickRow(lvSource, 0);
		assertEquals(1, lv.getAdapter().getCount());

		// After the reopened dialog is confirmed and import runs, 生词本 holds both words and the
		// list again shows two rows.
		sources.dismiss();
		press(a.findViewById(R.id.btn_filterwordsource));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		shadowOf(a).clickMenuItem(R.id.menu_word_setting_import);
		Cursor c = db.getWordLibrary("生词本", null);
		assertEquals(2, c.getCount());
		c.close();
		assertEquals(2, lv.getAdapter().getCount());
		rows(lv, R.id.tv_english);
	}

	@Test
	public void execSQLsCommitsAndEndsItsTransaction() {
		cn.galsalix.sqlite.AppDatabaseHelper helper = new cn.galsalix.sqlite.AppDatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
		helper.open();
		// Both statements run through execSQLs, and true means they succeeded; the helper must
		// also have left its transaction, otherwise later writes would join the open one.
		assertTrue(helper.execSQLs(new java.util.ArrayList<>(java.util.Arrays.asList("CREATE TABLE t(a)", "INSERT INTO t VALUES(1)"))));
		assertFalse(helper.db.inTransaction());
		helper.close();
	}
}
