/*
 * Robolectric tests of the resource download screens, run against the local web and FTP servers
 * from the test stubs. They cover listing and browsing word resources, downloading a library, a
 * dictionary and a sound pack, and media downloads that grow the media library. They also cover
 * the dialogs shown without a server or a network. FTPWordActivity.isFileDownloading is a static
 * flag shared by the screens, so setUp clears it. Because downloads complete asynchronously, the
 * waits poll that flag together with the progress text.
 */
package cn.galsalix.ftp;

import static cn.galsalix.TestSupport.galsalix;
import static cn.galsalix.TestSupport.press;
import static cn.galsalix.TestSupport.idle;
import static cn.galsalix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import cn.galsalix.R;
import cn.galsalix.TestSupport;
import cn.galsalix.control.word.WordLibraryActivity;
import cn.galsalix.model.media.MediaLibraryDirectoryAdapter;
import cn.galsalix.stubs.FtpStandIn;
import cn.galsalix.stubs.WebServer;

@RunWith(RobolectricTestRunner.class)
public class FtpDownloadTest {
	private WebServer web;
	private FtpStandIn ftp;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.register();
		// Because the flag is static, it would otherwise carry a download state left over from an
		// earlier test into this one.
		FTPWordActivity.isFileDownloading = false;
		web = WebServer.start();
	}

	@After
	public void tearDown() {
		if (ftp != null) {
			ftp.stop();
		}
		web.stop();
	}

	static String names(ListView list) {
		return TestSupport.rows(list, R.id.fileName);
	}

	/**
	 * Long-presses the row at position and picks item 0 of the dialog that opens; idle then lets
	 * the screen run the click.
	 */
	static void longPressDownload(FTPWordActivity a, ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, TestSupport.row(list, position), position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
	}

	/** Starts the download screen the way the resource button does. */
	static <T extends FTPWordActivity> T open(Activity from, int button, Class<T> type) throws Exception {
		press(from.findViewById(button));
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The button must have started exactly the requested activity. The screen is then built
		// from that same intent and returned only once its file list has an adapter.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		ListView list = a.findViewById(R.id.fileList);
		waitFor(() -> list.getAdapter() != null);
		return a;
	}

	@Test
	public void wordResourcesAreListedBrowsedAndDownloaded() throws Exception {
		ftp = FtpStandIn.start(web);
		WordLibraryActivity words = TestSupport.launch(R.id.btn_wordlibrary, WordLibraryActivity.class);
		FTPWordActivity a = open(words, R.id.btn_resourcedownload, FTPWordActivity.class);
		ListView list = a.findViewById(R.id.fileList);
		// The directory CET4 lists first. A plain click on the file Travel.eiy only shows the
		// long-press hint, while a click on CET4 enters it and back leaves it again.
		assertEquals("CET4|GalsaLix.dict|Sound.zip|Travel.eiy|", names(list));

		TestSupport.clickRow(list, 3);
		assertEquals("长按可以下载文件", ShadowToast.getTextOfLatestToast());
		TestSupport.clickRow(list, 0);
		waitFor(() -> names(list).equals("CET4.eiy|"));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> names(list).startsWith("CET4|"));

		// a download that fails frees the screen for the next one
		File travel = galsalix("WordLibrary/Travel.eiy");
		// mkdirs makes a directory at the target file's path, so writing the file fails. Deleting
		// it afterwards lets the second attempt succeed.
		travel.mkdirs();
		longPressDownload(a, list, 3);
		waitFor(() -> !FTPWordActivity.isFileDownloading && "下载失败!".equals(((TextView) a.findViewById(R.id.tx_process)).getText().toString()));
		assertFalse(a.findViewById(R.id.pb_progress).isShown());
		travel.delete();
		longPressDownload(a, list, 3);
		waitFor(() -> !FTPWordActivity.isFileDownloading && travel.exists() && "资料下载完成!".equals(((TextView) a.findViewById(R.id.tx_process)).getText().toString()));
		ListView libraries = TestSupport.find(words, R.id.lv_base);
		// The finished library appears in the word activity's list without reopening that
		// activity.
		assertTrue(TestSupport.rows(libraries, R.id.tv_wordlibrarysource).contains("|Travel|"));

		// the downloaded dictionary matches the index that the database holds
		File dict = galsalix("WordLibrary/GalsaLix.dict");
		// Deleting the file first ensures that exists() can only turn true through this download.
		dict.delete();
		longPressDownload(a, list, 1);
		waitFor(() -> !FTPWordActivity.isFileDownloading && dict.exists() && "资料下载完成!".equals(((TextView) a.findViewById(R.id.tx_process)).getText().toString()));
		press(words.findViewById(R.id.btn_dictionary));
		((TextView) TestSupport.find(words, R.id.actv_word)).setText("map");
		press(TestSupport.find(words, R.id.btn_quicksearch));
		assertEquals("n. 地图", ((TextView) TestSupport.find(words, R.id.tv_chinese)).getText().toString());
		press(words.findViewById(R.id.btn_previous));

		longPressDownload(a, list, 2);
		File apple = galsalix("Sound/a/apple.mp3");
		// Sound.zip is unpacked after download: apple.mp3 under Sound/a and the SoundFile
		// preference mark it as done, and a second request is refused with a toast.
		waitFor(() -> apple.exists() && "资料下载并解压完成!".equals(((TextView) a.findViewById(R.id.tx_process)).getText().toString()));
		assertTrue(a.getSharedPreferences("GalsaLix", 0).getBoolean("SoundFile", false));
		longPressDownload(a, list, 2);
		assertEquals("单词真人发音库已经下载过了，不用重新下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSoundPackThatFailsToExtractIsNotShownAsDone() throws Exception {
		ftp = FtpStandIn.start(web);
		File mp3 = new File(ftp.home, "apple.mp3");
		java.nio.file.Files.write(mp3.toPath(), new byte[4096]);
		File sound = new File(ftp.home, "word/Sound.zip");
		sound.delete();
		ZipParameters other = new ZipParameters();
		other.setEncryptFiles(true);
		other.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		other.setPassword("other");
		new net.lingala.zip4j.core.ZipFile(sound).addFile(mp3, other);
		FTPWordActivity a = open(TestSupport.launch(R.id.btn_wordlibrary, WordLibraryActivity.class), R.id.btn_resourcedownload, FTPWordActivity.class);
		longPressDownload(a, a.findViewById(R.id.fileList), 2);
		TextView info = a.findViewById(R.id.tx_process);
		waitFor(() -> info.getText().toString().contains("Password"));
	}

	@Test
	public void mediaResourcesAreDownloadedIntoTheMediaLibrary() throws Exception {
		ftp = FtpStandIn.start(web);
		Activity main = Robolectric.buildActivity(cn.galsalix.control.MainActivity.class).setup().get();
		// The adapter is counted first and handed to FTPActivity through its static field, so the
		// wait can see the downloaded file being added to it.
		MediaLibraryDirectoryAdapter adapter = new MediaLibraryDirectoryAdapter(main);
		adapter.refresh();
		int before = adapter.getCount();
		FTPActivity.mediaLibraryDirectoryAdapter = adapter;
		FTPActivity a = Robolectric.buildActivity(FTPActivity.class, new Intent(main, FTPActivity.class)).setup().get();
		ListView list = a.findViewById(R.id.fileList);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Lesson.mp3|Lesson.srt|", names(list));
		longPressDownload(a, list, 0);
		File lesson = galsalix("MediaLibrary/Lesson.mp3");
		waitFor(() -> !FTPWordActivity.isFileDownloading && lesson.exists() && adapter.getCount() == before + 1);
		// A byte length equal to the server's copy shows the file arrived whole.
		assertEquals(lesson.length(), new File(ftp.home, "media/Lesson.mp3").length());
	}

	@Test
	public void withoutServerOrNetworkTheUserIsTold() throws Exception {
		WordLibraryActivity words = TestSupport.launch(R.id.btn_wordlibrary, WordLibraryActivity.class);
		// web hands out the FTP settings while no FTP server is running, so the connection fails
		// and the screen reports a timeout.
		web.ftpConfig = FtpStandIn.CONFIG;
		press(words.findViewById(R.id.btn_resourcedownload));
		FTPWordActivity a = Robolectric.buildActivity(FTPWordActivity.class, shadowOf(words).getNextStartedActivity()).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("连接超时,请检查网络链接情况", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the button shows the cannot-connect dialog itself, so no
		// download screen has to be built.
		shadowOf(cm).setActiveNetworkInfo(null);
		press(words.findViewById(R.id.btn_resourcedownload));
		assertEquals("无法连接服务器,请检查网络链接情况", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
