/*
 * Drives the help screen's jobs: registering and cancelling registration, sending advice, backing
 * up and restoring the learning database, and opening online help. Each test runs
 * TestSupport.setUp and then starts a stub WebServer, which tearDown stops, so web.advice holds
 * only what the app sent during that test. Screens open through TestSupport.launch with the help
 * button. Outcomes are read from the latest toast, dialog or preference.
 */
package cn.galsalix.control;

import static cn.galsalix.TestSupport.clickDialog;
import static cn.galsalix.TestSupport.press;
import static cn.galsalix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.galsalix.R;
import cn.galsalix.TestSupport;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.stubs.WebServer;

@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {
	/**
	 * Stub server for one test. Its advice list is read to check what the app sent.
	 */
	private WebServer web;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		web = WebServer.start();
	}

	@After
	public void tearDown() {
		web.stop();
	}

	/**
	 * Presses the register button, types the code into the dialog that opens (the latest
	 * AlertDialog at that moment), and confirms. The outcome shows only as a toast, which callers
	 * read afterwards.
	 */
	private static void register(HelpActivity a, String code) {
		press(a.findViewById(R.id.btn_regedit));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_regeditcode)).setText(code);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void registrationIsRefusedAndCheckStaysInForce() {
		HelpActivity a = TestSupport.launch(R.id.btn_help, HelpActivity.class);
		SharedPreferences sp = a.getSharedPreferences("GalsaLix", 0);
		// Three codes get three different refusals. A plain code is refused, a code with an
		// underscore-separated phone part gets the code-error message, and an empty code gets the
		// format error.
		register(a, "A1B2C3");
		assertEquals(a.getString(R.string.infomation_regeditfalse), ShadowToast.getTextOfLatestToast());
		register(a, "012345_13800000000");
		assertEquals(a.getString(R.string.infomation_regeditcodeerror), ShadowToast.getTextOfLatestToast());
		register(a, "");
		assertEquals(a.getString(R.string.infomation_errorformat), ShadowToast.getTextOfLatestToast());
		// MediaLibraryFlag is the preference the next test expects TestSupport.register to set. No
		// refused attempt may turn it on.
		assertFalse(sp.getBoolean("MediaLibraryFlag", false));
	}

	@Test
	public void cancellingRegistrationIsRefusedToo() {
		// Registering first makes the button show the cancel text, so pressing it asks to cancel
		// rather than register.
		TestSupport.register();
		HelpActivity a = TestSupport.launch(R.id.btn_help, HelpActivity.class);
		assertEquals(a.getString(R.string.infomation_cancelregedit), ((android.widget.Button) a.findViewById(R.id.btn_regedit)).getText());
		press(a.findViewById(R.id.btn_regedit));
		// Lets queued main-looper work run, so the refusal toast exists before it is read.
		idle();
		assertEquals(a.getString(R.string.infomation_cancelregeditfalse), ShadowToast.getTextOfLatestToast());
		assertTrue(a.getSharedPreferences("GalsaLix", 0).getBoolean("MediaLibraryFlag", false));
	}

	@Test
	public void adviceIsSentAndEmptyFieldsAreRefused() {
		HelpActivity a = TestSupport.launch(R.id.btn_help, HelpActivity.class);
		press(a.findViewById(R.id.btn_advise));
		// Confirming with every field empty is refused for the missing phone number first, before
		// the advice text is checked.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.infomation_errorcontactphonenumber), ShadowToast.getTextOfLatestToast());

		press(a.findViewById(R.id.btn_advise));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_contactphonenumber)).setText("13800000000");
		// With a phone number but no advice, the format error is shown instead.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.infomation_errorformat), ShadowToast.getTextOfLatestToast());

		press(a.findViewById(R.id.btn_advise));
		((EditText) dialog.findViewById(R.id.et_advise)).setText("希望增加听力 #3 只有5%");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.infomation_submittrue), ShadowToast.getTextOfLatestToast());
		// Exactly one request reaches the stub. Spaces in the advice arrive as underscores, while
		// # and % are kept, so "希望增加听力 #3 只有5%" ends the request as "advise:希望增加听力_#3_只有5%".
		assertEquals(1, web.advice.size());
		assertTrue(web.advice.get(0).endsWith("contactPhoneNumber:13800000000,advise:希望增加听力_#3_只有5%"));
	}

	@Test
	public void backupAndRestoreTheLearningDatabase() {
		HelpActivity a = TestSupport.launch(R.id.btn_help, HelpActivity.class);
		press(a.findViewById(R.id.btn_restore));
		// Restoring before any backup exists opens a dialog with the failure title instead of
		// changing the database.
		assertEquals("还原失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		AppDatabaseApi db = AppDatabaseApi.getInstance(a);
		db.addWordLibrary("生词本", "kept", "保留", "0", "", "", "0", "0", "0", "", "", "", "1", "0", "");
		press(a.findViewById(R.id.btn_backup));
		// The backup is written as GalsaLix.db in the parent of the GalsaLix data folder, and it
		// must not be empty.
		assertTrue(new File(TestSupport.galsalix("").getParentFile(), "GalsaLix.db").length() > 0);
		// The live table is changed after the backup ("kept" removed, "later" added), so a
		// successful restore can be told from no restore.
		db.delWordLibraryByEnglish("生词本", "kept");
		db.addWordLibrary("生词本", "later", "后来", "0", "", "", "0", "0", "0", "", "", "", "1", "0", "");

		press(a.findViewById(R.id.btn_restore));
		Cursor c = AppDatabaseApi.getInstance(a).getWordLibrary("生词本", "_id asc");
		// After the restore, only the row saved in the backup remains. Column 2 of the row holds
		// its English word.
		assertEquals(1, c.getCount());
		assertEquals("kept", c.getString(2));
		c.close();
	}

	@Test
	public void onlineHelpOpensItsDialogWithTheHelpPage() {
		HelpActivity a = TestSupport.launch(R.id.btn_help, HelpActivity.class);
		press(a.findViewById(R.id.btn_helponline));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The help dialog's WebView must have loaded the fixed help page address.
		assertEquals("http://www.learning-site.example/android/help.aspx",
				shadowOf((WebView) dialog.findViewById(R.id.wv_helponline)).getLastLoadedUrl());
	}
}
