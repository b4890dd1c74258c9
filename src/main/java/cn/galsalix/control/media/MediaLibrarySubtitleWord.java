/*
 * Shows one subtitle line for study and lets the user pick words from it, look them up, hear them,
 * record their own voice and save a word or the sentence to a word library. Another container
 * drives it through receiveMessage: a String[] sets the mark-line state and a WordItem fills the
 * view, either splitting the English sentence into clickable words or, once a word is chosen,
 * loading an online page or a local dictionary definition. Sentence playback seeks a shared
 * MediaPlayer to the item's begin position, and a background Runnable polls it until the end
 * position, posting to mHandler to stop and to schedule repeats. Fields such as wordItem, source,
 * sentenceFile and recordingFile are reset for each WordItem and read by the button listeners, so
 * a WordItem must arrive before the buttons are used.
 */
package cn.galsalix.control.media;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.control.Container;
import cn.galsalix.control.ViewFlipperManager;
import cn.galsalix.model.Constants;
import cn.galsalix.model.media.PlayMusicInterface;
import cn.galsalix.model.media.PlayTimesAdapter;
import cn.galsalix.model.word.WordItem;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.tool.FileTool;
import cn.galsalix.zdict.util.FileAccessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * MVC 控制器
 *
 */
public class MediaLibrarySubtitleWord extends LinearLayout
				implements Container, TextToSpeech.OnInitListener, ActivityCompat.OnRequestPermissionsResultCallback{ 
	/**
	 * Root layout, inflated once by the constructor into this LinearLayout.
	 */
	private static final int LAYOUTID_CONTENTVIEW = R.layout.medialibrarysubtitleword;
	
	/** 英文单词匹配 **/
	public static final String PATTERN_ENGLISHWORD = "[a-zA-Z]+[[/-]{1}[a-zA-Z]+]*";
	
	/**
	 * Routes mark-line and up/down messages to the player or the subtitle container, chosen by the
	 * manager's current character.
	 */
	private ViewFlipperManager viewFlipperManager = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Current item, replaced by each WordItem passed to receiveMessage and read by the word,
	 * library and playback listeners, so those listeners expect it to be non-null.
	 */
	private WordItem wordItem = null;
	/**
	 * Begin and end of the sentence in milliseconds; playSentence saves them, with file, so the
	 * repeat round scheduled by the polling thread replays the same span.
	 */
	private int beginPosition = 0;
	/** 单词结束时间 **/
	private int endPosition = 0;
	/** TTS **/
	private TextToSpeech mTextToSpeech = null;
	/**向上按钮**/
	private Button btnUp = null;
	/**向下按钮**/
	private Button btnDown = null;
	/**操作菜单布局**/
	private LinearLayout layoutMenu = null;
	/**逐句循环**/
	private Button btnSentenceCycleRead = null;
	/**英汉显示控制菜单**/
	private Button btnMenuEn = null;
	private Button btnMenuCn = null;
	/**单词布局**/
	private HorizontalScrollView hsvSubtitleWord = null;
	/**例句结束位置监听**/
	private MediaLibrarySubtitleWordWaitEndPosition waitEndPosition = null;
	/**难易度布局**/
	private LinearLayout layoutDifficultDegree = null;
	/** 赛选生词 **/
	private Button btnMarkLine = null;
	/**中文和在线例句容器**/
	private TextView tvChineseSentence = null;
	/**
	 * Holds the last word TextView built by initialization(String[]); each click handler reads its
	 * own view argument instead.
	 */
	private TextView tvSubtitleWord = null;
	private LinearLayout layoutHsvContainer = null;
	private ScrollView svContainer = null;
	/**例句播放监听线程是否运行**/
	private volatile boolean isThreadRunning = false;
	/**选中的单词**/
	private TextView tvWord = null;
	/**中文釋義**/
	private EditText etChineseExplain = null;
	/**
	 * Prefilled with the word or the sentence by the add dialogs; its text becomes the saved
	 * English when OK is pressed.
	 */
	private EditText etEnglishExplain = null;
	/**在线例句**/
	private Button btnSentenceOnline = null;
	/**操作按钮**/
	private Button btnPlaySentence = null;
	private Button btnAddWordLibrary = null;
	private Button btnAddSentenceLibrary = null;
	/** TTS **/
	private Button btnTTS = null;
	/** 发音 **/
	private MediaPlayer wordPlayer = null;
	/**播放次数**/
	private PlayTimesAdapter playTimesAdapter = null;
	private Button btnPlayTimes = null;
	private PopupWindow pwPlayTimes = null;
	/**
	 * When checked, each further word click appends to the current English with a space, building
	 * a phrase.
	 */
	private CheckBox cbSelectWordGroup = null;
	/**播放次数菜单项**/
	private String[] arrayPlayTimes = {"1","3","6","9","15"};
	private ListView lvPlayTimes = null;
	/**
	 * Rounds chosen in the popup; it stays 0 until a choice is made, which the polling thread
	 * treats as a single play.
	 */
	private int playTimes = 0;
	/**
	 * Rounds played so far for the current sentence; btnPlaySentence sets it to 0, and it goes
	 * back to 0 after the last round.
	 */
	private int alreadyPlayTimes = 0;
	/**录音按钮**/
	private Button btnHoldRecording = null;
	private Button btnPlayRecord = null;
	private Button btnCyclePlay = null;
	/**在线例句网络视图**/
	public WebView wvSentenceOnline = null;
	/**
	 * Shown when a page load starts and hidden by the chrome client at 100 percent progress.
	 */
	private ProgressBar progressBar = null;
	/**难易度组**/
	private RadioGroup rgDifficultDegree = null;
	private RadioButton rbDegree0 = null;
	private RadioButton rbDegree1 = null;
	private RadioButton rbDegree2 = null;
	private RadioButton rbDegree3 = null;
	/** 录音需要临时文件 **/
	public String tempFile = null;
	/** 录音文件 **/
	private File recordingFile = null;
	/** 视频播放音频文件 **/
	private File sentenceFile = null;
	/** 播放器 **/
	private MediaPlayer player = null;
	/** 录音器 **/
	private MediaRecorder recorder = null;
	
	private LinearLayout layoutEtChineseExplain = null;
	private ImageView ivEtChineseExplainHead = null;
	/**
	 * Made visible while the record button is held down.
	 */
	private RelativeLayout layoutRecordingCover = null;
	/**播放文件源**/
	private String source = null;
	/**播放文件源**/
	private String file = null;
	/** 生词小标 **/
	private String[] markLineInfo = null;
	/**
	 * Shows the offline dictionary definition, or a prompt while no word is chosen.
	 */
	private TextView tvSentenceOnline = null;
	/** 本页面英文句子 **/
	private String englishSentence = "";
	
	/** 停止时间 **/
	public static final int ATENDPOSITION = 1;
	
	/**
	 * Inflates the layout and wires the listeners; nothing is shown until receiveMessage delivers
	 * a WordItem.
	 */
	public MediaLibrarySubtitleWord(Context context, ViewFlipperManager viewFlipperManager) {
		super(context);
		
		this.mContext = context;
		this.viewFlipperManager = viewFlipperManager;
		this.setContentView(LAYOUTID_CONTENTVIEW);
		this.setupViews();
		initialization();
	}
	
	/**
	 * Loads a different view layout.
	 */
	private void setContentView(int layoutResID) {
		// The inflater is created on first use and kept for the later inflations in setupViews and
		// for the word list.
		if(mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}//endif
		View view = mInflater.inflate(layoutResID, null);
		addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Finds all subviews,Initialize the Member variables and assigns listeners to widgets(Buttons, ToggleButtons, etc).
	 */
	private void setupViews() {
		
		this.hsvSubtitleWord = (HorizontalScrollView) findViewById(R.id.hsv_subtitle_word);
		this.layoutHsvContainer = (LinearLayout) findViewById(R.id.layout_hsvcontainer);
		this.btnUp = (Button) findViewById(R.id.btn_up);
		this.btnDown = (Button) findViewById(R.id.btn_down);
		this.svContainer = (ScrollView) findViewById(R.id.sv_container);
		this.btnTTS = (Button) findViewById(R.id.btn_tts);
		this.tvWord = (TextView) findViewById(R.id.tv_word);
		this.btnAddWordLibrary = (Button) findViewById(R.id.btn_addwordlibrary);
		this.btnAddSentenceLibrary = (Button) findViewById(R.id.btn_addsentencelibrary);
		this.btnPlayTimes = (Button) findViewById(R.id.btn_playtimes);
		this.btnSentenceOnline = (Button) findViewById(R.id.btn_sentenceonline);
		this.btnPlaySentence = (Button) findViewById(R.id.btn_playsentence);
		this.btnHoldRecording = (Button) findViewById(R.id.btn_holdrecording);
		this.btnPlayRecord = (Button) findViewById(R.id.btn_playrecord);
		this.btnCyclePlay = (Button) findViewById(R.id.btn_cycleplay);
		// btnCyclePlay starts with visibility GONE; its click listener is still set below.
		this.btnCyclePlay.setVisibility(GONE);
		this.btnMarkLine = (Button) findViewById(R.id.btn_markline);
		this.tvChineseSentence = (TextView) findViewById(R.id.tv_chinesesentence);
		this.wvSentenceOnline = (WebView) findViewById(R.id.wv_sentenceonline);
		this.tvSentenceOnline = (TextView) findViewById(R.id.tv_sentenceonline);
		this.progressBar = (ProgressBar) findViewById(R.id.pb_sentenceonline);
		this.layoutRecordingCover = (RelativeLayout) findViewById(R.id.layout_recordingcover);
		this.cbSelectWordGroup = (CheckBox) findViewById(R.id.cb_selectwordgroup);
		
		// Dialog body shared by both add dialogs; it is not attached here, and each dialog
		// detaches it from its earlier parent before reusing it.
		this.layoutDifficultDegree = (LinearLayout) mInflater.inflate(R.layout.medialibrarysubtitlewordadd, null);
		
		this.layoutEtChineseExplain = (LinearLayout) this.layoutDifficultDegree.findViewById(R.id.layout_etchineseexplain);
		this.ivEtChineseExplainHead = (ImageView) this.layoutDifficultDegree.findViewById(R.id.iv_etchineseexplainhead);
		this.etChineseExplain = (EditText) this.layoutDifficultDegree.findViewById(R.id.et_chineseexplain);
		this.etEnglishExplain = (EditText) this.layoutDifficultDegree.findViewById(R.id.et_etenglishexplain);
		this.rgDifficultDegree = (RadioGroup) this.layoutDifficultDegree.findViewById(R.id.rg_difficultdegree);
		this.rbDegree0 = (RadioButton) this.layoutDifficultDegree.findViewById(R.id.rb_degree0);
		this.rbDegree1 = (RadioButton) this.layoutDifficultDegree.findViewById(R.id.rb_degree1);
		this.rbDegree2 = (RadioButton) this.layoutDifficultDegree.findViewById(R.id.rb_degree2);
		this.rbDegree3 = (RadioButton) this.layoutDifficultDegree.findViewById(R.id.rb_degree3);
		// Difficulty 0 is the default, and each add dialog checks it again when it opens.
		this.rbDegree0.setChecked(true);
		this.rgDifficultDegree.setOnCheckedChangeListener(rgDifficultDegreeOnCheckedChangeListener);
		
		// The menu buttons come from a separate layout and are handed out through getMenu rather
		// than shown inside this view.
		this.layoutMenu = (LinearLayout)mInflater.inflate(R.layout.medialibrarysubtitle_menu, null).findViewById(R.id.layout_menu);
		this.btnSentenceCycleRead = (Button) this.layoutMenu.findViewById(R.id.btn_sentencecycleread);
		this.btnSentenceCycleRead.setVisibility(GONE);
		this.btnMenuCn = (Button) this.layoutMenu.findViewById(R.id.btn_cn);
		this.btnMenuEn = (Button) this.layoutMenu.findViewById(R.id.btn_en);
		this.btnMenuCn.setOnClickListener(btnMenuCnOnCLickListener);
		this.btnMenuEn.setOnClickListener(btnMenuEnOnCLickListener);
		this.btnMenuCn.setBackgroundResource(R.drawable.selector_btnhidecn);
		this.btnMenuEn.setBackgroundResource(R.drawable.selector_btnhideen);
		// Tapping the Chinese sentence plays the sentence, just like btnPlaySentence.
		this.tvChineseSentence.setOnClickListener(btnPlaySentenceOnClickListener);
		
		View view = mInflater.inflate(R.layout.playtimes, null);
		this.lvPlayTimes = (ListView) view.findViewById(R.id.lv_playtimes);
		// The popup wraps the play-times list; its width and height are set just before it is
		// shown.
		this.pwPlayTimes = new PopupWindow(view);
		
		WebSettings webSettings = this.wvSentenceOnline.getSettings();
	    webSettings.setJavaScriptEnabled(true);		//设置是否支持javascript
	    webSettings.setPluginsEnabled(true);		//设置是否支持Plugin
	    this.wvSentenceOnline.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);	//设置滚动条样式
	    // The WebViewClient keeps link clicks inside this WebView and sends .mp3 links elsewhere;
	    // the chrome client hides the progress bar when loading ends.
	    this.wvSentenceOnline.setWebViewClient(wvSentenceOnlineClient);
	    this.wvSentenceOnline.setWebChromeClient(wvSentenceOnlineChromeClient);
	    
	    this.btnSentenceOnline.setOnClickListener(btnSentenceOnlineOnClickListener);
	    this.btnTTS.setOnClickListener(btnTTSOnClickListener);
	    this.btnAddWordLibrary.setOnClickListener(btnAddWordLibraryOnClickListener);
	    this.btnAddSentenceLibrary.setOnClickListener(btnAddSentenceLibraryOnClickListener);
	    this.btnPlayTimes.setOnClickListener(btnPlayTimesOnClickListener);
	    this.btnPlaySentence.setOnClickListener(btnPlaySentenceOnClickListener);
	    this.btnHoldRecording.setOnTouchListener(btnHoldRecordingOnTouchListener);
	    this.btnPlayRecord.setOnClickListener(btnPlayRecordOnClickListener);
	    this.btnCyclePlay.setOnClickListener(btnCyclePlayOnClickListener);
	    this.btnMarkLine.setOnClickListener(btnMarkLineOnClickListener);
	    this.etChineseExplain.setOnFocusChangeListener(etChineseExplainOnFocusChangeListener);
	    this.btnUp.setOnClickListener(btnUpOnClickListener);
	    this.btnDown.setOnClickListener(btnDownOnClickListener);
	    // Focusable plus outside-touchable lets a tap outside close the popup; touches on its
	    // content are also handled by pwPlayTimesOnTouchListener.
	    this.pwPlayTimes.setFocusable(true);
	    this.pwPlayTimes.setOutsideTouchable(true);
	    this.pwPlayTimes.getContentView().setOnTouchListener(pwPlayTimesOnTouchListener);
	    this.lvPlayTimes.setOnItemClickListener(lvPlayTimesOnItemClickListener);
	    this.cbSelectWordGroup.setOnClickListener(cbSelectWordGroupListener);
	}
	
	private void initialization() {
	}
	
	/**
	 * 初始化生词标示
	 */
	private void init(String[] markLineInfo) {
		// The array is kept by reference: the mark button edits element 0 in place and sends the
		// same array back. Element 0 is the comma-terminated list of marked rows and element 1 the
		// current row, so at least two elements are needed.
		this.markLineInfo = markLineInfo;
		
		// Marks are a comma-terminated list, so a row is matched whole: 1 does not match "11,".
		if(("," + this.markLineInfo[0]).contains("," + this.markLineInfo[1] + ",")) {
			this.btnMarkLine.setBackgroundResource(R.drawable.ic_markline);
		}else {
			this.btnMarkLine.setBackgroundResource(R.drawable.ic_nomarkline);
		}
	}
	
	/**
	 * 初始化单词列表
	 * @param words
	 */
	private void initialization(String[] words) {
		
		// Removes the words of the previous sentence before adding the new ones.
		if(this.layoutHsvContainer.getChildCount()>0){
			this.layoutHsvContainer.removeAllViews();
		}
		
		// One TextView per word, in sentence order; an empty array leaves the strip empty.
		int length=words.length;
		for(int i=0;i<length;i++){
			View view = mInflater.inflate(R.layout.medialibrarysubtitleword_item, null);
			this.tvSubtitleWord = (TextView) view.findViewById(R.id.tv_subtitleword);
			this.tvSubtitleWord.setText(words[i]);
			this.tvSubtitleWord.setBackgroundResource(R.drawable.selector_difficultdegreeitem);
			this.tvSubtitleWord.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Group mode appends: with "take" already chosen and the box checked, a click
					// on "off" gives "take off". Otherwise the click replaces the word and makes
					// the box visible.
					if(cbSelectWordGroup.isChecked() && wordItem.getEnglish()!=null){
						wordItem.setEnglish(wordItem.getEnglish()+" "+((TextView)v).getText().toString());
					}else{
						wordItem.setEnglish(((TextView)v).getText().toString());
						cbSelectWordGroup.setVisibility(View.VISIBLE);
					}
					// Redraws in word mode for the chosen English, which starts the lookup below.
					initialization(wordItem);
				}
			});
			this.layoutHsvContainer.addView(view,new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}
	
	/**
	 * 初始化显示中文
	 * @param wordItem
	 */
	private void initialization(WordItem wordItem) {
		// A new item drops the reference to the last recording, so btnPlayRecord asks for a new
		// one.
		this.recordingFile = null;
		this.wordItem = wordItem;
		this.source = this.wordItem.getSource();
		
		wvSentenceOnline.stopLoading();
		wvSentenceOnline.clearView();
		wvSentenceOnline.clearCache(true);
		
		// The source path minus its last four characters is the media base name: "/m/a.srt" gives
		// "/m/a", then "/m/a.mp3" is tried, and "/m/a.mp4" is used when no MP3 exists. The source
		// must be at least four characters long.
		String temp = this.source.substring(0, this.source.length()-4);
		this.sentenceFile = new File(temp+ ".mp3");
		if(!this.sentenceFile.exists()){
			this.sentenceFile = new File(temp+ ".mp4");
		}
		
		// No English yet means sentence mode: the word fields are cleared, online lookup is
		// disabled and the sentence is split into word buttons.
		if(this.wordItem.getEnglish()==null){
			this.tvWord.setText(null);
			this.etChineseExplain.setText(null);
			this.tvChineseSentence.setText(this.wordItem.getChineseSentence());
			this.svContainer.scrollTo(0, 0);
			this.btnAddWordLibrary.setEnabled(true);
			this.btnSentenceOnline.setEnabled(false);
			this.layoutEtChineseExplain.setBackgroundResource(R.drawable.bg_edittext_normal);
			this.ivEtChineseExplainHead.setBackgroundResource(R.drawable.bg_edittext_head_normal);
			this.tvSentenceOnline.setText(R.string.infomation_selectedwordtogetsentence);
			this.englishSentence = this.wordItem.getEnglishSentence();
			initialization(getWords(this.wordItem.getEnglishSentence()));
		}else{
			// Word mode: the word is shown and copied to the clipboard, then looked up online when
			// a network is available, or in the local dictionary otherwise.
			this.tvWord.setText(this.wordItem.getEnglish());
			try {
				ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);  
				cmb.setText(this.wordItem.getEnglish());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(isNetworkAvailable(mContext)){
			    this.loadSentenceOnline(this.wvSentenceOnline, Constants.URL_SENTENCEONLINE + Uri.encode(this.wordItem.getEnglish()));
			}else{
				String word = this.wordItem.getEnglish();
				String wordDefinition = "";
				// Dictionary tables are split by first character, so "Apple" is searched in "A_t";
				// the word must not be empty.
				String tableName = word.substring(0, 1) + "_t";
				long[] index = AppDatabaseApi.getInstance(this.mContext).queryTable(tableName, word);
				// A failed lookup is retried with a suffix removed, and each step runs only while
				// there is still no match. "walks" tries "walk"; "played" tries "playe" and then
				// "play"; "boxes" tries "boxe" and then "box"; "singing" tries "sing".
				if(index == null && (word.endsWith("s") || word.endsWith("d"))){
					index = AppDatabaseApi.getInstance(this.mContext).queryTable(tableName, word.substring(0, word.length()-1));
				}
				if(index == null && (word.endsWith("ed") || word.endsWith("es"))){
					index = AppDatabaseApi.getInstance(this.mContext).queryTable(tableName, word.substring(0, word.length()-2));
				}
				if(index == null && word.endsWith("ing")){
					index = AppDatabaseApi.getInstance(this.mContext).queryTable(tableName, word.substring(0, word.length()-3));
				}
				if(index!=null){
					try {
						File dictFile = new File(FileTool.getSdcardFile().getAbsolutePath()+File.separator+"GalsaLix"+File.separator+"WordLibrary"+File.separator+"GalsaLix.dict");
						FileAccessor in = new FileAccessor(dictFile, "r");
						// index[0] is the byte offset of the definition in GalsaLix.dict and
						// index[1] is its length in bytes. The bytes are decoded as UTF-8.
						byte[] bytes = new byte[(int) index[1]];
						in.seek(index[0]);
						in.read(bytes);
						in.close();
						wordDefinition = new String(bytes,"UTF-8");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// A word with no match, or a failed read, leaves the definition empty.
				this.tvSentenceOnline.setText(wordDefinition);
				// The WebView is hidden so the definition text can be seen.
				if(wvSentenceOnline.getVisibility()==VISIBLE){
					wvSentenceOnline.setVisibility(INVISIBLE);
				}
			}
			this.btnAddWordLibrary.setEnabled(true);
			this.btnSentenceOnline.setEnabled(true);
		}
	}
	
	/**
	 * 获取英文单词
	 * @param englishSentence
	 * @return
	 */
	private String[] getWords(String englishSentence){
		// Collects every regex match in order. "Don't stop, well-known" yields "Don", "t", "stop"
		// and "well-known", because the apostrophe and the comma are not in the pattern but the
		// hyphen is.
		String[] ret = null;
		ArrayList<String> retTemp = new ArrayList<String>();
		Pattern p = Pattern.compile(PATTERN_ENGLISHWORD);
		Matcher matcher = p.matcher(englishSentence);  
	    while(matcher.find()){ 
	    	retTemp.add(matcher.group());
	    }
	    ret = new String[retTemp.size()];
	    retTemp.toArray(ret);
		return ret;
	}
	
	/**
	 * 通过字典数据库中的单词定义，判断单词是否含有中文字符，如果有中文字符，截取字符位置，并返回此位置
	 * @param word
	 * @return
	 */
	private static int checkWordForLanguage(String word){
		// Returns the index of the first char that isChinese accepts, or -1 if there is none: "n.
		// 中" gives 3.
		int ret=-1;
		for(int i=0;i<word.length();i++){
			char c=word.charAt(i);
			if(isChinese(c)){
				ret=i;
				break;
			}
		}
		return ret;
	}
	
	private static boolean isChinese(char c){
		boolean ret;
		// Compares the char's numeric value with the range 19968 to 171941; an ASCII letter such
		// as 'a' (97) falls below it and gives false.
		int i=(int)c;
		if(i>=19968 && i<=171941){
			ret=true;
		}else{
			ret=false;
		}
		return ret;
	}
	
	/**
	 * 添加单词到字幕词汇库
	 */
	private void addWordLibrary(){
		// The saved row takes the subtitle word-library label as its source and the sentence's
		// media file as its file.
		String source = mContext.getString(R.string.wordlibrary_subtitle);
		this.wordItem.setSource(source);
		this.wordItem.setFile(this.sentenceFile.getAbsolutePath());
		// The quoted zeros and the empty string fill the remaining columns with fixed values; the
		// begin and end positions are copied from the item.
		boolean isSuccessed = AppDatabaseApi.getInstance(mContext).addWordLibrary(this.wordItem.getSource(),
														this.wordItem.getEnglish(),
														this.wordItem.getChinese(),
														this.wordItem.getDifficultdegree(),
														this.wordItem.getEnglishSentence(),
														this.wordItem.getChineseSentence(), 
														"0", "0", "0", this.wordItem.getFile(), 
														this.wordItem.getBeginPosition(), 
														this.wordItem.getEndPosition(), 
														"0", "0", "");
		// The sentence's own path comes back, so a next word of this sentence finds its files.
		this.wordItem.setSource(this.source);
		// Success opens a dialog that needs a tap to close; failure shows only a short toast.
		if(isSuccessed){
			AlertDialog dialog = new AlertDialog.Builder(mContext)  
            	.setTitle("收藏成功")
                .setMessage(mContext.getResources().getString(R.string.infomation_addwordlibrarytrue))
                .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {    
                    public void onClick(DialogInterface dialog, int whichButton) {    
                    }    
                })
   			 .create();  
   			 dialog.show();  
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.infomation_addwordlibraryfalse), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// 100 is the request code used by the hold-to-record listener.
		if(requestCode == 100){
			boolean isAllGranted = true;
            if (grantResults.length > 0) {
                // If any one of the requested permissions is denied, the failure dialog is shown.
                for (int grant : grantResults) {
                    if(grant != PackageManager.PERMISSION_GRANTED){
                    	isAllGranted = false;
                    	break;
                    }
                }
            }
            if(isAllGranted){
            	AlertDialog dialog = new AlertDialog.Builder(mContext)  
                	.setTitle("权限授权")
                    .setMessage("录音权限授权完成！")
                    .setPositiveButton(mContext.getString(R.string.ok), 
            		new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }    
                    }).create();
   			 	dialog.show();
			}else{
				AlertDialog dialog = new AlertDialog.Builder(mContext)  
                	.setTitle("权限授权")
                    .setMessage("没有录音权限，录音不可使用，请重新授权！")
                    .setPositiveButton(mContext.getString(R.string.ok), 
            		new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }    
                    }).create();
   			 	dialog.show();
			}
		}
	}
	
	/** 开始录音 **/
	private void startRecording() {
		Log.i(getClass().toString() , "startRecording");
		// Each press creates a fresh recorder that writes to recordingtemp.dat beside the source
		// file, so every take goes to the same path.
		this.recorder = new MediaRecorder();
		// 指定音频来源（麦克风）
		this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 指定音频输出格式
		this.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		// 指定音频编码方式
		this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 指定录制后的音频文件
		File file = new File(this.source);
		// The temp path is kept in tempFile so onStop can delete it.
		this.tempFile = file.getParent()+ File.separator + "recordingtemp.dat";
		this.recordingFile = new File(this.tempFile);
		this.recorder.setOutputFile(this.recordingFile.getAbsolutePath());
		try {
			this.recorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing can be recorded, so the recorder is let go before start.
			this.recorder.release();
			this.recorder = null;
			return;
		}
		this.recorder.start();
	}
	
	/** 停止录音 **/
	private void stopRecording() {
		Log.i(getClass().toString() , "stopRecording");
		// Skips stopping when there is no recorder, for example after a failed prepare.
		if (this.recorder != null) {
			this.recorder.setOnErrorListener(null);
			this.recorder.setOnInfoListener(null);
			this.recorder.setPreviewDisplay(null);
			// stop() throws a RuntimeException if it is called before any audio was captured, for
			// example after a very short press. That is caught here, and the recorder is released
			// either way.
			try {
				this.recorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.recorder.release();
			}
		}
		this.recorder = null;
		// Playback of the take is enabled once recording stops, whether or not stop succeeded.
		this.btnPlayRecord.setEnabled(true);
	}
	
	/** 播放录音 **/
	private void play(String file) {
		try {
			// The player must be idle here, and each caller resets it first. Playback starts
			// asynchronously in onPrepared, and the player resets itself on completion.
			this.player.setDataSource(file);
			this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					player.reset();
				}
			});
			this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					player.start();
				}
			});
			this.player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 播放例句 **/
	private void playSentence(String file,int beginPosition,int endPosition) {
		
		// The span and the file are stored before preparing, so repeat rounds and the polling
		// thread use the same values.
		this.beginPosition= beginPosition;
		this.endPosition = endPosition;
		this.file = file;
		
		try {
			this.player.setDataSource(file);
			this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					player.reset();
				}
			});
			// Returning false after reset means MediaPlayer also calls the completion listener,
			// per its error contract.
			this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					player.reset();
					return false;
				}
			});
			this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// One Runnable instance is reused for every round; it reads only shared
					// fields.
					if(waitEndPosition == null){
						waitEndPosition = new MediaLibrarySubtitleWordWaitEndPosition();
					}
					
					// If the poller is still flagged as running when preparation ends, the flag is
					// cleared and the player is reset instead of started.
					if(isThreadRunning){
				    	isThreadRunning =false ;
				    	player.reset();
				    }else{
				    	try {
							// Waits 600 ms on the thread that delivers onPrepared before seeking
							// and starting.
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				    	
				    	player.seekTo(beginPosition);
						player.start();
				    	
				    	isThreadRunning = true;
				    	// Starts a new poller thread for this round; it ends by itself once the
				    	// span is finished or the player stops.
				    	new Thread(waitEndPosition).start();
					}
				}
			});
			this.player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 难易度选择组监听 **/
	private RadioGroup.OnCheckedChangeListener rgDifficultDegreeOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	};
	
	/** btnMarkLine 被点击监听 **/
	private View.OnClickListener btnMarkLineOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(("," + markLineInfo[0]).contains("," + markLineInfo[1] + ",")){
				// Removes the whole entry with its comma. For example "3,7," with "7" becomes "3,",
				// and "11,1," with "1" becomes "11,".
				markLineInfo[0]=("," + markLineInfo[0]).replaceFirst("," + markLineInfo[1] + ",", ",").substring(1);
				btnMarkLine.setBackgroundResource(R.drawable.ic_nomarkline);
			}else{
				// Not yet marked: the row and a comma are appended, so "3," with "7" becomes
				// "3,7,".
				markLineInfo[0]+=(markLineInfo[1]+",");
				btnMarkLine.setBackgroundResource(R.drawable.ic_markline);
			}
			// The updated array goes to the container chosen by the manager's current character;
			// any other character gets no message.
			if(viewFlipperManager.getCharacter() == ViewFlipperManager.CHARACTER_MEDIAPLAYER){
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_MEDIAPLAYER_INDEX), markLineInfo);
			}else if(viewFlipperManager.getCharacter() == ViewFlipperManager.CHARACTER_MEDIASUBTITLE){
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLE_INDEX), markLineInfo);
			}
		}
	};
	
	/**
	 * btnUp 被点击监听
	 */
	private View.OnClickListener btnUpOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(viewFlipperManager.getCharacter() == ViewFlipperManager.CHARACTER_MEDIAPLAYER){
				// Sends -1 to the active container; btnDown sends 1 in the same way.
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_MEDIAPLAYER_INDEX), -1);
			}else if(viewFlipperManager.getCharacter() == ViewFlipperManager.CHARACTER_MEDIASUBTITLE){
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLE_INDEX), -1);
			}
		}
	};
	
	/**
	 * btnDown 被点击监听
	 */
	private View.OnClickListener btnDownOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(viewFlipperManager.getCharacter() == ViewFlipperManager.CHARACTER_MEDIAPLAYER){
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_MEDIAPLAYER_INDEX), 1);
			}else if(viewFlipperManager.getCharacter() == ViewFlipperManager.CHARACTER_MEDIASUBTITLE){
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLE_INDEX), 1);
			}
		}
	};
	
	/**
	 * btnTTS 被点击监听
	 */
	private View.OnClickListener btnTTSOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Plays a stored MP3 of the word if one is found, and falls back to TTS only when
			// playSoundExists returns false.
			String word = wordItem.getEnglish();
			if (word != null) {
				if(!playSoundExists(word)){
					playTTS(word);
				}
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.selectaword), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 添加例句到句子库被点击监听
	 */
	private View.OnClickListener btnAddSentenceLibraryOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The shared dialog body may still be attached to an earlier dialog, and a View can
			// have only one parent, so it is detached before setView.
			if(layoutDifficultDegree.getParent()!=null){
				((ViewGroup)layoutDifficultDegree.getParent()).removeAllViews();
			}
			rbDegree0.setChecked(true);
			// The dialog opens with the item's English sentence and the Chinese sentence on
			// screen, so saving without edits stores that sentence pair.
			etEnglishExplain.setText(wordItem.getEnglishSentence());
			etChineseExplain.setText(tvChineseSentence.getText());
			AlertDialog dialog = new AlertDialog.Builder(mContext)  
				.setTitle(R.string.infomation_inputchineseexplain)
 				.setView(layoutDifficultDegree)
 				.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {    
                	public void onClick(DialogInterface dialog, int whichButton) {
                    	// Difficulty is "0" to "3", taken from the checked radio button; it stays
                    	// null if none is checked.
                    	String difficultDegree = null;
                    	if(rbDegree0.isChecked()){
                    		difficultDegree = "0";
                    	}else if(rbDegree1.isChecked()){
                    		difficultDegree = "1";
                    	}else if(rbDegree2.isChecked()){
                    		difficultDegree = "2";
                    	}else if(rbDegree3.isChecked()){
                    		difficultDegree = "3";
                    	}
                    	wordItem.setChinese(etChineseExplain.getText().toString());
                    	// The edited English replaces the item's English, so after saving, the
                    	// item holds the sentence text in its English field.
                    	wordItem.setEnglish(etEnglishExplain.getText().toString());
                    	wordItem.setDifficultdegree(difficultDegree);
                    	addWordLibrary();
                    }    
                }).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {    
               		public void onClick(DialogInterface dialog, int whichButton) {
                  }
			}).create();  
    		dialog.show(); 
		}
	};
	
	/**
	 * 添加单词到收藏被点击监听
	 */
	@SuppressWarnings("resource")
	private View.OnClickListener btnAddWordLibraryOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(layoutDifficultDegree.getParent()!=null){
				((ViewGroup)layoutDifficultDegree.getParent()).removeAllViews();
			}
			String word = wordItem.getEnglish();
			// A null or empty word shows a hint instead of the dialog.
			if(word!=null && !word.equals("")){
				String wordDefinition = "";
				// Same first-letter table and suffix-stripping lookup as in
				// initialization(WordItem).
				String tableName = word.substring(0, 1) + "_t";
				long[] index = AppDatabaseApi.getInstance(mContext).queryTable(tableName, word);
				if(index == null && (word.endsWith("s") || word.endsWith("d"))){
					index = AppDatabaseApi.getInstance(mContext).queryTable(tableName, word.substring(0, word.length()-1));
				}
				if(index == null && (word.endsWith("ed") || word.endsWith("es"))){
					index = AppDatabaseApi.getInstance(mContext).queryTable(tableName, word.substring(0, word.length()-2));
				}
				if(index == null && word.endsWith("ing")){
					index = AppDatabaseApi.getInstance(mContext).queryTable(tableName, word.substring(0, word.length()-3));
				}
				if(index!=null){
					try {
						File dictFile = new File(FileTool.getSdcardFile().getAbsolutePath()+File.separator+"GalsaLix"+File.separator+"WordLibrary"+File.separator+"GalsaLix.dict");
						FileAccessor in = new FileAccessor(dictFile, "r");
						byte[] bytes = new byte[(int) index[1]];
						in.seek(index[0]);
						in.read(bytes);
						in.close();
						wordDefinition = new String(bytes,"UTF-8");
						// The definition is cut to start at its first Chinese character, so a
						// definition such as "n. 中" is prefilled as "中".
						int chineseindex=checkWordForLanguage(wordDefinition);
						if(chineseindex>-1){
							wordDefinition=wordDefinition.substring(chineseindex, wordDefinition.length());
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// When there is no match, the Chinese field is prefilled empty.
				etChineseExplain.setText(wordDefinition);
		    	etEnglishExplain.setText(word);
		    	rbDegree0.setChecked(true);
		    	AlertDialog dialog = new AlertDialog.Builder(mContext)  
		    	.setTitle(R.string.infomation_inputchineseexplain)
		    	.setView(layoutDifficultDegree)
		    	.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {    
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			String difficultDegree = null;
		    			if(rbDegree0.isChecked()){
		    				difficultDegree = "0";
		    			}else if(rbDegree1.isChecked()){
		    				difficultDegree = "1";
		    			}else if(rbDegree2.isChecked()){
		    				difficultDegree = "2";
		    			}else if(rbDegree3.isChecked()){
		    				difficultDegree = "3";
		    			}
		    			wordItem.setChinese(etChineseExplain.getText().toString());
		    			wordItem.setEnglish(etEnglishExplain.getText().toString());
		    			wordItem.setDifficultdegree(difficultDegree);
		    			addWordLibrary();
		    		}    
		    	}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {    
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    		}
		    	}).create();  
		    	dialog.show(); 
			} else {
				AlertDialog dialog = new AlertDialog.Builder(mContext)  
				   	.setTitle("提示信息")
				    .setMessage("没有单词，请先选择一个单词再添加入字幕词汇库!")
				   	.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {    
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    	}    
				   	}).create();
				dialog.show();  
			}
		}
	};
	
	/**
	 * btnPlayTimes 被点击监听
	 */
	private View.OnClickListener btnPlayTimesOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The adapter is built once from the menu entries and then reused.
			if (playTimesAdapter == null) {
				playTimesAdapter = new PlayTimesAdapter(mContext, getArrayPlayTimes());
			}
			lvPlayTimes.setAdapter(playTimesAdapter);
			// The popup is 70 pixels wide and as tall as its list; it opens under the pressed
			// button unless it is already showing.
			pwPlayTimes.setWidth(70);
			pwPlayTimes.setHeight(LayoutParams.WRAP_CONTENT);
		    if(!pwPlayTimes.isShowing()){
		    	pwPlayTimes.showAsDropDown(v);
		    }
		}
	};
	
	/**
	 * pwPlayTimes 触屏监听
	 */
	private View.OnTouchListener pwPlayTimesOnTouchListener = new View.OnTouchListener() {
		// Dismisses the popup if it is showing; both branches return false, leaving the event
		// unconsumed.
		public boolean onTouch(View view, MotionEvent event) {
			if(pwPlayTimes.isShowing()){
				pwPlayTimes.dismiss();
				return false;
			}else{
				return false;
			}
		}
	};
	
	/**
	 * lvPlayTimes 单击监听
	 */
	private AdapterView.OnItemClickListener lvPlayTimesOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Entries are numeric strings such as "3", parsed into playTimes for later sentence
			// playback.
			String getplayTimes = parent.getItemAtPosition(position).toString();
			if(pwPlayTimes.isShowing()){
				pwPlayTimes.dismiss();
			}
			playTimes = Integer.parseInt(getplayTimes);
			btnPlayTimes.setText("播放次数:"+playTimes);
		}
	};
	
	/**
	 * btnHoldRecording 触屏监听
	 */
	private View.OnTouchListener btnHoldRecordingOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Without RECORD_AUDIO, the touch only requests storage, recording and phone-state
			// permissions under request code 100, and that touch records nothing.
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				//请求 权限授权
				ActivityCompat.requestPermissions((Activity) mContext,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_PHONE_STATE}, 100);
			}else{ 
				switch (event.getAction()) {
				// Press starts recording and shows the cover; release, cancel or any other action
				// except move stops recording and hides the cover.
				case MotionEvent.ACTION_DOWN: {
					Log.i(getClass().toString(), "ACTION_DOWN");
					if (layoutRecordingCover.getVisibility() != VISIBLE) {
						layoutRecordingCover.setVisibility(VISIBLE);
					}
					startRecording();
					break;
				}
				case MotionEvent.ACTION_UP: {
					Log.i(getClass().toString(), "ACTION_UP");
					if (layoutRecordingCover.getVisibility() != GONE) {
						layoutRecordingCover.setVisibility(GONE);
					}
					stopRecording();
					break;
				}
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_CANCEL: {
					Log.i(getClass().toString(), "ACTION_CANCEL");
					if (layoutRecordingCover.getVisibility() != GONE) {
						layoutRecordingCover.setVisibility(GONE);
					}
					stopRecording();
					break;
				}
				default: {
					if (layoutRecordingCover.getVisibility() != GONE) {
						layoutRecordingCover.setVisibility(GONE);
					}
					stopRecording();
					break;
				}
				}
			}
			// Returning false leaves the event unconsumed.
			return false;
		}
	};
	
	/**
	 * btnMenuEn 被点击监听
	 */
	private View.OnClickListener btnMenuEnOnCLickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Toggles the word strip between visible and invisible and swaps the button image to
			// match.
			if (hsvSubtitleWord.getVisibility() == VISIBLE) {
				hsvSubtitleWord.setVisibility(INVISIBLE);
				btnMenuEn.setBackgroundResource(R.drawable.selector_btnshowen);
			} else {
				hsvSubtitleWord.setVisibility(VISIBLE);
				btnMenuEn.setBackgroundResource(R.drawable.selector_btnhideen);
			}
		}
	};
	
	/**
	 * btnMenuCn 被点击监听
	 */
	private View.OnClickListener btnMenuCnOnCLickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Toggles the Chinese sentence between visible and invisible and swaps the button
			// image to match.
			if (tvChineseSentence.getVisibility() == VISIBLE
					|| tvChineseSentence.getVisibility() == VISIBLE) {
				tvChineseSentence.setVisibility(INVISIBLE);
				btnMenuCn.setBackgroundResource(R.drawable.selector_btnshowcn);
			} else {
				tvChineseSentence.setVisibility(VISIBLE);
				btnMenuCn.setBackgroundResource(R.drawable.selector_btnhidecn);
			}
		}
	};
	
	/**
	 * btnPlayRecord 被点击监听
	 */
	private View.OnClickListener btnPlayRecordOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// recordingFile is set by each press of the record button and cleared for each new
			// item.
			if (recordingFile == null) {
				AlertMessage("提示信息","此句没有录音文件，请录音完再点击播放！");
			} else {
				if (player == null) {
					player = new MediaPlayer();
				}
				if (player.isPlaying()) {
					player.stop();
				}
				// Reset returns the player to the idle state that play requires.
				player.reset();
				play(recordingFile.getAbsolutePath());
			}
		}
	};
	
	/**
	 * btnCyclePlay 被点击监听
	 */
	private View.OnClickListener btnCyclePlayOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (recordingFile == null) {
				AlertMessage("提示信息","没有录音文件，请录音完再点击播放！");
			}else if (wordItem.getEnglishSentence() == null) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.infomation_afterselectedsentence), Toast.LENGTH_SHORT).show();
			}else {
				if (player == null) {
					player = new MediaPlayer();
				}
				if (player.isPlaying()) {
					player.stop();
				}
				if (sentenceFile.getAbsolutePath() != null && !sentenceFile.getAbsolutePath().equals("")) {
					
					String filePath = sentenceFile.getAbsolutePath();
					if(filePath.endsWith(".mp4")){
						// An MP4 is swapped for an MP3 with the same name when one exists.
						File mp3File = new File(filePath.replaceAll(".mp4", ".mp3"));
						if(mp3File.exists()){
							filePath = mp3File.getAbsolutePath();
						}
					}
					player.reset();
					playSentence(filePath,Integer.valueOf(wordItem.getBeginPosition()),Integer.valueOf(wordItem.getEndPosition()));
					
					try {
						// Blocks the click thread for 1200 ms between starting the sentence and
						// starting the recording.
						Thread.sleep(1200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (player == null) {
						player = new MediaPlayer();
						player.reset();
					}
					if (player.isPlaying()) {
						player.stop();
					}
					play(recordingFile.getAbsolutePath());
				}
			}
		}
	};
	
	/**
	 * btnPlaySentence 被点击监听
	 */
	private View.OnClickListener btnPlaySentenceOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (wordItem.getEnglishSentence() == null) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.infomation_afterselectedsentence), Toast.LENGTH_SHORT).show();
			}else {
				if (player == null) {
					player = new MediaPlayer();
				}
				if (player.isPlaying()) {
					player.stop();
				}
				player.reset();
				if (sentenceFile.getAbsolutePath() != null && !sentenceFile.getAbsolutePath().equals("")) {
					
					String filePath = sentenceFile.getAbsolutePath();
					if(filePath.endsWith(".mp4")){
						File mp3File = new File(filePath.replaceAll(".mp4", ".mp3"));
						if(mp3File.exists()){
							filePath = mp3File.getAbsolutePath();
						}
					}
					
					// A new press restarts the repeat count, so the poller runs playTimes rounds
					// in total.
					alreadyPlayTimes = 0;
					playSentence(filePath,Integer.valueOf(wordItem.getBeginPosition()),Integer.valueOf(wordItem.getEndPosition()));
				}
			}
		}
	};
	
	/** 
	 * etChineseExplainOnFocusChangeListener 焦点监听
	 */
	private View.OnFocusChangeListener etChineseExplainOnFocusChangeListener = new View.OnFocusChangeListener() {
	    public void onFocusChange(View v, boolean hasFocus) {
	        // Switches the explain box and its head image between their focused and normal
	        // backgrounds.
	        if (hasFocus) {
	        	layoutEtChineseExplain.setBackgroundResource(R.drawable.bg_edittext_focused);
	        	ivEtChineseExplainHead.setBackgroundResource(R.drawable.bg_edittext_head_focused);
	        } else {
	        	layoutEtChineseExplain.setBackgroundResource(R.drawable.bg_edittext_normal);
	        	ivEtChineseExplainHead.setBackgroundResource(R.drawable.bg_edittext_head_normal);
	        }
	    }
	};
	
	/**
	 * 例句循环播放线程
	 *
	 */
	class MediaLibrarySubtitleWordWaitEndPosition implements Runnable {

		public void run() {
			
			// Polls every 200 ms while flagged as running and not interrupted. It stops when the
			// position reaches endPosition, or when the player is null or no longer playing. With
			// playTimes 3, the first two rounds end with alreadyPlayTimes at 1 and 2, and each
			// schedules another round; the third sets it to 3, which resets it to 0. With
			// playTimes 0, the first round ends playback.
			while (!Thread.currentThread().isInterrupted()
					&& isThreadRunning ){
				
				try {
					Thread.sleep(200);
					if(player != null){
						if(player.isPlaying()){
							// Reaching endPosition clears the flag and asks mHandler to stop the
							// player.
							if (player.getCurrentPosition() >= endPosition) {
								isThreadRunning = false;
								mHandler.sendEmptyMessage(ATENDPOSITION);
							}
						}else{
							isThreadRunning = false;
						}
					}else{
						isThreadRunning = false;
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the loop condition ends the loop.
					Thread.currentThread().interrupt();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs after every exit from the loop. The player is stopped and reset through mHandler,
			// on the thread that also sets it up, even when it was already asked to do the same.
			if(player != null){
				mHandler.sendEmptyMessage(ATENDPOSITION);
			}
			alreadyPlayTimes++;
			if(alreadyPlayTimes<playTimes){
				// Starts the next round on mHandler's thread after a 1200 ms pause, reusing the file
				// and positions saved by the previous playSentence call.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						playSentence(file,beginPosition,endPosition);
					}
				}, 1200);
			}else{
				alreadyPlayTimes = 0;
			}
		}
	}
	
    /**
     * 到达例句结束位置时停止播放
     */
	private Handler mHandler = new Handler() {
	    // Runs on the thread that created this view, because the no-argument Handler binds to that
	    // thread's looper. ATENDPOSITION stops playback if needed and resets the player to idle
	    // for the next prepare.
	    public void handleMessage(Message msg) {
	        switch(msg.what) {
	        case ATENDPOSITION:{
	        	if(player != null){
	        		if(player.isPlaying()){
	        			player.stop();
	        		}
					player.reset();
	        	}
		        break;
	        }
	        default:
	            break;
	        }
	        super.handleMessage(msg);    
	    }     
	};
	
	/**
	 * 取得播放次数菜单项
	 * @return the arrayPlayTimes
	 */
	public String[] getArrayPlayTimes() {
		// The inline default array is used; the string-array resource is read only when the field
		// is null.
		if (this.arrayPlayTimes == null) {
			this.arrayPlayTimes = this.mContext.getResources().getStringArray(R.array.array_play_times);
		}
		return arrayPlayTimes;
	}
	
	/** 加载在线例句 **/
	public void loadSentenceOnline(WebView webView,String url) {
		
		// The progress bar is shown for every load and hidden by the chrome client at 100 percent.
		if(this.progressBar.getVisibility()!=VISIBLE){
			this.progressBar.setVisibility(VISIBLE);
		}
		
		if(this.wvSentenceOnline.getVisibility()==INVISIBLE){
			this.wvSentenceOnline.setVisibility(VISIBLE);
		}
		
		// Any page still loading is stopped, and the old content and cache are cleared before the
		// URL is loaded into webView.
		this.wvSentenceOnline.stopLoading();
		this.wvSentenceOnline.clearView();
		this.wvSentenceOnline.clearCache(true);
		
	    webView.loadUrl(url);
	}
	
	/**
	 * 判断网络是否连接
	 * @param context
	 * @return
	 */
	private boolean isNetworkAvailable(Context context) {
	  ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	  NetworkInfo info = cm.getActiveNetworkInfo();    
	  // True only when there is an active network and it reports itself available.
	  return (info != null && info.isAvailable());
	 }
	
	/** 例句在线按钮监听 **/
	private View.OnClickListener btnSentenceOnlineOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Searches the current word online; without a network, the WebView is hidden and a
			// toast is shown.
			if(isNetworkAvailable(mContext)){
			    loadSentenceOnline(wvSentenceOnline, 
			    		Constants.URL_SENTENCEONLINE +Uri.encode(wordItem.getEnglish()));
			}else{
				if(wvSentenceOnline.getVisibility()==VISIBLE){
					wvSentenceOnline.setVisibility(INVISIBLE);
				}
				Toast.makeText(mContext, mContext.getResources().getString(R.string.infomation_networkerror), Toast.LENGTH_SHORT).show();
			}
		}     
	}; 
	
	/** 
	 * 在线例句加载状态监听 
	 */
	private WebViewClient wvSentenceOnlineClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// A link ending in ".mp3" goes to PlayMusicInterface instead of the page, and other
			// links load in this WebView. Returning true tells the WebView not to load the URL
			// itself.
			if(url.substring(url.length()-4).equals(".mp3")){
				PlayMusicInterface.PlayMusic(url);
			}else{
				webView.loadUrl(url);
			}
			Log.i("#### WebView jump load ####", url);
			return true;
    	}   
	};   
	/** 
	 * 在线例句加载进度监听 
	 */    
	private WebChromeClient wvSentenceOnlineChromeClient = new WebChromeClient() {
	  @Override  
	  public void onProgressChanged(WebView webView, int progress) {
		  super.onProgressChanged(webView, progress);
		  if(progress == 100) {
			  if(progressBar.getVisibility()!=GONE){
				  progressBar.setVisibility(GONE);
			  }
		  }
	  }   
	}; 
	
	/** 
	 * 显示提示信息 
	 */    
	private void AlertMessage(String title,String message){
		// Shows a dialog whose single OK button only closes it.
		AlertDialog dialog = new AlertDialog.Builder(mContext)  
		   	.setTitle(title)
		    .setMessage(message)
		   	.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {    
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    	}    
		   	}).create();
		dialog.show();  
	}

	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#sendMessage(cn.galsalix.control.Container, java.lang.Object)
	 */
	public void sendMessage(Container to, Object object) {
	}


	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#receiveMessage(java.lang.Object)
	 */
	public void receiveMessage(Object object) {
		// A String[] carries the mark-line state and a WordItem carries a new item to show; other
		// objects are ignored.
		if(object instanceof String[]){
			init((String[])object);
		}else if(object instanceof WordItem){
			this.initialization((WordItem)object);
		}
	}


	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#toContainer(cn.galsalix.control.Container, java.lang.Object)
	 */
	public boolean toContainer(Container to, Object object) {
		return false;
	}


	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#onStart()
	 */
	public void onStart() {
		
	}


	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#onResume()
	 */
	public void onResume() {
		
	}


	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#onRestart()
	 */
	public void onRestart() {
	}


	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#onPause()
	 */
	public void onPause() {

	}


	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#onStop()
	 */
	public void onStop() {

		// Clearing the flag ends the poller within one 200 ms step.
		if(isThreadRunning){
	    	isThreadRunning =false ;
	    }
		
		// Deletes the recording temp file; tempFile is set once startRecording has run.
		if(this.tempFile != null){
			File file = new File(this.tempFile);
			if(file.exists()){
				file.delete();
			}
		}
	}


	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#onDestroy()
	 */
	public void onDestroy() {

		// Releases the TTS engine set through setTextToSpeech.
		if (this.mTextToSpeech != null) {
			mTextToSpeech.shutdown();
		}
	}


	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#onCreateOptionsMenu(android.view.Menu)
	 */
	public void onCreateOptionsMenu(Menu menu) {

		if (menu != null) {
			// This container adds no options menu items.
			menu.clear();
		}
	}


	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#onOptionsItemSelected(android.view.MenuItem)
	 */
	public void onOptionsItemSelected(MenuItem item) {
	}


	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#getView()
	 */
	public View getView() {

		return this;
	}
	
	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#getName()
	 */
	public String getName(){
		// The name is the source file's name minus its last four characters: "/m/lesson1.srt"
		// gives "lesson1".
		File file = new File(this.source);
		return file.getName().substring(0, file.getName().length()-4);
	}
	
	/* (non-Javadoc)
	 * @see cn.galsalix.control.Container#getMenu()
	 */
	public View getMenu(){
		// The menu buttons built in setupViews, handed to the caller to place.
		return this.layoutMenu;
	}

	/* (non-Javadoc)
	 * @see android.speech.tts.TextToSpeech.OnInitListener#onInit(int)
	 */
	public void onInit(int status) {
		// Switches the engine to US English when it is ready, and shows a toast when that language
		// is missing or unsupported.
		if (status == TextToSpeech.SUCCESS) {

			int result = this.mTextToSpeech.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(this.mContext, this.mContext.getString(R.string.infomation_nolocaleus), 0).show();
			}
		} 
	}

	/**
	 * 获取android tts实例
	 * @return
	 */
	public TextToSpeech getTextToSpeech() {
		return this.mTextToSpeech;
	}

	/**
	 * 设置android tts实例
	 * @param textToSpeech
	 */
	public void setTextToSpeech(TextToSpeech textToSpeech) {
		// onDestroy shuts down whatever engine is set here, and playTTS shows an error dialog
		// while it is null.
		this.mTextToSpeech = textToSpeech;
	}
	
	/**
	 * 播放MP3声音
	 */
	private boolean playSoundExists(String english){
		// Looks under GalsaLix/Sound on the SD card: "apple" maps to Sound/a/apple.mp3, and
		// failing that to the entry "apple.mp3" inside Sound/a.zip, which is first extracted to
		// the same path. Returns true when a stored file is found, even if the word player is busy
		// and nothing new starts, so TTS is then skipped.
		boolean ret = false;
		char c = english.charAt(0);
		File file = new File(FileTool.getSdcardFile().getAbsoluteFile()+ File.separator+ "GalsaLix"+ 
				File.separator + "Sound"+File.separator+ c +File.separator + english + ".mp3");
		
		File zipSoundFile = new File(FileTool.getSdcardFile().getAbsoluteFile()+ File.separator+ "GalsaLix" +
				File.separator +"Sound"+ File.separator + c +".zip");
		
		if(file.exists()){
			ret = true;
			if(wordPlayer == null){
				wordPlayer = new MediaPlayer();
			}
			if (!wordPlayer.isPlaying()) {
				try {
					// Reset before setDataSource lets the player be reused after a previous word.
					wordPlayer.reset();
					wordPlayer.setDataSource(file.getAbsolutePath());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A file that cannot be opened returns false so the caller falls back to TTS.
					return false;
				}
				wordPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				wordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						wordPlayer.reset();
					}
				});
				wordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						wordPlayer.start();
					}
				});
				wordPlayer.prepareAsync();
				ret = true;
			}
		}else if(zipSoundFile.exists()){//如果单个单词文件不存在，如果找到单词压缩文件，则在合适的路径下解压压缩文件里的一个单词文件
			File myFilePath = new File(FileTool.getSdcardFile().getAbsoluteFile()+ File.separator+ "GalsaLix"+ 
					File.separator + "Sound"+File.separator+ c +File.separator);
			if(!myFilePath.exists()){
				// mkdir creates only the last folder level.
				myFilePath.mkdir();
			}
			try {  
				ZipFile zipFile = new ZipFile(zipSoundFile);
				ZipEntry zipEntry = zipFile.getEntry(english+".mp3");
				// No such entry: the archive is closed and false is returned, so TTS speaks the
				// word.
				if(zipEntry == null){
					zipFile.close();
					return ret;
				}
				InputStream inputStream = zipFile.getInputStream(zipEntry);   
				OutputStream fileOutputStream = new FileOutputStream(FileTool.getSdcardFile().getAbsoluteFile()+ File.separator+ "GalsaLix"+ 
						File.separator + "Sound"+File.separator+ c +File.separator + english + ".mp3");
				// Copies in 50 KB chunks until read returns no more data.
				byte[] b = new byte[50 * 1024];
				int len;   
				while ((len = inputStream.read(b)) > 0){   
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
			// A failed copy has returned false above and falls back to TTS.
			ret = true;
			if(wordPlayer == null){
				wordPlayer = new MediaPlayer();
			}
			if (!wordPlayer.isPlaying()) {
				try {
					wordPlayer.reset();
					// Plays the freshly extracted file, at the same path that was checked first.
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
				wordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						wordPlayer.reset();
					}
				});
				wordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						wordPlayer.start();
					}
				});
				wordPlayer.prepareAsync();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 播放tts
	 * @param ttsString
	 */
	private void playTTS(String ttsString) {

		if (ttsString != null && !ttsString.equals("")) {
			if (this.mTextToSpeech != null) {
				// QUEUE_ADD waits for earlier speech to finish instead of cutting it off.
				this.mTextToSpeech.speak(ttsString,
						TextToSpeech.QUEUE_ADD, null);
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this.mContext)  
            	.setTitle(this.mContext.getString(R.string.infomation_ttserror))
                .setMessage(this.mContext.getString(R.string.infomation_isdownload))
                .setPositiveButton(this.mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {    
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    }    
                })
   			 .create();  
   			 dialog.show();  
			}
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.infomation_null), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 启动tts下载与安装
	 * @param context
	 */
	private void downloadTTS(Context context) {

		// Opens the platform screen for installing TTS data; the context must be able to start an
		// activity.
		Intent intent = new Intent();
		intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
		context.startActivity(intent);
	}

	/**
     * 设置cbSelectWordGroup被点击监听
     */
	private OnClickListener cbSelectWordGroupListener = new OnClickListener() {
		// No work on click; the checked state is read by the word click listeners.
		public void onClick(View v) {
		}
	};
}
