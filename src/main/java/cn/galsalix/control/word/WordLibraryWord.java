/*
 * Shows one vocabulary entry and lets the user study and manage it: the word, its meaning, an
 * example sentence, a difficulty label and a web or local-dictionary panel. A WordItem arrives
 * through receiveMessage, and initialization fills every view from it, bumps its study count and
 * picks the online or offline panel. Button handlers then act on that same wordItem: they play
 * sound, change its difficulty, copy it to the new-word library, edit it or delete it, and most of
 * them refresh the word list the item carries afterwards. Sentence audio runs on player, guarded
 * by a background watcher that stops it at the clip's end position through mHandler; word audio
 * runs on a separate wordPlayer, with TextToSpeech as the fallback.
 */
package cn.galsalix.control.word;

import android.app.Activity;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import cn.galsalix.model.word.DifficultDegreeAdapter;
import cn.galsalix.model.word.WordItem;
import cn.galsalix.model.word.WordLibraryDataAdapter;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.tool.FileTool;
import cn.galsalix.zdict.util.FileAccessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class WordLibraryWord extends LinearLayout implements Container,
		TextToSpeech.OnInitListener {

	/**
	 * Message code the watcher thread posts to mHandler when the sentence clip should stop;
	 * handleMessage reacts to no other code.
	 */
	public static final int ATENDPOSITION = 1;

	/**
	 * Layout inflated into this view by the constructor.
	 */
	private static final int LAYOUTID_CONTENTVIEW = R.layout.wordlibraryword;

	/**
	 * Receives the -1 and 1 messages from the up and down buttons, and supplies the container they
	 * are sent to.
	 */
	private ViewFlipperManager viewFlipperManager = null;

	private Context mContext = null;
	private LayoutInflater mInflater = null;

	/**
	 * Clip bounds in milliseconds, as MediaPlayer positions; play sets them and the watcher thread
	 * reads endPosition.
	 */
	private int beginPosition = 0;
	private int endPosition = 0;

	private Button btnUp = null;
	private Button btnDown = null;
	private Button btnPlaySentence = null;
	private WordLibraryWordWaitEndPosition waitEndPosition = null;
	/**
	 * Written on the UI thread and by the watcher thread, so it is volatile; true while a watcher
	 * is meant to keep polling the sentence clip.
	 */
	private volatile boolean isThreadRunning = false;
	/**
	 * Plays the sentence clip between its begin and end positions; created on the first play
	 * request.
	 */
	private MediaPlayer player = null;
	/**
	 * Plays the word's own sound file; kept apart from player so a word and a sentence clip never
	 * share one player.
	 */
	private MediaPlayer wordPlayer = null;
	private LinearLayout layoutSentence = null;

	private Button btnWord = null;
	private Button btnNewWord = null;
	private Button btnDifficultDegree = null;
	private Button btnTTS = null;
	private Button btnDeleteWord = null;

	private TextView tvEnglish = null;
	private TextView tvChinese = null;

	private Button btnSentence = null;
	private TextView tvEnglishSentence = null;
	private TextView tvChineseSentence = null;
	private Button btnSentenceOnline = null;
	private TextView tvSentenceOnline = null;
	public WebView wvSentenceOnline = null;

	/**
	 * The entry on screen; null until receiveMessage gets a WordItem, so handlers that read it
	 * need one to have arrived first.
	 */
	private WordItem wordItem = null;

	private PopupWindow pwDifficultDegree = null;
	private ListView lvDifficultDegree = null;
	private String[] arrayDifficultDegree = null;
	private DifficultDegreeAdapter difficultDegreeAdapter = null;

	/**
	 * Supplied from outside through setTextToSpeech; when it is null, playTTS shows an error
	 * dialog instead of speaking.
	 */
	private TextToSpeech mTextToSpeech = null;

	private ProgressBar progressBar = null;

	private LinearLayout layoutMenu = null;
	private Button btnMenuEn = null;
	private Button btnMenuCn = null;

	private LinearLayout layoutDifficultDegree = null;
	private EditText etChineseExplain = null;
	private EditText etEnglishExplain = null;
	private LinearLayout layoutEtChineseExplain = null;
	private ImageView ivEtChineseExplainHead = null;
	private RadioGroup rgDifficultDegree = null;
	private RadioButton rbDegree0 = null;
	private RadioButton rbDegree1 = null;
	private RadioButton rbDegree2 = null;
	private RadioButton rbDegree3 = null;
	/**
	 * Does nothing; the radio buttons are read only when the edit dialog is confirmed.
	 */
	private RadioGroup.OnCheckedChangeListener rgDifficultDegreeOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

		}
	};
	/**
	 * Switches the Chinese edit box frame and its head image between focused and normal drawables,
	 * so both parts always show the same state.
	 */
	private OnFocusChangeListener etChineseExplainOnFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				layoutEtChineseExplain
						.setBackgroundResource(R.drawable.bg_edittext_focused);
				ivEtChineseExplainHead
						.setBackgroundResource(R.drawable.bg_edittext_head_focused);
			} else {
				layoutEtChineseExplain
						.setBackgroundResource(R.drawable.bg_edittext_normal);
				ivEtChineseExplainHead
						.setBackgroundResource(R.drawable.bg_edittext_head_normal);
			}
		}
	};

	/**
	 * English text the database row is stored under; kept apart from wordItem so an edit that
	 * changes the English can still find its row.
	 */
	private String oldEnglish = "";

	/**
	 * Toggles both English views together; if either one is visible, both are hidden, and the menu
	 * button's drawable flips to match.
	 */
	private OnClickListener btnMenuEnOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (tvEnglish.getVisibility() == View.VISIBLE
					|| tvEnglishSentence.getVisibility() == View.VISIBLE) {
				hideEnglish();
				hideEnglishSentence();
				btnMenuEn.setBackgroundResource(R.drawable.selector_btnshowen);
			} else {
				showEnglish();
				showEnglishSentence();
				btnMenuEn.setBackgroundResource(R.drawable.selector_btnhideen);
			}
		}
	};

	/**
	 * Same toggle as the English one, for the Chinese word and Chinese sentence views.
	 */
	private OnClickListener btnMenuCnOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (tvChinese.getVisibility() == View.VISIBLE
					|| tvChineseSentence.getVisibility() == View.VISIBLE) {
				hideChinese();
				hideChineseSentence();
				btnMenuCn.setBackgroundResource(R.drawable.selector_btnshowcn);
			} else {
				showChinese();
				showChineseSentence();
				btnMenuCn.setBackgroundResource(R.drawable.selector_btnhidecn);
			}
		}
	};

	/**
	 * Decides what happens to each link tapped in the online panel.
	 */
	private WebViewClient wvSentenceOnlineClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {

			// The last four characters decide; a link such as .../hello.mp3 goes to the music
			// player instead of the page.
			if (url.substring(url.length() - 4).equals(".mp3")) {
				PlayMusicInterface.PlayMusic(url);
			} else {
				webView.loadUrl(url);
			}
			Log.i("#### WebView jump load ####", url);
			// Returning true tells the WebView the link is handled here, so it never opens outside
			// this view.
			return true;
		}
	};

	/**
	 * Hides the progress bar once a page reports full progress; loadSentenceOnline shows it again
	 * for the next page.
	 */
	private WebChromeClient wvSentenceOnlineChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView webView, int progress) {
			super.onProgressChanged(webView, progress);
			if (progress == 100) {
				if (progressBar.getVisibility() != View.GONE) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Any touch on the popup's content closes it; returning false lets the touch still reach the
	 * list, so the item click fires.
	 */
	private OnTouchListener pwDifficultDegreeOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (pwDifficultDegree.isShowing()) {
				pwDifficultDegree.dismiss();
			}
			// false keeps the event flowing to the list below.
			return false;
		}
	};

	/**
	 * Opens the difficulty list below the button; the adapter is built once from the cached,
	 * prefix-stripped labels.
	 */
	private OnClickListener btnDifficultDegreeOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (difficultDegreeAdapter == null) {
				difficultDegreeAdapter = new DifficultDegreeAdapter(mContext,
						getArrayDifficultDegree());
			}
			lvDifficultDegree.setAdapter(difficultDegreeAdapter);
			// Fixed width in pixels; the height follows the list.
			pwDifficultDegree.setWidth(110);
			pwDifficultDegree.setHeight(LayoutParams.WRAP_CONTENT);
			if (!pwDifficultDegree.isShowing()) {
				pwDifficultDegree.showAsDropDown(v);
			}
		}
	};

	/**
	 * Sends -1 to the data container; the manager routes it there.
	 */
	private OnClickListener btnUpOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same call as the down button but with -1.
			viewFlipperManager.sendMessage(
					viewFlipperManager
							.getContainer(WordLibraryActivity.CONTAINER_DATA_INDEX), -1);
		}
	};

	/**
	 * Sends 1 to the data container; the manager routes it there.
	 */
	private OnClickListener btnDownOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			viewFlipperManager.sendMessage(
					viewFlipperManager
							.getContainer(WordLibraryActivity.CONTAINER_DATA_INDEX), 1);
		}
	};

	/**
	 * Empty handler; clicks on the word button do nothing.
	 */
	private OnClickListener btnWordOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

		}
	};

	private OnClickListener btnSentenceOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

		}
	};

	/**
	 * Asks for confirmation before deleting; only the positive button calls deleteWordLibrary.
	 */
	private OnClickListener btnDeleteWordOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(
							mContext.getString(R.string.infomation_confirmdeleteword))
					.setMessage(
							mContext.getString(R.string.infomation_realydeleteword))
					.setPositiveButton(mContext.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									deleteWordLibrary();
								}
							})
					.setNegativeButton(mContext.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			dialog.show();
		}
	};

	/**
	 * Plays the stored or zipped sound file for the word; only when playSoundExists returns false
	 * is the word spoken by text-to-speech.
	 */
	private OnClickListener btnTTSOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// playSoundExists returns true even when a clip is already playing, so a second tap
			// then neither restarts the file nor speaks.
			if (!(playSoundExists(wordItem.getEnglish()))) {
				playTTS(wordItem.getEnglish());
			}
		}
	};

	/**
	 * Copies the current entry into the new-word library unless a row with the same English
	 * already exists there.
	 */
	private OnClickListener btnNewWordOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean isSuccessed = false;
			// The original library name is held so wordItem can be pointed at the new-word library
			// just for the insert.
			String tempsource = wordItem.getSource();
			String source = mContext
					.getString(R.string.wordlibrary_newword);
			// Duplicates are checked by English text only, inside the new-word library.
			boolean isexists = AppDatabaseApi.getInstance(mContext)
					.isWordExists(source, "English",
							wordItem.getEnglish(), null);
			if (isexists) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.infomation_wordalreadyexists),
						Toast.LENGTH_SHORT).show();
			} else {
				// addWordLibrary reads the source back from wordItem, so the library name is
				// swapped in before the call.
				wordItem.setSource(source);
				isSuccessed = AppDatabaseApi.getInstance(mContext).addWordLibrary(
						wordItem.getSource(), wordItem.getEnglish(),
						wordItem.getChinese(), wordItem.getDifficultdegree(),
						wordItem.getEnglishSentence(),
						wordItem.getChineseSentence(), "0", "0", "0",
						wordItem.getFile(), wordItem.getBeginPosition(),
						wordItem.getEndPosition(), "1", "0", "");
				if (isSuccessed) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.infomation_addnewwordlibrarytrue),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.infomation_addnewwordlibraryfalse),
							Toast.LENGTH_SHORT).show();
				}
				// Restored whether the insert worked or not, so getName and later database calls
				// still use the library the word was opened from.
				wordItem.setSource(tempsource);
			}
		}
	};

	/**
	 * Plays the sentence clip from the word's media file, or speaks the sentence when the item has
	 * no file and its type is 2.
	 */
	private OnClickListener btnPlaySentenceOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// null and empty both mean no media file.
			if (wordItem.getFile() != null
					&& !wordItem.getFile().equals("")) {
				if (player == null) {
					player = new MediaPlayer();
				}
				if (player.isPlaying()) {
					player.stop();
				}
				// Reset returns the player to idle, the only state in which play may call
				// setDataSource.
				player.reset();
				String filePath = wordItem.getFile();
				// A matching .mp3 next to an .mp4 is preferred: /x/clip.mp4 is played as
				// /x/clip.mp3 when that file exists.
				if (filePath.endsWith(".mp4")) {
					File mp3File = new File(filePath.replaceAll(".mp4", ".mp3"));
					if (mp3File.exists()) {
						filePath = mp3File.getAbsolutePath();
					}
				}

				// A missing file offers to remove the entry from its library rather than trying to
				// play.
				if (new File(filePath).exists()) {
					play(filePath, Integer.valueOf(wordItem.getBeginPosition()),
							Integer.valueOf(wordItem.getEndPosition()));
				} else {
					// The positive button removes the word from its own library. The negative
					// button leaves it.
					AlertDialog dialog = new AlertDialog.Builder(mContext)
							.setTitle(R.string.app_name)
							.setMessage("\u8d44\u6e90\u4e0d\u5b58\u5728\uff0c\u662f\u5426\u5220\u9664\uff1f")
							.setPositiveButton(
									"\u5220\u9664",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											AppDatabaseApi
											.getInstance(mContext)
											.delWordLibraryByEnglish(
													wordItem.getSource(),
													wordItem.getEnglish());
										}
									})
							.setNegativeButton(
									"\u4fdd\u7559",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					dialog.show();
				}
			} else {
				// With no file, only type 2 items speak their sentence; other types do nothing.
				if (wordItem.getType() == 2) {
					playTTS(wordItem.getEnglishSentence());
				}
			}
		}
	};

	/**
	 * Reloads the online page for the word, or hides the web panel and warns when there is no
	 * network.
	 */
	private OnClickListener btnSentenceOnlineOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The word is URL-encoded before it is appended to the base address, so spaces or
			// symbols in it keep the URL valid.
			if (isNetworkAvailable(mContext)) {
				loadSentenceOnline(
						wvSentenceOnline,
						Constants.URL_SENTENCEONLINE
								+ Uri.encode(wordItem.getEnglish()));
			} else {
				if (wvSentenceOnline.getVisibility() == View.VISIBLE) {
					wvSentenceOnline.setVisibility(View.INVISIBLE);
				}
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.infomation_networkerror),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Saves the picked difficulty on the item and in the database, then relabels the button.
	 */
	private AdapterView.OnItemClickListener lvDifficultDegreeOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			String difficultDegree = parent.getItemAtPosition(position)
					.toString();
			if (pwDifficultDegree.isShowing()) {
				pwDifficultDegree.dismiss();
			}
			// The in-memory item changes even if the database update below fails.
			wordItem.setDifficultdegree(difficultDegree);
			btnDifficultDegree
					.setText(new StringBuilder(mContext
							.getString(R.string.difficultdegree))
							.append(difficultDegree).toString());
			// The row is located by the item's library and English text.
			boolean isSuccessed = AppDatabaseApi.getInstance(mContext)
					.updateWordLibraryDifficultDegree(wordItem.getSource(),
							wordItem.getEnglish(), difficultDegree);
			if (isSuccessed) {
				UpdateWordListView();
			}
		}
	};

	/**
	 * Created on the thread that builds this view, so player stop and reset run there and not on
	 * the watcher thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Stops and resets the sentence player so it is idle for the next play request.
			case ATENDPOSITION:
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

	/**
	 * Builds the view tree and wires every listener; nothing is shown until a WordItem arrives
	 * through receiveMessage.
	 */
	public WordLibraryWord(Context context,
			ViewFlipperManager viewFlipperManager) {
		super(context);
		this.mContext = context;
		this.viewFlipperManager = viewFlipperManager;
		// Must come before setupViews, whose lookups search the views this call adds.
		setContentView(LAYOUTID_CONTENTVIEW);
		setupViews();
		initialization();
	}

	/**
	 * Inflates the layout and adds it as the only child, filling this view in both directions.
	 */
	private void setContentView(int layoutId) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}
		View view = mInflater.inflate(layoutId, null);
		// FILL_PARENT on both axes makes the inflated layout take this view's full size.
		addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Looks up the views, builds the menu bar, the difficulty popup and the edit form, and
	 * attaches all listeners.
	 */
	private void setupViews() {
		btnUp = (Button) findViewById(R.id.btn_up);
		btnDown = (Button) findViewById(R.id.btn_down);
		btnWord = (Button) findViewById(R.id.btn_word);
		btnNewWord = (Button) findViewById(R.id.btn_newword);
		btnDifficultDegree = (Button) findViewById(R.id.btn_difficultdegree);
		btnTTS = (Button) findViewById(R.id.btn_tts);
		btnDeleteWord = (Button) findViewById(R.id.btn_deleteword);
		tvEnglish = (TextView) findViewById(R.id.tv_english);
		tvChinese = (TextView) findViewById(R.id.tv_chinese);
		btnSentence = (Button) findViewById(R.id.btn_sentence);
		tvEnglishSentence = (TextView) findViewById(R.id.tv_englishsentence);
		tvChineseSentence = (TextView) findViewById(R.id.tv_chinesesentence);
		btnSentenceOnline = (Button) findViewById(R.id.btn_sentenceonline);
		tvSentenceOnline = (TextView) findViewById(R.id.tv_sentenceonline);
		wvSentenceOnline = (WebView) findViewById(R.id.wv_sentenceonline);
		progressBar = (ProgressBar) findViewById(R.id.pb_sentenceonline);
		btnPlaySentence = (Button) findViewById(R.id.btn_playsentence);
		layoutSentence = (LinearLayout) findViewById(R.id.layout_sentence);

		// The menu bar is inflated on its own and not added here; getMenu hands it to the caller.
		layoutMenu = (LinearLayout) mInflater.inflate(
				R.layout.wordlibraryword_menu, null)
				.findViewById(R.id.layout_menu);
		btnMenuEn = (Button) layoutMenu.findViewById(R.id.btn_en);
		btnMenuCn = (Button) layoutMenu.findViewById(R.id.btn_cn);
		btnMenuEn.setOnClickListener(btnMenuEnOnCLickListener);
		btnMenuCn.setOnClickListener(btnMenuCnOnCLickListener);
		btnMenuEn.setBackgroundResource(R.drawable.selector_btnhideen);
		btnMenuCn.setBackgroundResource(R.drawable.selector_btnhidecn);

		// The difficulty list lives in a popup rather than in this layout.
		View view = mInflater.inflate(R.layout.difficultdegree, null);
		lvDifficultDegree = (ListView) view
				.findViewById(R.id.lv_difficultdegree);
		pwDifficultDegree = new PopupWindow(view);

		// JavaScript and zoom are on and the app cache off for the online panel.
		WebSettings webSettings = wvSentenceOnline.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setSupportZoom(true);
		wvSentenceOnline
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wvSentenceOnline.setWebViewClient(wvSentenceOnlineClient);
		wvSentenceOnline.setWebChromeClient(wvSentenceOnlineChromeClient);

		btnDifficultDegree
				.setOnClickListener(btnDifficultDegreeOnClickListener);
		btnTTS.setOnClickListener(btnTTSOnClickListener);
		btnNewWord.setOnClickListener(btnNewWordOnClickListener);
		btnWord.setOnClickListener(btnWordOnClickListener);
		btnDeleteWord.setOnClickListener(btnDeleteWordOnClickListener);
		btnUp.setOnClickListener(btnUpOnClickListener);
		btnDown.setOnClickListener(btnDownOnClickListener);
		btnSentence.setOnClickListener(btnSentenceOnClickListener);
		btnSentenceOnline
				.setOnClickListener(btnSentenceOnlineOnClickListener);
		btnPlaySentence.setOnClickListener(btnPlaySentenceOnClickListener);

		// Focusable and outside-touchable let the popup take the list's clicks and close when
		// touched outside.
		pwDifficultDegree.setFocusable(true);
		pwDifficultDegree.setOutsideTouchable(true);
		pwDifficultDegree.getContentView().setOnTouchListener(
				pwDifficultDegreeOnTouchListener);
		lvDifficultDegree
				.setOnItemClickListener(lvDifficultDegreeOnItemClickListener);

		// Form for the edit dialog, inflated once and reused on every edit.
		layoutDifficultDegree = (LinearLayout) mInflater.inflate(
				R.layout.medialibrarysubtitlewordadd, null);
		layoutEtChineseExplain = (LinearLayout) layoutDifficultDegree
				.findViewById(R.id.layout_etchineseexplain);
		ivEtChineseExplainHead = (ImageView) layoutDifficultDegree
				.findViewById(R.id.iv_etchineseexplainhead);
		etEnglishExplain = (EditText) layoutDifficultDegree
				.findViewById(R.id.et_etenglishexplain);
		etChineseExplain = (EditText) layoutDifficultDegree
				.findViewById(R.id.et_chineseexplain);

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
		// Gives the group a checked button from the start.
		rbDegree0.setChecked(true);
		rgDifficultDegree
				.setOnCheckedChangeListener(rgDifficultDegreeOnCheckedChangeListener);
		etChineseExplain
				.setOnFocusChangeListener(etChineseExplainOnFocusChangeListener);
	}

	private void initialization() {

	}

	/**
	 * Shows a newly received entry and records one more study of it.
	 */
	private void initialization(WordItem wordItem) {
		this.wordItem = wordItem;
		// Captured before any edit, so editWordLibrary can find the row by its original English.
		oldEnglish = this.wordItem.getEnglish();
		// The count is stored as text; "4" becomes "5" here and is then written back to the
		// database.
		this.wordItem.setStudyTimes(String.valueOf(Integer
				.valueOf(this.wordItem.getStudyTimes()) + 1));
		AppDatabaseApi.getInstance(mContext).updateWordLibraryStudyTimes(
				this.wordItem.getSource(), this.wordItem.getEnglish(),
				this.wordItem.getStudyTimes());
		clear();
		// An entry with no English sentence hides the whole sentence block.
		if (this.wordItem.getEnglishSentence().equals("")) {
			layoutSentence.setVisibility(View.GONE);
		} else {
			layoutSentence.setVisibility(View.VISIBLE);
		}
		String source = mContext
				.getString(R.string.wordlibrary_newword);
		// An entry already in the new-word library hides the button that would copy it there.
		if (this.wordItem.getSource().equals(source)) {
			btnNewWord.setVisibility(View.GONE);
		} else {
			btnNewWord.setVisibility(View.VISIBLE);
		}
		tvEnglish.setText(this.wordItem.getEnglish());
		tvChinese.setText(this.wordItem.getChinese());
		btnDifficultDegree.setText(new StringBuilder(mContext
				.getString(R.string.difficultdegree)).append(
						this.wordItem.getDifficultdegree()).toString());
		tvEnglishSentence.setText(this.wordItem.getEnglishSentence());
		tvChineseSentence.setText(this.wordItem.getChineseSentence());
		// Online: the web panel shows the page for the word. Offline: the local dictionary text
		// goes into tvSentenceOnline and the web panel is hidden.
		if (isNetworkAvailable(mContext)) {
			if (wvSentenceOnline.getVisibility() != View.VISIBLE) {
				wvSentenceOnline.setVisibility(View.VISIBLE);
			}
			loadSentenceOnline(wvSentenceOnline,
					Constants.URL_SENTENCEONLINE
							+ Uri.encode(this.wordItem.getEnglish()));
		} else {
			// Offline: look the word (or its stem without a common suffix) up in the local dictionary file
			String word = this.wordItem.getEnglish();
			String wordDefinition = "";

			// The table is named by the word's first character plus _t, so "apple" is looked up in
			// a_t; the English text must therefore be non-empty.
			String tableName = new StringBuilder(word.substring(0, 1))
					.append("_t").toString();
			// A non-null result holds the definition's byte offset in index[0] and its byte length
			// in index[1].
			long[] index = AppDatabaseApi.getInstance(mContext).queryTable(
					tableName, word);
			if (index == null) {
				// Fallbacks run only while nothing is found, each on the full word: "walked" tries
				// walked, then walke (drops d), then walk (drops ed); "running" ends at runn after
				// dropping ing.
				if (word.endsWith("s") || word.endsWith("d")) {
					index = AppDatabaseApi.getInstance(mContext).queryTable(
							tableName, word.substring(0, word.length() - 1));
				}
			}
			if (index == null) {
				// Two-letter suffixes are tried only after the one-letter cut failed.
				if (word.endsWith("ed") || word.endsWith("es")) {
					index = AppDatabaseApi.getInstance(mContext).queryTable(
							tableName, word.substring(0, word.length() - 2));
				}
			}
			if (index == null) {
				// Three-letter suffix is the last try; if it fails too, the panel text stays
				// empty.
				if (word.endsWith("ing")) {
					index = AppDatabaseApi.getInstance(mContext).queryTable(
							tableName, word.substring(0, word.length() - 3));
				}
			}
			// Reads exactly index[1] bytes starting at index[0] from the dictionary file and
			// decodes them as UTF-8.
			if (index != null) {
				try {
					File dictFile = new File(FileTool.getSdcardFile()
							.getAbsolutePath()
							+ File.separator
							+ "GalsaLix"
							+ File.separator
							+ "WordLibrary" + File.separator + "GalsaLix.dict");
					FileAccessor in = new FileAccessor(dictFile, "r");
					// The length is cast to int, so a single definition must fit in an int-sized
					// array.
					byte[] bytes = new byte[(int) index[1]];
					in.seek(index[0]);
					in.read(bytes);
					in.close();
					wordDefinition = new String(bytes, "UTF-8");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			tvSentenceOnline.setText(wordDefinition);
			if (wvSentenceOnline.getVisibility() == View.VISIBLE) {
				wvSentenceOnline.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns true when the word's sound is available as a file or inside its letter archive, and
	 * starts it unless wordPlayer is already playing; returns false when neither source has it or
	 * loading fails.
	 */
	private boolean playSoundExists(String english) {
		char c = english.charAt(0);
		File file = new File(FileTool.getSdcardFile().getAbsoluteFile()
				+ File.separator + "GalsaLix" + File.separator + "Sound"
				+ File.separator + c + File.separator + english + ".mp3");
		File zipSoundFile = new File(FileTool.getSdcardFile().getAbsoluteFile()
				+ File.separator + "GalsaLix" + File.separator + "Sound"
				+ File.separator + c + ".zip");
		boolean ret = false;
		// The loose file wins over the archive: for "apple", Sound/a/apple.mp3 is used before
		// Sound/a.zip.
		if (file.exists()) {
			ret = true;
			if (wordPlayer == null) {
				wordPlayer = new MediaPlayer();
			}
			// setDataSource is only valid on an idle player, so a new clip is loaded only when
			// nothing is playing, after a reset that also drops a preparation still running.
			if (!wordPlayer.isPlaying()) {
				try {
					wordPlayer.reset();
					wordPlayer.setDataSource(file.getAbsolutePath());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				// The listeners reset on completion and start once asynchronous preparation ends,
				// so the UI thread never waits for decoding.
				wordPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				MediaPlayer.OnCompletionListener wordOnCompletionListener = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						wordPlayer.reset();
					}
				};
				MediaPlayer.OnPreparedListener wordOnPreparedListener = new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						wordPlayer.start();
					}
				};
				wordPlayer.setOnCompletionListener(wordOnCompletionListener);
				wordPlayer.setOnPreparedListener(wordOnPreparedListener);
				wordPlayer.prepareAsync();
				// Repeats the true set above; the result for an existing file does not depend on
				// playback starting.
				ret = true;
			}
		} else if (zipSoundFile.exists()) {
			// Extract the word's sound from the archive of its first letter
			File myFilePath = new File(FileTool.getSdcardFile()
					.getAbsoluteFile()
					+ File.separator
					+ "GalsaLix"
					+ File.separator
					+ "Sound"
					+ File.separator
					+ c
					+ File.separator);
			// The letter directory must exist before the extracted file can be written into it.
			if (!myFilePath.exists()) {
				myFilePath.mkdir();
			}
			try {
				ZipFile zipFile = new ZipFile(zipSoundFile);
				// Entries are looked up by bare file name, so the archive must hold apple.mp3 at
				// its root for "apple".
				ZipEntry zipEntry = zipFile.getEntry(english + ".mp3");
				// A missing entry returns ret, which is still false here, so the caller falls back
				// to text-to-speech.
				if (zipEntry == null) {
					zipFile.close();
					return ret;
				}
				InputStream inputStream = zipFile.getInputStream(zipEntry);
				OutputStream fileOutputStream = new FileOutputStream(
						FileTool.getSdcardFile().getAbsoluteFile()
								+ File.separator + "GalsaLix"
								+ File.separator + "Sound" + File.separator + c
								+ File.separator + english + ".mp3");
				int len = 0;
				// Copies in 50 KB blocks until read reports no more data.
				byte[] b = new byte[50 * 1024];
				while ((len = inputStream.read(b)) > 0) {
					fileOutputStream.write(b, 0, len);
				}
				fileOutputStream.close();
				inputStream.close();
				zipFile.close();
			} catch (ZipException e) {
				e.printStackTrace();
				file.delete();// 解压失败时不留下不完整的文件
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();// 解压失败时不留下不完整的文件
				return false;
			}
			// Once extracted, the file plays just like the loose-file case above, and later taps
			// find it directly.
			ret = true;
			if (wordPlayer == null) {
				wordPlayer = new MediaPlayer();
			}
			// Same load-and-start sequence as the loose-file branch, now on the freshly written
			// file.
			if (!wordPlayer.isPlaying()) {
				try {
					wordPlayer.reset();
					wordPlayer.setDataSource(file.getAbsolutePath());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				wordPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				MediaPlayer.OnCompletionListener wordOnCompletionListener = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						wordPlayer.reset();
					}
				};
				MediaPlayer.OnPreparedListener wordOnPreparedListener = new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						wordPlayer.start();
					}
				};
				wordPlayer.setOnCompletionListener(wordOnCompletionListener);
				wordPlayer.setOnPreparedListener(wordOnPreparedListener);
				wordPlayer.prepareAsync();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Loads a file into the already reset player and prepares it asynchronously; playback starts
	 * in onPrepared, not here.
	 */
	private void play(String file, int beginPosition, int endPosition) {
		this.beginPosition = beginPosition;
		this.endPosition = endPosition;
		try {
			player.setDataSource(file);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					player.reset();
				}
			};
			MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// A single watcher Runnable is reused for every clip; each playback starts a
					// new thread running it.
					if (waitEndPosition == null) {
						waitEndPosition = new WordLibraryWordWaitEndPosition();
					}
					// If a watcher from the previous clip still has the flag set when preparation
					// ends, the new clip is not started: the flag is cleared and the player reset.
					if (isThreadRunning) {
						isThreadRunning = false;
						player.reset();
					} else {
						try {
							// Blocks the thread that delivers onPrepared for 600 ms before seeking
							// and starting.
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						player.seekTo(beginPosition);
						player.start();
						isThreadRunning = true;
						// The flag is set before the thread starts so the watcher's loop condition
						// is true on its first check.
						new Thread(waitEndPosition).start();
					}
				}
			};
			player.setOnCompletionListener(onCompletionListener);
			player.setOnPreparedListener(onPreparedListener);
			// Errors from setDataSource are only logged, leaving the player unprepared and silent.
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
	 * Speaks non-empty text through the injected engine, shows an error dialog when there is no
	 * engine, and a toast for null or empty text.
	 */
	private void playTTS(String ttsString) {
		if (ttsString != null && !ttsString.equals("")) {
			if (mTextToSpeech != null) {
				// QUEUE_ADD appends to anything already being spoken instead of cutting it off.
				mTextToSpeech.speak(ttsString, TextToSpeech.QUEUE_ADD, null);
			} else {
				// The dialog only informs; its button does nothing else.
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle(
								mContext.getString(R.string.infomation_ttserror))
						.setMessage(
								mContext.getString(R.string.infomation_isdownload))
						.setPositiveButton(mContext.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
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

	public void showChinese() {
		tvChinese.setVisibility(View.VISIBLE);
	}

	public void showChineseSentence() {
		tvChineseSentence.setVisibility(View.VISIBLE);
	}

	public void hideChinese() {
		tvChinese.setVisibility(View.INVISIBLE);
	}

	public void hideChineseSentence() {
		tvChineseSentence.setVisibility(View.INVISIBLE);
	}

	public void showEnglish() {
		tvEnglish.setVisibility(View.VISIBLE);
	}

	public void showEnglishSentence() {
		tvEnglishSentence.setVisibility(View.VISIBLE);
	}

	public void hideEnglish() {
		tvEnglish.setVisibility(View.INVISIBLE);
	}

	public void hideEnglishSentence() {
		tvEnglishSentence.setVisibility(View.INVISIBLE);
	}

	/**
	 * Blanks the labels and stops the web panel before a new entry is shown, so no text or page
	 * from the previous word remains.
	 */
	private void clear() {
		btnDifficultDegree.setText(mContext.getString(R.string.difficultdegree));
		tvEnglish.setText(null);
		tvChinese.setText(null);
		tvEnglishSentence.setText(null);
		tvChineseSentence.setText(null);
		wvSentenceOnline.stopLoading();
		wvSentenceOnline.clearView();
	}

	/**
	 * Shows the progress bar and panel, drops any page in progress, then loads url into webView;
	 * the progress callback hides the bar at 100.
	 */
	public void loadSentenceOnline(WebView webView, String url) {
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(VISIBLE);
		}
		if (wvSentenceOnline.getVisibility() == View.INVISIBLE) {
			wvSentenceOnline.setVisibility(VISIBLE);
		}
		// Stopping and clearing first keeps a slow previous page from replacing the new one.
		wvSentenceOnline.stopLoading();
		wvSentenceOnline.clearView();
		webView.loadUrl(url);
	}

	// Stops sentence playback once the end position is reached
	class WordLibraryWordWaitEndPosition implements Runnable {
		/**
		 * Polls the sentence player every 200 ms and ends when the clip reaches endPosition, stops
		 * playing, the player is null, the flag is cleared elsewhere, or the thread is
		 * interrupted.
		 */
		@Override
		public void run() {
			// Clearing isThreadRunning from any thread ends the loop at its next check, within
			// about one 200 ms sleep.
			while (!Thread.currentThread().isInterrupted() && isThreadRunning) {
				try {
					Thread.sleep(200);
					if (player != null) {
						if (player.isPlaying()) {
							// With an end of 5000 ms, the first poll that reads 5000 or more ends
							// the loop and asks for a stop.
							if (player.getCurrentPosition() >= Integer
									.valueOf(endPosition)) {
								isThreadRunning = false;
								mHandler.sendEmptyMessage(ATENDPOSITION);
							}
						} else {
							// Playback that already stopped, such as at the end of the file, also
							// ends the watcher.
							isThreadRunning = false;
						}
					} else {
						isThreadRunning = false;
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// The stop and reset run on mHandler's thread, which also sets the player up.
			if (player != null) {
				mHandler.sendEmptyMessage(ATENDPOSITION);
			}
		}
	}

	/**
	 * Sets US English on the injected engine once it is ready; reads mTextToSpeech, so the engine
	 * must be set before this callback runs.
	 */
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Missing data or an unsupported language only produces a toast; the engine stays
			// assigned.
			int result = mTextToSpeech.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(mContext, mContext.getString(R.string.infomation_nolocaleus), 0).show();
			}
		}
	}

	@SuppressWarnings("unused")
	private void downloadTTS(Context context) {
		Intent intent = new Intent();
		intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
		context.startActivity(intent);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {
		// Clearing the flag ends the watcher loop, and its final message stops the sentence
		// player.
		if (isThreadRunning) {
			isThreadRunning = false;
		}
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

	/**
	 * Releases the text-to-speech engine held in mTextToSpeech.
	 */
	@Override
	public void onDestroy() {
		if (mTextToSpeech != null) {
			mTextToSpeech.shutdown();
		}
	}

	@Override
	public void sendMessage(Container to, Object object) {

	}

	/**
	 * The entry point for new content; any object other than a WordItem is ignored.
	 */
	@Override
	public void receiveMessage(Object object) {
		// Each WordItem received counts as one more study of that word.
		if (object instanceof WordItem) {
			initialization((WordItem) object);
		}
	}

	@Override
	public boolean toContainer(Container to, Object object) {
		return false;
	}

	/**
	 * Returns the engine set through setTextToSpeech, or null.
	 */
	public TextToSpeech getTextToSpeech() {
		return mTextToSpeech;
	}

	/**
	 * The engine given here is used by playTTS, configured in onInit and shut down in onDestroy.
	 */
	public void setTextToSpeech(TextToSpeech textToSpeech) {
		mTextToSpeech = textToSpeech;
	}

	/**
	 * Returns the language toggle bar inflated in setupViews; this view does not add it to its own
	 * layout.
	 */
	@Override
	public View getMenu() {
		return layoutMenu;
	}

	/**
	 * True only when there is an active network and it reports itself available.
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isAvailable());
	}

	/**
	 * Loads the difficulty labels once and caches them with the first copy of the prefix removed,
	 * so an entry of prefix plus 2 becomes 2.
	 */
	public String[] getArrayDifficultDegree() {
		if (arrayDifficultDegree == null) {
			arrayDifficultDegree = mContext.getResources().getStringArray(
					R.array.word_difficultdegree);
			int length = arrayDifficultDegree.length;
			for (int i = 0; i < length; i++) {
				// replaceFirst takes its first argument as a regular expression, and removes only
				// the first match in each label.
				arrayDifficultDegree[i] = arrayDifficultDegree[i].replaceFirst(
						mContext.getString(R.string.difficultdegree), "");
			}
		}
		return arrayDifficultDegree;
	}

	/**
	 * Returns the library of the current entry, so it needs a WordItem to have been received.
	 */
	@Override
	public String getName() {
		return wordItem.getSource();
	}

	/**
	 * Replaces any existing items with the word menu; mContext must be an Activity for the cast.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu) {
		if (menu != null) {
			menu.clear();
		}
		((Activity) mContext).getMenuInflater().inflate(R.menu.word, menu);
	}

	/**
	 * Handles the word menu: edit opens a dialog over the English and Chinese text, delete asks
	 * before removing the entry.
	 */
	@Override
	public void onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_word_setting_edit:
			// The form was inflated once and may still sit in the previous dialog; a view with a
			// parent cannot be added to a new one, so it is detached first.
			if (layoutDifficultDegree.getParent() != null) {
				((ViewGroup) layoutDifficultDegree.getParent()).removeAllViews();
			}

			// The stored difficulty must parse as an integer; a value other than 0 to 3 leaves
			// whichever button was checked before.
			int difficultdegree = Integer.parseInt(wordItem
					.getDifficultdegree());
			if (difficultdegree == 0) {
				rbDegree0.setChecked(true);
			} else if (difficultdegree == 1) {
				rbDegree1.setChecked(true);
			} else if (difficultdegree == 2) {
				rbDegree2.setChecked(true);
			} else if (difficultdegree == 3) {
				rbDegree3.setChecked(true);
			}
			// All four buttons are hidden, so the dialog edits only the text and the current
			// difficulty is carried through unchanged.
			rbDegree0.setVisibility(View.GONE);
			rbDegree1.setVisibility(View.GONE);
			rbDegree2.setVisibility(View.GONE);
			rbDegree3.setVisibility(View.GONE);
			// The boxes start from what is on screen, not from the database.
			etEnglishExplain.setText(tvEnglish.getText());
			etChineseExplain.setText(tvChinese.getText());

			AlertDialog dialog = new AlertDialog.Builder(mContext)
			.setTitle(R.string.infomation_editchineseexplain)
			.setView(layoutDifficultDegree)
			.setPositiveButton(mContext.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Stays null only if no button is checked, which setup prevents by
							// checking rbDegree0.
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
							// The item is updated before the database call so editWordLibrary can
							// read the new values.
							wordItem
									.setEnglish(etEnglishExplain
											.getText().toString());
							wordItem
									.setChinese(etChineseExplain
											.getText().toString());
							wordItem.setDifficultdegree(difficultDegree);
							// Only the English and Chinese text reach the database here; the
							// difficulty set on the item is kept in memory.
							editWordLibrary();
							tvEnglish.setText(etEnglishExplain.getText()
									.toString());
							tvChinese.setText(etChineseExplain.getText()
									.toString());
							UpdateWordListView();
						}
					})
			.setNegativeButton(mContext.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			dialog.show();
			break;
		// Same confirmation flow as the delete button.
		case R.id.menu_word_setting_delete:
			AlertDialog deleteDialog = new AlertDialog.Builder(mContext)
			.setTitle(mContext.getString(R.string.infomation_confirmdeleteword))
			.setMessage(
					mContext.getString(R.string.infomation_realydeleteword))
					.setPositiveButton(mContext.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									deleteWordLibrary();
								}
							})
							.setNegativeButton(mContext.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {

										}
									}).create();
			deleteDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the edited English and Chinese text to the row found by library and oldEnglish, with
	 * a toast for each outcome.
	 */
	private void editWordLibrary() {
		// oldEnglish is the key, so a row renamed from "colour" to "color" is still found under
		// "colour".
		boolean isSuccessed = AppDatabaseApi.getInstance(mContext).updateWordLibraryChinese(
				wordItem.getSource(), oldEnglish, wordItem.getEnglish(),
				wordItem.getChinese());
		if (isSuccessed) {
			// After a successful save the new English becomes the key for the next edit; on
			// failure the old key is kept.
			oldEnglish = wordItem.getEnglish();
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.infomation_editwordtrue),
							Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.infomation_editwordfalse),
							Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Removes the current entry from its library by English text and refreshes the list only on
	 * success.
	 */
	private void deleteWordLibrary() {
		boolean isSuccessed = AppDatabaseApi.getInstance(mContext).delWordLibraryByEnglish(
				wordItem.getSource(), wordItem.getEnglish());
		if (isSuccessed) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.infomation_deletewordtrue),
							Toast.LENGTH_SHORT).show();
			UpdateWordListView();

		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.infomation_deletewordfalse),
							Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reloads the entry's library from the database and pushes the new cursor into the list
	 * adapter the item carries.
	 */
	private void UpdateWordListView() {
		String cursorSort = "English asc";
		// Types 1 and 3 list newest rows first by _id; type 2 and any other type sort by English
		// text.
		switch (wordItem.getType()) {
		case 1:
			cursorSort = "_id desc";
			break;
		case 2:
			cursorSort = "English asc";
			break;
		case 3:
			cursorSort = "_id desc";
			break;
		default:
			break;
		}
		// The list's adapter must be a WordLibraryDataAdapter, which receives the new cursor
		// through refresh.
		Cursor cursor = AppDatabaseApi.getInstance(mContext).getWordLibrary(
				wordItem.getSource(), cursorSort);
		WordLibraryDataAdapter w = (WordLibraryDataAdapter) wordItem
				.getLvData().getAdapter();
		w.refresh(cursor);
	}

}
