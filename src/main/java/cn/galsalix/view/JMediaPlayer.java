/*
 * A custom layout that plays one audio or video file with a single MediaPlayer and sizes its
 * SurfaceView to the video's aspect ratio. Playback is driven by the surface callback: each time
 * the surface is created, playMedia picks the video or audio path from the file extension, resets
 * and prepares the player asynchronously, and looks for a subtitle file next to the media. Touches
 * on the touch area either go to the position listener (edge strips, portrait only) or toggle the
 * control bar with slide animations that a busy flag keeps from overlapping. The play state is
 * kept in a field by myStart, myPause, myStop and myReset, and myRelease must come last because it
 * nulls the player.
 */
package cn.galsalix.view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.galsalix.R;
import cn.galsalix.control.JLifeCycle;
import cn.galsalix.control.media.OnTouchPositionListener;
import cn.galsalix.model.media.Subtitle;

import java.io.File;
import java.io.IOException;

public class JMediaPlayer extends LinearLayout implements JLifeCycle {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Subtitle subtitle = null;

	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private RelativeLayout layoutTouchArea = null;
	private JMediaPlayerSubtitle jSubtitle = null;
	private LinearLayout layoutControlBar = null;

	private MediaPlayer player = null;

	/**
	 * True from the start to the end of a control bar slide animation, so toggles during an
	 * animation are ignored.
	 */
	private boolean isControlBarBusying = false;
	private Animation animBottomIn = null;
	private Animation animBottomOut = null;
	
	private String filePath = null;

	/* 播放状态 */
	public static final int PLAYSTATE_RESETED = 0;
	public static final int PLAYSTATE_PREPARED = 1;
	public static final int PLAYSTATE_STARTED = 2;
	public static final int PLAYSTATE_PAUSEED = 3;
	public static final int PLAYSTATE_STOPED = 4;
	public static final int PLAYSTATE_COMPLETION = 5;

	/* 虚拟按钮值 */
	public static final int LEFT_POSITION = 0;
	public static final int RIGHT_POSITION = 1;
	public static final int TOP_POSITION = 2;

	/**
	 * Surface size taken from the first surfaceChanged, then swapped in surfaceCreated when the
	 * orientation differs from the stored one.
	 */
	private int mWidth = 0;
	private boolean isHalfMode = false;// 播放器的显示模式(全屏或半屏)
	private int mHeight = 0;

	/**
	 * Video size from the size-changed callback; it stays 0 until the player reports it, and the
	 * sizing code then falls back to the view size.
	 */
	private int mpWidth = 0;
	private int mpHeight = 0;

	/**
	 * Configuration orientation seen at the last surfaceCreated, compared later to decide whether
	 * width and height must be swapped.
	 */
	private int orientation = 0;
	private int playState = PLAYSTATE_RESETED;// 当前播放状态，初始为重置状态

	/* JMediaPlayer布局ID */
	private final static int LAYOUTID_CONTENTVIEW = R.layout.jmediaplayer;

	/**
	 * May be null, in which case touches in the edge strips do nothing.
	 */
	OnTouchPositionListener onTouchPositionListener;

	private OnTouchListener layoutTouchAreaOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				float x = event.getX();// 获得x轴坐标
				float y = event.getY();// 获得y轴坐标

				// Integer division: with mWidth 720 the left strip is x < 90, the right strip x >
				// 640.8, and with mHeight 1280 the top strip is y < 106. In landscape a left-strip
				// touch does nothing, while right and top touches fall through to toggling the
				// control bar.
				if (x < mWidth / 8) {
					if (onTouchPositionListener != null && getScreen() == 2) {
						onTouchPositionListener
								.Excute(JMediaPlayer.LEFT_POSITION);

					}
				} else if (x > mWidth * 0.89 && getScreen() == 2) {
					if (onTouchPositionListener != null) {
						onTouchPositionListener
								.Excute(JMediaPlayer.RIGHT_POSITION);

					}
				} else if (y < mHeight / 12 && getScreen() == 2) {
					if (onTouchPositionListener != null) {
						onTouchPositionListener
								.Excute(JMediaPlayer.TOP_POSITION);

					}
				} else {
					changeControlBarVisibility();
				}
				Log.i(this.getClass().toString(), "ACTION_DOWN");
				// Only ACTION_DOWN is consumed; every other action returns false.
				ret = true;
				break;
			}
			return ret;
		}

	};

	private MediaPlayer.OnVideoSizeChangedListener jMediaPlayerOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.i(this.getClass().toString(), "onVideoSizeChanged");
			mpWidth = width;
			mpHeight = height;
			// Always sizes against the full stored view size, not the half-mode size.
			resetSurfaceViewLayoutParams(mWidth, mHeight, mpWidth, mpHeight);
		}
	};

	private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
				int width, int height) {
			Log.i(this.getClass().toString(), "surfaceChanged - " + width + ", "
					+ height);
			// Only the first reported size is kept; later surface size changes are ignored, and
			// rotation is handled by the swap in surfaceCreated instead.
			if (mWidth == 0 || mHeight == 0) {
				mWidth = width;
				mHeight = height;
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			Log.i(this.getClass().toString(), "surfaceCreated");
			if (mWidth == 0 || mHeight == 0) {
				orientation = mContext.getResources().getConfiguration().orientation;
			} else {
				// On re-creation after a rotation, swap the stored width and height so they match
				// the new orientation.
				if (mContext.getResources().getConfiguration().orientation != orientation) {
					orientation = mContext.getResources().getConfiguration().orientation;
					int temp = mWidth;
					mWidth = mHeight;
					mHeight = temp;
				}
			}
			// Runs on every surface creation, so the player is reset and prepared again from the
			// start each time the surface comes back.
			playMedia(surfaceHolder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			Log.i(this.getClass().toString(), "surfaceDestroyed");
		}
	};

	private Subtitle.OnCompletedListener subtitleOnCompletedListener = new Subtitle.OnCompletedListener() {

		@Override
		public void onCompleted() {
			Log.i(this.getClass().toString(), "onCompleted - "
					+ subtitle.subtitleData.size());
		}
	};

	/**
	 * Order matters: the layout must be inflated before setupViews can find its child views.
	 */
	public JMediaPlayer(Context context, String filePath) {
		super(context);
		mContext = context;
		this.filePath = filePath;
		setContentView(R.layout.jmediaplayer);
		setupViews();
		initialization();
	}

	private void setContentView(int layoutId) {
		if (mInflater == null)
			mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(layoutId, null);
		addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	private void setupViews() {
		layoutTouchArea = (RelativeLayout) findViewById(R.id.layout_jmediaPlayer_toucharea);
		jSubtitle = (JMediaPlayerSubtitle) findViewById(R.id.view_jmediaPlayer_subtitle);
		layoutControlBar = (LinearLayout) findViewById(R.id.layout_jmediaPlayer_controlbar);

		layoutTouchArea.setOnTouchListener(layoutTouchAreaOnTouchListener);

		surfaceView = (SurfaceView) findViewById(R.id.sv_jmediaplayer_playview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
		surfaceHolder.addCallback(surfaceHolderCallback);

		// The one player for this view's lifetime, freed only by myRelease.
		player = new MediaPlayer();

		player.setOnVideoSizeChangedListener(jMediaPlayerOnVideoSizeChangedListener);
	}

	/**
	 * Returns 1 for landscape and 2 for portrait or any other orientation value.
	 */
	public int getScreen() {
		Configuration cf = this.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = cf.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return 1;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return 2;
		} else {
			return 2;
		}
	}

	/**
	 * The bar is made visible inside getAnimBottomIn so the slide in is seen, and hidden only when
	 * the slide out ends.
	 */
	public void changeControlBarVisibility() {
		if (!isControlBarBusying()) {
			if (layoutControlBar.getVisibility() != View.VISIBLE) {
				layoutControlBar.startAnimation(getAnimBottomIn());
			} else {
				layoutControlBar.startAnimation(getAnimBottomOut());
			}
		}
	}

	/**
	 * Besides returning the animation, this makes the bar visible; the animation and its listener
	 * are loaded once and reused.
	 */
	public Animation getAnimBottomIn() {
		if (layoutControlBar.getVisibility() != View.VISIBLE) {
			layoutControlBar.setVisibility(View.VISIBLE);
		}
		if (animBottomIn == null) {
			animBottomIn = AnimationUtils.loadAnimation(mContext,
					R.anim.bottom_in);
			animBottomIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					setControlBarBusying(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {
					setControlBarBusying(true);
				}

			});
		}
		return animBottomIn;
	}

	public Animation getAnimBottomOut() {
		if (animBottomOut == null) {
			animBottomOut = AnimationUtils.loadAnimation(mContext,
					R.anim.bottom_out);
			animBottomOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding at the end rather than the start lets the slide out play while the
					// bar is still shown.
					if (layoutControlBar.getVisibility() != View.GONE) {
						layoutControlBar.setVisibility(View.GONE);
					}
					setControlBarBusying(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {
					setControlBarBusying(true);
				}

			});
		}
		return animBottomOut;
	}

	public boolean isControlBarBusying() {
		return isControlBarBusying;
	}

	public void setControlBarBusying(boolean isControlBarBusying) {
		this.isControlBarBusying = isControlBarBusying;
	}

	private void initialization() {
	}

	/**
	 * 重新设置SurfaceView的大小
	 */
	public void resetSurfaceViewLayoutParams() {
		if (isHalfMode) {
			if (getResources().getConfiguration().orientation == orientation) {
				resetSurfaceViewLayoutParams(mWidth, mHeight / 2, mpWidth,
						mpHeight);
			} else {
				resetSurfaceViewLayoutParams(mHeight, mWidth / 2, mpWidth,
						mpHeight);
			}
		} else {
			if (getResources().getConfiguration().orientation == orientation) {
				resetSurfaceViewLayoutParams(mWidth, mHeight, mpWidth, mpHeight);
			} else {
				resetSurfaceViewLayoutParams(mHeight, mWidth, mpWidth, mpHeight);
			}
		}
	}

	/**
	 * 重新设置SurfaceView的大小
	 */
	public void resetSurfaceViewLayoutParams(int mWidth, int mHeight,
			int mpWidth, int mpHeight) {
		Log.i(this.getClass().toString(), "resetSurfaceViewLayoutParams - "
				+ mWidth + ", " + mHeight + ", " + mpWidth + ", " + mpHeight);
		int width = mWidth;
		int height = mHeight;
		int videoWidth = mpWidth;
		int videoHeight = mpHeight;

		// 防止宽高出问题
		if (videoWidth <= 0)
			videoWidth = width;
		// With an unknown video size the video ratio equals the box ratio, so the surface fills
		// the box.
		if (videoHeight <= 0)
			videoHeight = height;

		// 设置surface的尺寸
		surfaceHolder.setFixedSize(videoWidth, videoHeight);

		/* video的显示比例 */
		float ratio = (float) videoWidth / videoHeight;
		/* 屏幕的显示比例 */
		float mRatio = (float) width / height;

		if (ratio >= 1) {// video是横版或方形
			if (mRatio >= 1) {// 屏幕是横版或方形
				if (mRatio >= ratio) {// 屏幕宽高比大于video宽高比
					videoWidth = (int) (height * ratio);// 以屏幕高度为基准
					videoHeight = height;
				} else {// 屏幕宽高比小于video宽高比
					videoWidth = width;
					videoHeight = (int) (width / ratio);// 以屏幕宽度为基准
				}
			} else {// 屏幕是竖版
					// video是上下黑边
				videoWidth = width;
				videoHeight = (int) (width / ratio);// 以屏幕宽度为基准
			}
		} else { // video是竖版
			if (mRatio >= 1) { // 屏幕是横版或方形
				videoWidth = (int) (height * ratio);// 以屏幕高度为基准
				videoHeight = height;
			} else { // 屏幕是竖版
				if (mRatio <= ratio) {// 屏幕宽高比小于video宽高比
					// mWidth here is the parameter, equal to width.
					videoWidth = mWidth;
					videoHeight = (int) (mWidth / ratio);// 以屏幕宽度为基准
				} else {// 屏幕宽高比大于video宽高比
					videoWidth = (int) (height * ratio);// 以屏幕高度为基准
					videoHeight = height;
				}
			}
		}
		// The cast requires the SurfaceView's parent in the layout to be a RelativeLayout, or it
		// throws ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView
				.getLayoutParams();
		lp.width = videoWidth;
		lp.height = videoHeight;
		surfaceView.setLayoutParams(lp);
		Log.i(this.getClass().toString(), "setLayoutParams - " + videoWidth
				+ ", " + videoHeight);
	}

	public int getPlayState() {
		return playState;
	}

	/**
	 * Changes only the tracked value; the player itself is not touched.
	 */
	public void setPlayState(int playState) {
		this.playState = playState;
	}

	/**
	 * Added views fill the bar's width and wrap their content height.
	 */
	public void setControlBar(View view){
		layoutControlBar.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Strips the last four characters of the path and appends the first entry of each subtitle
	 * string array in turn (srt, then lrc, then eiy); the last candidate is kept even if absent,
	 * hence the exists check below. Any other extension opens nothing and loads no subtitle.
	 */
	private void playMedia(SurfaceHolder surfaceHolder) {
		File subtitlefile = null;
		if (filePath.endsWith(".mp4")) {
			// Clearing the background lets the video frames show; the audio branch shows a
			// drawable instead.
			surfaceView.setBackgroundResource(0);
			openVideo(surfaceHolder);
			subtitlefile = new File(
					filePath.substring(0, filePath.length() - 4)
							+ mContext.getResources().getStringArray(
									R.array.subtitle_srt)[0]);
			if (!subtitlefile.exists()) {
				subtitlefile = new File(
						filePath.substring(0, filePath.length() - 4)
								+ mContext.getResources().getStringArray(
										R.array.subtitle_lrc)[0]);
			}
			if (!subtitlefile.exists()) {
				subtitlefile = new File(
						filePath.substring(0, filePath.length() - 4)
								+ mContext.getResources().getStringArray(
										R.array.subtitle_eiy)[0]);
			}
		} else if (filePath.endsWith(".mp3")) {
			surfaceView.setBackgroundResource(R.drawable.bg_player);
			openVoice();
			subtitlefile = new File(
					filePath.substring(0, filePath.length() - 4)
							+ mContext.getResources().getStringArray(
									R.array.subtitle_srt)[0]);
			if (!subtitlefile.exists()) {
				subtitlefile = new File(
						filePath.substring(0, filePath.length() - 4)
								+ mContext.getResources().getStringArray(
										R.array.subtitle_lrc)[0]);
			}
			if (!subtitlefile.exists()) {
				subtitlefile = new File(
						filePath.substring(0, filePath.length() - 4)
								+ mContext.getResources().getStringArray(
										R.array.subtitle_eiy)[0]);
			}
		}
		// The subtitle is built only once, so later surface re-creations reuse it.
		if (subtitlefile != null && subtitlefile.exists() && subtitle == null) {
			subtitle = new Subtitle(mContext, subtitlefile.getAbsolutePath());
			subtitle.setOnCompletedListener(subtitleOnCompletedListener);
			subtitle.initialization();
		}
	}

	/**
	 * Reset returns the player to the idle state so setDataSource is allowed again. Errors are
	 * only printed, playState is not changed, and prepareAsync returns before preparation
	 * finishes.
	 */
	public void openVideo(SurfaceHolder surfaceHolder) {
		player.reset();
		try {
			player.setDataSource(filePath);
			player.setDisplay(surfaceHolder);// 设置一个surfaceHolder用作显示
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置音频流
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same sequence as openVideo but with no display set, so the surface shows only its background
	 * drawable.
	 */
	public void openVoice() {
		// As in openVideo, the player may still hold the file from before the surface was re-created.
		player.reset();
		try {
			player.setDataSource(filePath); // 为播放器指定多媒体文件的路径
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置音频流
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This and the next three methods call the player only when the tracked state differs from the
	 * target, so repeated calls are no-ops; the state is set after the player call returns.
	 */
	public void myStart() {
		if (playState != PLAYSTATE_STARTED) {
			player.start();
			playState = PLAYSTATE_STARTED;
		}
	}

	public void myPause() {
		if (playState != PLAYSTATE_PAUSEED) {
			player.pause();
			playState = PLAYSTATE_PAUSEED;
		}
	}

	public void myStop() {
		if (playState != PLAYSTATE_STOPED) {
			player.stop();
			playState = PLAYSTATE_STOPED;
		}
	}

	public void myReset() {
		if (playState != PLAYSTATE_RESETED) {
			player.reset();
			playState = PLAYSTATE_RESETED;
		}
	}

	/**
	 * Stops only from the started or paused state, then resets and releases; no player method may
	 * be called afterwards since the field is null.
	 */
	public void myRelease() {
		if (playState == PLAYSTATE_STARTED || playState == PLAYSTATE_PAUSEED) {
			myStop();
		}
		myReset();
		player.release();
		player = null;
	}

	public boolean isHalfMode() {
		return isHalfMode;
	}

	public void setHalfMode(boolean isHalfMode) {
		this.isHalfMode = isHalfMode;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	public Subtitle getSubtitle() {
		return subtitle;
	}

	public JMediaPlayerSubtitle getJSubtitle() {
		return jSubtitle;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setOnTouchPosition(OnTouchPositionListener listener) {
		onTouchPositionListener = listener;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		// The player is released before the subtitle thread is told to stop, and the thread is
		// stopped only when the subtitle is busy and its thread is running.
		myRelease();
		if (subtitle != null && subtitle.isSubtitleBusying()
				&& subtitle.isThreadRunning()) {
			subtitle.setThreadRunning(false);
		}
	}

}
