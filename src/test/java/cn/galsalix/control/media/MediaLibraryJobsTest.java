/*
 * Exercises the media library through the MediaScreens helpers. Browsing the MediaLibrary folder
 * keeps unregistered users to the bundled demo files, while registered users can create folders
 * and hand the directory adapter to FTPActivity. Context-menu rename and delete move or remove an
 * entry's companion files. The player tests cover the control bar, subtitles, A-B repeat, call
 * pause, landscape layout, surface loss and the hand-off to the subtitle list and sentence study
 * screens. Playback time moves only when a test calls play or idle, which advance the main looper
 * the shadow player runs on.
 */
package cn.galsalix.control.media;

import static cn.galsalix.TestSupport.clickDialog;
import static cn.galsalix.TestSupport.press;
import static cn.galsalix.TestSupport.find;
import static cn.galsalix.TestSupport.field;
import static cn.galsalix.TestSupport.idle;
import static cn.galsalix.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.galsalix.R;
import cn.galsalix.TestSupport;
import cn.galsalix.ftp.FTPActivity;
import cn.galsalix.view.JMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryJobsTest extends MediaScreens {

	/**
	 * Selects context item `item` on list row `position` without a long press. It builds the
	 * AdapterContextMenuInfo the activity would receive and returns it from a RoboMenuItem. The
	 * position also serves as the row id. In the tests, item 1 renames and item 2 deletes.
	 */
	private static void contextItem(MediaLibraryActivity a, int item, int position) {
		ListView lv = list(a);
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(lv, position), position, position);
		a.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	@Test
	public void browseOpensOnlyDemoFilesUntilRegistered() throws Exception {
		// A subfolder with one file and a non-demo video give the listing entries besides the
		// bundled demos.
		new File(root, "Extra").mkdirs();
		new File(root, "Extra/Talk.mp3").createNewFile();
		new File(root, "Other.mp4").createNewFile();
		MediaLibraryActivity a = open(R.id.btn_medialibrary);
		assertEquals(View.GONE, find(a, R.id.btn_returnSoftRootFolder).getVisibility());
		// Files come before the Extra folder. Files sharing a base name, such as the demo's .mp4,
		// .mp3 and .eiy, show as one entry without an extension.
		assertEquals("Other|国家宝藏(片段演示)|I Still Believe|新概念英语(片断)|Extra|", names(a));
		assertEquals(View.GONE, find(a, R.id.btn_createFolder).getVisibility());
		// A non-demo file is refused with the register prompt, and the directory screen stays.
		tap(a, "Other");
		assertEquals(a.getString(R.string.infomation_regedittodo), ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.screen(a) instanceof MediaLibraryDirectory);
		tap(a, "Extra");
		assertEquals("Talk|", names(a));
		// Back climbs one folder at a time. At the root it finishes the activity.
		back(a);
		assertTrue(names(a).endsWith("|Extra|"));
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void registeredUserCreatesFoldersAndDownloads() throws Exception {
		TestSupport.register();
		MediaLibraryActivity a = open(R.id.btn_medialibrary);
		press(find(a, R.id.btn_createFolder));
		// Confirming with an empty folder name is refused.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.infomation_errorfoldername), ShadowToast.getTextOfLatestToast());
		press(find(a, R.id.btn_createFolder));
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_foldername)).setText("Songs");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(root, "Songs").isDirectory());
		assertTrue(names(a).endsWith("|Songs|"));
		tap(a, "Songs");
		// From inside Songs, return-to-root jumps straight back to the root listing.
		press(find(a, R.id.btn_returnSoftRootFolder));
		assertTrue(names(a).endsWith("|Songs|"));

		press(find(a, R.id.btn_downloadresource));
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(FTPActivity.class.getName(), intent.getComponent().getClassName());
		// FTPActivity receives the adapter through a static field. The identity check shows it
		// gets the directory screen's own adapter object.
		assertTrue(FTPActivity.mediaLibraryDirectoryAdapter == field(TestSupport.screen(a), "mediaLibraryDirectoryAdapter"));
	}

	@Test
	public void renameTakesCompanionsAlongAndDeleteRemoves() throws Exception {
		MediaLibraryActivity a = open(R.id.btn_medialibrary);
		// The name field is cleared so that confirming tests the empty-name refusal.
		contextItem(a, 1, 0);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_foldername)).setText("");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.infomation_errorfoldername), ShadowToast.getTextOfLatestToast());
		contextItem(a, 1, 0);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_foldername)).setText("Treasure");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Renaming moves every companion with the same base name. The .mp4, .mp3 and .eiy files of
		// the demo all become Treasure.
		for (String ending : new String[] { "mp4", "mp3", "eiy" }) {
			assertTrue(new File(root, "Treasure." + ending).exists());
			assertFalse(new File(root, "国家宝藏(片段演示)." + ending).exists());
		}
		assertEquals("Treasure|I Still Believe|新概念英语(片断)|", names(a));

		// After the rename, row 1 is I Still Believe, which item 2 deletes once the dialog is
		// confirmed.
		contextItem(a, 2, 1);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(root, "I Still Believe.mp3").exists());
		assertEquals("Treasure|新概念英语(片断)|", names(a));

		// a name that holds the extension's letters keeps its companion too
		new File(root, "mp3 talk.mp3").createNewFile();
		new File(root, "mp3 talk.eiy").createNewFile();
		// Reopened so the listing picks up the two new files.
		a = open(R.id.btn_medialibrary);
		// Splitting the names string on | gives entries in adapter order, so the index found is
		// the row position.
		contextItem(a, 1, java.util.Arrays.asList(names(a).split("\\|")).indexOf("mp3 talk"));
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_foldername)).setText("Talk");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(root, "Talk.mp3").exists());
		assertTrue(new File(root, "Talk.eiy").exists());
	}

	@Test
	public void playerPlaysWithControlsSubtitlesAndLeavesCleanly() throws Exception {
		MediaLibraryActivity a = open(R.id.btn_medialibrary);
		tap(a, "国家宝藏(片段演示)");
		MediaLibraryPlayer player = (MediaLibraryPlayer) TestSupport.screen(a);
		// Opening a video switches to the player screen and hides the title bar.
		assertEquals(View.GONE, a.findViewById(R.id.layout_title).getVisibility());
		JMediaPlayer jmp = surface(player);
		// The surface must exist before the file prepares. The subtitle then loads off the main
		// thread, hence the wait.
		waitForSubtitle(jmp);
		assertTrue(jmp.getPlayer().isPlaying());
		MediaPlayerControlBar bar = controlBar(player);
		// setUp makes every file 5000 ms long, shown as 00:05.
		assertEquals("00:05", bar.getTvEndPlayPoition().getText().toString());

		SeekBar sb = bar.getSbPlayPosition();
		// Seeks through the listener with fromUser true, as a drag would. After 200 ms more the
		// position is 2700 ms, and the label shows 00:02, so seconds are cut, not rounded.
		shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 2500, true);
		play(200);
		assertEquals("跟着地图走。", jmp.getJSubtitle().getCn().getText().toString());
		assertEquals("Follow the map.", jmp.getJSubtitle().getEn().getText().toString());
		assertEquals("00:02", bar.getTvCurrentPlayPoition().getText().toString());
		press(bar.getBtnSubtitleCn());
		// The Chinese subtitle button toggles only the Chinese line's visibility.
		assertNotEquals(View.VISIBLE, jmp.getJSubtitle().getCn().getVisibility());
		press(bar.getBtnSubtitleCn());
		assertEquals(View.VISIBLE, jmp.getJSubtitle().getCn().getVisibility());

		// A-B repeat from 1 s to 2 s
		shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 1000, true);
		// Lets the seek take effect before the begin mark is taken from the current position.
		idle();
		press(bar.getBtnReplayBeginPosition());
		shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 2000, true);
		idle();
		press(bar.getBtnReplayEndPosition());
		press(bar.getBtnReplayStart());
		idle();
		// Starting the repeat jumps back to the begin mark, within 50 ms.
		assertEquals(1000, jmp.getPlayer().getCurrentPosition(), 50);
		// Eight 200 ms steps cover 1.6 s, more than the 1 s span, so playback must loop back to
		// the begin mark. Every sample stays under 2200 ms, one step past the end mark.
		for (int i = 0; i < 8; i++) {
			play(200);
			assertTrue(jmp.getPlayer().getCurrentPosition() < 2200);
		}

		press(bar.getBtnChangePlayState());
		assertFalse(jmp.getPlayer().isPlaying());
		press(bar.getBtnChangePlayState());
		assertTrue(jmp.getPlayer().isPlaying());

		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call, announced by the phone-state broadcast, pauses playback.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		a.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		idle();
		assertFalse(jmp.getPlayer().isPlaying());

		// Switching to landscape qualifiers and passing the new configuration resizes the surface
		// to 800 by 480, the portrait 480 by 800 given in surface turned sideways.
		RuntimeEnvironment.setQualifiers("+land");
		a.onConfigurationChanged(a.getResources().getConfiguration());
		SurfaceView sv = jmp.findViewById(R.id.sv_jmediaplayer_playview);
		assertEquals(800, sv.getLayoutParams().width);
		assertEquals(480, sv.getLayoutParams().height);

		// Back leaves the player for the directory, and the player drops its JMediaPlayer
		// reference.
		back(a);
		assertTrue(TestSupport.screen(a) instanceof MediaLibraryDirectory);
		assertEquals(null, field(player, "jMediaPlayer"));
	}

	@Test
	public void playerOpensTheSubtitleListAndSentenceStudy() throws Exception {
		MediaLibraryActivity a = open(R.id.btn_medialibrary);
		tap(a, "国家宝藏(片段演示)");
		MediaLibraryPlayer player = (MediaLibraryPlayer) TestSupport.screen(a);
		JMediaPlayer jmp = surface(player);
		waitForSubtitle(jmp);
		MediaPlayerControlBar bar = controlBar(player);
		SeekBar sb = bar.getSbPlayPosition();
		// 4500 ms lies near the end of the 5000 ms file, which the later resume check relies on.
		shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 4500, true);
		play(200);

		press(bar.getBtnSubtitleList());
		// The subtitle list opens over the player and fills with the demo's three cues.
		assertTrue(TestSupport.screen(a) instanceof MediaLibrarySubtitle);
		ListView lv = find(a, R.id.lv_base);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		back(a);
		// Back returns to the same player instance, not a new one.
		assertTrue(TestSupport.screen(a) == player);
		// a device creates the surface again, and the file takes a while to prepare again
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 300));
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) jmp.findViewById(R.id.sv_jmediaplayer_playview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Every registered callback is told the surface is gone, as a device would do.
			callback.surfaceDestroyed(holder);
		}
		surface(player);
		// 400 ms outlasts the 300 ms preparation. Playback must resume at or past the 4500 ms it
		// had, not from 0.
		play(400);
		assertTrue(jmp.getPlayer().getCurrentPosition() >= 4500);

		// studying a row opened from the list, previous and next step from that row
		press(bar.getBtnSubtitleList());
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		// Row 0's tv_subtitle_en holds the Chinese line, which is what study shows after stepping
		// up from row 1.
		String first = ((TextView) row(lv, 0).findViewById(R.id.tv_subtitle_en)).getText().toString();
		TestSupport.clickRow(lv, 1);
		assertEquals("跟着地图走。", ((TextView) find(a, R.id.tv_chinesesentence)).getText().toString());
		press(find(a, R.id.btn_up));
		assertEquals(first, ((TextView) find(a, R.id.tv_chinesesentence)).getText().toString());
		press(find(a, R.id.btn_down));
		assertEquals("跟着地图走。", ((TextView) find(a, R.id.tv_chinesesentence)).getText().toString());
		back(a);

		shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 4500, true);
		play(200);
		// Tapping the on-screen subtitle opens sentence study on the current cue and pauses the
		// player.
		press(jmp.getJSubtitle());
		assertTrue(TestSupport.screen(a) instanceof MediaLibrarySubtitleWord);
		assertFalse(jmp.getPlayer().isPlaying());
		assertEquals("我们找到了！", ((TextView) find(a, R.id.tv_chinesesentence)).getText().toString());
		// Up from the last cue shows the middle one. Two downs then pass the last cue, and the
		// second gives the last-sentence toast.
		press(find(a, R.id.btn_up));
		idle();
		assertEquals("跟着地图走。", ((TextView) find(a, R.id.tv_chinesesentence)).getText().toString());
		press(find(a, R.id.btn_down));
		press(find(a, R.id.btn_down));
		assertEquals("已经是最后一个句子了", ShadowToast.getTextOfLatestToast());
		back(a);
		assertTrue(TestSupport.screen(a) == player);
	}
}
