/*
 * Shows the subtitle rows of a media file in a list and plays single sentences, or runs continuous
 * sentence reading, over the matching audio. A media path arriving in receiveMessage leads to a
 * subtitle file with the same base name. That file loads asynchronously, and its completion calls
 * initialization(Subtitle), which fills MediaLibrarySubtitleAdapter. Playing a row parses its time
 * range, prepares the shared MediaPlayer and starts a MediaLibrarySubtitleWaitEndPosition thread,
 * which stops playback at the end time and replays the sentence as configured.
 * SentenceCycleReadThread drives rows one at a time through playSentenceByIndex and waits on the
 * oneSentenceFinish flag, while Handlers carry every view change back to the thread that built the
 * view. Clicking a row hands a WordItem and the mark info to the subtitle word container, and
 * Integer messages coming back step to the next or previous row under the current filter.
 */
package cn.galsalix.control.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.control.Container;
import cn.galsalix.control.ViewFlipperManager;
import cn.galsalix.model.media.MediaLibrarySubtitleAdapter;
import cn.galsalix.model.media.Subtitle;
import cn.galsalix.model.media.SubtitleBase;
import cn.galsalix.model.word.PlayPositionAdapter;
import cn.galsalix.model.word.WordItem;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频、音频文件字幕对象
 */
public class MediaLibrarySubtitle extends LinearLayout implements Container {

	private static final int LAYOUTID_CONTENTVIEW = R.layout.medialibrarysubtitle;

	/**
	 * Spinner labels. The spinner listener compares the chosen text against these entries, so
	 * entries 0, 1 and 2 select the all, marked and unmarked filters.
	 */
	private static final String[] DATA = {"显示所有字幕","显示收藏字幕","显示未收藏字幕"};
	
	/**
	 * Message code telling mHandler that the wait thread reached the sentence's end time, so the
	 * player is stopped on the handler's thread.
	 */
	public static final int ATENDPOSITION =  1;			//到结束位置标志
	
	/**
	 * 播放句子完成后回调清除播放标记
	 * */
	public static final int CLEARCLICKPOSITION = 2;
	
	/**
	 * Message code for mLoadhandler: highlight playCurrentPosition once a sentence has been handed
	 * to the player.
	 */
	private static final int REFRESH = 0;				//刷新界面
	
	private ViewFlipperManager viewFlipperManager = null;

	private Context mContext = null;	//父窗口对象

	private LayoutInflater mInflater = null;
	 
	/**
	 * Settings view shown inside the cycle-read dialog. The same instance is reused for every
	 * dialog, so it is detached from its old parent before each show.
	 */
	private LinearLayout layoutSentenceCycleReadSetting = null;
	
	private RadioGroup rgReadTime = null;

	private RadioButton rbReadTime0 = null;

	private RadioButton rbReadTime1 = null;

	private RadioButton rbReadTime2 = null;

	private RadioButton rbReadTime3 = null;

	private RadioGroup rgReadInterval = null;

	private RadioButton rbReadInterval0 = null;

	private RadioButton rbReadInterval1 = null;

	private RadioButton rbReadInterval2 = null;

	private RadioButton rbReadInterval3 = null;
	
	private RadioGroup rgReadStyle=null;
	
	private RadioButton rbReadStyle0=null;
	
	private RadioButton rbReadStyle1=null;
	
	private String lastPlayFile = "";
	
	/**
	 * Row being read by SentenceCycleReadThread; it is static, so every instance of this class
	 * shares one value.
	 */
	public static int sentenceIndex = 0;
	
	/**
	 * Times each sentence is played in cycle reading, 1, 3, 6 or 9, taken from the settings
	 * dialog.
	 */
	private int readtimes = 1;

	/**
	 * Pause in seconds between repeats of one sentence, 2 to 5; the wait thread sleeps
	 * readinterval*1000 ms.
	 */
	private int readinterval = 2;
	
	/**
	 * 1 reads rows in order, 2 picks them at random.
	 */
	private int readstyle = 1;
	
	private int readStartNumber = 0;
	
	/**
	 * File of the last sentence given to playSentence, kept with beginPosition and endPosition so
	 * the wait thread can replay it.
	 */
	private String sourceFile = null;
	
	/**
	 * Plays of the current sentence so far, raised by playSentence before prepareAsync and
	 * compared against readtimes by the wait thread. With readtimes 3, counts 1 and 2 lead to
	 * replays and count 3 ends the sentence.
	 */
	private int alreadyPlayTimes = 0;
	
	/**
	 * Set by the wait thread, or on a load failure, when a sentence has finished all its repeats;
	 * SentenceCycleReadThread polls it every second before moving on.
	 */
	private boolean oneSentenceFinish  = false;
	
	/**
	 * True while cycle reading runs; clearing it stops further repeats and makes the reading
	 * thread end after the current sentence.
	 */
	private boolean isSentenceCycleRead = false;
	
	/**
	 * Current list filter, also applied when stepping rows in receiveMessage and when cycle
	 * reading skips rows.
	 */
	private int dataShowStyle = MediaLibrarySubtitleAdapter.ALL;  // 0 全部 1 收藏字幕 2未收藏字幕
	
	private ListView lvSubtitle = null;

	private ArrayAdapter<String> spinnerDataAdapter;
	
	/**
	 * Row last opened in the word container; Integer messages step from it.
	 */
	private int currentPosition = 0;

	private MediaLibrarySubtitleAdapter mediaLibrarySubtitleAdapter = null;
	
	private Subtitle subtitle = null;
	
	private LinearLayout layoutMenu = null;
	
	private Button btnSentenceCycleRead = null;
	
	private Button btnMenuEn = null;

	private Button btnMenuCn = null;
	
	private EditText etreadTimes = null;

	private Spinner spinnerData = null;
	
	/**
	 * Parses subtitle times such as 00:01:02,500. It is created once in initialization() and
	 * getTimeUnFormat depends on it.
	 */
	private SimpleDateFormat dateFormat = null;
	
	/**
	 * Millisecond range of the sentence being played; the wait thread stops playback once the
	 * player position reaches endPosition.
	 */
	private int beginPosition = 0;
	
	private int endPosition = 0;
	
	private MediaLibrarySubtitleWaitEndPosition waitEndPosition = null;
	
	private MediaPlayer player = null;
	
	private LinearLayout layoutList = null;
	
	/**
	 * Keeps the wait thread polling. Clearing it makes the thread leave its loop, then stop and
	 * reset the player within about 200 ms.
	 */
	private boolean isThreadRunning = false;
	
	private CheckBox cbOnlyReadMark = null;
	
	/**
	 * When true, cycle reading plays only rows listed in markLineInfo.
	 */
	private boolean onlyReadMark=false;
	
	/**
	 * Row highlighted by the onPrepared callback when playback actually starts.
	 */
	int currentPlayPosition = 0;
	
	private PopupWindow pwPlayPosition = null;

	private ListView lvPlayPosition = null;

	/**
	 * Cached labels for the play-position popup, built once by getPlayPosition.
	 */
	private String[] arrayPlayPosition = null;

	private PlayPositionAdapter playPositionAdapter = null;
	
	private int cycleReadClickPosition = 0;  //点击下方按钮传过来的操作
	
	/**
	 * Row range for cycle reading. The start is where reading begins and loops back to, and an end
	 * above 0 closes the range; both stay 0 until set from the popup.
	 */
	private int cycleReadBeginPosition = 0;
	
	private int cycleReadEndPosition = 0;
	
	//绑定数据handler
	LoadHandler mLoadhandler = new LoadHandler();
	
	 /**
	  * Row handed to playSentenceByIndex, read by LoadHandler to set the highlight.
	  */
	 private int playCurrentPosition = 0;
	
	/**
	 * 播放位置列表ListView控件监听器
	 */
	private AdapterView.OnItemClickListener lvPlayPositionOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			parent.getItemAtPosition(position).toString();
			if (pwPlayPosition.isShowing()) {
				pwPlayPosition.dismiss();
			}
			// Item 0 of the popup makes the clicked row the cycle-read start. Any other item makes
			// it the end, accepted only when it lies after the start; with start 5, choosing row 3
			// as end shows the dialog and keeps the old end.
			if(0==position){
				cycleReadBeginPosition=cycleReadClickPosition;
			}else{
				if(cycleReadClickPosition<=cycleReadBeginPosition){
					AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("提示信息").setMessage("句子连读终点小于等于起点，设置无效，请重新设置!").setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
		          		public void onClick(DialogInterface dialog, int whichButton) {} }).create();
					dialog.show();
				}else{
			 	cycleReadEndPosition=cycleReadClickPosition;
				}
			}
		}
	};
	
	/**
	 * 播放位置PopupWindow控件的触屏监听器
	 */
	private View.OnTouchListener pwPlayPositionOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the popup content dismisses it; returning false leaves the event
			// unconsumed.
			if (pwPlayPosition.isShowing()) {
				pwPlayPosition.dismiss();
			}
			return false;
		}
	};
	
	/**
	 * 字幕列表「下」点击事件监听器
	 */
	private MediaLibrarySubtitleAdapter.OnDownButtonClickListener itemOnDownButtonClickListener = new MediaLibrarySubtitleAdapter.OnDownButtonClickListener() {
		@Override
		public void onClickDown(View v, int position) {
			// Remember and highlight the row, then show the popup under the pressed button. The
			// popup adapter is built only once, from the cached labels.
			cycleReadClickPosition = position;
			mediaLibrarySubtitleAdapter.setClickPosition(position);
			if (playPositionAdapter == null) {
				playPositionAdapter = new PlayPositionAdapter(mContext, getPlayPosition());
			}
			lvPlayPosition.setAdapter(playPositionAdapter);
			pwPlayPosition.setWidth(400);
			pwPlayPosition.setHeight(LayoutParams.WRAP_CONTENT);
			// A popup already showing is left in place rather than shown twice.
			if (pwPlayPosition.isShowing()) {
				return;
			}
			pwPlayPosition.showAsDropDown(v);
		}
	};
	
	private AdapterView.OnItemSelectedListener spinnerDataOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			// Selections delivered before initialization() creates the adapter are ignored.
			if(mediaLibrarySubtitleAdapter==null) return;
			String str = spinnerDataAdapter.getItem(position);
			if(str.equals(DATA[0])){
				mediaLibrarySubtitleAdapter.refreshData(MediaLibrarySubtitleAdapter.ALL);
				dataShowStyle = MediaLibrarySubtitleAdapter.ALL;				
			} else if(str.equals(DATA[1])){
				mediaLibrarySubtitleAdapter.refreshData(MediaLibrarySubtitleAdapter.MARK);
				dataShowStyle = MediaLibrarySubtitleAdapter.MARK;	
			} else if(str.equals(DATA[2])){
				mediaLibrarySubtitleAdapter.refreshData(MediaLibrarySubtitleAdapter.UNMARK);
				dataShowStyle = MediaLibrarySubtitleAdapter.UNMARK;	
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * 字幕列表「播放句子」点击事件监听器
	 */
	private MediaLibrarySubtitleAdapter.OnButtonClickListener itemOnButtonClickListener = new MediaLibrarySubtitleAdapter.OnButtonClickListener() {
		@Override
		public void onPlaySentence(int position) {
			// Column 0 of a row holds its time range as begin-end; the other columns hold
			// sentences.
			String[] data = ((String)mediaLibrarySubtitleAdapter.getItem(position)).split(";");
			
			// 判断音频文件是否存在
			File file = null;
			String source = subtitle.getFileSubtitlePath();
			// The media file shares the subtitle's base name. The last four characters, a dot and
			// a three-letter extension, are dropped, then .mp3 is tried before .mp4; for example
			// /sd/a.srt gives /sd/a.mp3.
			source = source.substring(0,source.length() - 4);
		 
			file = new File(source+".mp3");
			if(!file.exists()){
				file = new File(source+".mp4");
			}
			
			// A range with no end, such as 00:00:05,000-, gets 99:99:99,999. The lenient parser
			// turns this into 362439999 ms, so playback runs to the end of the file.
			if(data[0].endsWith("-")){
				data[0] = data[0] + "99:99:99,999";
			}
			String[] time = data[0].split("-");
			if(player == null){
				player = new MediaPlayer();
			}
			// Clearing the flag makes an earlier wait thread leave its loop, and lets onPrepared
			// see it clear and start the new play.
			if(isThreadRunning) {
				isThreadRunning = false;
		    }
		    if(file.getAbsolutePath() != null && !file.getAbsolutePath().equals("")){
		    	String filePath = file.getAbsolutePath();
		    	if(filePath.endsWith(".mp4")){
		    		File mp3File = new File(filePath.replaceAll(".mp4", ".mp3"));
		    		if(mp3File.exists()){
		    			filePath = mp3File.getAbsolutePath();
		    		}
		    	}
		    	// Recorded before playSentence so onPrepared highlights this row.
		    	currentPlayPosition = position;
		    	playSentence(filePath,(int)getTimeUnFormat(time[0]),(int)getTimeUnFormat(time[1])); 	
		    }
		}
	};
	
	/**
	 * Created with the view, so its messages run on the thread that built it. Timer and worker
	 * threads post here for player and view changes.
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
        	switch (msg.what){
            case ATENDPOSITION:
            	if(player != null){
            		if(player.isPlaying()){
            			player.stop();
            		}
            	}
            	break;
            case CLEARCLICKPOSITION:
            	// Sent by the wait thread after each play to remove the row highlight.
            	mediaLibrarySubtitleAdapter.setClickPosition(-1);
            	break;
            // The cycle-read button's idle and running states, posted from timers so the button is
            // changed on the UI thread.
            case SubtitleBase.NOTSENTENCECYCLEREAD:
            	changeButtonState(msg.what);
            	break;
			case SubtitleBase.SENTENCECYCLEREAD:
				changeButtonState(msg.what);
				break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * The message code is the row index itself: it highlights that row and scrolls the list to it
     * during cycle reading.
     */
    private Handler mHandlerLvSubtitle = new Handler(){
        public void handleMessage(Message msg){        	
        	mediaLibrarySubtitleAdapter.setClickPosition(msg.what);
        	lvSubtitle.setSelection(msg.what);
            super.handleMessage(msg);
        }
    };
    
	private Subtitle.OnCompletedListener subtitleOnCompletedListener = new Subtitle.OnCompletedListener() {
		
		@Override
		public void onCompleted() {
			Log.i(getClass().toString(), "onCompleted - " + subtitle.subtitleData.size());
			// The subtitle has finished loading in the background, and its rows now fill the list.
			initialization(subtitle);
		}
	};

	/**
	 * Toggles cycle reading. When idle it shows the settings dialog and starts
	 * SentenceCycleReadThread on OK; when running it clears isSentenceCycleRead.
	 */
	private View.OnClickListener btnMenuSentenceCycleReadOnCLickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			if(isSentenceCycleRead == false){
				//获取字幕列表数据总数据记录数
				int length = lvSubtitle.getAdapter().getCount();
				if(length == 0){
					AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("提示信息").setMessage("没有句子，不能连读").setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
		          		public void onClick(DialogInterface dialog, int whichButton) {} }).create();
					dialog.show();
					return;
				}
				// A view can have only one parent, and every dialog reuses this settings view, so
				// it is removed from the previous dialog before being set again.
				if(layoutSentenceCycleReadSetting.getParent() != null){
					((ViewGroup)layoutSentenceCycleReadSetting.getParent()).removeAllViews();		
				}		
				// Check the radio buttons matching the stored settings, so the dialog opens with
				// the last choices.
				if(readtimes == 1){
					rbReadTime0.setChecked(true);
				} else if(readtimes == 3){
					rbReadTime1.setChecked(true);
				} else if(readtimes == 6){
					rbReadTime2.setChecked(true);
				} else if(readtimes == 9){
					rbReadTime3.setChecked(true);
				}
				if(readinterval == 2){
					rbReadInterval0.setChecked(true);
				} else if(readinterval == 3){
					rbReadInterval1.setChecked(true);
				} else if(readinterval == 4){
					rbReadInterval2.setChecked(true);
				} else if(readinterval == 5){
					rbReadInterval3.setChecked(true);
				}
				if(readstyle == 1){
					rbReadStyle0.setChecked(true);
				} else if(readstyle == 2){
					rbReadStyle1.setChecked(true);
				}
				AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("句子连读设置")
				.setView(layoutSentenceCycleReadSetting)
				.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    		// Read the choices back; if no button in a group is checked, the previous
			    		// value stays.
			    		if(rbReadTime0.isChecked()){
			    			readtimes = 1;

			    		} else if(rbReadTime1.isChecked()) {
			    			readtimes = 3;

			    		} else if(rbReadTime2.isChecked()){
			    			readtimes = 6;

			    		} else if(rbReadTime3.isChecked()) {
			    			readtimes = 9;
			    		}
			    		if(rbReadInterval0.isChecked()){
			    			readinterval = 2;
			    		} else if(rbReadInterval1.isChecked()) {
			    			readinterval = 3;
			    		} else if(rbReadInterval2.isChecked()){
			    			readinterval = 4;
			    		} else if(rbReadInterval3.isChecked()) {
			    			readinterval = 5;
			    		}
			    		if(rbReadStyle0.isChecked()){
			    			readstyle = 1;
			    		} else if(rbReadStyle1.isChecked()) {
			    			readstyle = 2;
			    		}
			    		onlyReadMark = cbOnlyReadMark.isChecked();		    		
					    // The button change is posted from a timer through mHandler and reaches
					    // changeButtonState about 10 ms later, which skips it if reading has
					    // already ended by then.
					    new Timer().schedule(new TimerTask(){  
					    	public void run(){  
					    		mHandler.sendEmptyMessage(SubtitleBase.SENTENCECYCLEREAD);
					    	}  
					    }, 10);
					    
					    // The flag is set before the thread starts, because its loop runs only
					    // while the flag is true.
					    isSentenceCycleRead = true;
					    SentenceCycleReadThread sentenceCycleReadThread = new SentenceCycleReadThread();
				    	sentenceCycleReadThread.start();
			    	} }).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		          		public void onClick(DialogInterface dialog, int whichButton) {} }).create();
				dialog.show();
			}else{
				 // The posted message makes changeButtonState clear isThreadRunning. The wait
				 // thread then stops the current sentence at its next poll and, with
				 // isSentenceCycleRead false, reports it finished instead of repeating it.
				 new Timer().schedule(new TimerTask(){  
				    	public void run(){  
				    		mHandler.sendEmptyMessage(SubtitleBase.NOTSENTENCECYCLEREAD);
				    	}  
				    }, 10);	
				isSentenceCycleRead = false;
			}
		}
	};

	private View.OnClickListener btnMenuCnOnCLickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles the Chinese column; the button background shows the action it will perform
			// next, hide or show.
			if(mediaLibrarySubtitleAdapter.isCnVisible()){
				mediaLibrarySubtitleAdapter.setCnVisible(false);
				btnMenuCn.setBackgroundResource(R.drawable.selector_btnshowcn);
			}else{
				mediaLibrarySubtitleAdapter.setCnVisible(true);
				btnMenuCn.setBackgroundResource(R.drawable.selector_btnhidecn);
			}
			mediaLibrarySubtitleAdapter.notifyDataSetChanged();
		}
	};
	
	private View.OnClickListener btnMenuEnOnCLickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same toggle for the English column.
			if(mediaLibrarySubtitleAdapter.isEnVisible()){
				mediaLibrarySubtitleAdapter.setEnVisible(false);
				btnMenuEn.setBackgroundResource(R.drawable.selector_btnshowen);
			}else{
				mediaLibrarySubtitleAdapter.setEnVisible(true);
				btnMenuEn.setBackgroundResource(R.drawable.selector_btnhideen);
			}
			mediaLibrarySubtitleAdapter.notifyDataSetChanged();
		}
	};
	
	private AdapterView.OnItemClickListener lvSubtitleOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Builds a WordItem from the clicked row and opens it in the subtitle word container.
			String[] data = ((String) mediaLibrarySubtitleAdapter.getItem(position)).split(";", -1);

			WordItem wordItem = new WordItem(mContext, 1);
			
			if(subtitle.mLanguageCnIndex != -1){
				// The row is split with trailing empty strings kept, so an empty last column is
				// still there; an index equal to the array length also means an empty sentence.
				if(subtitle.mLanguageCnIndex == data.length){
					wordItem.setChineseSentence("");
				} else {
					wordItem.setChineseSentence(data[subtitle.mLanguageCnIndex]);
				}
			}
			// Without an English column, the Chinese text also fills the English sentence.
			if(subtitle.mLanguageEnIndex != -1){
				wordItem.setEnglishSentence(data[subtitle.mLanguageEnIndex]);
			}else {
				wordItem.setEnglishSentence(data[subtitle.mLanguageCnIndex]);
			}
			String source = subtitle.getFileSubtitlePath();
			wordItem.setSource(source);
			
			// Same open-ended range rule as onPlaySentence; begin and end go to the WordItem as
			// millisecond strings.
			if(data[0].endsWith("-")){
				data[0] = data[0] + "99:99:99,999";
			}
			String[] time = data[0].split("-");
			
			wordItem.setBeginPosition(String.valueOf(getTimeUnFormat(time[0])));
			wordItem.setEndPosition(String.valueOf(getTimeUnFormat(time[1])));
			
			// The clicked row becomes the base for the next and previous steps sent back as
			// Integer messages.
			currentPosition = position;		
			
			// Container 2 receives the mark info and row index before it is shown, so its next and
			// previous steps can start from this row. In player mode the player steps them.
			String[] markLine = new String[]{
					mediaLibrarySubtitleAdapter.markLineInfo,
					String.valueOf(position)
			};
			viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLEWORD_INDEX), markLine);
			if (viewFlipperManager.getCharacter() == ViewFlipperManager.CHARACTER_MEDIAPLAYER) {
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_MEDIAPLAYER_INDEX), markLine);
			}
			
			viewFlipperManager.toContainer(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLEWORD_INDEX), 
					wordItem);
			// Leaving the list stops playback and cycle reading, then removes the highlight.
			onStop();
			mediaLibrarySubtitleAdapter.setClickPosition(-1);
		}
	};
	
	/**
	 * Inflation comes first because setupViews looks up views in the inflated layout. setupViews
	 * comes before initialization(), which sets the adapter on the list that setupViews finds.
	 */
	public MediaLibrarySubtitle(Context context, ViewFlipperManager viewFlipperManager){
		super(context);
		mContext = context;
		this.viewFlipperManager = viewFlipperManager;
		
		setContentView(R.layout.medialibrarysubtitle);

		setupViews();
		initialization();
	}

	private void setContentView(int layoutId) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}

		// Inflated without a parent, then added to this LinearLayout so it fills the whole area.
		View view = mInflater.inflate(layoutId, null);
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void setupViews(){
		layoutList = (LinearLayout) findViewById(R.id.layout_list);
		// The list itself comes from a shared listviewbase layout placed inside layout_list.
		View view = mInflater.inflate(R.layout.listviewbase, null);
		layoutList.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		lvSubtitle = (ListView) findViewById(R.id.lv_base);
		
		spinnerData = (Spinner) findViewById(R.id.spinner_data);
		if(spinnerDataAdapter == null){
			spinnerDataAdapter = new ArrayAdapter<String>(
					mContext,R.layout.spinner, DATA);
		}
		spinnerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerData.setAdapter(spinnerDataAdapter);
		spinnerData.setOnItemSelectedListener(spinnerDataOnItemSelectedListener);
		spinnerData.setSelection(0);
		// The menu bar is inflated on its own and not added here; getMenu returns it for the host
		// to show.
		View layout = mInflater.inflate(R.layout.medialibrarysubtitle_menu, null);
		layoutMenu = (LinearLayout) layout.findViewById(R.id.layout_menu);
		btnSentenceCycleRead = (Button) layoutMenu.findViewById(R.id.btn_sentencecycleread);
		btnMenuCn = (Button) layoutMenu.findViewById(R.id.btn_cn);
		btnMenuEn = (Button) layoutMenu.findViewById(R.id.btn_en);
		
		btnSentenceCycleRead.setOnClickListener(btnMenuSentenceCycleReadOnCLickListener);
		btnMenuCn.setOnClickListener(btnMenuCnOnCLickListener);
		btnMenuEn.setOnClickListener(btnMenuEnOnCLickListener);
		
		lvSubtitle.setOnItemClickListener(lvSubtitleOnItemClickListener);
		
		// The cycle-read settings view and its controls are built once and reused by every
		// settings dialog.
		layoutSentenceCycleReadSetting = (LinearLayout) mInflater.inflate(R.layout.sentencecyclereadsetting, null);
		rgReadTime = (RadioGroup) layoutSentenceCycleReadSetting.findViewById(R.id.rg_readtime);
		rbReadTime0 = (RadioButton) layoutSentenceCycleReadSetting.findViewById(R.id.rb_readtime0);
		rbReadTime1 = (RadioButton) layoutSentenceCycleReadSetting.findViewById(R.id.rb_readtime1);
		rbReadTime2 = (RadioButton) layoutSentenceCycleReadSetting.findViewById(R.id.rb_readtime2);
		rbReadTime3 = (RadioButton) layoutSentenceCycleReadSetting.findViewById(R.id.rb_readtime3);
		rgReadInterval = (RadioGroup) layoutSentenceCycleReadSetting.findViewById(R.id.rg_readinterval);
		rbReadInterval0 = (RadioButton) layoutSentenceCycleReadSetting.findViewById(R.id.rb_readinterval0);
		rbReadInterval1 = (RadioButton) layoutSentenceCycleReadSetting.findViewById(R.id.rb_readinterval1);
		rbReadInterval2 = (RadioButton) layoutSentenceCycleReadSetting.findViewById(R.id.rb_readinterval2);
		rbReadInterval3 = (RadioButton) layoutSentenceCycleReadSetting.findViewById(R.id.rb_readinterval3);
		rgReadStyle= (RadioGroup) layoutSentenceCycleReadSetting.findViewById(R.id.rg_readstyle);
		rbReadStyle0= (RadioButton) layoutSentenceCycleReadSetting.findViewById(R.id.rb_readstyle0);
		rbReadStyle1= (RadioButton) layoutSentenceCycleReadSetting.findViewById(R.id.rb_readstyle1);
		cbOnlyReadMark = (CheckBox) layoutSentenceCycleReadSetting.findViewById(R.id.cb_onlyreadmark);
		
		//播放位置选择
		View playpositionview = mInflater.inflate(R.layout.playposition, null);
		lvPlayPosition = (ListView)playpositionview.findViewById(R.id.lv_playposition);
		// Focusable and touchable outside, so a touch outside the popup closes it.
		pwPlayPosition = new PopupWindow(playpositionview);
		pwPlayPosition.setFocusable(true);
		pwPlayPosition.setOutsideTouchable(true);
		pwPlayPosition.getContentView().setOnTouchListener(pwPlayPositionOnTouchListener);
		lvPlayPosition.setOnItemClickListener(lvPlayPositionOnItemClickListener);
	}
	
	/**
	 * Labels for the play-position popup, loaded from resources once. From each label, the first
	 * match of the difficultdegree string, read as a regular expression, is removed.
	 */
	public String[] getPlayPosition(){
		if(arrayPlayPosition == null){
			arrayPlayPosition = mContext.getResources().getStringArray(R.array.word_playposition);
			int length = arrayPlayPosition.length;
			for(int i =0; i < length; i++){
				arrayPlayPosition[i] = arrayPlayPosition[i].replaceFirst(mContext.getString(R.string.difficultdegree), "");
			}
		}
		return arrayPlayPosition;
	}
	
	/**
	 * Creates the time parser and the list adapter only once, wiring the row button listeners
	 * before the adapter is set on the list.
	 */
	private void initialization(){
		if(dateFormat == null){
			dateFormat = new SimpleDateFormat("HH:mm:ss,SSS"); 	//使用java.text.SimpleDateFormat格式化代码之前，一定要先设置好格式
			//使用format方法来格式化日期和时间,并打印出毫秒   
			Log.i(getClass().toString(), String.valueOf(dateFormat.format(new Date())));
		}
		if(mediaLibrarySubtitleAdapter == null){
			mediaLibrarySubtitleAdapter = new MediaLibrarySubtitleAdapter(mContext);
			mediaLibrarySubtitleAdapter.setOnButtonClickListener(itemOnButtonClickListener);
			//点击下方按钮设置
	    	mediaLibrarySubtitleAdapter.setOnDownButtonClickListener(itemOnDownButtonClickListener);
			lvSubtitle.setAdapter(mediaLibrarySubtitleAdapter);			
		}
	}
	
	/**
	 * Cycle-reading counterpart of onPlaySentence: it resolves the row's media file and time range
	 * the same way and plays it. It then posts REFRESH so the highlight is set through
	 * mLoadhandler, because this runs on SentenceCycleReadThread.
	 */
	private void playSentenceByIndex(int i){
		currentPlayPosition = i;
		
		String[] data = ((String)mediaLibrarySubtitleAdapter.getItem(i)).split(";");
		// 判断音频文件是否存在
		File file = null;
		String source = subtitle.getFileSubtitlePath();
		source = source.substring(0,source.length() - 4);
	 
		file = new File(source+".mp3");
		if(!file.exists()){
			file = new File(source+".mp4");
		}
		if(data[0].endsWith("-")){
			data[0] = data[0] + "99:99:99,999";
		}
		String[] time = data[0].split("-");
		
		if(player == null){
			player = new MediaPlayer();
		}
		if(isThreadRunning) {
			isThreadRunning = false;
	    }
	    if(file.getAbsolutePath() != null && !file.getAbsolutePath().equals("")){
	    	String filePath = file.getAbsolutePath();
	    	if(filePath.endsWith(".mp4")){
	    		File mp3File = new File(filePath.replaceAll(".mp4", ".mp3"));
	    		if(mp3File.exists()){
	    			filePath = mp3File.getAbsolutePath();
	    		}
	    	}
	    	playSentence(filePath,(int)getTimeUnFormat(time[0]),(int)getTimeUnFormat(time[1]));
	    	playCurrentPosition = i;
	    	mLoadhandler.sendEmptyMessage(REFRESH);	
	    }
	}
	
	/**
	 * Starts one asynchronous play of file between beginPosition and endPosition in ms. The result
	 * arrives in onPrepared, which seeks, starts and launches the wait thread.
	 */
	private void playSentence(String file, int beginPosition, int endPosition){
		this.beginPosition = beginPosition;
		this.endPosition = endPosition;
		sourceFile = file;
		try {
			// setDataSource works only on a player in its idle state, and the wait thread's reset
			// after each play returns it there. Otherwise an IllegalStateException is caught below
			// and nothing plays.
			player.setDataSource(file);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Reaching the end of the file stops the player; the wait thread then sees it
					// not playing and finishes the play.
					player.stop();
				}
			});
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					if(waitEndPosition == null){
						waitEndPosition = new MediaLibrarySubtitleWaitEndPosition();
					}
					// If a wait thread is still flagged as running when preparation completes, the
					// flag is only cleared and this play does not start.
					if(isThreadRunning) {
						isThreadRunning = false;
				    }else {
				    	try {
							// Playback starts 600 ms after preparation, and the thread that
							// delivers this callback is blocked for that time.
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				    	player.seekTo(beginPosition);
				    	player.start();
				    	mediaLibrarySubtitleAdapter.setClickPosition(currentPlayPosition);
			            // The flag is set before the thread starts so its loop runs; one shared
			            // waitEndPosition instance is started on a new thread for each play.
			            isThreadRunning = true;
			            new Thread(waitEndPosition).start();
				    }
				}
			});
			// Counted before preparation, so the wait thread compares the finished play against
			// readtimes.
			alreadyPlayTimes++;
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// The media cannot be opened, so reading ends instead of waiting for this sentence.
			isSentenceCycleRead = false;
			oneSentenceFinish = true;
			mHandler.sendEmptyMessage(SubtitleBase.NOTSENTENCECYCLEREAD);
		} 
	}
	
	/**
	 * Updates the cycle-read button on the handler's thread from the posted state codes.
	 */
	private void changeButtonState(int type){
		switch (type){
			case SubtitleBase.NOTSENTENCECYCLEREAD:
				// Stopping also clears isThreadRunning, so the sentence being played stops at the
				// wait thread's next poll.
				if(isThreadRunning) {
					isThreadRunning = false;
			    }
				btnSentenceCycleRead.setPressed(false);
				btnSentenceCycleRead.setTextColor(Color.parseColor("#FFFFFF"));
				btnSentenceCycleRead.setText("连读");
				break;	
			case SubtitleBase.SENTENCECYCLEREAD:
				// Reading may already have ended, with nothing to read or media that could not be opened.
				if(!isSentenceCycleRead) break;
				btnSentenceCycleRead.setText("停止");
				btnSentenceCycleRead.setTextColor(Color.parseColor("#D10909"));
				break;
			default:
				break;
		}
    }

	/**
	 * Resets the list for a newly chosen media file and starts loading its subtitle. Rows appear
	 * later, when onCompleted passes the loaded Subtitle to initialization(Subtitle).
	 */
	private void initialization(String filePath){
		subtitle = null;
		mediaLibrarySubtitleAdapter.refresh(null);
		//中英文显示按钮
		if(mediaLibrarySubtitleAdapter.isEnVisible()){
			btnMenuEn.setBackgroundResource(R.drawable.selector_btnhideen);
		}else{
			btnMenuEn.setBackgroundResource(R.drawable.selector_btnshowen);
		}
		if(mediaLibrarySubtitleAdapter.isCnVisible()){
			btnMenuCn.setBackgroundResource(R.drawable.selector_btnhidecn);
		}else{
			btnMenuCn.setBackgroundResource(R.drawable.selector_btnshowcn);
		}
		// The subtitle shares the media file's base name. The last four characters are dropped,
		// and the first extension of each resource array is tried in turn: srt, then lrc, then
		// eiy.
		File subtitlefile = new File(filePath.substring(0, filePath.length() - 4) + mContext.getResources().getStringArray(R.array.subtitle_srt)[0]);
	    if(!subtitlefile.exists()){
	    	subtitlefile = new File(filePath.substring(0, filePath.length() - 4) + mContext.getResources().getStringArray(R.array.subtitle_lrc)[0]);
	    }
	    if(!subtitlefile.exists()){
	    	subtitlefile = new File(filePath.substring(0, filePath.length() - 4) + mContext.getResources().getStringArray(R.array.subtitle_eiy)[0]);
	    }
	    if(subtitlefile.exists()){
	    	if(subtitle == null){
	    		subtitle = new Subtitle(mContext, subtitlefile.getAbsolutePath());
	    		subtitle.setOnCompletedListener(subtitleOnCompletedListener);
	    		subtitle.initialization();
	    	}
	    }else {
			// When no subtitle file is found, the list stays empty and subtitle stays null.
			Toast.makeText(mContext, mContext.getString(R.string.infomation_nofilesubtitle), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows an already loaded Subtitle: it clears the list, syncs both language buttons with the
	 * adapter's visibility, then fills rows from it.
	 */
	private void initialization(Subtitle subtitle){
		this.subtitle = subtitle;
		
		mediaLibrarySubtitleAdapter.refresh(null);
		//中英文显示按钮
		if(mediaLibrarySubtitleAdapter.isEnVisible()){
			btnMenuEn.setBackgroundResource(R.drawable.selector_btnhideen);
		}else{
			btnMenuEn.setBackgroundResource(R.drawable.selector_btnshowen);
		}
		if(mediaLibrarySubtitleAdapter.isCnVisible()){
			btnMenuCn.setBackgroundResource(R.drawable.selector_btnhidecn);
		}else{
			btnMenuCn.setBackgroundResource(R.drawable.selector_btnshowcn);
		}
		mediaLibrarySubtitleAdapter.refresh(subtitle);
	}
	
	/**
	 * Changes the button directly, so it must run on the thread that owns the view; the reading
	 * thread stops after its current sentence.
	 */
	public void stopSentenceCycleRead(){
		if(isSentenceCycleRead == true){			
			isSentenceCycleRead = false; 
			btnSentenceCycleRead.setPressed(false);
			btnSentenceCycleRead.setTextColor(Color.parseColor("#FFFFFF"));
			btnSentenceCycleRead.setText("连读");
		}
	}

	/**
	 * Formats milliseconds as HH:mm:ss,SSS. For example, 3723004 gives 01:02:03,004, since 3723 s
	 * is 1 h, 2 min and 3 s, plus 4 ms.
	 */
	private String getTimeFormat(long time){
		String ret = "";
		ret = MessageFormat.format("{0,number,00}:{1,number,00}:{2,number,00},{3,number,000}", 
				time / 1000 / 60 / 60, time / 1000 / 60 % 60, time / 1000 % 60, time % 1000);
		
		return ret;
	}
	
	/**
	 * Turns HH:mm:ss,SSS into milliseconds by subtracting the parsed zero time, which removes the
	 * time zone offset; for example, 00:01:02,500 gives 62500. Text that cannot be parsed gives 0.
	 */
	public long getTimeUnFormat(String timeFormat){
		long ret = 0;
		try {
			ret = dateFormat.parse(timeFormat).getTime() - dateFormat.parse("00:00:00,000").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onDestroy() {
		// Asks a subtitle that is still loading to stop its thread, then resets and releases the
		// player. Setting player to null makes a later play create a new one.
		if(subtitle != null && subtitle.isSubtitleBusying() && subtitle.isThreadRunning()){
			subtitle.setThreadRunning(false);
		}
		if(player != null){
			player.reset();
    		player.release();
    		player = null;
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	/**
	 * Clearing isThreadRunning ends the wait thread at its next poll, which stops and resets the
	 * player; cycle reading is stopped as well.
	 */
	@Override
	public void onStop() {
		if(isThreadRunning) {
			isThreadRunning = false;
	    }
		stopSentenceCycleRead();
	}

	@Override
	public boolean toContainer(Container to, Object object) {
		return false;
	}

	/**
	 * Dispatches by type: a String is a media path to load, a Subtitle is shown directly, a
	 * String[] carries mark info, and an Integer steps the current row.
	 */
	@Override
	public void receiveMessage(Object object) {
		//默认选择下一条按钮显示
		MediaLibrarySubtitleAdapter.isDownButtonVisible=true;
		if(object instanceof String) {
			initialization((String)object);
		}
		else if(object instanceof Subtitle) {
			initialization((Subtitle)object);
		}	
		else if(object instanceof String[]) {
			mediaLibrarySubtitleAdapter.refreshMarkLineInfo((String[])object);
		}
		else if(object instanceof Integer) {
			// Saved so the row can be restored if no row passes the filter.
			int tempposition = currentPosition;
			// The first step must stay within the list; otherwise only the first-sentence or
			// last-sentence toast is shown.
			if(currentPosition + (Integer)object >= 0 && currentPosition + (Integer)object <= lvSubtitle.getCount() - 1){
				boolean isfind = false;
				// Steps by the delta until a row passes the filter or the position leaves the
				// list; under ALL the first step always passes. For example, from row 4 going +1
				// with MARK and markLineInfo 2,9, rows 5 to 9 are tested and row 9 is chosen.
				for(int i = 0; i < lvSubtitle.getCount(); i++){
					currentPosition = currentPosition + (Integer)object;
					if(currentPosition < 0 || currentPosition > lvSubtitle.getCount() - 1) break;
					switch (dataShowStyle){
						case MediaLibrarySubtitleAdapter.ALL:
							isfind = true;		
							break;
						case MediaLibrarySubtitleAdapter.MARK:
							// A row counts as marked only when its index is followed by a comma in
							// markLineInfo. With 2,9, the text tested is ,2,9, and ,9, matches.
							if(("," + mediaLibrarySubtitleAdapter.markLineInfo).contains("," + currentPosition + ",")) isfind = true;
							break;
						case MediaLibrarySubtitleAdapter.UNMARK:
							if(!("," + mediaLibrarySubtitleAdapter.markLineInfo).contains("," + currentPosition + ",")) isfind = true;	
							break;
					}
					if(isfind) break;
				}
				// With no matching row, go back to the saved row and tell the user the first or
				// last sentence is reached, decided by whether the delta is -1.
				switch (dataShowStyle){
					case MediaLibrarySubtitleAdapter.MARK:
						if(!isfind){
							currentPosition = tempposition;
							if((Integer)object == -1){
								Toast.makeText(mContext, "已经是第一个句子了", Toast.LENGTH_SHORT).show();
								return;
							}else{
								Toast.makeText(mContext, "已经是最后一个句子了", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						break;
					case MediaLibrarySubtitleAdapter.UNMARK:
						if(!isfind){
							currentPosition = tempposition;
							if((Integer)object == -1){
								Toast.makeText(mContext, "已经是第一个句子了", Toast.LENGTH_SHORT).show();
								return;
							}else{
								Toast.makeText(mContext, "已经是最后一个句子了", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						break;
				}
				// Builds the WordItem for the new row the same way the row click does, except that
				// the English sentence is left unset when there is no English column.
				String[] data = ((String)mediaLibrarySubtitleAdapter.getItem(currentPosition)).split(";", -1);

				WordItem wordItem = new WordItem(mContext, 1);
				
				if(subtitle.mLanguageCnIndex != -1){
					if(subtitle.mLanguageCnIndex == data.length){
						wordItem.setChineseSentence("");
					} else {
						wordItem.setChineseSentence(data[subtitle.mLanguageCnIndex]);
					}
				}
				if(subtitle.mLanguageEnIndex != -1){
					wordItem.setEnglishSentence(data[subtitle.mLanguageEnIndex]);
				}
				String source = subtitle.getFileSubtitlePath();
				wordItem.setSource(source);
				
				if(data[0].endsWith("-")){
					data[0] = data[0] + "99:99:99,999";
				}
				String[] time = data[0].split("-");
				
				wordItem.setBeginPosition(String.valueOf(getTimeUnFormat(time[0])));
				wordItem.setEndPosition(String.valueOf(getTimeUnFormat(time[1])));
				
				// The word container gets the mark info and new index first, then the WordItem to
				// show.
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLEWORD_INDEX),
						new String[]{
						mediaLibrarySubtitleAdapter.markLineInfo,
						String.valueOf(currentPosition)
				});		
				
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(MediaLibraryActivity.CONTAINER_SUBTITLEWORD_INDEX), 
						wordItem);
			}else{
				// Only a step landing exactly one past either end gets a toast.
				if(currentPosition + (Integer)object == -1){
					Toast.makeText(mContext, "已经是第一个句子了", Toast.LENGTH_SHORT).show();
				}else if(currentPosition + (Integer)object == lvSubtitle.getCount()){
					Toast.makeText(mContext, "已经是最后一个句子了", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Nothing is sent from this container.
	 */
	public void sendMessage(Container to, Object object) {
	}

	@Override
	public View getMenu() {
		return layoutMenu;
	}

	@Override
	public String getName() {
		return mContext.getString(R.string.mediasubtitle);
	}

	/**
	 * This container adds no options menu items, and it clears any items already in the menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu) {
		if(menu != null){
			menu.clear();
		}
	}

	@Override
	public void onOptionsItemSelected(MenuItem item) {}
	
	/**
	 * 等待到结束位置，停止播放
	 *
	 */
	class MediaLibrarySubtitleWaitEndPosition implements Runnable{
		
		//构造函数
		public MediaLibrarySubtitleWaitEndPosition(){}
		
		//实现接口方法
		@Override
		public void run() {
			
			// Polls every 200 ms while isThreadRunning holds. Reaching endPosition posts
			// ATENDPOSITION, and a player that is not playing or is gone ends the loop.
			while (!Thread.currentThread().isInterrupted() && isThreadRunning) {
	             try {	            	
					Thread.sleep(200);
					if(player != null){
						if(player.isPlaying()){							
							if(player.getCurrentPosition()>= endPosition){
								isThreadRunning = false;
								mHandler.sendEmptyMessage(MediaLibrarySubtitle.ATENDPOSITION);	
							}
						}else {
							isThreadRunning = false;
						}
					}else {
						isThreadRunning = false;
					}
	             } catch (InterruptedException e) {
	            	  Thread.currentThread().interrupt();
	             }
			}
			
			// Stop and reset leave the player idle, ready for the next setDataSource.
			if(player != null){
				if(player.isPlaying()){
            		player.stop();
            	}
				player.reset();
			}
			
			// Repeats the sentence after readinterval seconds while plays are below readtimes and
			// cycle reading is on. Otherwise the count is reset and the sentence is reported
			// finished; playing a single row outside cycle reading takes this path after one play.
			if(alreadyPlayTimes < readtimes && isSentenceCycleRead){
				try {
					Thread.currentThread().sleep( readinterval*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				playSentence(sourceFile,beginPosition,endPosition);
			}else{
				alreadyPlayTimes = 0;
				oneSentenceFinish = true;
			}
			// Sent after every play, so the highlight is also removed between repeats.
			mHandler.sendEmptyMessage(MediaLibrarySubtitle.CLEARCLICKPOSITION);			
		}
	}

	/**
	 * Reads rows one after another until isSentenceCycleRead is cleared, playing each through
	 * playSentenceByIndex and waiting for oneSentenceFinish.
	 */
	class SentenceCycleReadThread extends Thread{
		@Override
		public void run() {
	    	// The row count is taken once, when the thread starts.
	    	int length = lvSubtitle.getAdapter().getCount();
	    	// Only marked sentences are to be read and none is marked: nothing to read, so reading ends.
	    	String marks = mediaLibrarySubtitleAdapter.markLineInfo;
	    	if((onlyReadMark || dataShowStyle == MediaLibrarySubtitleAdapter.MARK) && (marks == null || marks.equals(""))){
	    		isSentenceCycleRead = false;
	    		mHandler.sendEmptyMessage(SubtitleBase.NOTSENTENCECYCLEREAD);
	    		return;
	    	}
	    	//从设置的起点开始播放
	    	sentenceIndex = cycleReadBeginPosition;
	    	Random r=new Random();
	    	while(isSentenceCycleRead){
	    		if(readstyle==1){	  
	    			// In order mode, reading wraps back to the start after the last row, or after
	    			// the chosen end when an end above 0 is set. For example, start 2 and end 4
	    			// read 2, 3, 4, 2 and so on.
	    			if(sentenceIndex == length) sentenceIndex = cycleReadBeginPosition;
	    			if(sentenceIndex == cycleReadEndPosition + 1 && cycleReadEndPosition > 0) sentenceIndex = cycleReadBeginPosition;
	    		}else{	
	    			// Random mode draws from the whole list unless a start above 0 was chosen. A
	    			// start alone, or one after the end, gives start..length-1, and a start and end give start..end
	    			// inclusive. For example, start 3 and end 7 give nextInt(5)+3, which is 3 to
	    			// 7.
	    			sentenceIndex = r.nextInt(length);   			
	    			if(cycleReadBeginPosition > 0 && cycleReadEndPosition < cycleReadBeginPosition){
	    				sentenceIndex = r.nextInt(length - cycleReadBeginPosition) + cycleReadBeginPosition;
	    			}
	    			if(cycleReadBeginPosition > 0 && cycleReadEndPosition >= cycleReadBeginPosition){
	    				sentenceIndex = r.nextInt(cycleReadEndPosition - cycleReadBeginPosition + 1) + cycleReadBeginPosition;
	    			}
	           	} 
	    		// In marked-only reading, indexes in markLineInfo are compared exactly. An
	    		// unmarked row is skipped; in random mode the loop draws again instead.
	    		if(onlyReadMark==true){
		    		String[] indexs=mediaLibrarySubtitleAdapter.markLineInfo.split(",");
		    		boolean isexist=false;
		    		for(String index:indexs){
		    			if(index.equals(String.valueOf(sentenceIndex))) {
		    				isexist=true;
		    				break;
		    			}
		    		}
		    		if(isexist==false){
		    			sentenceIndex++;
		    			continue;
		    		}
		    	}
	    		// The list filter also applies, with the same comma rule as receiveMessage.
	    		switch (dataShowStyle){
					case MediaLibrarySubtitleAdapter.MARK:
						if(!("," + mediaLibrarySubtitleAdapter.markLineInfo).contains("," + sentenceIndex + ",")){
							sentenceIndex++;
							continue;
						}
						break;
					case MediaLibrarySubtitleAdapter.UNMARK:
						if(("," + mediaLibrarySubtitleAdapter.markLineInfo).contains("," + sentenceIndex + ",")) {
							sentenceIndex++;
							continue;
						}
						break;
				}
	    		// The stop request is seen here and at the loop's head, after a sentence has fully
	    		// finished, so stopping takes effect between sentences.
	    		if(isSentenceCycleRead == false){
					break;
				}	   	    		
		    	// The row index is posted as the message code, so the list scrolls to it on the
		    	// handler's thread.
		    	new Timer().schedule(new TimerTask(){  
		    		public void run(){  	    				
		    			mHandlerLvSubtitle.sendEmptyMessage(sentenceIndex);
		    		}  
		    	}, 10);
		    	
		    	// Both are reset before playing, so the wait thread counts repeats of this
		    	// sentence from zero and the wait below lasts until it finishes.
		    	oneSentenceFinish = false;
		    	alreadyPlayTimes = 0;
		    	playSentenceByIndex(sentenceIndex);
		    	// Checks once a second whether the wait thread, or a load failure, has finished
		    	// the sentence.
		    	while(true){
		    		if(oneSentenceFinish){
		    			break;
		    		}else{
			    		try{
			    		  Thread.currentThread().sleep( 1000);
			    		}catch(InterruptedException e){     
			    		    e.printStackTrace();
			    		}  
		    		}	
		    	}
	    		// In random mode the next draw replaces this increment.
	    		sentenceIndex++;
	    	}
		}
	}
	
	/**
	 * Runs on the thread that created the view and highlights the row last handed to
	 * playSentenceByIndex.
	 */
	class LoadHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case REFRESH://刷新界面
					mediaLibrarySubtitleAdapter.setClickPosition(playCurrentPosition);
			}
		}
	}
}
