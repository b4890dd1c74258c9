/*
 * Launcher screen that copies bundled data to the memory card on the first run and opens the other
 * screens from its four buttons. On launch it reads a first-run flag from shared preferences. Four
 * file helpers must each report 1 from initFile before their data is copied. The flag is cleared
 * only after the copy calls have been made, so an early return leaves it set and the copy is tried
 * again on the next start. Both media buttons open the same library screen and differ only in the
 * character extra they put in the intent.
 */
package cn.galsalix.control;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.galsalix.R;
import cn.galsalix.control.media.MediaLibraryActivity;
import cn.galsalix.control.word.WordLibraryActivity;
import cn.galsalix.model.Constants;
import cn.galsalix.model.CopyDataTask;
import cn.galsalix.model.media.MediaFile;
import cn.galsalix.model.tts.SoundFile;
import cn.galsalix.model.tts.SvoxFile;
import cn.galsalix.model.word.WordFile;

/**
 * 程序入口：首次进入时拷贝assets中的数据到存储卡，并打开各功能界面
 */
public class MainActivity extends Activity {

	/**
	 * Logs each copy step; inside this anonymous class getClass() yields the listener's own class
	 * name, which becomes the log tag.
	 */
	private CopyDataTask.OnCopyDataListener onCopyDataListener = new CopyDataTask.OnCopyDataListener() {
		@Override
		public void onStart(String fileName) {
			Log.i(getClass().toString(), "copy " + fileName);
		}

		@Override
		public void onComplete(boolean isSuccess) {
			Log.i(getClass().toString(), "copy complete " + isSuccess);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		copyDataOnFirstStart();
		// onClickListener is a field initializer, so it is already assigned when onCreate runs,
		// even though it is declared below.
		findViewById(R.id.btn_wordlibrary).setOnClickListener(onClickListener);
		findViewById(R.id.btn_medialibrary).setOnClickListener(onClickListener);
		findViewById(R.id.btn_subtitlestudy).setOnClickListener(onClickListener);
		findViewById(R.id.btn_help).setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.btn_wordlibrary:
				intent = new Intent(MainActivity.this, WordLibraryActivity.class);
				break;
			case R.id.btn_medialibrary:
				intent = new Intent(MainActivity.this, MediaLibraryActivity.class);
				intent.putExtra(ViewFlipperManager.KEY_CHARACTER, ViewFlipperManager.CHARACTER_MEDIAPLAYER);
				break;
			case R.id.btn_subtitlestudy:
				intent = new Intent(MainActivity.this, MediaLibraryActivity.class);
				intent.putExtra(ViewFlipperManager.KEY_CHARACTER, ViewFlipperManager.CHARACTER_MEDIASUBTITLE);
				break;
			// Reached by the help button and by any other view that is given this listener.
			default:
				intent = new Intent(MainActivity.this, HelpActivity.class);
				break;
			}
			startActivity(intent);
		}
	};

	/* 首次进入程序时拷贝数据，存储卡不可用时下次再试 */
	private void copyDataOnFirstStart() {
		SharedPreferences sp = getSharedPreferences(Constants.SHAREDPREFERENCES_NAME, 0);
		// A missing key reads as true, so a fresh install counts as a first start.
		if (!sp.getBoolean(Constants.SHAREDPREFERENCES_KEY_ISFIRSTINTOAPP, true)) {
			return;
		}
		WordFile wordFile = new WordFile();
		MediaFile mediaFile = new MediaFile();
		SoundFile soundFile = new SoundFile();
		SvoxFile svoxFile = new SvoxFile();
		// The checks short-circuit, so after the first helper that does not return 1, the rest are
		// not initialised and nothing is copied.
		if (wordFile.initFile() != 1 || mediaFile.initFile() != 1
				|| soundFile.initFile() != 1 || svoxFile.initFile() != 1) {
			return;
		}
		soundFile.initFiles(this);
		wordFile.copyData(this, onCopyDataListener);
		mediaFile.copyData(this, onCopyDataListener);
		soundFile.copyData(this, onCopyDataListener);
		svoxFile.copyData(this, onCopyDataListener);
		// Written last, so an exception in an earlier step leaves the flag set and the copy runs
		// again on the next launch.
		sp.edit().putBoolean(Constants.SHAREDPREFERENCES_KEY_ISFIRSTINTOAPP, false).commit();
	}
}
