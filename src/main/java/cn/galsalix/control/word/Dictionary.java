/*
 * Builds a dictionary lookup screen as a LinearLayout that implements Container and is constructed
 * with a ViewFlipperManager. Each edit in the search box queries an autocomplete table chosen from
 * the first character. A search, started by Enter, a list pick or the quick-search button, reads
 * the entry's bytes from a dictionary file on external storage into the Chinese text view and,
 * when a network is up, loads an example-sentence page into the WebView. The pronounce button
 * plays a stored mp3, extracting it from a per-letter zip the first time, and otherwise falls back
 * to a TextToSpeech engine that must be supplied through setTextToSpeech. The new-word button
 * opens a dialog that stores the word with a chosen difficulty and may refresh the list held by
 * the WordItem last passed to receiveMessage.
 */
package cn.galsalix.control.word;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.control.Container;
import cn.galsalix.control.ViewFlipperManager;
import cn.galsalix.model.Constants;
import cn.galsalix.model.media.PlayMusicInterface;
import cn.galsalix.model.word.WordItem;
import cn.galsalix.model.word.WordLibraryDataAdapter;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.tool.FileTool;
import cn.galsalix.zdict.util.FileAccessor;
import cn.galsalix.zdict.util.GB2Alpha;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Serves both as the visible page, since getView returns this object, and as a TextToSpeech init
 * listener. onInit calls setLanguage on mTextToSpeech, so the engine must already be set through
 * setTextToSpeech when its init callback arrives.
 */
public class Dictionary extends LinearLayout implements Container,
		TextToSpeech.OnInitListener {

	/**
	 * The message code that mHandler checks before it stops and resets the media player.
	 */
	public static final int ATENDPOSITION = 1;

	private static final int DEFAULT_AUTOCOMPLETE_LIMIT = 20;// 最大返回自动匹配数量

	private static char currentChar = '\0';// 当前输入框首字符

	private ViewFlipperManager viewFlipperManager = null;// ViewFlipper管理器

	private static final int LAYOUTID_CONTENTVIEW = R.layout.dictionary;// 内容组件布局ID
	private Context mContext = null;// 上下文
	private LayoutInflater mInflater = null;// 布局加载器
	private boolean isThreadRunning = false;// 线程运行状态标识
	/**
	 * This player is handled only by mHandler; word pronunciation uses wordPlayer instead.
	 */
	private MediaPlayer player = null;// 媒体播放器
	/**
	 * Created on the first pronunciation and then reused. Its completion listener resets it, so a
	 * later click can give it a new data source.
	 */
	private MediaPlayer wordPlayer = null;// 单词读音播放器

	private Button btnNewWord = null;// 【登记新词按钮】
	private Button btnTTS = null;// 【单词朗读按钮】
	private TextView tvEnglish = null;// 【英文翻译】
	private TextView tvChinese = null;// 【中文翻译】
	private Button btnSentenceOnline = null;// 【同步例句默认信息】

	public WebView wvSentenceOnline = null;// 【同步例句】
	private WordItem wordItem = null;// 单词对象
	/**
	 * Recomputed on each non-empty edit in afterTextChanged. searchWord builds its own table name
	 * in a local variable rather than reading this one.
	 */
	private String tableName;// 表名
	/**
	 * Stays null until setTextToSpeech is called. While it is null, playTTS shows an error dialog
	 * instead of speaking. onDestroy shuts the engine down.
	 */
	private TextToSpeech mTextToSpeech = null;// TextToSpeech对象
	private ProgressBar progressBar = null;// 【同步例句】加载进度条
	private LinearLayout layoutMenu = null;// 默认菜单布局
	private Button btnMenuEn = null;
	private Button btnMenuCn = null;

	/**
	 * Body of the add-word dialog. setupViews inflates one copy, and every new-word click inflates
	 * a fresh one and rebinds the radio and edit fields below, so the OK handler reads the dialog
	 * that was shown last.
	 */
	private LinearLayout layoutDifficultDegree = null;// 难度自定义布局
	private RadioGroup rgDifficultDegree = null;// 难度单选按钮组
	private RadioButton rbDegree0 = null;// 难度单选按钮组-不设置难度
	private RadioButton rbDegree1 = null;// 难度单选按钮组-自动识别难度
	private RadioButton rbDegree2 = null;// 难度单选按钮组-高频词汇
	private RadioButton rbDegree3 = null;// 难度单选按钮组-中频词汇
	private ImageButton btnQuickSearch = null;// 【快捷搜索按钮】
	private AutoCompleteTextView searchAutoCompleteTextView = null;// 【自动匹配搜索框】
	private LinearLayout layoutEtChineseExplain = null;// 单词解释自定义布局
	private ImageView ivEtChineseExplainHead = null;// 单词解释自定义布头像
	private EditText etChineseExplain = null;// 中文解释
	private EditText etEnglishExplain = null;// 英文解释

	/**
	 * 构造方法，传入Context对象
	 * 
	 * @param context
	 */
	public Dictionary(Context context, ViewFlipperManager viewFlipperManager) {
		// The layout must be added by setContentView before setupViews runs, because findViewById
		// searches only this view's children, and setContentView also creates the mInflater that
		// setupViews uses.
		super(context);
		mContext = context;
		this.viewFlipperManager = viewFlipperManager;
		setContentView(LAYOUTID_CONTENTVIEW);
		setupViews();
		initialization();
	}

	/**
	 * 加载页面组件布局文件
	 * 
	 * @param layoutResID
	 */
	private void setContentView(int layoutResID) {
		// The inflater is created lazily, on first use, from the stored context.
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}
		View view = mInflater.inflate(layoutResID, null);
		// The layout is inflated with a null root, so its own root layout params are dropped;
		// match-parent params are given here so the page fills this LinearLayout.
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置组件
	 */
	private void setupViews() {
		// These lookups succeed only because the dictionary layout was added as a child in
		// setContentView.
		btnNewWord = (Button) findViewById(R.id.btn_newword);
		btnTTS = (Button) findViewById(R.id.btn_tts);
		tvEnglish = (TextView) findViewById(R.id.tv_english);
		tvChinese = (TextView) findViewById(R.id.tv_chinese);
		searchAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.actv_word);
		// Focus is put on the search box so the user can type straight away.
		searchAutoCompleteTextView.requestFocus();
		btnQuickSearch = (ImageButton) findViewById(R.id.btn_quicksearch);
		btnSentenceOnline = (Button) findViewById(R.id.btn_sentenceonline);
		wvSentenceOnline = (WebView) findViewById(R.id.wv_sentenceonline);
		progressBar = (ProgressBar) findViewById(R.id.pb_sentenceonline);

		// Inflated from a separate layout and kept in a field only; it is never added to this
		// view, and getMenu returns null.
		layoutMenu = (LinearLayout) mInflater.inflate(
				R.layout.dictionary_menu, null).findViewById(R.id.layout_menu);

		// The settings configure the WebView that shows online example sentences for the searched
		// word.
		WebSettings webSettings = wvSentenceOnline.getSettings();// 获得WebView的设置对象
		// 设置支持JavaScript脚本
		webSettings.setJavaScriptEnabled(true);
		// 设置支持插件，例如Flash动画等
		webSettings.setPluginsEnabled(true);
		// 不启用缓存
		webSettings.setAppCacheEnabled(false);
		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		wvSentenceOnline.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// webView中的滚动条不占用空间并覆盖表示
		// 设置网页WebView客户端
		wvSentenceOnline.setWebViewClient(wvSentenceOnlineClient);
		// 设置网页WebView Chrome客户端
		wvSentenceOnline.setWebChromeClient(wvSentenceOnlineChromeClient);

		// The three buttons of the main layout are wired to the listener fields declared near the
		// end of the class.
		btnSentenceOnline.setOnClickListener(btnSentenceOnlineOnClickListener);
		btnTTS.setOnClickListener(btnTTSOnClickListener);
		btnNewWord.setOnClickListener(btnNewWordOnClickListener);

		// This first copy of the add-word layout is built here, but each new-word click replaces
		// it with a freshly inflated one.
		layoutDifficultDegree = (LinearLayout) mInflater.inflate(
				R.layout.medialibrarysubtitlewordadd, null);
		rgDifficultDegree = (RadioGroup) layoutDifficultDegree
				.findViewById(R.id.rg_difficultdegree);
		rbDegree0 = (RadioButton) layoutDifficultDegree
				.findViewById(R.id.rb_degree0);
		rbDegree1 = (RadioButton) layoutDifficultDegree
				.findViewById(R.id.rb_degree1);
		rbDegree2 = (RadioButton) layoutDifficultDegree
				.findViewById(R.id.rb_degree2);
		rbDegree3 = (RadioButton) layoutDifficultDegree
				.findViewById(R.id.rb_degree3);
		// The first radio button, degree "0", is preselected by default.
		rbDegree0.setChecked(true);
		layoutEtChineseExplain = (LinearLayout) layoutDifficultDegree
				.findViewById(R.id.layout_etchineseexplain);
		ivEtChineseExplainHead = (ImageView) layoutDifficultDegree
				.findViewById(R.id.iv_etchineseexplainhead);
		etChineseExplain = (EditText) layoutDifficultDegree
				.findViewById(R.id.et_chineseexplain);
		etEnglishExplain = (EditText) layoutDifficultDegree
				.findViewById(R.id.et_etenglishexplain);

		btnQuickSearch.setOnClickListener(btnQuickSearchOnClickListener);
		searchAutoCompleteTextView.setThreshold(1);// 从1个字就开始匹配
		// 输入文本自动匹配Listener
		searchAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the box is empty, no query runs and the previous adapter stays in place.
				if (s.length() > 0) {
					// 实现自动匹配
					char c = s.charAt(0);
					// The table name is the mapped first character plus "_t". If Char2Alpha
					// returns 'a', the query goes to "a_t"; a character with no table gives "_t".
					c = Character.toLowerCase(GB2Alpha.Char2Alpha(c));
					tableName = (c >= 'a' && c <= 'z' ? String.valueOf(c) : "") + "_t";
					// 得到自动匹配单词列表
					Cursor cursor = AppDatabaseApi.getInstance(mContext)
							.queryAutoComplete(tableName, "", s.toString(),
									DEFAULT_AUTOCOMPLETE_LIMIT);
					// 创建自动匹配适配器
					DictionaryAdapter dictionaryAdapter = new DictionaryAdapter(
							mContext, cursor, true);
					// 设置自动匹配适配器
					searchAutoCompleteTextView.setAdapter(dictionaryAdapter);
				}
			}
		});

		// 自动匹配列表点击事件处理方法
		searchAutoCompleteTextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// By the time this runs, AutoCompleteTextView has already replaced the box
					// text with convertToString of the chosen row, so searchWord looks up the
					// picked word.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 搜索事件处理方法
						searchWord();
					}
				});

		// 回车按键搜索事件
		searchAutoCompleteTextView.setOnKeyListener(new OnKeyListener() {

			// Handles Enter when the key is released. Enter key-down and every other key return
			// false, so the default key handling still runs.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = true;
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					// 搜索事件处理方法
					searchWord();
				} else {
					flag = false;
				}
				return flag;
			}
		});

	}

	/**
	 * 初始化方法
	 */
	private void initialization() {
	}

	/**
	 * 初始化方法
	 * 
	 * @param wordItem
	 */
	private void initialization(WordItem wordItem) {
		// Kept so that UpdateWordListView can tell whether the word list it belongs to should be
		// refreshed.
		this.wordItem = wordItem;
	}

	// 搜索词典中单词
	private void searchWord() {
		// The lookup reads the box text at the moment it runs, whichever of the three triggers
		// called it.
		String searchWord = searchAutoCompleteTextView.getText().toString();

		if (searchWord.length() > 0) {
			// 实现搜索
			String wordChineseExplain = "";
			// Unlike the autocomplete path, this uses the first character exactly as typed, with
			// no mapping or lowercasing. For example, "apple" is looked up in table "a_t".
			String tb = String.valueOf(searchWord.substring(0, 1)) + "_t";
			// queryTable returns {byte offset, byte length} of the entry in GalsaLix.dict,
			// or null when the word is absent. For example, {1200, 40} reads the 40 bytes that
			// start at offset 1200 and decodes them as UTF-8.
			long[] index = AppDatabaseApi.getInstance(mContext).queryTable(tb,
					searchWord);
			// When the word is not found, wordChineseExplain stays empty, so the Chinese view is
			// cleared rather than left showing the previous word.
			if (index != null) {
				try {
					// The dictionary file lives at GalsaLix/WordLibrary/GalsaLix.dict under the
					// SD-card root given by FileTool.
					File dictFile = new File(FileTool.getSdcardFile()
							.getAbsolutePath() + File.separator
							+ "GalsaLix" + File.separator + "WordLibrary"
							+ File.separator + "GalsaLix.dict");
					FileAccessor in = new FileAccessor(dictFile, "r");
					// The buffer is sized from the stored length, cast to int. The seek must
					// happen before the read so the bytes come from the entry's offset.
					byte[] b = new byte[(int) index[1]];
					in.seek(index[0]);
					in.read(b);
					in.close();
					wordChineseExplain = new String(b, "UTF-8");// 读入成功
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			tvChinese.setText(wordChineseExplain);
			// Sentences load only when isNetworkAvailable reports an active network. Offline, the
			// WebView is hidden and, unlike the sentence button, no toast is shown.
			if (isNetworkAvailable(mContext)) {
				// 联网获取同步例句
				loadSentenceOnline(wvSentenceOnline,
						Constants.URL_SENTENCEONLINE + Uri.encode(searchWord));

			} else {
				if (wvSentenceOnline.getVisibility() == VISIBLE) {
					// 隐藏同步例句提示图片
					wvSentenceOnline.setVisibility(INVISIBLE);
				}
			}
		} else {
			Toast.makeText(mContext, "请输入单词", Toast.LENGTH_SHORT).show();
		}
	}

	// 判断单词是否有读音，有则播放
	private boolean playSoundExists(String playWord) {
		// This local char shadows the field of the same name. It names both the per-letter sound
		// folder and the zip file. For example, "apple" maps to Sound/a/apple.mp3 and Sound/a.zip.
		char tableName;
		// A true result tells the caller a stored sound was used, or that the player was already
		// busy. A false result makes the caller fall back to text-to-speech.
		boolean finish = false;

		// The caller has already rejected an empty word, so charAt(0) is safe to call here.
		tableName = playWord.charAt(0);
		// 检查这个单词的拼音库是不是存在了
		File soundFile = new File(FileTool.getSdcardFile().getAbsoluteFile()
				+ File.separator + "GalsaLix" + File.separator + "Sound"
				+ File.separator + tableName + File.separator + playWord
				+ ".mp3");
		File oldsoundFile = new File(FileTool.getSdcardFile()
				.getAbsoluteFile() + File.separator + "GalsaLix"
				+ File.separator + "Sound" + File.separator + tableName
				+ ".zip");
		// This first branch handles a sound file that already exists, from an earlier extraction
		// or otherwise.
		if (soundFile.exists()) {
			// 单词读音文件已存在
			finish = true;
			if (wordPlayer == null) {
				wordPlayer = new MediaPlayer();
			}
			// If a word is still playing, this click neither restarts playback nor returns false,
			// so text-to-speech is skipped as well.
			if (!wordPlayer.isPlaying()) {
				try {
					// The reset returns the player to its idle state, which setDataSource requires
					// after an earlier playback.
					wordPlayer.reset();
					// An IOException returns false so that TTS speaks the word. IllegalArgument
					// and IllegalState exceptions are only logged, and execution continues on to
					// prepareAsync.
					wordPlayer.setDataSource(soundFile.getAbsolutePath());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				// 设置单词读音播放器播放音量
				this.wordPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Resetting on completion puts the player back in its idle state ready for the
				// next word.
				this.wordPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								wordPlayer.reset();
							}
						});
				// The player is prepared asynchronously and started from the prepared callback, so
				// loading the file does not block the UI thread.
				this.wordPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								wordPlayer.start();
							}
						});
				// 准备播放单词读音
				wordPlayer.prepareAsync();

				finish = true;
			}
		} else if (oldsoundFile.exists()) {
			// 有可能还是存在于老的ZIP里面
			ZipFile zip;
			// mkdir creates only the last folder. Its parent Sound folder must already exist,
			// which it does, because the zip was found inside it.
			File soundfilepath = new File(FileTool.getSdcardFile()
					.getAbsoluteFile()
					+ File.separator
					+ "GalsaLix"
					+ File.separator + "Sound" + File.separator
					+ tableName + File.separator);
			if (!soundfilepath.exists()) {
				soundfilepath.mkdir();
			}
			try {
				zip = new ZipFile(oldsoundFile);
				// The lookup needs an exact entry name such as "apple.mp3". A missing entry
				// returns false, which hands the word over to TTS.
				ZipEntry entry = zip.getEntry(playWord + ".mp3");
				if (entry == null) {
					zip.close();
					return finish;
				}
				InputStream inputstream = zip.getInputStream(entry);
				// The output path is the same as soundFile, so later clicks find the file in the
				// first branch.
				FileOutputStream fileouputstream = new FileOutputStream(
						FileTool.getSdcardFile().getAbsoluteFile()
								+ File.separator + "GalsaLix"
								+ File.separator + "Sound" + File.separator
								+ tableName + File.separator + playWord
								+ ".mp3");
				// The data is copied in blocks of up to 50 KB until read returns no more bytes.
				byte buffer[] = new byte[50 * 1024];
				int count;
				while ((count = inputstream.read(buffer)) > 0) {
					// 将拷贝文件每块的大小控制在50K
					fileouputstream.write(buffer, 0, count);
				}
				fileouputstream.close();
				inputstream.close();
				zip.close();
			} catch (ZipException e) {
				e.printStackTrace();
				soundFile.delete();// 解压失败时不留下不完整的文件
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				soundFile.delete();// 解压失败时不留下不完整的文件
				return false;
			}

			// A failed extraction has returned false above, so TTS reads the word instead.
			finish = true;
			// This repeats the first branch's player setup, now on the freshly extracted file.
			if (wordPlayer == null) {
				wordPlayer = new MediaPlayer();
			}
			if (!wordPlayer.isPlaying()) {
				try {
					wordPlayer.reset();
					wordPlayer.setDataSource(soundFile.getAbsolutePath());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				// 设置单词读音播放器播放音量
				this.wordPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				this.wordPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								wordPlayer.reset();
							}
						});
				this.wordPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								wordPlayer.start();
							}
						});
				// 准备播放单词读音
				wordPlayer.prepareAsync();
				finish = true;
			}
		}
		return finish;
	}

	// 语音朗读
	private void playTTS(String ttsword) {
		// A null or empty word shows a toast and is not spoken.
		if (ttsword != null && !ttsword.equals("")) {
			if (mTextToSpeech != null) {
				// 语音朗读英文
				mTextToSpeech.speak(ttsword, TextToSpeech.QUEUE_ADD, null);
			} else {
				// The dialog has only an OK button that does nothing; downloadTTS is not called
				// from here.
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle(mContext.getString(R.string.infomation_ttserror))
						.setMessage(mContext.getString(R.string.infomation_isdownload))
						.setPositiveButton(mContext.getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				dialog.show();
			}
		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.infomation_null),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示中文释义
	 */
	public void showChinese() {
		tvChinese.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏中文释义
	 */
	public void hideChinese() {
		// INVISIBLE hides the text but keeps its layout space, unlike GONE, which would remove it
		// from the layout.
		tvChinese.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示英文释义
	 */
	public void showEnglish() {
		tvEnglish.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏英文释义
	 */
	public void hideEnglish() {
		tvEnglish.setVisibility(View.INVISIBLE);
	}

	/**
	 * 清空内容
	 */
	private void clear() {
		// Clears both translation views and stops and blanks the WebView.
		tvEnglish.setText(null);
		tvChinese.setText(null);
		wvSentenceOnline.stopLoading();
		wvSentenceOnline.clearView();
	}

	/**
	 * 用WebView显示网页信息
	 * 
	 * @param wv
	 * @param url
	 */
	public void loadSentenceOnline(WebView wv, String url) {
		// The progress bar shown here is hidden by the Chrome client once progress reaches 100.
		// Stopping and clearing act on the field, while loadUrl uses the wv parameter; every shown
		// caller passes that same field.
		if (progressBar.getVisibility() != VISIBLE) {
			// 显示加载进度条
			progressBar.setVisibility(VISIBLE);
		}
		// Only an INVISIBLE WebView is made visible again; a GONE one would stay hidden.
		if (wvSentenceOnline.getVisibility() == INVISIBLE) {
			// 显示同步例句
			wvSentenceOnline.setVisibility(VISIBLE);
		}

		// 停止之前WebView里可能正在加载的网页
		wvSentenceOnline.stopLoading();
		// 清除之前WebView显示的内容
		wvSentenceOnline.clearView();
		// 用WebView加载目标网页
		wv.loadUrl(url);
	}

	// 监听调用TTS语音朗读初始化
	@Override
	public void onInit(int status) {

		// Nothing happens on a failed init. On success, a missing or unsupported US English voice
		// produces a toast.
		if (status == TextToSpeech.SUCCESS) {
			int result = mTextToSpeech.setLanguage(Locale.US);// 语音朗读英文
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(mContext,
						mContext.getString(R.string.infomation_nolocaleus), 0).show();
			}
		}
	}

	/**
	 * 下载TTS引擎
	 * 
	 * @param context
	 */
	private void downloadTTS(Context context) {
		// Opens the system activity that installs text-to-speech voice data.
		Intent installIntent = new Intent();
		installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		context.startActivity(installIntent);
	}

	// 词典搜索自动匹配适配器
	public class DictionaryAdapter extends CursorAdapter {
		private LayoutInflater layoutInflater = null;

		@Override
		public CharSequence convertToString(Cursor cursor) {
			// The value returned here is what the box receives when a row is picked. A null cursor
			// yields an empty string.
			return cursor == null ? "" : cursor.getString(cursor
					.getColumnIndex("WORD"));
		}

		/**
		 * 设置View
		 * 
		 * @param v
		 * @param cursor
		 */
		private void setView(View v, Cursor cursor) {
			// The cast holds because simple_dropdown_item_1line has a TextView as its root.
			TextView tvWordItem = (TextView) v;
			tvWordItem.setText(cursor
					.getString(cursor
							.getColumnIndex("WORD")));
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			setView(view, cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = layoutInflater.inflate(
					android.R.layout.simple_dropdown_item_1line, null);
			setView(view, cursor);
			return view;
		}

		/**
		 * 构造方法
		 * 
		 * @param context
		 * @param c
		 * @param autoRequery
		 */
		public DictionaryAdapter(Context context, Cursor c, boolean autoRequery) {
			// With autoRequery true, the adapter re-queries its cursor when the underlying data
			// changes.
			super(context, c, autoRequery);

			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	}

	/**
	 * 获得TextToSpeech引擎
	 * 
	 * @return
	 */
	public TextToSpeech getTextToSpeech() {
		return mTextToSpeech;
	}

	/**
	 * 设置TextToSpeech引擎
	 * 
	 * @param textToSpeech
	 */
	public void setTextToSpeech(TextToSpeech textToSpeech) {
		// The engine should be created with this object as its OnInitListener, because onInit
		// reads this field.
		this.mTextToSpeech = textToSpeech;
	}

	/**
	 * 判断当前网络是否可用
	 */
	private boolean isNetworkAvailable(Context context) {
		// A network counts as usable only when an active network exists and reports itself
		// available.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View getView() {
		// The container page is this view itself.
		return this;
	}

	@Override
	public View getMenu() {
		// This page offers no menu view.
		return null;
	}

	/*
	 * CallBack(onCreateOptionsMenu, onOptionsItemSelected)回调
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu) {
	}

	@Override
	public void onOptionsItemSelected(MenuItem item) {
	}

	@Override
	public void onDestroy() {
		// Releases the speech engine; the field keeps its reference afterwards.
		if (mTextToSpeech != null) {
			// 关闭TextToSpeech
			mTextToSpeech.shutdown();
		}
	}

	@Override
	public String getName() {
		// The display name of this container page.
		return "搜索词典";
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
		// Clears the flag that any running worker loop is expected to poll.
		if (isThreadRunning) {
			// 通知发出“线程标识”改变信号，线程终端运行
			isThreadRunning = false;
		}
	}

	// 数据刷新处理
	private Handler mHandler = new Handler() {// 异步消息处理，接收线程更新UI信息

		// Runs on the thread that created this Handler and resets the media player when it
		// receives an ATENDPOSITION message.
		public void handleMessage(Message msg) { // 处理接收到的消息

			switch (msg.what) {

			case Dictionary.ATENDPOSITION:// 停止并重置播放器
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.reset();
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean toContainer(Container to, Object message) {
		// Always returns false; this page never forwards to another container.
		return false;
	}

	/**
	 * The quick-search button runs the same lookup as Enter and as picking a dropdown row.
	 */
	private OnClickListener btnQuickSearchOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 快捷搜索词典
			searchWord();
		}
	};

	// 同步例句WebViewClient客户端
	private WebViewClient wvSentenceOnlineClient = new WebViewClient() {

		// Always returns true, so the WebView never follows a link on its own. A URL ending in
		// ".mp3" is handed to PlayMusicInterface, and any other URL is loaded here. The match is
		// case-sensitive, so ".MP3" is loaded as a page.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 链接为mp3读音文件时直接播放，否则在WebView中加载链接的目标网页
			if (url.substring(url.length() - 4).equals(".mp3")) {
				PlayMusicInterface.PlayMusic(url);
			} else {
				// 跳转网页加载链接目标网页
				view.loadUrl(url);
			}
			Log.i("#### WebView jump load ####", url);
			return true;
		}
	};

	// 同步例句WebViewChromeClient客户端，设置同步例句显示
	private WebChromeClient wvSentenceOnlineChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			// 表示WebView里的内容已经加载完毕
			if (newProgress == 100) {
				if (progressBar.getVisibility() != GONE) {
					// 隐藏加载进度条
					progressBar.setVisibility(GONE);
				}
			}
		}
	};

	/**
	 * Reads the box text, tries a stored or zipped mp3 first, and speaks through TTS only when
	 * playSoundExists returns false.
	 */
	private OnClickListener btnTTSOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String ttsword = searchAutoCompleteTextView.getText().toString();// 得到语音阅读单词
			if (ttsword == null || ttsword.equals("")) {
				Toast.makeText(mContext, "请输入单词", Toast.LENGTH_SHORT).show();
			} else {
				// 单词发音
				String playWord = ttsword;
				boolean isExists = playSoundExists(playWord);
				if (!isExists) {
					// 语音朗读单词
					playTTS(ttsword);
				}
			}
		}
	};

	/**
	 * Adds the current box word to the new-word library unless isWordExists already finds it
	 * there.
	 */
	private OnClickListener btnNewWordOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String searchWord = searchAutoCompleteTextView.getText()
					.toString();// 得到搜索单词
			if (searchWord == null || searchWord.equals("")) {
				Toast.makeText(mContext, "请输入单词", Toast.LENGTH_SHORT).show();
			} else {
				// The Chinese text comes from whatever the last search displayed, which may belong
				// to a different word if the box was edited since.
				String chineseExplainString = tvChinese.getText().toString();

				// 登记生词表
				String wordLibraryString = mContext
						.getString(R.string.wordlibrary_newword);// 得到生词库名称
				boolean isWordExists = AppDatabaseApi.getInstance(mContext)
						.isWordExists(wordLibraryString,
								"English", searchWord, null);// 判断单词是否已存在生词库
				if (isWordExists) {
					// 单词已存在
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.infomation_wordalreadyexists),
							Toast.LENGTH_SHORT).show();
				} else {
					// 弹出对话框,设置单词难度。
					layoutDifficultDegree = (LinearLayout) mInflater.inflate(
							R.layout.medialibrarysubtitlewordadd, null);
					// A fresh layout is inflated because a view that already has a parent cannot
					// be placed in a new dialog. The fields are rebound to it so the OK handler
					// reads this dialog's widgets.
					rgDifficultDegree = (RadioGroup) layoutDifficultDegree
							.findViewById(R.id.rg_difficultdegree);
					rbDegree0 = (RadioButton) layoutDifficultDegree
							.findViewById(R.id.rb_degree0);
					rbDegree1 = (RadioButton) layoutDifficultDegree
							.findViewById(R.id.rb_degree1);
					rbDegree2 = (RadioButton) layoutDifficultDegree
							.findViewById(R.id.rb_degree2);
					rbDegree3 = (RadioButton) layoutDifficultDegree
							.findViewById(R.id.rb_degree3);
					rbDegree0.setChecked(true);
					layoutEtChineseExplain = (LinearLayout) layoutDifficultDegree
							.findViewById(R.id.layout_etchineseexplain);
					ivEtChineseExplainHead = (ImageView) layoutDifficultDegree
							.findViewById(R.id.iv_etchineseexplainhead);
					etChineseExplain = (EditText) layoutDifficultDegree
							.findViewById(R.id.et_chineseexplain);
					etEnglishExplain = (EditText) layoutDifficultDegree
							.findViewById(R.id.et_etenglishexplain);
					// The dialog is prefilled with the displayed explanation and the typed word,
					// and both can be edited before saving.
					etChineseExplain.setText(chineseExplainString);
					etEnglishExplain.setText(searchWord);
					rbDegree0.setChecked(true);

					AlertDialog dialog = new AlertDialog.Builder(mContext)
							.setTitle(R.string.infomation_inputchineseexplain)
							.setView(layoutDifficultDegree)
							.setPositiveButton(
									mContext.getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											// The checked radio button maps to a degree from "0"
											// to "3". rbDegree0 is preselected, so a value is
											// normally set.
											String difficultDegree = null;
											if (rbDegree0.isChecked()) {
												difficultDegree = "0";
											} else if (rbDegree1.isChecked()) {
												difficultDegree = "1";
											} else if (rbDegree2.isChecked()) {
												difficultDegree = "2";
											} else if (rbDegree3.isChecked()) {
												difficultDegree = "3";
											}
											// The word and explanation are read from the dialog's
											// edit fields, not from the search box, so edits made
											// in the dialog are what get stored. The arguments
											// after the degree are fixed literals.
											boolean result = AppDatabaseApi
													.getInstance(mContext).addWordLibrary(
															mContext.getString(R.string.wordlibrary_newword),
															etEnglishExplain
																	.getText().toString(),
															etChineseExplain
																	.getText().toString(),
															difficultDegree
																	.toString(), "",
															"", "0", "0", "0", "",
															"", "", "1", "0", "");
											// On success, the word list is refreshed before the
											// success toast is shown.
											if (result) {
												// 更新生词列表
												UpdateWordListView();
												Toast.makeText(
														mContext,
														mContext.getResources()
																.getString(
																		R.string.infomation_addnewwordlibrarytrue),
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(
														mContext,
														mContext.getResources()
																.getString(
																		R.string.infomation_addnewwordlibraryfalse),
														Toast.LENGTH_SHORT).show();
											}
										}
									})
							.setNegativeButton(mContext.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										// Cancel does nothing further, so the dialog simply closes
										// without saving.
										@Override
										public void onClick(DialogInterface dialog,int whichButton) {
										}
									}).create();

					dialog.show();
				}
			}
		}
	};

	@Override
	public void onRestart() {

	}

	private OnClickListener btnSentenceOnlineOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Loads sentences for the current box text, even when it is empty. Offline, it hides
			// the WebView and shows a network-error toast.
			if (isNetworkAvailable(mContext)) {
				// 联网获取同步例句
				loadSentenceOnline(wvSentenceOnline,
						Constants.URL_SENTENCEONLINE
								+ Uri.encode(searchAutoCompleteTextView.getText().toString()));

			} else {
				if (wvSentenceOnline.getVisibility() == VISIBLE) {
					// 隐藏同步例句提示图片
					wvSentenceOnline.setVisibility(INVISIBLE);
				}
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.infomation_networkerror),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 刷新生词表数据列表
	private void UpdateWordListView() {
		// Refreshes only when WordLibraryActivity.DictionaryReturn equals 1, a WordItem has been
		// received, and that item's source is the new-word library. Types 1 and 3 sort by "_id
		// desc" and all other types by "English asc"; for example, type 2 sorts alphabetically.
		if (WordLibraryActivity.DictionaryReturn == 1 && wordItem != null
				&& mContext.getString(R.string.wordlibrary_newword).equals(wordItem.getSource())) {
			Cursor cursor = AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(),
					wordItem.getType() == 1 || wordItem.getType() == 3 ? "_id desc" : "English asc");
			((WordLibraryDataAdapter) wordItem.getLvData().getAdapter()).refresh(cursor);
		}
	}

	@Override
	public void receiveMessage(Object message) {
		// Messages that are not WordItem instances are ignored.
		if (message instanceof WordItem) {
			this.initialization((WordItem) message);
		}
	}

	@Override
	public void sendMessage(Container to, Object message) {

	}

}
