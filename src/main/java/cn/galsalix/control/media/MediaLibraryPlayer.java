/*
 * Media player container shown inside a ViewFlipperManager, next to the subtitle list and
 * sentence-study containers. A MediaBase passed to receiveMessage starts play, which builds a new
 * JMediaPlayer and control bar, wires every listener and starts a handler loop that calls refresh
 * every 200 ms. refresh moves the seek bar, shows the subtitle row under the play position and
 * jumps back when A-B repeat reaches its end point. Clicking a subtitle or the list button pauses
 * and hands control to another container. Sentence study sends back String[] and Integer messages
 * that update currentPosition and the marked lines. currentPosition, resumePosition and the repeat
 * points are reset on every play and shared by the listeners and refresh.
 */
package cn.galsalix.control.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.galsalix.control.Container;
import cn.galsalix.control.ViewFlipperManager;
import cn.galsalix.model.Constants;
import cn.galsalix.model.SubtitleSetting;
import cn.galsalix.model.media.MediaBase;
import cn.galsalix.model.media.Subtitle;
import cn.galsalix.model.word.WordItem;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.sqlite.MediaSubtitleTable;
import cn.galsalix.view.JMediaPlayer;

import java.io.File;

/**
 * 媒体播放器：播放视频、音频文件，显示当前字幕，可进入字幕列表和句子学习
 */
public class MediaLibraryPlayer extends LinearLayout implements Container {

	/**
	 * The handler's message code, and separately the id of the one options-menu item; the two
	 * share the value 1 but are used in different places.
	 */
	private static final int REFRESH = 1;
	private static final int MENU_SUBTITLESETTING = 1;

	private Context mContext = null;
	private ViewFlipperManager viewFlipperManager = null;
	private JMediaPlayer jMediaPlayer = null;
	private MediaPlayerControlBar controlBar = null;
	private MediaBase mediaBase = null;
	/**
	 * Index into the subtitle rows, -1 until refresh finds a row for the position or sentence
	 * study sets one.
	 */
	private int currentPosition = -1; // 当前字幕行
	/**
	 * Milliseconds, captured by refresh while playing and used by onPrepared to seek when the
	 * player is prepared again.
	 */
	private int resumePosition = 0; // 视频重新打开时从此继续
	private int replayBeginPosition = -1; // A-B复读起点
	private int replayEndPosition = -1; // A-B复读终点
	private boolean isReplay = false;

	/* 定时刷新播放进度与字幕 */
	private Handler mHandler = new Handler() {
		// Reposts itself after each tick, so the loop runs until release removes the pending
		// REFRESH message.
		public void handleMessage(Message msg) {
			refresh();
			sendEmptyMessageDelayed(REFRESH, 200);
		}
	};

	private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// JMediaPlayer只准备，不开始播放
			jMediaPlayer.setPlayState(JMediaPlayer.PLAYSTATE_PREPARED);
			// A position of 0 means nothing was played yet, so the seek is skipped.
			if (resumePosition > 0) {
				mp.seekTo(resumePosition);
			}
			jMediaPlayer.myStart();
			// The bar's maximum is the duration in milliseconds, so its progress can be set
			// directly from getCurrentPosition.
			controlBar.getSbPlayPosition().setMax(mp.getDuration());
			controlBar.getTvEndPlayPoition().setText(format(mp.getDuration()));
			controlBar.getBtnChangePlayState().setText("暂停");
		}
	};

	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			jMediaPlayer.setPlayState(JMediaPlayer.PLAYSTATE_COMPLETION);
			controlBar.getBtnChangePlayState().setText("播放");
		}
	};

	private SeekBar.OnSeekBarChangeListener sbPlayPositionOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// refresh calls setProgress every tick, which reports fromUser false; without this
			// check every tick would seek the player to where it already is.
			if (fromUser) {
				jMediaPlayer.getPlayer().seekTo(progress);
				controlBar.getTvCurrentPlayPoition().setText(format(progress));
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private View.OnClickListener controlBarOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Read once before the branch, so the A and B buttons store the position at the moment
			// of the click.
			int position = jMediaPlayer.getPlayer().getCurrentPosition();
			if (v == controlBar.getBtnChangePlayState()) {
				if (jMediaPlayer.getPlayState() == JMediaPlayer.PLAYSTATE_STARTED) {
					pause();
				} else {
					jMediaPlayer.myStart();
					controlBar.getBtnChangePlayState().setText("暂停");
				}
			} else if (v == controlBar.getBtnReplayBeginPosition()) {
				replayBeginPosition = position;
			} else if (v == controlBar.getBtnReplayEndPosition()) {
				replayEndPosition = position;
			} else if (v == controlBar.getBtnReplayStart()) {
				// 设置了起点和终点才能复读
				isReplay = !isReplay && replayBeginPosition >= 0 && replayEndPosition > replayBeginPosition;
				// The line above turns repeat off when it was on; otherwise it turns it on only if
				// begin is at least 0 and end is greater than begin. For example, begin 3000 and
				// end 2000 leave it off and the button keeps the text AB. Turning repeat on jumps
				// to the begin point.
				if (isReplay) {
					jMediaPlayer.getPlayer().seekTo(replayBeginPosition);
				}
				controlBar.getBtnReplayStart().setText(isReplay ? "停止" : "AB");
			} else if (v == controlBar.getBtnSubtitleCn()) {
				jMediaPlayer.getJSubtitle().changeCnVisibility();
			} else if (v == controlBar.getBtnSubtitleEn()) {
				jMediaPlayer.getJSubtitle().changeEnVisibility();
			} else if (v == controlBar.getBtnSubtitleList()) {
				// Pausing also clears A-B repeat, and the subtitle list receives the media path.
				pause();
				viewFlipperManager.toContainer(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLE_INDEX), mediaBase.getPath());
			}
		}
	};

	/* 点击字幕进入句子学习 */
	private View.OnClickListener jSubtitleOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Ignored until a subtitle row is current.
			if (currentPosition >= 0) {
				pause();
				// The marked lines and the row index are sent before switching, so sentence study
				// has them when it receives the word item.
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLEWORD_INDEX),
						new String[] { getMarkLineInfo(), String.valueOf(currentPosition) });
				viewFlipperManager.toContainer(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLEWORD_INDEX), getWordItem(currentPosition));
			}
		}
	};

	/* 左右虚拟按钮跳到上一句、下一句 */
	private OnTouchPositionListener onTouchPositionListener = new OnTouchPositionListener() {
		public void Excute(int position) {
			// LEFT steps one row back and any other side steps one forward; TOP is excluded below.
			int row = currentPosition + (position == JMediaPlayer.LEFT_POSITION ? -1 : 1);
			Subtitle subtitle = jMediaPlayer.getSubtitle();
			if (position != JMediaPlayer.TOP_POSITION && subtitle != null && !subtitle.isSubtitleBusying()
					&& row >= 0 && row < subtitle.subtitleData.size()) {
				// Seeks to the row's start in milliseconds; currentPosition itself changes on the
				// next refresh, when that row matches the new position.
				jMediaPlayer.getPlayer().seekTo(Integer.valueOf(getWordItem(row).getBeginPosition()));
			}
		}
	};

	public MediaLibraryPlayer(Context context, ViewFlipperManager viewFlipperManager) {
		super(context);
		this.mContext = context;
		this.viewFlipperManager = viewFlipperManager;
	}

	/* 播放一个文件 */
	private void play(MediaBase mb) {
		// Stops the refresh loop and tears down the previous player before any state is reset.
		release();
		mediaBase = mb;
		currentPosition = -1;
		resumePosition = 0;
		replayBeginPosition = -1;
		replayEndPosition = -1;
		isReplay = false;
		// A new player and control bar are created for every file, so all listeners are attached
		// again below.
		jMediaPlayer = new JMediaPlayer(mContext, mb.getPath());
		controlBar = new MediaPlayerControlBar(mContext);
		jMediaPlayer.setControlBar(controlBar);
		jMediaPlayer.setOnTouchPosition(onTouchPositionListener);
		jMediaPlayer.getJSubtitle().setOnClickListener(jSubtitleOnClickListener);
		jMediaPlayer.getPlayer().setOnPreparedListener(onPreparedListener);
		jMediaPlayer.getPlayer().setOnCompletionListener(onCompletionListener);
		controlBar.getSbPlayPosition().setOnSeekBarChangeListener(sbPlayPositionOnSeekBarChangeListener);
		for (View v : new View[] { controlBar.getBtnChangePlayState(), controlBar.getBtnReplayBeginPosition(),
				controlBar.getBtnReplayEndPosition(), controlBar.getBtnReplayStart(), controlBar.getBtnSubtitleCn(),
				controlBar.getBtnSubtitleEn(), controlBar.getBtnSubtitleList() }) {
			v.setOnClickListener(controlBarOnClickListener);
		}
		addView(jMediaPlayer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Applies the saved subtitle size and colour to the new subtitle view.
		resetSubtitleText();
		// Starts the 200 ms refresh loop.
		mHandler.sendEmptyMessage(REFRESH);
	}

	/* 刷新进度条、时间和当前字幕，并执行A-B复读 */
	private void refresh() {
		// No player counts as reset. In the check below, && binds tighter than ||, so refresh
		// stops either when the player is neither started nor paused or when another container is
		// shown; the second case keeps currentPosition as sentence study set it.
		int state = jMediaPlayer == null ? JMediaPlayer.PLAYSTATE_RESETED : jMediaPlayer.getPlayState();
		// 字幕列表、句子学习显示时不刷新，当前字幕行留给句子学习
		if (state != JMediaPlayer.PLAYSTATE_STARTED && state != JMediaPlayer.PLAYSTATE_PAUSEED
				|| viewFlipperManager.getContainer() != this) {
			return;
		}
		int position = jMediaPlayer.getPlayer().getCurrentPosition();
		// When play reaches or passes B it jumps back to A. The local position is updated too, so
		// this tick already shows A.
		if (isReplay && position >= replayEndPosition) {
			jMediaPlayer.getPlayer().seekTo(replayBeginPosition);
			position = replayBeginPosition;
		}
		// 暂停时播放器可能正被重新打开（位置为0），只记录播放中的位置
		if (state == JMediaPlayer.PLAYSTATE_STARTED) {
			// Paused positions are not stored, so a reopened player that reports 0 while paused
			// does not overwrite the resume point.
			resumePosition = position;
		}
		controlBar.getSbPlayPosition().setProgress(position);
		controlBar.getTvCurrentPlayPoition().setText(format(position));
		Subtitle subtitle = jMediaPlayer.getSubtitle();
		// Progress is still updated while the subtitle is missing or still loading; only the text
		// update waits.
		if (subtitle == null || subtitle.isSubtitleBusying()) {
			return;
		}
		// Linear search with the start inclusive and the end exclusive. With rows [0,2000) and
		// [2500,4000), position 2200 matches nothing, so the text is cleared while currentPosition
		// stays 0.
		for (int i = 0; i < subtitle.subtitleData.size(); i++) {
			WordItem wordItem = getWordItem(i);
			if (position >= Long.valueOf(wordItem.getBeginPosition()) && position < Long.valueOf(wordItem.getEndPosition())) {
				currentPosition = i;
				jMediaPlayer.getJSubtitle().set(wordItem.getChineseSentence(), wordItem.getEnglishSentence());
				return;
			}
		}
		jMediaPlayer.getJSubtitle().clear();
	}

	/* 第row句字幕，与字幕列表交给句子学习的相同 */
	private WordItem getWordItem(int row) {
		Subtitle subtitle = jMediaPlayer.getSubtitle();
		// A row is split on ';'. Field 0 holds the time range 'begin-end', and the language
		// indexes pick the sentence fields.
		String[] data = subtitle.subtitleData.get(row).split(";");
		WordItem wordItem = new WordItem(mContext, 1);
		// An index of -1 or one past the row's fields gives an empty Chinese sentence.
		wordItem.setChineseSentence(subtitle.mLanguageCnIndex == -1 || subtitle.mLanguageCnIndex >= data.length ? ""
				: data[subtitle.mLanguageCnIndex]);
		// Without an English index, the Chinese field is used for the English sentence as well.
		wordItem.setEnglishSentence(data[subtitle.mLanguageEnIndex != -1 ? subtitle.mLanguageEnIndex : subtitle.mLanguageCnIndex]);
		wordItem.setSource(subtitle.getFileSubtitlePath());
		// A range with no end gets a far-off end time, so the row lasts until the media ends.
		if (data[0].endsWith("-")) {
			data[0] = data[0] + "99:99:99,999";
		}
		String[] time = data[0].split("-");
		// The subtitle list container must be a MediaLibrarySubtitle; its parser turns each time
		// into the number that refresh compares with the player position in milliseconds.
		MediaLibrarySubtitle mediaLibrarySubtitle = (MediaLibrarySubtitle) viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLE_INDEX);
		wordItem.setBeginPosition(String.valueOf(mediaLibrarySubtitle.getTimeUnFormat(time[0])));
		wordItem.setEndPosition(String.valueOf(mediaLibrarySubtitle.getTimeUnFormat(time[1])));
		return wordItem;
	}

	/* 字幕文件名，收藏记录以此存入数据库 */
	private String getSubtitleName() {
		// Only the file name, not the full path, is the database key, so two subtitles with the
		// same name in different folders share one record.
		return new File(jMediaPlayer.getSubtitle().getFileSubtitlePath()).getName();
	}

	private String getMarkLineInfo() {
		// Stays empty when the subtitle has no record or the mark column is null.
		String markLineInfo = "";
		Cursor cursor = AppDatabaseApi.getInstance(mContext).getMediaSubtitle(getSubtitleName(), null);
		if (cursor.getCount() > 0 && cursor.getString(MediaSubtitleTable.MARKLINE_COLUMNS) != null) {
			markLineInfo = cursor.getString(MediaSubtitleTable.MARKLINE_COLUMNS);
		}
		cursor.close();
		return markLineInfo;
	}

	/**
	 * Minutes are not wrapped into hours: 3725000 ms gives 3725000/60000 = 62 and 3725 % 60 = 5,
	 * shown as 62:05.
	 */
	private static String format(int ms) {
		return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	private void pause() {
		if (jMediaPlayer != null && jMediaPlayer.getPlayState() == JMediaPlayer.PLAYSTATE_STARTED) {
			jMediaPlayer.myPause();
			controlBar.getBtnChangePlayState().setText("播放");
		}
		// A-B repeat is cleared even when the player was not playing.
		isReplay = false;
	}

	private void release() {
		// Pending ticks are removed first, so no refresh runs against a destroyed player; with
		// jMediaPlayer null, later ticks treat the player as reset.
		mHandler.removeMessages(REFRESH);
		if (jMediaPlayer != null) {
			jMediaPlayer.onDestroy();
			removeView(jMediaPlayer);
			jMediaPlayer = null;
		}
	}

	/* 按字幕设置刷新字幕的字体大小和颜色 */
	public void resetSubtitleText() {
		if (jMediaPlayer != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			// Defaults are size 18 and colour -1, which as an Android colour int is opaque white.
			jMediaPlayer.getJSubtitle().resetText(sp.getInt(Constants.SHAREDPREFERENCES_KEY_SUBTITLETEXTSIZE, 18),
					sp.getInt(Constants.SHAREDPREFERENCES_KEY_SUBTITLETEXTCOLOR, -1));
		}
	}

	/* 外部打断（如来电）时暂停 */
	public void breakByOutSide() {
		pause();
	}

	public void receiveMessage(Object object) {
		if (object instanceof MediaBase) {
			play((MediaBase) object);
		} else if (object instanceof Configuration) {
			// Relies on a player having been created by an earlier MediaBase message.
			jMediaPlayer.resetSurfaceViewLayoutParams();
		} else if (object instanceof String[]) {
			// From sentence study: element 0 is the marked-lines text, saved under the subtitle
			// file name, and element 1 is the row index.
			currentPosition = Integer.valueOf(((String[]) object)[1]);
			AppDatabaseApi.getInstance(mContext).updateMediaSubtitleMarkLine(getSubtitleName(), ((String[]) object)[0]);
		} else if (object instanceof Integer) {
			// An offset such as -1 or +1 from sentence study. Out-of-range rows only show a toast;
			// otherwise the row becomes current and its data is sent to sentence study without
			// switching screens.
			int row = currentPosition + (Integer) object;
			if (row < 0) {
				Toast.makeText(mContext, "已经是第一个句子了", Toast.LENGTH_SHORT).show();
			} else if (row >= jMediaPlayer.getSubtitle().subtitleData.size()) {
				Toast.makeText(mContext, "已经是最后一个句子了", Toast.LENGTH_SHORT).show();
			} else {
				currentPosition = row;
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLEWORD_INDEX),
						new String[] { getMarkLineInfo(), String.valueOf(row) });
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLEWORD_INDEX), getWordItem(row));
			}
		}
	}

	public void sendMessage(Container to, Object object) {
	}

	public boolean toContainer(Container to, Object object) {
		return false;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/* 离开播放器时停止播放 */
	public void onStop() {
		// Leaving the player destroys it, so coming back needs a new MediaBase message to play
		// again.
		release();
	}

	public void onDestroy() {
		release();
	}

	public void onRestart() {
	}

	public View getView() {
		return this;
	}

	public View getMenu() {
		return null;
	}

	public void onCreateOptionsMenu(Menu menu) {
		if (menu != null) {
			// The menu is cleared first, so this container's one item replaces whatever another
			// container added.
			menu.clear();
			menu.add(0, MENU_SUBTITLESETTING, 0, "字幕设置");
		}
	}

	public void onOptionsItemSelected(MenuItem item) {
		// mContext must be an Activity, because the settings screen is started for a result with
		// request code 1.
		if (item.getItemId() == MENU_SUBTITLESETTING) {
			((Activity) mContext).startActivityForResult(new Intent(mContext, SubtitleSetting.class), 1);
		}
	}

	public String getName() {
		// Empty until a file has been played.
		return mediaBase == null ? "" : mediaBase.getName();
	}
}
