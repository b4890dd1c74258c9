/*
 * Base class for the word-library screen tests. Before each test it resets the shared test state
 * and sets root to the galsalix WordLibrary folder. Subclasses then open WordLibraryActivity from
 * the launcher and pick a library by the exact text of a row's tv_wordlibrarysource view. The
 * static helpers press keys, read a TextView and finish the text-to-speech start-up for a screen.
 */
package cn.galsalix.control.word;

import static cn.galsalix.TestSupport.clickDialog;
import static cn.galsalix.TestSupport.clickRow;
import static cn.galsalix.TestSupport.field;
import static cn.galsalix.TestSupport.find;
import static cn.galsalix.TestSupport.galsalix;
import static cn.galsalix.TestSupport.idle;
import static cn.galsalix.TestSupport.launch;
import static cn.galsalix.TestSupport.row;
import static cn.galsalix.TestSupport.rows;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import cn.galsalix.R;
import cn.galsalix.TestSupport;

/** Opens the word library from the launcher and drives its screens. */
public abstract class WordScreens {
	protected File root;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		root = galsalix("WordLibrary");
	}

	protected ListView list(WordLibraryActivity a) {
		return find(a, R.id.lv_base);
	}

	protected WordLibraryActivity openLibrary(String name) {
		WordLibraryActivity a = launch(R.id.btn_wordlibrary, WordLibraryActivity.class);
		ListView lv = list(a);
		// Rows are matched on exact text. When none matches, the AssertionError lists every row's
		// text joined by rows, so a misspelled name shows what was actually listed.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((android.widget.TextView) row(lv, i).findViewById(R.id.tv_wordlibrarysource)).getText().toString().equals(name)) {
				clickRow(lv, i);
				return a;
			}
		}
		throw new AssertionError(name + " not listed: " + rows(lv, R.id.tv_wordlibrarysource));
	}

	/** Opens the demo library that the launcher copies and loads it into the database. */
	protected WordLibraryActivity openDemo() {
		WordLibraryActivity a = openLibrary("演示词库");
		// The positive button confirms the load. Whatever alert dialog is latest after that click
		// is dismissed, so later ShadowAlertDialog lookups in the test see only dialogs the test
		// itself opened.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return a;
	}


	protected static void key(WordLibraryActivity a, int code) {
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	/** Delivers the device's TTS check result and the engine's init to one container. */
	protected static TextToSpeech speech(WordLibraryActivity a, Object container) throws Exception {
		// The first activity started for result must be the voice-data check. Answering it with
		// CHECK_VOICE_DATA_PASS is what lets the screen create the engine that the reflective read
		// of mTextToSpeech picks up from container. onInit(SUCCESS) then makes it ready to speak.
		Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		TextToSpeech tts = (TextToSpeech) field(container, "mTextToSpeech");
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	protected static String text(WordLibraryActivity a, int id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	/**
	 * Works on an activity that is already open, after the back key has returned it to the library
	 * list. Unlike openLibrary, it returns without failing when no row reads 演示词库.
	 */
	protected void openDemoFrom(WordLibraryActivity a) {
		ListView lv = list(a);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((TextView) row(lv, i).findViewById(R.id.tv_wordlibrarysource)).getText().toString().equals("演示词库")) {
				clickRow(lv, i);
				clickDialog(DialogInterface.BUTTON_POSITIVE);
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
				return;
			}
		}
	}
}
