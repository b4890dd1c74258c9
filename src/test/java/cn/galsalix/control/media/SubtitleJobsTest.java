/*
 * Tests the subtitle side of the media library. It covers style settings reaching the player,
 * listing .srt, .lrc and .eiy subtitles, and filtering the list by marked lines. It also covers
 * playing and cycle-reading sentences, failures that must end the reading thread, and the sentence
 * study screen with lookup, speech, library entries, playback, recording and marks. Most tests
 * build Lesson.mp3 with a generated .srt, open it through the subtitle-study button after
 * registering, and wait for the list to fill. Marks are kept per subtitle file name as
 * comma-terminated row indexes such as "1,11,".
 */
package cn.galsalix.control.media;

import static cn.galsalix.TestSupport.clickDialog;
import static cn.galsalix.TestSupport.press;
import static cn.galsalix.TestSupport.clickRow;
import static cn.galsalix.TestSupport.field;
import static cn.galsalix.TestSupport.find;
import static cn.galsalix.TestSupport.idle;
import static cn.galsalix.TestSupport.row;
import static cn.galsalix.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.galsalix.R;
import cn.galsalix.TestSupport;
import cn.galsalix.model.ColorPickerView;
import cn.galsalix.model.SubtitleSetting;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.view.JMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleJobsTest extends MediaScreens {

	/** Lesson.mp3 with an .srt of twelve cues: "Line n" / "第n句" from n s to n+1 s. */
	private void lesson() throws Exception {
		StringBuilder srt = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			srt.append(i + 1).append(String.format("\n00:00:%02d,000 --> 00:00:%02d,000\nLine %d map\n第%d句\n\n", i, i + 1, i, i));
		}
		root.mkdirs();
		Files.write(new File(root, "Lesson.srt").toPath(), srt.toString().getBytes(StandardCharsets.UTF_8));
		new File(root, "Lesson.mp3").createNewFile();
	}

	/**
	 * Registers before tapping the file, then waits until the list has rows, because subtitles
	 * arrive asynchronously.
	 */
	private static MediaLibraryActivity subtitles(String name) throws Exception {
		MediaLibraryActivity a = open(R.id.btn_subtitlestudy);
		TestSupport.register();
		tap(a, name);
		ListView lv = find(a, R.id.lv_base);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return a;
	}

	private static String column(MediaLibraryActivity a, int id) {
		// One text column of every list row, each value followed by |.
		return rows((ListView) find(a, R.id.lv_base), id);
	}

	@Test
	public void settingsChangeTheSubtitleLinesOfThePlayer() throws Exception {
		MediaLibraryActivity a = open(R.id.btn_medialibrary);
		tap(a, "I Still Believe");
		JMediaPlayer jmp = surface((MediaLibraryPlayer) TestSupport.screen(a));
		// Menu item 1 starts SubtitleSetting for a result with request code 1.
		shadowOf(a).clickMenuItem(1);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SubtitleSetting.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);

		PreferenceActivity settings = Robolectric.buildActivity(SubtitleSetting.class, started.intent).setup().get();
		// Item 0 of the preference screen opens the text-size dialog and item 1 the colour dialog.
		settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
		AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) size.findViewById(R.id.sb_setting_txttextsize)).setProgress(30);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		settings.getPreferenceScreen().onItemClick(null, null, 1, 0);
		AlertDialog color = ShadowAlertDialog.getLatestAlertDialog();
		ColorPickerView picker = findPicker((ViewGroup) color.getWindow().getDecorView());
		assertTrue(picker.isShown());
		// Measured so it has a width for aiming the touch.
		picker.measure(0, 0);
		long now = SystemClock.uptimeMillis();
		// A tap at 2.5/8 of the width, near the top edge, is the spot expected to store Color.RED.
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getMeasuredWidth() * 2.5f / 8, 5, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.getMeasuredWidth() * 2.5f / 8, 5, 0));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(30, PreferenceManager.getDefaultSharedPreferences(a).getInt("SubtitleTextSize", 0));
		assertEquals(Color.RED, PreferenceManager.getDefaultSharedPreferences(a).getInt("SubtitleTextColor", 0));

		// Delivering the result, even as RESULT_CANCELED, is followed by the player's Chinese line
		// taking the new size and colour.
		shadowOf(a).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
		TextView cn = jmp.getJSubtitle().getCn();
		// The size is applied in sp, so 30 becomes 30 times scaledDensity in pixels.
		assertEquals(30f * a.getResources().getDisplayMetrics().scaledDensity, cn.getTextSize(), 0.01);
		assertEquals(Color.RED, cn.getCurrentTextColor());
	}

	/**
	 * Depth-first search of the dialog's views. A nested match is searched twice, once to test and
	 * once to return. The result is null when no picker exists.
	 */
	private static ColorPickerView findPicker(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof ColorPickerView) {
				return (ColorPickerView) v;
			}
			if (v instanceof ViewGroup && findPicker((ViewGroup) v) != null) {
				return findPicker((ViewGroup) v);
			}
		}
		return null;
	}

	@Test
	public void srtLrcAndEiyAreListedAndAFileWithoutSubtitlesSaysSo() throws Exception {
		lesson();
		// The [ti:] tag carries no time, so only the two timed lines should become rows.
		Files.write(new File(root, "Song.lrc").toPath(),
				"[ti:Song]\n[00:01.00]Hello world\n[00:03.50]你好世界\n".getBytes(StandardCharsets.UTF_8));
		new File(root, "Song.mp3").createNewFile();
		new File(root, "Quiet.mp3").createNewFile();
		// A cue with a Chinese line only, to check that such a subtitle still opens study.
		Files.write(new File(root, "Chinese.srt").toPath(), "1\n00:00:00,000 --> 00:00:01,000\n第一句\n\n".getBytes(StandardCharsets.UTF_8));
		new File(root, "Chinese.mp3").createNewFile();
		MediaLibraryActivity a = subtitles("Lesson");
		// For these subtitles, tv_subtitle_cn holds the English lines and tv_subtitle_en the
		// Chinese ones.
		assertTrue(column(a, R.id.tv_subtitle_cn).startsWith("Line 0 map|Line 1 map|"));
		assertTrue(column(a, R.id.tv_subtitle_en).startsWith("第0句|第1句|"));
		back(a);
		tap(a, "Song");
		ListView lv = find(a, R.id.lv_base);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("Hello world|你好世界|", column(a, R.id.tv_subtitle_cn));
		back(a);
		// The demo's subtitle gives three cues.
		tap(a, "国家宝藏(片段演示)");
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("Where is the treasure?|Follow the map.|We found it!|", column(a, R.id.tv_subtitle_cn));
		back(a);
		// a subtitle with Chinese lines only opens its sentences too
		tap(a, "Chinese");
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1);
		clickRow(lv, 0);
		assertEquals("第一句", ((TextView) find(a, R.id.tv_chinesesentence)).getText().toString());
		// Two backs: from study to the list, then from the list to the directory.
		back(a);
		back(a);
		tap(a, "Quiet");
		// Quiet.mp3 has no subtitle file, so tapping it gives a toast instead of a list.
		assertEquals(a.getString(R.string.infomation_nofilesubtitle), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listFiltersPlaysReadsAndHidesColumns() throws Exception {
		lesson();
		// Rows 1 and 11 of Lesson.srt are marked before the list opens.
		AppDatabaseApi.getInstance(RuntimeEnvironment.getApplication()).addMediaSubtitle("Lesson.srt", "1,11,");
		MediaLibraryActivity a = subtitles("Lesson");
		ListView lv = find(a, R.id.lv_base);
		Spinner filter = find(a, R.id.spinner_data);
		// Filter 1 keeps marked rows only. Filter 2 keeps the unmarked ones, 12 − 2 = 10.
		filter.setSelection(1);
		idle();
		assertEquals("Line 1 map|Line 11 map|", visible(lv));
		filter.setSelection(2);
		idle();
		assertEquals(10, visible(lv).split("\\|").length);
		filter.setSelection(0);
		idle();

		MediaLibrarySubtitle list = (MediaLibrarySubtitle) TestSupport.screen(a);
		// Row 2's play button sets the player to Lesson.mp3 at its cue start, 2000 ms.
		press(row(lv, 2).findViewById(R.id.btn_playsentence));
		idle();
		MediaPlayer player = (MediaPlayer) field(list, "player");
		assertEquals(DataSource.toDataSource(new File(root, "Lesson.mp3").getAbsolutePath()), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertEquals(2000, player.getCurrentPosition());

		// TestSupport.readRange sets a reading range from list rows. The wait below shows reading
		// starting at row 4's cue, 4000 ms.
		TestSupport.readRange(list, lv, R.id.btn_downsentence, new int[][] { { 4, 0 }, { 6, 1 } });
		press(a.findViewById(R.id.btn_sentencecycleread));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The button reads 停止 while reading and 连读 after reading stops, so the waits watch the
		// label.
		TestSupport.waitFor(() -> "停止".equals(((TextView) a.findViewById(R.id.btn_sentencecycleread)).getText().toString()));
		TestSupport.waitFor(() -> player.isPlaying() && player.getCurrentPosition() == 4000);
		press(a.findViewById(R.id.btn_sentencecycleread));
		TestSupport.waitFor(() -> "连读".equals(((TextView) a.findViewById(R.id.btn_sentencecycleread)).getText().toString()));

		press(a.findViewById(R.id.btn_en));
		// the adapter holds the English line in tv_subtitle_cn
		assertNotEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_subtitle_cn).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_subtitle_en).getVisibility());
	}

	@Test
	public void aSubtitleThatCannotBeReadCompletesAndLoadsAgain() throws Exception {
		// A one-element array lets the lambda count completions. A missing .srt must still report
		// completion, and a second initialization must complete again, so a failed load does not
		// block a reload.
		int[] completed = { 0 };
		cn.galsalix.model.media.Subtitle subtitle = new cn.galsalix.model.media.Subtitle(RuntimeEnvironment.getApplication(),
				new File(root, "Gone.srt").getAbsolutePath());
		subtitle.setOnCompletedListener(() -> completed[0]++);
		subtitle.initialization();
		TestSupport.waitFor(() -> completed[0] == 1);
		subtitle.initialization();
		TestSupport.waitFor(() -> completed[0] == 2);
	}

	@Test
	public void randomReadingWithAStartAfterTheEndReadsFromTheStart() throws Exception {
		lesson();
		// 20000 ms covers all twelve cues, which end at 12 s.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		MediaLibraryActivity a = subtitles("Lesson");
		ListView lv = find(a, R.id.lv_base);
		MediaLibrarySubtitle list = (MediaLibrarySubtitle) TestSupport.screen(a);
		// The position check below, 11000 / 1000 = 11, shows that the first sentence read after
		// choosing read style 1 is row 11's cue.
		TestSupport.readRange(list, lv, R.id.btn_downsentence, new int[][] { { 4, 1 }, { 11, 0 } });
		press(a.findViewById(R.id.btn_sentencecycleread));
		press(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rb_readstyle1));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> playing(list));
		assertEquals(11, ((MediaPlayer) field(list, "player")).getCurrentPosition() / 1000);
		// A second press stops the reading.
		press(a.findViewById(R.id.btn_sentencecycleread));
	}

	@Test
	public void readingMediaThatCannotBeOpenedEnds() throws Exception {
		lesson();
		// The shadow player throws this IOException when Lesson.mp3 is set as its data source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(root, "Lesson.mp3").getAbsolutePath()), new java.io.IOException("unreadable"));
		MediaLibraryActivity a = subtitles("Lesson");
		press(a.findViewById(R.id.btn_sentencecycleread));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The reading thread must end by itself, and the button must return to 连读.
		TestSupport.waitForNone(MediaLibrarySubtitle.SentenceCycleReadThread.class);
		TestSupport.waitFor(() -> "连读".equals(((TextView) a.findViewById(R.id.btn_sentencecycleread)).getText().toString()));
	}

	@Test
	public void readingOnlyMarkedSentencesWithoutMarksEnds() throws Exception {
		lesson();
		MediaLibraryActivity a = subtitles("Lesson");
		press(a.findViewById(R.id.btn_sentencecycleread));
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		// Only-marked reading is chosen while nothing is marked, leaving nothing to read.
		press(settings.findViewById(R.id.rb_readtime1));
		press(settings.findViewById(R.id.cb_onlyreadmark));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitForNone(MediaLibrarySubtitle.SentenceCycleReadThread.class);
		TestSupport.waitFor(() -> "连读".equals(((TextView) a.findViewById(R.id.btn_sentencecycleread)).getText().toString()));
	}

	/**
	 * A row counts as shown only if the row and its tv_subtitle_cn are VISIBLE and its height is
	 * not forced to 0. This covers rows the filter hides by any of these means.
	 */
	private static String visible(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = row(lv, i);
			if (row.getVisibility() == View.VISIBLE && row.findViewById(R.id.tv_subtitle_cn).getVisibility() == View.VISIBLE
					&& (row.getLayoutParams() == null || row.getLayoutParams().height != 0)) {
				sb.append(((TextView) row.findViewById(R.id.tv_subtitle_cn)).getText()).append('|');
			}
		}
		return sb.toString();
	}

	@Test
	public void sentenceStudyDefinesSpeaksAddsPlaysRecordsMarksAndSteps() throws Exception {
		lesson();
		MediaLibraryActivity a = subtitles("Lesson");
		clickRow((ListView) find(a, R.id.lv_base), 1);
		MediaLibrarySubtitleWord study = (MediaLibrarySubtitleWord) TestSupport.screen(a);
		LinearLayout words = find(a, R.id.layout_hsvcontainer);
		assertEquals(2, words.getChildCount());
		TextView map = words.getChildAt(1).findViewById(R.id.tv_subtitleword);
		press(map);
		// With a network, tapping a word loads its online dictionary search in the WebView.
		assertEquals("http://cn.bing.com/dict/search?q=map", shadowOf((WebView) find(a, R.id.wv_sentenceonline)).getLastLoadedUrl());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the lookup shows a local definition instead: "n. 地图" for map.
		shadowOf(cm).setActiveNetworkInfo(null);
		press(map);
		assertEquals("n. 地图", ((TextView) find(a, R.id.tv_sentenceonline)).getText().toString());

		// Study started a voice-data check on opening. Answering it with pass and reporting a
		// successful init makes mTextToSpeech speak the selected word.
		Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		TextToSpeech tts = (TextToSpeech) field(study, "mTextToSpeech");
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		press(find(a, R.id.btn_tts));
		assertEquals("map", shadowOf(tts).getLastSpokenText());
		TestSupport.wordSound("map");
		TestSupport.pressTwiceWhilePreparing(find(a, R.id.btn_tts), study);

		AppDatabaseApi db = AppDatabaseApi.getInstance(a);
		// "map" is added with degree 2. "Line" is then selected and added with the default choice.
		press(find(a, R.id.btn_addwordlibrary));
		press(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rb_degree2));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		press(((TextView) words.getChildAt(0).findViewById(R.id.tv_subtitleword)));
		press(find(a, R.id.btn_addwordlibrary));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		String mp3 = new File(root, "Lesson.mp3").getAbsolutePath();
		// Both word entries store the media path and cue 1's start and end, 1000 and 2000 ms, in
		// columns 10 to 12.
		for (String english : new String[] { "map", "Line" }) {
			Cursor c = db.getWordLibrary("字幕词汇", "English", english, null);
			assertEquals(mp3, c.getString(10));
			assertEquals("1000", c.getString(11));
			assertEquals("2000", c.getString(12));
			c.close();
		}
		Cursor c = db.getWordLibrary("字幕词汇", "English", "map", null);
		// Column 4 keeps the degree chosen by rb_degree2.
		assertEquals("2", c.getString(4));
		c.close();
		// The whole sentence is added as an English entry, with its Chinese line in column 3.
		press(find(a, R.id.btn_addsentencelibrary));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		c = db.getWordLibrary("字幕词汇", "English", "Line 1 map", null);
		assertEquals("第1句", c.getString(3));
		c.close();

		press(find(a, R.id.btn_playtimes));
		// Row 2 of the play-times popup sets playTimes to 6.
		clickRow((ListView) ((android.widget.PopupWindow) field(study, "pwPlayTimes")).getContentView().findViewById(R.id.lv_playtimes), 2);
		assertEquals(6, field(study, "playTimes"));
		press(find(a, R.id.btn_playsentence));
		idle();
		MediaPlayer player = (MediaPlayer) field(study, "player");
		assertEquals(DataSource.toDataSource(mp3), shadowOf(player).getDataSource());
		// Playing the sentence loads Lesson.mp3 and seeks to cue 1's start.
		assertEquals(1000, player.getCurrentPosition());

		// Granting the permission lets the hold-to-record button start recording.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		View hold = find(a, R.id.btn_holdrecording);
		// The button must be laid out, or the dispatched touches would not reach it.
		assertTrue(hold.isShown() && hold.getWidth() > 0);
		long now = SystemClock.uptimeMillis();
		// Holding shows the recording cover. Releasing 500 ms later leaves a recording file.
		hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, find(a, R.id.layout_recordingcover).getVisibility());
		hold.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 1, 1, 0));
		File recording = (File) field(study, "recordingFile");
		assertNotNull(recording);
		press(find(a, R.id.btn_playrecord));
		idle();
		// Playing the recording points the same player at the recording file.
		assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), shadowOf(player).getDataSource());

		press(find(a, R.id.btn_markline));
		// Marking study row 1 stores "1,".
		assertEquals("1,", markLine(db));
		press(find(a, R.id.btn_down));
		idle();
		assertEquals("第2句", ((TextView) find(a, R.id.tv_chinesesentence)).getText().toString());
		back(a);
		ListView lv = find(a, R.id.lv_base);
		// The marked row shows the ic_markline drawable in the list.
		assertEquals(R.drawable.ic_markline, shadowOf(((android.widget.ImageView) row(lv, 1).findViewById(R.id.iv_markline)).getDrawable()).getCreatedFromResId());

		clickRow(lv, 11);
		press(find(a, R.id.btn_markline));
		// Marking row 11 appends to the stored marks in order.
		assertEquals("1,11,", markLine(db));
		back(a);
		// showing unmarked sentences, the next one after row 10 is past the list's end
		((Spinner) find(a, R.id.spinner_data)).setSelection(2);
		idle();
		// Row 10 is the last unmarked cue, so down from it goes past the end.
		clickRow(lv, 10);
		press(find(a, R.id.btn_down));
		assertEquals("已经是最后一个句子了", ShadowToast.getTextOfLatestToast());
		back(a);
		((Spinner) find(a, R.id.spinner_data)).setSelection(0);
		idle();
		clickRow(lv, 1);
		press(find(a, R.id.btn_markline));
		// Marking an already marked row removes it, so "1,11," becomes "11,".
		assertEquals("11,", markLine(db));
	}

	/**
	 * Wraps the reflective read for use inside waitFor's lambda and turns checked exceptions into
	 * AssertionError. It is false while the player field is still null.
	 */
	private static boolean playing(MediaLibrarySubtitle list) {
		try {
			MediaPlayer player = (MediaPlayer) field(list, "player");
			return player != null && player.isPlaying();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Column 2 of the first Lesson.srt row in the media subtitle table holds its marks.
	 */
	private static String markLine(AppDatabaseApi db) {
		Cursor c = db.getMediaSubtitle("Lesson.srt", null);
		c.moveToFirst();
		String markLine = c.getString(2);
		c.close();
		return markLine;
	}
}
