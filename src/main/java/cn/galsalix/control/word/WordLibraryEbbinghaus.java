/*
 * Runs a spaced-repetition drill over one word library, in a study mode and a review mode, with
 * grades stored per word and a running counter. Each row keeps StudyTimes, Level and Position in
 * AppDatabaseApi, while currentPosition is kept in SharedPreferences under "CurrentPosition".
 * receiveMessage sets the library source and calls initialization, and showNextBackground then
 * picks a word from a fresh cursor. showNextForeground shows the word, plays a local recording or
 * TTS and loads an online sentence page. A touch reveals the answer, and the Ok or No button calls
 * update, which saves the grade, advances the counter and asks for the next word. The TTS engine
 * comes from setTextToSpeech, and onStart reloads the counter.
 */
package cn.galsalix.control.word;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.control.Container;
import cn.galsalix.control.ViewFlipperManager;
import cn.galsalix.model.Constants;
import cn.galsalix.model.media.PlayMusicInterface;
import cn.galsalix.model.word.WordItem;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.sqlite.WordLibraryTable;
import cn.galsalix.tool.FileTool;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 单词库艾宾浩斯记忆学习界面。
 */
public class WordLibraryEbbinghaus extends LinearLayout implements Container, TextToSpeech.OnInitListener
{
	// 学习字符常量。
	public static final int CHARACTER_STUDY = 1; // 学习的常量字符。
	public static final int CHARACTER_REVIEW = 2; // 复习的常量字符。

	private static final int LAYOUTID_CONTENTVIEW = R.layout.wordlibraryebbinghaus; // 主界面布局id。
	private ViewFlipperManager viewFlipperManager = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Running answer counter. It starts at -1 until onStart or showNextBackground reads it from
	 * preferences (default 1), and update stamps it into the graded word's Position before adding
	 * one.
	 */
	private int currentPosition = -1; // 当前进度位置。
	
	// 菜单控件。
	private LinearLayout layoutMenu = null;
	private Button btnMenuCharacter = null;
	
	// 数据控件。
	private Cursor mCursor = null;

	// 动画控件。
	private boolean isResultBusying = false; // 动画正在运行。
	
	// 主界面控件。
	private Button btnTTS = null; // 语音合成按钮。
	private Animation animIn = null; // 界面渐显动画。
	private SharedPreferences mSharedPreferences = null;

	/**
	 * Either CHARACTER_STUDY or CHARACTER_REVIEW after initialization. While it is 0, no query
	 * branch in showNextBackground runs and the menu toggle leaves it unchanged.
	 */
	private int character = 0; // 学习、复习字符。
	private String source = null; // 来源。
	private TextView tvEnglish = null;
	private TextView tvChinese = null;
	private WordItem wordItem = null;
	/**
	 * True while the shown word came from the query for rows with a null Position. It selects
	 * "know/unknow" labels and makes Ok grade 7 and No grade 1.
	 */
	private boolean isNewWord = false; // 是否新单词状态。
	private TextView tvEnglishSentence = null;
	private TextView tvChineseSentence = null;
	/**
	 * Set when the new-word query came back empty. It stops showNextBackground from bouncing
	 * forever between the new and studied queries, and it makes the first studied word be served
	 * even if it is not yet due.
	 */
	private boolean isNotEnough = false;
	private Button btnSentenceOnline = null;
	
	// 语音合成器。
	private TextToSpeech mTextToSpeech = null;
	
	// 浏览器控件。
	public WebView wvSentenceOnline = null;
	private LinearLayout layoutSentence = null;
	/**
	 * Comma-separated list of loaded library sources read from preferences. initialization(int)
	 * matches source against it.
	 */
	private String flags = null; // 单词库列表。
	private ProgressBar progressBar = null;
	private RelativeLayout layoutContainer = null;
	
	// 播放器控件。
	private MediaPlayer wordPlayer = null;
	
	// 控件。
	private RelativeLayout layoutTouch = null;
	private Button btnOk = null;
	private Button btnNo = null;
	
	// btnOk单击事件。
	private OnClickListener btnOkOnClickListener = new OnClickListener()
	{
		// Two-step action: while the answer is hidden, showResult reveals it and returns true, so
		// the first tap only shows it and a second tap grades.
		@Override
		public void onClick(View v)
		{
			// 更新数据库，显示下一组前景和背景。
			if (wordItem != null)
			{
				// 更新控件文本状态。
				btnOk.setText(R.string.bingo);
				btnNo.setText(R.string.unbingo);
				if (!showResult())
				{
					if (isNewWord)
					{
						// A new word the user already knows goes straight to level 7, or to
						// MAX_LEVEL if that is lower, because update caps it.
						update(7);
					}
					else if (character == CHARACTER_STUDY)
					{
						// Study mode: a remembered word goes up one level, so the gap before it is
						// due again widens by one answer.
						update(Integer.valueOf(wordItem.getLevel()) + 1);
					}
					else if (character == CHARACTER_REVIEW)
					{
						// Review mode keeps the level, so a word of level 7 stays in the review
						// query.
						update(Integer.valueOf(wordItem.getLevel()));
					}
										
					// Passing false first tries already-studied words. showNextBackground falls
					// back to new words itself.
					showNextBackground(false);
				}
			}
		}
	};
	
	/**
	 * Tries the local mp3 first and falls back to TTS only when no file exists or it cannot be
	 * opened. Passing true lets playTTS show a dialog when no engine is set.
	 */
	private OnClickListener btnTTSOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (wordItem != null && wordItem.getEnglish() != null)
			{
				// 开始语音合成并播放。
				if (!playSoundExists(wordItem.getEnglish()))
				{
					playTTS(wordItem.getEnglish(), true);
				}
			}
		}
	};
		
	/**
	 * Grades at once without needing the answer revealed. Levels that cannot be parsed fall back
	 * to 1.
	 */
	private OnClickListener btnNoOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 更新数据库，显示下一组前景和背景。
			if (wordItem != null)
			{
				if (isNewWord)
				{
					// An unknown new word gets level 1. With the due test currentPosition -
					// position > level, it comes back after two more answers.
					update(1);
				}
				else if (character == CHARACTER_STUDY)
				{
					try
					{
						update(Integer.valueOf(wordItem.getLevel()));
					}
					catch (Exception e)
					{
						update(1);
					}
				}
				else if (character == CHARACTER_REVIEW)
				{
					try
					{
						// Review mode lowers the level by one. A word at level 7 then drops out of
						// the review query, which matches only Level 7.
						update(Integer.valueOf(wordItem.getLevel()) - 1);
					}
					catch (Exception e)
					{
						update(1);
					}
				}
									
				showNextBackground(false);
			}
		}
	};
	
	/**
	 * Only ACTION_DOWN is consumed. Returning true for it makes the view receive the rest of the
	 * gesture, and the MOVE and UP events do nothing.
	 */
	private OnTouchListener layoutTouchOnTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean ret = false;
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					Log.i(this.getClass().toString(), "ACTION_DOWN");
					// 显示答案文本、语音合成按钮、例句按钮。
					if (showResult() && !isNewWord)
					{
						btnOk.setText(R.string.remember);
						btnNo.setText(R.string.unremember);
					}
					
					ret = true;
					break;
				}
					
				case MotionEvent.ACTION_MOVE:
				{
					break;
				}
					
				case MotionEvent.ACTION_UP:
				{
					break;
				}
			}
			
			return ret;
		}
	};
	
	/**
	 * Links ending in ".mp3" go to PlayMusicInterface instead of being navigated. Every other link
	 * loads in the same WebView, and returning true keeps the page from opening elsewhere.
	 */
	private WebViewClient wvSentenceOnlineClient = new WebViewClient() {        
	   @Override
	   public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		   if (url.substring(url.length() - 4).equals(".mp3"))
		   {
			   PlayMusicInterface.PlayMusic(url);
		   }
		   else
		   {
			   webView.loadUrl(url);
		   }
		   
	       Log.i("#### WebView jump load ####", url);
		   return true;
	   }    
	};
	   
	/**
	 * Hides the spinner that loadSentenceOnline shows once the page reports 100 percent.
	 */
	private WebChromeClient wvSentenceOnlineChromeClient = new WebChromeClient()
	{
		public void onProgressChanged(WebView webView, int progress)
		{
			super.onProgressChanged(webView, progress);
			if (progress == 100)
			{
				if (progressBar.getVisibility() != View.GONE)
				{
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * Reloads the sentence page for the current word on demand. Offline, it hides the WebView and
	 * shows a toast.
	 */
	private OnClickListener btnSentenceOnlineOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (isNetworkAvailable(mContext))
			{
				if (wordItem != null)
				{
					loadSentenceOnline(wvSentenceOnline, Constants.URL_SENTENCEONLINE + Uri.encode(wordItem.getEnglish()));
				}
			}
			else
			{
				if (wvSentenceOnline.getVisibility() == View.VISIBLE)
				{
					wvSentenceOnline.setVisibility(View.INVISIBLE);
				}
				
				Toast.makeText(mContext, mContext.getResources().getString(R.string.infomation_networkerror), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Flips between study and review and re-runs initialization with the same source. That clears
	 * the screen and picks a new word under the other mode's query.
	 */
	private OnClickListener btnMenuCharacterOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (character == CHARACTER_STUDY)
			{
				character = CHARACTER_REVIEW;
			}
			else if (character == CHARACTER_REVIEW)
			{
				character = CHARACTER_STUDY;
			}
			
			initialization(character);
		}
	};
	
	/**
	 * The layout must be inflated before setupViews looks up its children. The real word loading
	 * waits until receiveMessage delivers a source.
	 */
	public WordLibraryEbbinghaus(Context context, ViewFlipperManager viewFlipperManager)
	{
		super(context);
		
		mContext = context;
		this.viewFlipperManager = viewFlipperManager;
		
		setContentView(LAYOUTID_CONTENTVIEW);
		setupViews();		
		initialization();
	}
	
	/**
	 * Inflates with a null parent and adds the result as a child that fills this LinearLayout.
	 */
	private void setContentView(int layoutId)
	{
		if (mInflater == null)
		{
			mInflater = LayoutInflater.from(mContext);
		}
		
		View view = mInflater.inflate(layoutId, null);
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * The menu layout is inflated on its own and not added to this view. getMenu hands it to the
	 * host, so btnMenuCharacter lives outside this view tree.
	 */
	private void setupViews()
	{
		layoutMenu = (LinearLayout)mInflater.inflate(R.layout.wordlibraryebbinghaus_menu, null).findViewById(R.id.layout_menu);
		btnMenuCharacter = (Button)layoutMenu.findViewById(R.id.btn_character);
		btnMenuCharacter.setOnClickListener(btnMenuCharacterOnClickListener);				
		
		btnOk = (Button)findViewById(R.id.btn_ok);
		btnNo = (Button)findViewById(R.id.btn_no);
		btnTTS = (Button)findViewById(R.id.btn_tts);
		layoutSentence = (LinearLayout)findViewById(R.id.layout_sentence);
		layoutContainer = (RelativeLayout)findViewById(R.id.layout_container);
		tvEnglish = (TextView)findViewById(R.id.tv_english);
		tvChinese = (TextView)findViewById(R.id.tv_chinese);
		tvEnglishSentence = (TextView)findViewById(R.id.tv_englishsentence);
		tvChineseSentence = (TextView)findViewById(R.id.tv_chinesesentence);
		btnSentenceOnline = (Button)findViewById(R.id.btn_sentenceonline);
		wvSentenceOnline = (WebView)findViewById(R.id.wv_sentenceonline);
		progressBar = (ProgressBar)findViewById(R.id.pb_sentenceonline);
		layoutTouch = (RelativeLayout)findViewById(R.id.layout_touch);
		
		// Web Browser设置。           
		WebSettings webSettings = wvSentenceOnline.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginsEnabled(true);
        wvSentenceOnline.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvSentenceOnline.setWebViewClient(wvSentenceOnlineClient);
        wvSentenceOnline.setWebChromeClient(wvSentenceOnlineChromeClient);

		btnSentenceOnline.setOnClickListener(btnSentenceOnlineOnClickListener);
        
		btnOk.setOnClickListener(btnOkOnClickListener);
		btnNo.setOnClickListener(btnNoOnClickListener); 
		btnTTS.setOnClickListener(btnTTSOnClickListener);
		layoutTouch.setOnTouchListener(layoutTouchOnTouchListener);
	}
	
	/**
	 * 如果是本地录音播放单词读音。
	 * @param english 单词。
	 * @return true存在；false不存在。
	 */
	private boolean playSoundExists(String english)
	{
		boolean ret = false;
		// The first letter picks a subfolder. Example: "apple" maps to
		// <sdcard>/GalsaLix/Sound/a/apple.mp3.
		char c = english.charAt(0);
		
		File directory = FileTool.getSdcardFile();
		
		// 建立播放路径。
		File repliceFile = new File(directory.getAbsoluteFile() +
											File.separator +
											"GalsaLix" +
											File.separator +
											"Sound" +
											File.separator +
											c +
											File.separator +
											english +
											".mp3");
		
		if (!repliceFile.exists())
		{
			return false;
		}
		
		// This returns true when the file exists, even if the player is busy and nothing new
		// plays, and false only when the file cannot be opened. Callers then skip TTS.
		ret = true;
		
		// 如果正在空闲状态播放新内容。
		if (wordPlayer == null)
		{
			// One player is reused for every word. onDestroy releases it and sets it back to null.
			wordPlayer = new MediaPlayer();
		}
			
		if (!wordPlayer.isPlaying())
		{
			try
			{
				// reset returns the player to idle so setDataSource is allowed. An IOException
				// here means the file cannot be read, so false lets the caller use TTS.
				wordPlayer.reset();
				wordPlayer.setDataSource(repliceFile.getAbsolutePath());
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
			wordPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			wordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Resetting on completion leaves the player idle, so isPlaying is false on the
					// next call and a new word can play.
					wordPlayer.reset();
				}
			});
			
			wordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{	
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					wordPlayer.start();
				}
			});
			
			try
			{
				// Preparing asynchronously keeps the UI thread free. Playback starts in
				// onPrepared.
				wordPlayer.prepareAsync();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * QUEUE_ADD appends to any speech already queued. Without an engine, a dialog appears only
	 * when isDownload is true, so the automatic play from showNextForeground stays silent.
	 */
	private void playTTS(String ttsString, boolean isDownload)
	{
		if (ttsString != null && !ttsString.equals(""))
		{
			if (mTextToSpeech != null)
			{			
				mTextToSpeech.speak(ttsString, TextToSpeech.QUEUE_ADD, null);
			}
			else
			{
				if (isDownload)
				{
			    	AlertDialog dialog = new AlertDialog.Builder(mContext)
			    	.setTitle(mContext.getString(R.string.infomation_ttserror))
			    	.setMessage(mContext.getString(R.string.infomation_isdownload))
			    	.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener()
			    	{  
			    	    public void onClick(DialogInterface dialog, int whichButton)
			    	    {
			    	    }  
			    	})  
			    	.create();
			    	
			    	dialog.show();	
				}
			}
		}
		else
		{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.infomation_null), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets US English once the engine reports success. Missing or unsupported language data only
	 * shows a toast, and speak is still called later.
	 */
	@Override
	public void onInit(int status)
	{
		if (status == TextToSpeech.SUCCESS)
		{
	    	int result = mTextToSpeech.setLanguage(Locale.US);
	    	
	    	if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
	    	{
	    		Toast.makeText(mContext, mContext.getString(R.string.infomation_nolocaleus), 0).show();
	    	}
		}
	}
	
	/**
	 * Sends the platform's install-TTS-data action to start the engine's data installer.
	 */
	private void downloadTTS(Context context)
	{
		Intent intent = new Intent();
    	intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
    	context.startActivity(intent);
	}

	/**
	 * The engine is supplied from outside through setTextToSpeech. onDestroy shuts it down.
	 */
	public TextToSpeech getTextToSpeech()
	{
		return mTextToSpeech;
	}

	public void setTextToSpeech(TextToSpeech mTextToSpeech)
	{
		this.mTextToSpeech = mTextToSpeech;
	}
	
	/**
	 * 判断网络是否可用。
	 */
	private boolean isNetworkAvailable(Context context)
	{
		// No active network, with a null NetworkInfo, counts as unavailable.
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		return (networkInfo != null && networkInfo.isAvailable());
	}
	
	/**
	 * 需要更新level，继而更新curPos和position值。
	 */
	private void update(int level)
	{
		// Only the upper bound is clamped, so a level of 9 becomes MAX_LEVEL.
		if (level > WordLibraryTable.MAX_LEVEL)
		{
			level = WordLibraryTable.MAX_LEVEL;
		}
		
		// 学习次数递增。
		try
		{
			wordItem.setStudyTimes(String.valueOf(Integer.valueOf(wordItem.getStudyTimes()) + 1));
		}
		catch (Exception e)
		{
			// A StudyTimes value that cannot be parsed, such as null, is replaced by "2".
			wordItem.setStudyTimes("2");
		}
		
		// 更新wordItem的level和position。
		wordItem.setPosition(String.valueOf(currentPosition));
		// Position gets the counter before it advances. Example: with currentPosition 10 and level
		// 2, the row stores Position 10, and the word is due in study mode once the counter
		// reaches 13, since 13 - 10 > 2.
		wordItem.setLevel(String.valueOf(level));
		
		// 更新数据库并curPos+1。
		savePositionAndLevel();
		// The increment comes after savePositionAndLevel, so the preference keeps the value from
		// before it. A later getCurrentPosition reads back the Position just given to this word.
		currentPosition++;
	}

	/**
	 * 保存学习进度位置和记录等级。
	 */
	private void savePositionAndLevel()
	{
		// Writes the row by source and English word, then persists the counter.
		if (wordItem != null)
		{
			// 更新wordItem到数据库，使用curPos的值替换原来的position的值。		
			AppDatabaseApi.getInstance(mContext).updateWordLibraryStudyTimesAndLevelAndPosition(source,
								wordItem.getEnglish(),
								wordItem.getStudyTimes(),
								wordItem.getLevel(),
								wordItem.getPosition());
			
			Log.i("#### savePositionAndLevel ####", "curPos = " + currentPosition + ", " + wordItem.getEnglish() + ", lv = " + wordItem.getLevel() + ", pos = " + wordItem.getPosition());
			
			// 保存curPos值到SharedPreferences。
			saveCurrentPosition();
		}
	}
	
	/**
	 * Left empty. The word data loads only once initialization(String, int) receives a source.
	 */
	private void initialization()
	{
	}
	
	/**
	 * 设置单词库来源并初始化。
	 */
	private void initialization(String source, int character)
	{
		// The flag list is re-read on each new source, so libraries loaded since the last call are
		// recognised.
		this.source = source;
		flags = getWordLibraryFlag();
		initialization(character);
	}
	
	/**
	 * Returns "" when no library has been recorded, and then no source matches.
	 */
	private String getWordLibraryFlag()
	{
		if (mSharedPreferences == null)
		{
			mSharedPreferences = mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
		}
		return mSharedPreferences.getString("WordLibraryFlag", "");
	}

	/**
	 * Exceptions from the queries or the UI end up as a toast instead of reaching the caller.
	 */
	private void initialization(int character)
	{
		try
		{
			// 设置当前模式并更新菜单按钮文本。
			this.character = character;
			
			if (character == CHARACTER_STUDY)
			{
				btnMenuCharacter.setText(R.string.review);
			}
			else if (character == CHARACTER_REVIEW)
			{
				btnMenuCharacter.setText(R.string.study);
			}				

			Log.i(this.getClass().toString(), "currentPosition = " + currentPosition);
			
			// A comma is put in front of the list and on both sides of the source, so only a whole
			// entry matches. Example: flags "a,b," gives ",a,b,", which contains ",b," but not
			// ",ab,".
			if (flags != null && ("," + flags).indexOf("," + source + ",") != -1)
			{
				btnOk.setEnabled(true);
				btnNo.setEnabled(true);
				showNextBackground(false);
			}
			else
			{
				Toast.makeText(mContext, mContext.getString(R.string.infomation_nowordlibrary), 0).show();
				
				clear();
				btnOk.setEnabled(false);
				btnNo.setEnabled(false);
			}
		}
		catch (Exception e)
		{
			Toast.makeText(mContext, "错误信息:" + e.getMessage(), 0).show();
		}
	}
	
	/**
	 * 显示下一组背景内容。
	 */
	private void showNextBackground(boolean isNewWord)
	{
		// Clears the old word and hides the answer before anything is queried, so a failed lookup
		// leaves an empty screen.
		this.isNewWord = isNewWord;
		wordItem = null;
		clear();
		
		if (mCursor != null && !mCursor.isClosed())
		{
			mCursor.close();
		}
		if (character == CHARACTER_STUDY)
		{
			if (isNewWord)
			{
				// New words are rows whose Position is null. Sorting casts Position to an integer
				// so that 10 sorts after 9.
				mCursor = AppDatabaseApi.getInstance(mContext).getWordLibraryPositionNull(source, "cast (Position as integer) asc");
			}
			else
			{
				mCursor = AppDatabaseApi.getInstance(mContext).getWordLibraryPositionUnNull(source, "cast (Position as integer) asc");
			}
		}
		else if (character == CHARACTER_REVIEW)
		{
			// Review lists only words at level 7, in answer order, and the first one is always
			// taken.
			mCursor = AppDatabaseApi.getInstance(mContext).getWordLibrary(source, "Level", String.valueOf(7), "cast (Position as integer) asc");
		}
								
		if (mCursor.getCount() > 0)
		{				
			mCursor.moveToFirst();
			
			while (!mCursor.isAfterLast())
			{		
				// These parses throw on a null or non-numeric value. initialization(int) catches
				// that as a toast.
				int position = Integer.valueOf(mCursor.getString(WordLibraryTable.POSITION_COLUMNS));
				int level = Integer.valueOf(mCursor.getString(WordLibraryTable.LEVEL_COLUMNS));
				
				// A row stamped after the in-memory counter makes it reload the counter from
				// preferences.
				if (position > currentPosition)
				{
					getCurrentPosition();
				}
											
				Log.i("#### showNextBackground ####", "position = " + position + ", level = " + level);
							
				if (character == CHARACTER_STUDY)
				{
					// 距上次学习的间隔超过等级时需要再次学习该单词。
					if (currentPosition - position > level)
					{
						// 将学习内容设置为这个cursor的值。
						setWordItem(mCursor);
						break;
					}
				}
				else if (character == CHARACTER_REVIEW)
				{
					setWordItem(mCursor);
					break;
				}
									
				mCursor.moveToNext();
			}
				
			// No due word was found even though the cursor had rows.
			if (wordItem == null)
			{
				if (isNewWord)
				{
					Toast.makeText(mContext, mContext.getString(R.string.study_finish), 0).show();
					
					// 禁用按钮。		
					btnOk.setEnabled(false);
					btnNo.setEnabled(false);
				}
				else
				{
					if (character == CHARACTER_STUDY)
					{
						// 新单词已学完，直接取第一个已学单词。
						if (isNotEnough)
						{
							isNotEnough = false;
							// setWordItem closes the cursor it reads. This path runs only after
							// the new-word query came back empty.
							mCursor.moveToFirst();
							setWordItem(mCursor);
							// 显示文字和操作。
							showNextForeground(isNewWord);
						}
						else
						{
							// No studied word is due yet, so a new word is tried.
							showNextBackground(true);
						}
					}
				}
			}
			else
			{
				// 显示文字和操作。
				showNextForeground(isNewWord);
			}
		}
		else
		{		
			// Empty new-word query: the first time, isNotEnough is set and studied words are tried
			// again; the second time, study ends. This two-step guard ends the mutual recursion.
			if (isNewWord)
			{
				if (!isNotEnough)
				{
					// 没有新单词，标记不足。
					isNotEnough = true;
					// 继续查找已学单词。
					showNextBackground(false);
				}
				else
				{
					Toast.makeText(mContext, mContext.getString(R.string.study_finish), 0).show();
					
					// 禁用按钮。		
					btnOk.setEnabled(false);
					btnNo.setEnabled(false);
				}
			}
			else
			{
				if (character == CHARACTER_STUDY)
				{
					// 转为查找新单词。
					showNextBackground(true);
				}
				else if (character == CHARACTER_REVIEW)
				{
					Toast.makeText(mContext, mContext.getString(R.string.review_finish), 0).show();
					
					// 禁用按钮。		
					btnOk.setEnabled(false);
					btnNo.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Copies every column of the current row into a new WordItem and then closes the cursor.
	 * Callers must not read the cursor afterwards.
	 */
	private void setWordItem(Cursor cursor)
	{
		// 学习内容设置为这个cursor的数据。
		wordItem = new WordItem(mContext);
		wordItem.setSource(cursor.getString(WordLibraryTable.SOURCE_COLUMNS));
		wordItem.setEnglish(cursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
		wordItem.setChinese(cursor.getString(WordLibraryTable.CHINESE_COLUMNS));
		wordItem.setDifficultdegree(cursor.getString(WordLibraryTable.DIFFICULTDEGREE_COLUMNS));
		wordItem.setEnglishSentence(cursor.getString(WordLibraryTable.ENGLISHSENTENCE_COLUMNS));
		wordItem.setChineseSentence(cursor.getString(WordLibraryTable.CHINESESENTENCE_COLUMNS));
		wordItem.setStudyTimes(cursor.getString(WordLibraryTable.STUDYTIMES_COLUMNS));
		wordItem.setPosition(cursor.getString(WordLibraryTable.POSITION_COLUMNS));
		wordItem.setLevel(cursor.getString(WordLibraryTable.LEVEL_COLUMNS));
		
		Log.i("#### setWordItem ####", "curPos = " + currentPosition + ", " + wordItem.getEnglish() + ", lv = " + wordItem.getLevel() + ", pos = " + wordItem.getPosition());
		
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		
		// Hides the sentence block when the stored English sentence is empty. A null sentence
		// would throw here instead.
		if (wordItem.getEnglishSentence().equals(""))
		{
			layoutSentence.setVisibility(View.GONE);
		}
		else
		{
			layoutSentence.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fills the texts while the answer container stays hidden until the user touches or taps Ok.
	 */
	private void showNextForeground(boolean isNewWord)
	{	
		if (isNewWord)
		{
			// 更新控件文本状态。
			btnOk.setText(R.string.know);
			btnNo.setText(R.string.unknow);
		}
		else
		{
			// 更新控件文本状态。
			btnOk.setText(R.string.remember);
			btnNo.setText(R.string.unremember);
		}
		
		tvEnglish.setText(wordItem.getEnglish());
		tvChinese.setText(wordItem.getChinese());
		tvEnglishSentence.setText(wordItem.getEnglishSentence());
		tvChineseSentence.setText(wordItem.getChineseSentence());
		
		// The online sentence page loads with each new word only while a network is available.
		// Otherwise the WebView is hidden.
		if (isNetworkAvailable(mContext))
		{
			loadSentenceOnline(wvSentenceOnline, Constants.URL_SENTENCEONLINE + Uri.encode(wordItem.getEnglish()));
		}
		else
		{
			if (wvSentenceOnline.getVisibility() == View.VISIBLE)
			{
				wvSentenceOnline.setVisibility(View.INVISIBLE);
			}
		}
		
		// 开始语音合成并播放。
		if (!playSoundExists(wordItem.getEnglish()))
		{
			playTTS(wordItem.getEnglish(), false);
		}
	}
	
	/**
	 * Empties the four texts, stops any page load and hides the answer. It is used before each
	 * pick and when no library matches.
	 */
	private void clear()
	{
		tvEnglish.setText(null);
		tvChinese.setText(null);
		tvEnglishSentence.setText(null);
		tvChineseSentence.setText(null);
		wvSentenceOnline.stopLoading();
		
		hideResult();
	}
	
	/**
	 * Returns true only when it actually begins revealing. It returns false while the fade-in runs
	 * or when the answer is already shown, and the Ok handler relies on that.
	 */
	private boolean showResult()
	{
		boolean ret = false;
		
		if (!isResultBusying)
		{
			if (layoutContainer.getVisibility() != View.VISIBLE)
			{
				tvChinese.setVisibility(View.VISIBLE);
				layoutContainer.startAnimation(getAnimmIn());
				btnTTS.setVisibility(View.VISIBLE);
				
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Skipped while the fade-in runs, so a hide can never cut the animation short.
	 */
	private void hideResult()
	{
		if (!isResultBusying)
		{
			if (layoutContainer.getVisibility() != View.INVISIBLE)
			{
				tvChinese.setVisibility(View.INVISIBLE);
				layoutContainer.setVisibility(View.INVISIBLE);
				btnTTS.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * The second test is true whenever the first is false, so a visible container is always
	 * hidden. The busy flag blocks both branches while fading in.
	 */
	private void changeResultVisibility()
	{
		if (!isResultBusying)
		{
			if (layoutContainer.getVisibility() != View.VISIBLE)
			{
				layoutContainer.startAnimation(getAnimmIn());
			}
			else if (layoutContainer.getVisibility() != View.INVISIBLE)
			{
				layoutContainer.setVisibility(View.INVISIBLE);
			}
		}	
	}
	
	/**
	 * Calling this also makes the container visible and scrolls it to the top. The animation and
	 * its listener are created once and reused.
	 */
	public Animation getAnimmIn()
	{
		if (layoutContainer.getVisibility() != View.VISIBLE)
		{
			layoutContainer.setVisibility(View.VISIBLE);
			layoutContainer.scrollTo(0, 0);
		}
		
		if (animIn == null)
		{		
			animIn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
			animIn.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					// 允许重复播放渐变动画。
					isResultBusying = false;
				}
	
				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
	
				@Override
				public void onAnimationStart(Animation animation)
				{
					// 只有上一个动画播放结束，才允许继续播放这个动画。
					isResultBusying = true;
				}
			});
		}
		
		return animIn;
	}

	public boolean isResultBusying()
	{
		return isResultBusying;
	}

	public void setResultBusying(boolean isResultBusying)
	{
		this.isResultBusying = isResultBusying;
	}
	
	/**
	 * Stops and clears the field's WebView but loads into the parameter. Both callers pass
	 * wvSentenceOnline.
	 */
	public void loadSentenceOnline(WebView webView, final String url)
	{	
		if (progressBar.getVisibility() != View.VISIBLE)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		
		if (wvSentenceOnline.getVisibility() == View.INVISIBLE)
		{
			wvSentenceOnline.setVisibility(View.VISIBLE);
		}
		
		// Stopping and clearing first keeps the previous word's page from finishing over the new
		// one.
		wvSentenceOnline.stopLoading();
		wvSentenceOnline.clearView();
		webView.loadUrl(url);
	}
	
	/**
	 * Values of 0 or below, such as the initial -1, are never written.
	 */
	private void saveCurrentPosition()
	{
		if (currentPosition > 0)
		{
			if (mSharedPreferences == null)
			{
				mSharedPreferences = mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("CurrentPosition", currentPosition);
			editor.commit();
		}
	}
	
	/**
	 * Defaults to 1 when nothing is stored. This overwrites the in-memory counter.
	 */
	private void getCurrentPosition()
	{
		if (mSharedPreferences == null)
		{
			mSharedPreferences = mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
		}
		currentPosition = mSharedPreferences.getInt("CurrentPosition", 1);
	}
	
	/**
	 * The container's view is this layout itself.
	 */
	@Override
	public View getView()
	{
		return WordLibraryEbbinghaus.this;
	}

	@Override
	public void onDestroy()
	{
		// This releases the word cursor and player and shuts down the externally supplied TTS engine.
		if (mCursor != null && !mCursor.isClosed())
		{
			mCursor.close();
		}
		
		// 关闭TTS服务。
		if (mTextToSpeech  != null)
		{
			// Shutting down the engine leaves the reference set, so a later speak call would reach
			// a stopped engine.
			mTextToSpeech.shutdown();
		}
		if (wordPlayer != null)
		{
			wordPlayer.release();
			wordPlayer = null;
		}
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onRestart()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onStart()
	{
		// Loads the counter before any word is picked, so due checks start from the saved
		// progress.
		getCurrentPosition();
	}

	@Override
	public void onStop()
	{
	}
	
	@Override
	public void receiveMessage(Object object)
	{
		// 收到单词库来源后以学习模式初始化。
		if (object instanceof String)
		{
			// Any String is treated as a library source and always starts in study mode. Other
			// message types are ignored.
			initialization((String)object, CHARACTER_STUDY);
		}
	}

	@Override
	public void sendMessage(Container to, Object object)
	{
	}
	
	@Override
	public boolean toContainer(Container to, Object object)
	{
		return false;
	}
	
	@Override
	public View getMenu()
	{
		return layoutMenu;
	}
	
	/**
	 * 清空选项菜单。
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu)
	{		
		// Removes every item, so this screen adds no option items. onOptionsItemSelected therefore
		// has nothing to handle.
		if (menu != null)
		{
			menu.clear();
		}
	}

	@Override
	public void onOptionsItemSelected(MenuItem item)
	{
	}
	
	/**
	 * Title taken from a string resource for the host's display.
	 */
	@Override
	public String getName()
	{
		return mContext.getString(R.string.wordlibrary);
	}	
}
