/*
 * Shows the words of one word-library source in a list and drives what is done with them: sorting,
 * difficulty and file-source filters, quick search with autocomplete, single-word pronunciation,
 * timed cycle reading on a background thread, Excel export, copying into the new-word book and
 * server sync. A caller builds the view, which inflates the layouts and wires the listeners, then
 * sends a WordItem through receiveMessage. initialization(WordItem) then picks the sort order by
 * the item's type, queries AppDatabaseApi and hands the cursor to wordLibraryDataAdapter. The
 * spinners and search box rebuild a cursor from the shared cursorSort, difficultdegree and
 * wordFileSource fields and swap it into the adapter, refreshing it with null first. Cycle reading
 * runs on WordCycleReadThread, which reads the adapter's cursor and the cached reading settings
 * and reaches the UI only through Timer tasks posting to the two Handlers or through
 * runOnUiThread.
 */
package cn.galsalix.control.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.control.Container;
import cn.galsalix.control.ViewFlipperManager;
import cn.galsalix.model.word.LoadingWordLibraryDataTask;
import cn.galsalix.model.word.PlayPositionAdapter;
import cn.galsalix.model.word.WordFile;
import cn.galsalix.model.word.WordItem;
import cn.galsalix.model.word.WordLibraryDataAdapter;
import cn.galsalix.model.word.WordLibrarySourceAdapter;
import cn.galsalix.network.RequestTask;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.sqlite.WordLibraryTable;
import cn.galsalix.tool.FileTool;
import cn.galsalix.tool.FileUtils;
import cn.galsalix.zdict.util.GB2Alpha;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Container for the word-list page. As TextToSpeech.OnInitListener it receives the engine's init
 * result in onInit, which sets US English on the engine stored through setTextToSpeech.
 */
public class WordLibraryData extends LinearLayout implements Container,TextToSpeech.OnInitListener{
	/**
	 * Row limit for autocomplete queries: at most 8 suggestions, both in the search box watcher
	 * and in getArrayListWords.
	 */
	private static final int DEFAULT_AUTOCOMPLETE_LIMIT			= 8;
	private static final int LAYOUTID_CONTENTVIEW	= R.layout.wordlibrarydata;
	/**
	 * Sort labels offered when the item type is 2. Their four positions map, in
	 * spinnerSortOnItemSelectedListener, to English asc, English desc, DifficultDegree asc and
	 * DifficultDegree desc. SORT2, used for types 1 and 3, adds positions 4 to 6 for Source asc,
	 * _id asc and _id desc, so position 6 is the _id desc order that initialization sets for those
	 * types.
	 */
	private static final String[] SORT1				= new String[]{"字母升序","字母降序","难度升序","难度降序"};
	private static final String[] SORT2				= new String[]{"字母升序","字母降序","难度升序","难度降序","来源","添加时间升序","添加时间倒序"};
	/**
	 * Difficulty filter labels: position 0 sets difficultdegree to -1, meaning no filter, and
	 * positions 1 to 4 set it to 0 to 3.
	 */
	private static final String[] DIFFICULTS		= new String[]{"全部","难度0","难度1","难度2","难度3"};
	/**
	 * Row index the cycle-read thread is reading. It is static and public so a Timer task can post
	 * it to mHandlerLvData. The thread resets it to cycleReadBeginPosition once it finds a
	 * readable word, then raises it after each row.
	 */
	public 	static int wordIndex				= -1;
	private static boolean isFirstLoad			= false;
	/**
	 * Key of the first typed character as returned by GB2Alpha.Char2Alpha; the autocomplete
	 * watcher rewrites it, together with tableName, only when the key changes.
	 */
	private static char currentChar				= '\0';
	/**
	 * Labels for the cycle-read difficulty spinner. The label at index i corresponds to
	 * readdifficult i + 1, matched by exact string when the settings dialog is confirmed.
	 */
	private static final String[] DIFFICULT_LEVEL_ITEMS = 
	{"大于等于0级","大于等于1级","大于等于2级","大于等于3级",};
	
	private String tableName;
	
	private 		String[] mSort	= null;
	private 		String[] mDifficult	= null;
	/**
	 * ORDER BY text passed to the list queries here. initialization sets it from the item type and
	 * the sort spinner replaces it, so later queries (search, filters, export, sync refresh) keep
	 * the order the user chose.
	 */
	private			String cursorSort			= "English asc";
	private String cursorDifficult = "";
	
	/**
	 * File-source filter; an empty string means no filter. Picking an entry in the source list
	 * sets it, and both "show all" and a switch to a new source in initialization clear it.
	 */
	private	String wordFileSource		= "";
	/**
	 * The difficulty spinner writes this value, and both spinner handlers read it to choose which
	 * of their four queries to run.
	 */
	int difficultdegree = -1; // -1: all  , 0:0, 1:1, 2:2, 3:3   

	private								ViewFlipperManager viewFlipperManager	= null;
	private								Context				mContext				= null;
	private								LayoutInflater		mInflater				= null;
	private								SharedPreferences	mSharedPreferences		= null;
	private 							LinearLayout		layoutList				= null;
	private 							Spinner				spinnerSort				= null; 
	private 							Spinner				spinnerDifficult		= null; 
	private 							EditText			etQuickSearch			= null; 
	private 							ImageButton			btnQuickSearch			= null; 
	private 							MediaPlayer			wordPlayer				= null;
	private								ListView			lvData					= null; 
	private								ListView			lvWordSource			= null; 
	private								TextToSpeech		mTextToSpeech			= null;
	public 								WordLibraryDataAdapter	wordLibraryDataAdapter	= null;
	private								WordLibrarySourceAdapter wordLibrarySourceAdapter = null;
	private								WordFile			wordFile				= null;
	private 							GetWordLibraryTask	getWordLibraryTask		= null;
	private								WordItem			wordItem				= null;
	public 								LoadingWordLibraryDataTask loadingWordLibraryDataTask	= null;
	private 							ProgressDialog		progressDialog			= null;
	/**
	 * Becomes true once LoadingWordLibraryDataTask reports loaded words; read through
	 * isDataChange(), which also stops cycle reading.
	 */
	private								boolean				isDataChange			= false;

	
	private								LinearLayout		layoutMenu				= null;
	private								Button				btnMenuSyncNewWord		= null;
	private								Button				btnMenuFilterWordSource	= null;
	private								Button				btnMenuEn				= null;
	private								Button				btnMenuCn				= null;

	private								Button				btnWordCycleRead		= null;
	private 							Button 				btnWordTest 			= null;
	private 							Button 				btnWordEbbinghaus 		= null;
	private 							Button 				btnOpenDictionary 		= null;

	/**
	 * Written by row clicks and stepped by receiveMessage(Integer), which only moves it while the
	 * result stays inside 0..count-1.
	 */
	private								int					currentPosition			= 0; // 英语单词列表当前项位置
	/**
	 * Volatile because the cycle-read thread polls it while the UI thread sets and clears it;
	 * clearing it makes the thread leave its loop at its next check.
	 */
	private								volatile boolean				isWordCycleRead			= false;
	// 只有最近启动的连读线程继续朗读
	private volatile WordCycleReadThread wordCycleReadThread = null;
	private							AutoCompleteTextView	searchAutoCompleteTextView		= null;
	private							int					currentTabID			= 0;
	private             		LinearLayout		    layoutWordCycleReadSetting = null; 
	AlertDialog   wordSourceSelectDialog;
	private								LinearLayout		layoutWordSourceSelect	= null;
	
	private							RadioGroup			rgReadTime				= null;	
	private							RadioButton			rbReadTime0				= null;	
	private							RadioButton			rbReadTime1				= null;	
	private							RadioButton			rbReadTime2				= null;	
	private							RadioButton			rbReadTime3				= null;
	private							RadioGroup			rgReadInterval			= null;
	private							RadioButton			rbReadInterval0			= null;
	private							RadioButton			rbReadInterval1			= null;
	private							RadioButton			rbReadInterval2			= null;
	private							RadioButton			rbReadInterval3			= null;
	private							RadioGroup			rgReadStyle				= null;
	private							RadioButton			rbReadStyle0			= null;
	private							RadioButton			rbReadStyle1			= null;
	/**
	 * Reading settings cached between dialogs: readtimes is 1, 3, 6 or 9 repeats, readinterval 2
	 * to 5 seconds slept after each repeat, readstyle 1 for sequential or 2 for random order. The
	 * settings dialog checks the radio buttons from these values and writes them back on OK.
	 */
	private int readtimes  = 1;         // 读1遍
	private int readinterval = 2;        // 间隔2秒读单词
	private int readstyle = 1; // 1: 顺序, 2: 随机
	
	
	  private Spinner spinner;

	  private ArrayAdapter<String> adapter;
	  
	  /**
	   * A word is read when readdifficult minus its degree is below 2, that is when degree >=
	   * readdifficult - 1. For example, readdifficult 3 reads only degrees 2 and 3, while
	   * readdifficult 1 reads every degree from 0 up.
	   */
	  private int readdifficult = 1; // read words whose difficultdegree > readdifficult - 2
	  
	  /**
	   * Cells that WriteExcel writes. WriteExcel reads the last entry's row and column, so it
	   * needs at least one entry.
	   */
	  private ArrayList<CurCell> mArrayList = new ArrayList<CurCell>();
	  
	   /**
	    * False after the first start of cycle reading; from then on each start decrements
	    * wordIndex before the new thread begins.
	    */
	   private boolean bFirstCycleRead = true;
  
	   
	/**
	 * Column, row and text of one spreadsheet cell for WriteExcel.
	 */
	private class CurCell{
   	 int col;
   	 int row;
   	 String content;
   }
	   
	private 							PopupWindow			pwPlayPosition			= null;
	private 							ListView			lvPlayPosition			= null;
	private								String[]			arrayPlayPosition		= null;
	private								PlayPositionAdapter	playPositionAdapter		= null;
	/**
	 * Row of the last down-arrow click, which the play-position popup turns into
	 * cycleReadBeginPosition or cycleReadEndPosition. The thread treats an end of 0 as no end
	 * bound.
	 */
	private int cycleReadClickPosition = 0;
	private int cycleReadBeginPosition = 0;
	private int cycleReadEndPosition = 0;
	/**
	 * 播放位置列表
	 */
	private 							
	AdapterView.OnItemClickListener lvPlayPositonOnItemClickListener			= new AdapterView.OnItemClickListener(){
		// Popup choice. Item 0 makes the clicked row the start of cycle reading; any other item
		// makes it the end, but only when it lies after the start. Example: with start 5, choosing
		// an end on row 3 shows the notice and keeps the old end, while row 8 sets the end to 8.
		public void onItemClick(AdapterView<?> parent, View view, int position,long id){
					final String difficultDegree	= parent.getItemAtPosition(position).toString(); 
					// The popup is dismissed before acting, so it closes whether or not the end is
					// accepted.
					if (pwPlayPosition.isShowing()){
						pwPlayPosition.dismiss();
					}
					
					if (position == 0) {
						cycleReadBeginPosition = cycleReadClickPosition;
					} else {
						if (cycleReadClickPosition <= cycleReadBeginPosition) {
						    		
							AlertDialog d = new AlertDialog.Builder(mContext)
							.setTitle("提示信息")
							.setMessage("单词连读终点小于等于起点，设置无效，请重新设置!")
							.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int whichButton){
						
								}
							})
							.create();
							d.show();
							return;
						} else {
							cycleReadEndPosition = cycleReadClickPosition;
						}
					}
					
					// Confirms the choice by showing the clicked row's English word followed by
					// the chosen popup label.
					String src = ((Cursor)wordLibraryDataAdapter.getItem(cycleReadClickPosition)).getString(WordLibraryTable.ENGLISH_COLUMNS);
					Toast.makeText(mContext, "单词:" + src + difficultDegree, Toast.LENGTH_SHORT).show();
					

			}
	};
	

	
	/**
	 * 播放位置列表被触摸事件
	 */
	private 							View.OnTouchListener pwPlayPositionOnTouchListener	= new View.OnTouchListener(){
																							// Any touch on the popup content dismisses it;
																							// returning false leaves the event unconsumed so the
																							// list inside still receives it.
																							public boolean onTouch(View view, MotionEvent event){
																								if (pwPlayPosition.isShowing()){
																									pwPlayPosition.dismiss();
																								}
																								return false;
																							}
																						};
	/**
	 * 生词向下的箭头按钮被点击事件
	 */
	private 							WordLibraryDataAdapter.OnDownButtonClickListener itemOnDownButtonClickListener = new WordLibraryDataAdapter.OnDownButtonClickListener(){
																							// Down arrow on a row: remember and highlight the
																							// row, then show the play-position popup anchored
																							// under the arrow. The popup's adapter is built once
																							// from getPlayPosition and reused on later clicks.
																							public void onClickDown(View v, int position){
																								cycleReadClickPosition = position;
																								wordLibraryDataAdapter.setClickPosition(position);
																								
																								final String english			= ((Cursor)wordLibraryDataAdapter.getItem(position)).getString(WordLibraryTable.ENGLISH_COLUMNS);
																								if (playPositionAdapter == null){
																									playPositionAdapter = new PlayPositionAdapter(mContext, getPlayPosition());
																								}
																								lvPlayPosition.setAdapter(playPositionAdapter);
																								// Fixed 400-pixel width and content height, set on
																								// each show because the popup was created without a
																								// size.
																								pwPlayPosition.setWidth(400);
																								pwPlayPosition.setHeight(LayoutParams.WRAP_CONTENT);
																								if (!pwPlayPosition.isShowing()){
																									pwPlayPosition.showAsDropDown(v);
																								}
																							}
																						};
																						
	private     		View.OnClickListener btnWordCycleReadOnCLickListener    			= new View.OnClickListener(){
																							// Toggles cycle reading. When idle, it refuses an
																							// empty list, otherwise shows the settings dialog
																							// and starts a thread only on OK. When reading, it
																							// schedules the button reset and clears the flag so
																							// the running thread exits.
																							public void onClick(View v){
																								if (isWordCycleRead == false){
																									int length		= lvData.getAdapter().getCount();
																									if (length == 0){
																										AlertDialog dialog = new AlertDialog.Builder(mContext)
																										.setTitle("提示信息")
																										.setMessage("没有单词，不能连读")
																										.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
																											public void onClick(DialogInterface dialog, int whichButton){
																												
																											}
																										})
																										.create();
																										dialog.show();
																									    return;
																									}
																					
																										// 加载layout_setting
																										if (layoutWordCycleReadSetting.getParent() != null){
																											((ViewGroup)layoutWordCycleReadSetting.getParent()).removeAllViews();
																										}
																										// 使用上次缓存的设置
																										if (readtimes == 1){
																											// Restore the cached choices; a value outside the
																											// listed ones leaves its group as it was.
																											rbReadTime0.setChecked(true);
																										}else if (readtimes == 3){
																											rbReadTime1.setChecked(true);
																										}else if (readtimes == 6){
																											rbReadTime2.setChecked(true);
																										}else if (readtimes == 9){
																											rbReadTime3.setChecked(true);
																										}
																										if (readinterval == 2){
																											rbReadInterval0.setChecked(true);
																										}else if (readinterval == 3){
																											rbReadInterval1.setChecked(true);
																										}else if (readinterval == 4){
																											rbReadInterval2.setChecked(true);
																										}else if (readinterval == 5){
																											rbReadInterval3.setChecked(true);
																										}
																										if (readstyle == 1){
																											rbReadStyle0.setChecked(true);
																										}else if (readstyle == 2){
																											rbReadStyle1.setChecked(true);
																										}
																										
																										// Map readdifficult 1..4 onto spinner index 0..3.
																										if (readdifficult == 1){
																											spinner.setSelection(0);
																										}else if (readdifficult == 2){
																											spinner.setSelection(1);
																										}else if (readdifficult == 3){
																											spinner.setSelection(2);
																										}else if (readdifficult == 4){
																											spinner.setSelection(3);
																										}
																										
																										// The dialog reuses the settings layout inflated
																										// once in setupViews. Its container from the
																										// previous dialog was emptied just above, because a
																										// view that still has a parent cannot be added to a
																										// new dialog.
																										AlertDialog dialog = new AlertDialog.Builder(mContext)
																											.setTitle("单词连读设置")
																											.setView(layoutWordCycleReadSetting)
																											.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
																												// OK: copy the checked buttons back into the cached
																												// settings, then start reading. The difficulty label
																												// is compared by exact text with the four
																												// DIFFICULT_LEVEL_ITEMS labels, giving readdifficult
																												// 1 to 4; at most one of the checks matches.
																												public void onClick(DialogInterface dialog, int whichButton){
																												
																													// read times
																													if (rbReadTime0.isChecked()){
																														readtimes = 1;
																													}else if (rbReadTime1.isChecked()){
																														readtimes = 3;
																													}else if (rbReadTime2.isChecked()){
																														readtimes = 6;
																													}else if (rbReadTime3.isChecked()){
																														readtimes = 9;
																													}
																												
																													// read interval
																													if (rbReadInterval0.isChecked()){
																														readinterval = 2;
																													}else if (rbReadInterval1.isChecked()){
																														readinterval = 3;
																													}else if (rbReadInterval2.isChecked()){
																														readinterval = 4;
																													}else if (rbReadInterval3.isChecked()){
																														readinterval = 5;
																													}
																													
																													// read style
																													if (rbReadStyle0.isChecked()){
																														readstyle = 1;
																													}else if (rbReadStyle1.isChecked()){
																														readstyle = 2;
																													}

																													// read  difficultdegree
																													if (spinner.getSelectedItem().toString().equals("大于等于0级"))
																								  		               readdifficult = 1;
																								  		            if (spinner.getSelectedItem().toString().equals("大于等于1级"))
																								  		               readdifficult = 2;
																								  		            if (spinner.getSelectedItem().toString().equals("大于等于2级"))
																								  		               readdifficult = 3;
																								  		            if (spinner.getSelectedItem().toString().equals("大于等于3级"))
																								  		               readdifficult = 4;
																								  		            
																								  		      		// Message 1 is posted from a Timer thread. The
																								  		      		// handler can only run changeButtonState on the UI
																								  		      		// thread after this click handler returns, by which
																								  		      		// time isWordCycleRead below is already true, so the
																								  		      		// button switches to its pause label.
																								  		      		new Timer().schedule(new TimerTask(){public void run(){mHandler.sendEmptyMessage(1);}}, 10);
																								  		      		
																													// start cycle read words
																								  		      		if (bFirstCycleRead == false)
																								  		      		    WordLibraryData.wordIndex--;
																								  		      		
																								  		      		bFirstCycleRead = false;
																													isWordCycleRead		= true;
																													// The new thread is assigned before it starts. Any
																													// older thread compares wordCycleReadThread with
																													// itself, sees a mismatch and leaves its loop, so
																													// only the newest thread goes on reading.
																													wordCycleReadThread	= new WordCycleReadThread();
																													wordCycleReadThread.start();
																													
																												}
																											})
																											.setNegativeButton(mContext.getString(R.string.cancel),new DialogInterface.OnClickListener(){
																												public void onClick(DialogInterface dialog, int whichButton){
																												
																												}
																											})
																											.create();
																							                dialog.show();
																								}else {
																									// Stopping: message 0 restores the start label, and
																									// clearing the flag makes the thread stop at its
																									// next check, after any sleep already in progress.
																									new Timer().schedule(new TimerTask(){public void run(){mHandler.sendEmptyMessage(0);}}, 10);    // set the start button status
																									isWordCycleRead	= false;
																								}
																							}
																						};
	
	private     		View.OnClickListener btnWordTestOnCLickListener    						= new View.OnClickListener(){
																							public void onClick(View v){
																								// The test needs at least 8 words in the current
																								// source; with fewer, a notice is shown instead of
																								// switching containers.
																								Cursor mCursor = AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource());
																								if (mCursor.getCount() < 8){
																									AlertDialog dialog = new AlertDialog.Builder(mContext)
																									.setTitle("提示信息")
																									.setMessage(mContext.getString(R.string.wordsnotenough8))
																									.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
																										public void onClick(DialogInterface dialog, int whichButton){
																							
																								       
																										}
																							        })
																									.create();
																									dialog.show();
																								}else {
																									// Reading stops before leaving, so the thread does
																									// not keep speaking behind the test page.
																									stopWordCycleRead();
																									viewFlipperManager.toContainer(viewFlipperManager.getContainer(WordLibraryActivity.CONTAINER_TEST_INDEX), wordItem.getSource());
																								}
																							}
																						};	
																						
	private     		View.OnClickListener btnWordEbbinghausOnCLickListener    						= new View.OnClickListener(){
																							public void onClick(View v){
																								// Same as the test button but without a word-count
																								// check; the Ebbinghaus container receives the
																								// source name.
																								stopWordCycleRead();
																								viewFlipperManager.toContainer(viewFlipperManager.getContainer(WordLibraryActivity.CONTAINER_EBBINGHAUS_INDEX), wordItem.getSource());
																							}
																						};
		
	private     		View.OnClickListener btnOpenDictionaryOnCLickListener    						= new View.OnClickListener(){
																							public void onClick(View v){
																								stopWordCycleRead(); // stop word cycle read
																								// The whole shared WordItem goes to the dictionary
																								// container with the list attached, so that
																								// container can reach lvData.
																								wordItem.setLvData(lvData);
																								WordLibraryActivity.DictionaryReturn = 1;
																								
																		
																								
																								viewFlipperManager.toContainer(viewFlipperManager.getContainer(WordLibraryActivity.CONTAINER_DICTIONARY_INDEX), wordItem);
																							}
																						};
	
																						
		
		
	/**
	 * Created on the thread that builds this view, so messages posted from Timer threads run
	 * changeButtonState on that thread: 0 shows the start label, 1 the pause label.
	 */
	private								Handler				mHandler				= new Handler(){
																							public void handleMessage(final Message msg){
																								changeButtonState(msg.what);
																								super.handleMessage(msg);
																							}
																						};
	/**
	 * msg.what carries the row index from the cycle-read thread; the row is highlighted and
	 * scrolled into view on the UI thread.
	 */
	private								Handler				mHandlerLvData				= new Handler(){
																							public void handleMessage(final Message msg){
																								wordLibraryDataAdapter.setClickPosition(msg.what);
																								lvData.setSelection(msg.what);
																								
																								super.handleMessage(msg);
																							}
																						};
	

	
   										// 查询按钮  快速搜索
	private View.OnClickListener btnQuickSearchOnClickListener    						= new View.OnClickListener(){
																							// Quick search: empty text reloads the whole current
																							// source, other text runs a LIKE query on the
																							// English column. Both use cursorSort but neither
																							// the difficulty nor the file-source filter. An
																							// empty result closes its cursor and leaves the list
																							// without data; a non-empty search text also clears
																							// the box.
																							public void onClick(View v){
																								final String english			= searchAutoCompleteTextView.getText().toString();
																								if (english == null || english.equals("")){
																									if (wordLibraryDataAdapter != null){
																										if (wordLibraryDataAdapter.getCursor() != null){
																											wordLibraryDataAdapter.refresh(null);
																										}
																										Cursor cursor	= AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(),cursorSort);
																										if (cursor.getCount() > 0){
																											wordLibraryDataAdapter.refresh(cursor);
																										}else {
																											cursor.close();
																										}
																									}		
																								}else {
																									if (wordLibraryDataAdapter != null){
																										if (wordLibraryDataAdapter.getCursor() != null){
																											wordLibraryDataAdapter.refresh(null);
																										}
																										Cursor cursor	= AppDatabaseApi.getInstance(mContext).
																											getWordLibraryLike(wordItem.getSource(),"English",english,cursorSort);
																										if (cursor.getCount() > 0){
																											wordLibraryDataAdapter.refresh(cursor);
																										}else {
																											cursor.close();
																										}
																										searchAutoCompleteTextView.setText(null);
																									}
																		
																								}
																							}
																						};
	/**
	 * Sort choice: maps the label to an ORDER BY text, then requeries with the current difficulty
	 * and file-source filters.
	 */
	private 							android.widget.AdapterView.OnItemSelectedListener spinnerSortOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){
																							public void onItemSelected(AdapterView<?> parent, View view, int position,long id){

																								stopWordCycleRead(); // 连读线程读的是列表的游标，换排序前先停止
																								String sort	= spinnerSortAdapter.getItem(position);
																								if (sort.equals(mSort[0])){
																									if (!cursorSort.equals("English asc")){
																										cursorSort	= "English asc";
																									}
																								}else if (sort.equals(mSort[1])){
																									if (!cursorSort.equals("English desc")){
																										cursorSort	= "English desc";
																									}
																								}else if (sort.equals(mSort[2])){
																									if (!cursorSort.equals("DifficultDegree asc")){
																										cursorSort	= "DifficultDegree asc";
																									}
																								}else if (sort.equals(mSort[3])){
																									if (!cursorSort.equals("DifficultDegree desc")){
																										cursorSort	= "DifficultDegree desc";
																									}
																								}else if (mSort.length > 4 && sort.equals(mSort[4])){
																									if (!cursorSort.equals("Source asc")){
																										cursorSort	= "Source asc";
																									}
																								}else if (mSort.length > 5 && sort.equals(mSort[5])){
																									if (!cursorSort.equals("_id asc")){
																										cursorSort	= "_id asc";
																									}
																								}else if (mSort.length > 6 && sort.equals(mSort[6])){
																									if (!cursorSort.equals("_id desc")){
																										cursorSort	= "_id desc";
																									}	
																								}
																			
																								// Picks one of four queries: no difficulty filter or
																								// one degree, each by either the current source or
																								// wordFileSource. Example: difficultdegree 2 with
																								// wordFileSource set runs
																								// getWordLibraryByFileSourceAndDifficultDegree(file,
																								// 2, cursorSort).
																								if (wordLibraryDataAdapter != null){
																									if (wordLibraryDataAdapter.getCursor() != null){
																										wordLibraryDataAdapter.refresh(null);
																									}
																									Cursor cursor  = null;
																									if (difficultdegree == -1){
																										if (wordFileSource.equals(""))
																										    cursor  = AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(),cursorSort);
																										else
																											cursor = AppDatabaseApi.getInstance(mContext).getWordLibraryByFileSource(wordFileSource, cursorSort);
																									}	else {
																										if (wordFileSource.equals(""))
																									        cursor  = AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(),difficultdegree, cursorSort);
																										else
																											cursor = AppDatabaseApi.getInstance(mContext).getWordLibraryByFileSourceAndDifficultDegree(wordFileSource, difficultdegree, cursorSort);
																									}
																									
																									// Only a non-empty cursor goes to the adapter; an
																									// empty one is closed, and the list stays as the
																									// earlier refresh(null) left it.
																									if (cursor.getCount() > 0){
																										wordLibraryDataAdapter.refresh(cursor);
																									}else {
																										cursor.close();
																									}
																								}
																							}
			
																							public void onNothingSelected(AdapterView<?> parent){
				
																							}
																						};
	private 							android.widget.AdapterView.OnItemSelectedListener spinnerDifficultOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id){

				// Difficulty choice: maps the label to -1..3, then runs the same four-way query as
				// the sort handler.
				String difficult	= spinnerDifficultAdapter.getItem(position);
				if (difficult.equals(mDifficult[0])){
						difficultdegree = -1;
				}else if (difficult.equals(mDifficult[1])){
						difficultdegree = 0;
				}else if (difficult.equals(mDifficult[2])){
						difficultdegree = 1;
				}else if (difficult.equals(mDifficult[3])){
						difficultdegree = 2;
				}else if (difficult.equals(mDifficult[4])){
						difficultdegree = 3;
				}
				
			
				if (wordLibraryDataAdapter != null){
						if (wordLibraryDataAdapter.getCursor() != null){
								wordLibraryDataAdapter.refresh(null);
						}
						Cursor cursor = null;
						
						if (difficultdegree == -1){
							if (wordFileSource.equals(""))
						       cursor  = AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(),cursorSort);
							else
								cursor = AppDatabaseApi.getInstance(mContext).getWordLibraryByFileSource(wordFileSource, cursorSort);
						}else {
							if (wordFileSource.equals(""))
								cursor  = AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(),difficultdegree,cursorSort);
							else
								cursor  = AppDatabaseApi.getInstance(mContext).getWordLibraryByFileSourceAndDifficultDegree(wordFileSource, difficultdegree, cursorSort);
						}
						
						if (cursor.getCount() > 0){
								wordLibraryDataAdapter.refresh(cursor);
								
								 // The row count is shown only when something matched.
								 Toast.makeText(mContext, "单词总数:"+ cursor.getCount(), Toast.LENGTH_SHORT).show();
						}else {
								cursor.close();
						}
				}
			}
							public void onNothingSelected(AdapterView<?> parent){

			}
	};
	

	
		
	/**
	 * Toggles Chinese text in the rows. The button background switches between the show and hide
	 * images so it reflects what the next tap does, and notifyDataSetChanged redraws the rows.
	 */
	private View.OnClickListener btnMenuCnOnCLickListener= new View.OnClickListener(){
																							public void onClick(View v){
																								if (wordLibraryDataAdapter.isCnVisible()){
																									wordLibraryDataAdapter.setCnVisible(false);
																									btnMenuCn.setBackgroundResource(R.drawable.selector_btnshowcn);
																								}else {
																									wordLibraryDataAdapter.setCnVisible(true);
																									btnMenuCn.setBackgroundResource(R.drawable.selector_btnhidecn);
																								}
																								wordLibraryDataAdapter.notifyDataSetChanged();
																							}
																						};

    /**
     * Same toggle for the English text.
     */
    private View.OnClickListener btnMenuEnOnCLickListener= new View.OnClickListener(){
																							public void onClick(View v){
																								if (wordLibraryDataAdapter.isEnVisible()){
																									wordLibraryDataAdapter.setEnVisible(false);
																									btnMenuEn.setBackgroundResource(R.drawable.selector_btnshowen);
																								}else {
																									wordLibraryDataAdapter.setEnVisible(true);
																									btnMenuEn.setBackgroundResource(R.drawable.selector_btnhideen);
																								}
																								wordLibraryDataAdapter.notifyDataSetChanged();
																							}
																						};

	/**
	 * 单词发音按钮被点击事件
	 */
	private WordLibraryDataAdapter.OnButtonClickListener itemOnButtonClickListener = new WordLibraryDataAdapter.OnButtonClickListener(){
																							// Row speaker button: highlight the row and play its
																							// English word, using text-to-speech only when
																							// playSoundExists returns false.
																							public void onPlayWord(int position){
																								wordLibraryDataAdapter.setClickPosition(position);
																								String english	= ((Cursor)wordLibraryDataAdapter.getItem(position)).getString(WordLibraryTable.ENGLISH_COLUMNS);
																								if (!playSoundExists(english)){
																									playTTS(english);
																								}
																							}
																						};

	/**
	 * list_data 被触摸事件
	 */
	private static final int ON_TOUCH_DISTANCE			= 80;
	private 							GestureDetector		gestureDetector			= null;
	/**
	 * Fling handler that steps currentTabID through 0, 1 and 2 with wrap-around and switches the
	 * page: tab 0 loads page type 1, tab 1 type 3 and tab 2 type 2.
	 */
	private 							class TabHostTouch extends GestureDetector.SimpleOnGestureListener{
																							private Context context = null;
																							public TabHostTouch(Context mContext){
																								this.context = mContext;
																							}
																							public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
																								// A finger moving right by at least 80 pixels gives
																								// a difference of -80 or less and goes to the
																								// previous tab, so 0 wraps to 2. Moving left by 80
																								// goes to the next tab, so 2 wraps to 0. Shorter
																								// flings keep the tab but still call
																								// changeCurrentPage for it.
																								if ((e1.getX() - e2.getX()) <= -ON_TOUCH_DISTANCE){
																									if (currentTabID > 0){
																										currentTabID--;
																									}else {
																										currentTabID	= 2;
																									}
																								}else if ((e1.getX() - e2.getX()) >= ON_TOUCH_DISTANCE){
																									if (currentTabID < 2){
																										currentTabID++;
																									}else {
																										currentTabID	= 0;
																									}
																								}
																								switch (currentTabID){
																									case 0:
																										changeCurrentPage(1);
																									break;
																									case 1:
																										changeCurrentPage(3);
																									break;
																									case 2:
																										changeCurrentPage(2);
																									break;
																									default:
																									break;
																								}
																								// Returns false, leaving the fling unconsumed.
																								return false;
																							}
																						};
	
	
	
	/**
	 * Constructor
	 * 
	 * @param mContext
	 */
	public WordLibraryData(Context mContext, ViewFlipperManager viewFlipperManager){
		// The page is inflated first because setupViews looks its views up in it. The no-argument
		// initialization does nothing; data arrives later through initialization(WordItem).
		super(mContext);
		this.mContext			= mContext;
		this.viewFlipperManager	= viewFlipperManager;
		setContentView(LAYOUTID_CONTENTVIEW);
		setupViews();
		initialization();
	}
	
	/**
	 * 批量加载布局文件
	 * @param layoutResID 布局文件资源ID
	 */
	private void setContentView(int layoutResID){
		if (mInflater == null){
			this.mInflater	= LayoutInflater.from(mContext);
		}
		// Inflated without a parent, then added so it fills this layout in both directions.
		View view	= mInflater.inflate(layoutResID, null);
		this.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 -----------------------------
	 ----以下方法处理UI，数据切换的问题
	 -----------------------------
	 */
	
	/**
	 * 生词本与单词库之间的切换
	 * @param changeType 切换类型
	 */
	private void changeCurrentPage(int changeType){
		// Page switch: types 1 and 3 build a fresh WordItem for the subtitle or new-word source
		// and load it, and type 2 moves to the directory container.
		switch (changeType){
		    		case 1:
		    			WordItem wordItem1	= new WordItem(mContext, changeType);
		    			wordItem1.setSource(mContext.getString(R.string.wordlibrary_subtitle));
		    			initialization(wordItem1);
    			
		    			break;
		    		case 2:
		    			this.changeButtonState(changeType);
		    			viewFlipperManager.toContainer(viewFlipperManager.getContainer(WordLibraryActivity.CONTAINER_DIRECTORY_INDEX), true);
	    			
		    			break;
		    		case 3:
		    			WordItem wordItem2	= new WordItem(mContext, changeType);
		    			wordItem2.setSource(mContext.getString(R.string.wordlibrary_newword));
		    			initialization(wordItem2);
    			
		    			break;
		    		default:
		    			break;
		}
	}
	
	/**
	 * Button state for cycle reading: 0 gives the start label and unpressed look, 1 the pause
	 * label and pressed look.
	 */
	private void changeButtonState(final int stateType){
        switch (stateType){
                case 0: // stop cycle read
                        btnWordCycleRead.setPressed(false);
                        btnWordCycleRead.setText("单词连读");
                        break;                       
                case 1: // start cycle read
                        if (!isWordCycleRead) break; // 连读已经结束（如没有语音）
                        btnWordCycleRead.setPressed(true);
                        btnWordCycleRead.setText("暂停连读");
                        break;                        
                default:
                        break;
        }
                                                           
	}
	
	
	/**
	 * 判断当前查询项是否发生变化，发生变化着进行同步
	 * 
	 * @return 返回true或false
	 */
	public boolean isDataChange(){
		// Reading this flag also stops cycle reading.
		stopWordCycleRead();
		return this.isDataChange;
	}
	
	/**
	 * Returns up to 8 autocomplete matches for the text from the word table, with an empty source
	 * argument, taking column 0 of each row; no matches give an empty array.
	 */
	public String[] getArrayListWords(final String english)
	{
		Cursor tempCursor = AppDatabaseApi.getInstance(mContext).queryAutoComplete("WordLibraryTable","",english.toString(),DEFAULT_AUTOCOMPLETE_LIMIT);
		String[] arrayListWords = new String[tempCursor.getCount()];
		int i = 0;
		for (tempCursor.moveToFirst(); !tempCursor.isAfterLast(); tempCursor.moveToNext())
		{				
			arrayListWords[i] = tempCursor.getString(0);
			i++;
		}
		
		return arrayListWords;
	}
	
	/**
	 -----------------------------
	 ----以下方法初始化UI
	 -----------------------------
	 */
	
	/**
	 * UI初始化，界面UI初始化操作
	 */
	private void setupViews(){
		// 单词库列表

		layoutList = (LinearLayout)findViewById(R.id.layout_list);
		// The shared list layout is added into layout_list before lv_base is looked up from this
		// view.
		View view = mInflater.inflate(R.layout.listviewbase, null);
		this.layoutList.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		lvData						= (ListView)this.findViewById(R.id.lv_base);
		gestureDetector				= new GestureDetector(new TabHostTouch(mContext));
		
		//搜索输入框
		searchAutoCompleteTextView	= (AutoCompleteTextView)findViewById(R.id.actv_word);
		searchAutoCompleteTextView.requestFocus();
		btnQuickSearch				= (ImageButton)findViewById(R.id.btn_quicksearch);
		spinnerSort					= (Spinner)findViewById(R.id.spinner_sort);
		spinnerDifficult = (Spinner)findViewById(R.id.spinner_difficult);
		// The menu buttons live in a separate layout returned by getMenu. Sync and source-filter
		// start hidden, and initialization shows them for types 3 and 1.
		layoutMenu = (LinearLayout) mInflater.inflate(R.layout.wordlibrarydata_menu, null).findViewById(R.id.layout_menu);
		btnMenuSyncNewWord			= (Button)layoutMenu.findViewById(R.id.btn_syncnewword);
		btnMenuFilterWordSource		= (Button)layoutMenu.findViewById(R.id.btn_filterwordsource);
		btnMenuSyncNewWord.setVisibility(View.GONE);
		btnMenuFilterWordSource.setVisibility(View.GONE);
		
		btnMenuCn					= (Button)layoutMenu.findViewById(R.id.btn_cn);
		btnMenuEn					= (Button)layoutMenu.findViewById(R.id.btn_en);
		btnMenuCn.setOnClickListener(btnMenuCnOnCLickListener);
		btnMenuEn.setOnClickListener(btnMenuEnOnCLickListener);
		// Both start with the hide images; each tap then flips image and visibility together.
		btnMenuEn.setBackgroundResource(R.drawable.selector_btnhideen);
		btnMenuCn.setBackgroundResource(R.drawable.selector_btnhidecn);
		lvData.setOnItemClickListener(lvDataOnItemClickListener);
		btnQuickSearch.setOnClickListener(btnQuickSearchOnClickListener);
		// Preferences read by the sync handler for the registration flag and code.
		if (mSharedPreferences == null){
			mSharedPreferences	= mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
		}
		//--------单词输入框-----------------------
		searchAutoCompleteTextView.setThreshold(1);
		// Threshold 1 (set just above) lets suggestions appear after the first character; this
		// watcher supplies them.
		searchAutoCompleteTextView.addTextChangedListener(new TextWatcher(){

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,int after){
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,int count){
                        }
                        
						@Override
                        public void afterTextChanged(Editable s){
                                // Each edit that leaves text queries up to 8 matches within the
                                // current source and installs a new DictionaryAdapter; clearing
                                // the box keeps the last adapter.
                                if (s.length() > 0){
                                        char key = GB2Alpha.Char2Alpha(s.charAt(0));
                                        if (currentChar != key)
                                        {
                                                currentChar = key;
                                                tableName = "WordLibraryTable";
                                        }
                                        
                                        Cursor cursor = AppDatabaseApi.getInstance(mContext).queryAutoComplete("WordLibraryTable",wordItem.getSource(),s.toString(),DEFAULT_AUTOCOMPLETE_LIMIT);
        								DictionaryAdapter		dictionaryAdapter;
        				                dictionaryAdapter	= new DictionaryAdapter(mContext,cursor,true);
        				                searchAutoCompleteTextView.setAdapter(dictionaryAdapter);									
                                }
                        }
                        
        });
		
		// Picking a suggestion: AutoCompleteTextView first writes
		// DictionaryAdapter.convertToString's English value into the box, then searchWord searches
		// for it.
		searchAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
									public void onItemClick(AdapterView<?> parent, View view,int position, long id){
										  searchWord();
									}	
		});
		
		searchAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener(){
									public boolean onKey(View v, int keyCode,KeyEvent event){
								         boolean bHandled = false;
								         // Enter is handled on key-up only, so one press searches
								         // once; returning true consumes it, and other keys pass
								         // through.
								         if((event.getAction() == KeyEvent.ACTION_UP) && keyCode == KeyEvent.KEYCODE_ENTER) {						            
								            searchWord();
								            bHandled = true;
								         }
								         return bHandled;
									}	
		});
		
		
		
		btnWordCycleRead		= (Button)findViewById(R.id.btn_word_cycleread);
		btnWordTest 			= (Button) findViewById(R.id.btn_test);
		btnWordEbbinghaus 		= (Button) findViewById(R.id.btn_ebbinghaus);
		btnOpenDictionary 		= (Button) findViewById(R.id.btn_opendictionary);

		btnWordCycleRead.setOnClickListener(btnWordCycleReadOnCLickListener);
		btnWordTest.setOnClickListener(btnWordTestOnCLickListener);
		btnWordEbbinghaus.setOnClickListener(btnWordEbbinghausOnCLickListener);
		btnOpenDictionary.setOnClickListener(btnOpenDictionaryOnCLickListener);
		
		
		btnMenuSyncNewWord.setOnClickListener(btnMenuSyncNewWordOnClickListener);
		btnMenuFilterWordSource.setOnClickListener(btnMenuFilterWordSourceOnClickListener);

		/*****************words cycle read setting  *************************/
		layoutWordCycleReadSetting	= (LinearLayout)mInflater.inflate(R.layout.wordcyclereadsetting, null);
		
		// Source-selection layout, inflated once like the cycle-read settings layout before it and
		// reused by the filter dialog after being detached from its previous dialog.
		layoutWordSourceSelect	= (LinearLayout)mInflater.inflate(R.layout.wordsourceselect, null);
		lvWordSource				= (ListView)layoutWordSourceSelect.findViewById(R.id.lv_wordsource);
		lvWordSource.setOnItemClickListener(lvWordSourceOnItemClickListener);
		
		rgReadTime				= (RadioGroup)layoutWordCycleReadSetting.findViewById(R.id.rg_readtime);
		rbReadTime0				= (RadioButton)layoutWordCycleReadSetting.findViewById(R.id.rb_readtime0);
		rbReadTime1				= (RadioButton)layoutWordCycleReadSetting.findViewById(R.id.rb_readtime1);
		rbReadTime2				= (RadioButton)layoutWordCycleReadSetting.findViewById(R.id.rb_readtime2);
		rbReadTime3				= (RadioButton)layoutWordCycleReadSetting.findViewById(R.id.rb_readtime3);
		rgReadInterval			= (RadioGroup)layoutWordCycleReadSetting.findViewById(R.id.rg_readinterval);
		rbReadInterval0			= (RadioButton)layoutWordCycleReadSetting.findViewById(R.id.rb_readinterval0);
		rbReadInterval1			= (RadioButton)layoutWordCycleReadSetting.findViewById(R.id.rb_readinterval1);
		rbReadInterval2			= (RadioButton)layoutWordCycleReadSetting.findViewById(R.id.rb_readinterval2);
		rbReadInterval3			= (RadioButton)layoutWordCycleReadSetting.findViewById(R.id.rb_readinterval3);
		rgReadStyle				= (RadioGroup)layoutWordCycleReadSetting.findViewById(R.id.rg_readstyle);
		rbReadStyle0			= (RadioButton)layoutWordCycleReadSetting.findViewById(R.id.rb_readstyle0);
		rbReadStyle1			= (RadioButton)layoutWordCycleReadSetting.findViewById(R.id.rb_readstyle1);
		
		 spinner = (Spinner)layoutWordCycleReadSetting.findViewById(R.id.wordspinner_difficultgree);
		  
		     // Four labels from DIFFICULT_LEVEL_ITEMS; the selected index maps to readdifficult
		     // index + 1.
		     adapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,DIFFICULT_LEVEL_ITEMS);   
			    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			    spinner.setAdapter(adapter); 
			    spinner.setVisibility(View.VISIBLE); 
    	 
		/*****************words cycle read setting  ************************/
		
		

		//*****************对播放位置的动态控件****************************
		View playpositionview	= mInflater.inflate(R.layout.playposition, null);
		lvPlayPosition			= (ListView)playpositionview.findViewById(R.id.lv_playposition);
		// Popup for choosing the cycle-read start or end; it is focusable so it takes input, and
		// outside-touchable so touches outside it reach it and close it.
		pwPlayPosition			= new PopupWindow(playpositionview);
		pwPlayPosition.setFocusable(true);
		pwPlayPosition.setOutsideTouchable(true);
		pwPlayPosition.getContentView().setOnTouchListener(pwPlayPositionOnTouchListener);
		lvPlayPosition.setOnItemClickListener(lvPlayPositonOnItemClickListener);
		//****************************************************************
	}
	
	/**
	 * 播放位置数组初始化
	 * @return 播放位置选项
	 */
	public String[] getPlayPosition(){
		// Loads the play-position labels once and caches them, removing the first occurrence of
		// the difficulty-degree string from each; labels without that text stay as they are.
		if (arrayPlayPosition == null){
			arrayPlayPosition	= mContext.getResources().getStringArray(R.array.word_playposition);
			int len = arrayPlayPosition.length;
			for (int i = 0; i < len ; i++){
				arrayPlayPosition[i] = arrayPlayPosition[i].replaceFirst(mContext.getString(R.string.difficultdegree), "");
			}
		}
		return arrayPlayPosition;
	}
	
	/**
	 * startWordCycleRead单词连续播放功能中，按钮状态的改变
	 */
	public void stopWordCycleRead(){
		 // Clears the flag and sets the continue label only while reading is on. The thread
		 // notices at its next check, so a sleep or utterance in progress finishes first.
		 if (isWordCycleRead){
			 isWordCycleRead	= false;
			 btnWordCycleRead.setPressed(false);
			 btnWordCycleRead.setText("继续连读");
		 }
	}
	
	
																							/**
																							 * Search used by the suggestion list and the Enter
																							 * key: a LIKE query on English in the current source
																							 * with cursorSort, while empty text does nothing.
																							 * The box is cleared afterwards, and an empty result
																							 * closes its cursor and leaves the list empty.
																							 */
																							private void searchWord(){
																								final String english			= searchAutoCompleteTextView.getText().toString();
																								if (english.length() > 0){
																									if (wordLibraryDataAdapter != null){
																										if (wordLibraryDataAdapter.getCursor() != null){
																											wordLibraryDataAdapter.refresh(null);
																										}
																										Cursor cursor	= AppDatabaseApi.getInstance(mContext).getWordLibraryLike(wordItem.getSource(),"English",english,cursorSort);
																										if (cursor.getCount() > 0){
																											wordLibraryDataAdapter.refresh(cursor);
																										}else {
																											cursor.close();
																										}
																										searchAutoCompleteTextView.setText(null);
																									}
																								}
																							}
	/**
	 * 对排序的Spinner进行初始化
	 */
	private ArrayAdapter<String> spinnerSortAdapter = null;
	/**
	 * Installs the sort labels and picks the default from the current wordItem's type: index 6
	 * (_id desc) for types 1 and 3, index 0 (English asc) for type 2, matching the cursorSort that
	 * initialization already chose. A selection change is reported to
	 * spinnerSortOnItemSelectedListener, which stops reading and requeries.
	 */
	public void initSpinnerSort(final String[] sorts,final WordItem item){
		mSort = sorts;
		spinnerSortAdapter		= new ArrayAdapter<String>(mContext, R.layout.spinner, sorts);
		spinnerSortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSort.setAdapter(spinnerSortAdapter);
		spinnerSort.setOnItemSelectedListener(spinnerSortOnItemSelectedListener);
		switch (wordItem.getType()){
            case 1:
            	spinnerSort.setSelection(6);
            	break;
			case 2:
				spinnerSort.setSelection(0);
				break;
			case 3:
				spinnerSort.setSelection(6);
				break;
			default:
				break;
		}
		
		
	}
	
	/**
	 * 对难度的Spinner进行初始化
	 */
	private ArrayAdapter<String> spinnerDifficultAdapter = null;
	/**
	 * Installs the difficulty labels and selects index 0, meaning no difficulty filter.
	 */
	public void initSpinnerDifficult(final String[] difficults){
		mDifficult = difficults;
		spinnerDifficultAdapter		= new ArrayAdapter<String>(mContext, R.layout.spinner, difficults);
		spinnerDifficultAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDifficult.setAdapter(spinnerDifficultAdapter);
		spinnerDifficult.setOnItemSelectedListener(spinnerDifficultOnItemSelectedListener);
		spinnerDifficult.setSelection(0);
		
	}
		
	/**
	 * 对数据，数据相关控件的初始化
	 */               
	private void initialization(){
		
	}
	
	/**
	 * Loads a source when it differs from the current one or nothing is loaded yet; the same
	 * source leaves the list untouched. item must not be null. The library file check decides
	 * between loading and showing an SD-card or unknown-error toast.
	 */
	public void initialization(WordItem item){
		if (wordItem == null || !wordItem.getSource().equals(item.getSource())){
			wordItem	= item;
			wordFileSource = "";
			if (wordFile == null){
				wordFile			= new WordFile();
			}
			
	
			// The adapters are created once and kept across sources.
			if (wordLibraryDataAdapter == null){
				wordLibraryDataAdapter	= new WordLibraryDataAdapter(mContext);
				wordLibraryDataAdapter.setOnButtonClickListener(itemOnButtonClickListener);
				wordLibraryDataAdapter.setOnDownButtonClickListener(itemOnDownButtonClickListener);
				lvData.setAdapter(wordLibraryDataAdapter);
			}

        if (wordLibrarySourceAdapter == null){
    	    wordLibrarySourceAdapter = new WordLibrarySourceAdapter(mContext);
    	    lvWordSource.setAdapter(wordLibrarySourceAdapter);
        }
				
			
			// Clear the old cursor from the list before the new query.
			wordLibraryDataAdapter.refresh(null);
			// 词库文件存在
			if (wordFile.initFile() == 1){
				// The sort is chosen before the query so it agrees with the default the sort
				// spinner selects: _id descending for types 1 and 3, alphabetical for type 2.
				switch (wordItem.getType()){
					case 1:
					    	cursorSort	= "_id desc";
						break;
					case 2:
						cursorSort	= "English asc";
						break;
					case 3:
						cursorSort	= "_id desc";
						break;
					default:
						break;
				}
				Cursor cursor	= AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(),cursorSort);
				// Both menu buttons are hidden first, then the type case shows the one it uses:
				// source filter for type 1, sync for type 3.
				if (btnMenuSyncNewWord != null){
					btnMenuSyncNewWord.setVisibility(View.GONE);
				}
				if (btnMenuFilterWordSource != null){
				    btnMenuFilterWordSource.setVisibility(View.GONE);
			    }
				
				switch (wordItem.getType()){
					case 1:
						    if (btnMenuFilterWordSource != null){
						      btnMenuFilterWordSource.setVisibility(View.VISIBLE);
					        }
					        initSpinnerSort(SORT2, wordItem);
							if (cursor.getCount() > 0){
								wordLibraryDataAdapter.refresh(cursor);
							}else {
								if (cursor != null && !cursor.isClosed()){
									cursor.close();
								}
								Toast.makeText(mContext, mContext.getString(R.string.infomation_nowordlibrarysubtitle), Toast.LENGTH_SHORT).show();
							}
						break;
					case 2:
						initSpinnerSort(SORT1, wordItem);
						if (cursor.getCount() > 0){
							wordLibraryDataAdapter.refresh(cursor);
						}else {
							if (cursor != null && !cursor.isClosed()){
								cursor.close();
							}
							// Type 2 with no rows yet offers to import the library file. The
							// dialog cannot be dismissed with back, and cancel returns to the
							// directory.
							AlertDialog dialog	= new AlertDialog.Builder(mContext)
							.setCancelable(false)
							.setTitle(wordItem.getSource())
							.setMessage(mContext.getString(R.string.infomation_loadlibrary))
							.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int whichButton){
									// 读取词库
									progressDialog	= new ProgressDialog(mContext);
									progressDialog.setMessage(mContext.getString(R.string.infomation_loadingdata));
									progressDialog.setIndeterminate(true);
									progressDialog.setCancelable(false);
									progressDialog.show();
									
									// A load that is already running is not started again, though
									// the progress dialog is still shown.
									if (loadingWordLibraryDataTask == null || loadingWordLibraryDataTask.getStatus() != AsyncTask.Status.RUNNING){
										loadingWordLibraryDataTask	= new LoadingWordLibraryDataTask(mContext,new LoadingWordLibraryDataTask.OnLoadingWordLibraryDataListener(){
											public void onComplete(final int count){
												progressDialog.dismiss();
												// No words loaded: go back to the directory and
												// report the failure.
												if (count <= 0){
												    // 没有加载到单词，返回上一界面
													viewFlipperManager.toContainer(viewFlipperManager.getContainer(WordLibraryActivity.CONTAINER_DIRECTORY_INDEX), null);
													
													Toast.makeText(mContext, mContext.getString(R.string.infomation_addwordlibraryfalse), Toast.LENGTH_SHORT).show();
												}else {
													// Words loaded: mark the data changed and show the
													// newly stored rows in cursorSort order.
													isDataChange = true;
													wordLibraryDataAdapter.refresh(AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(),cursorSort));
													
													AlertDialog dialog	= new AlertDialog.Builder(mContext)
													.setTitle("收藏成功")
													.setMessage(mContext.getResources().getString(R.string.infomation_addwordlibrarytrue))
													.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
														public void onClick(DialogInterface dialog, int whichButton){
														
														}
													})
												     .create();
												     dialog.show();
												}
											}
										});
										// The file path is directory, separator, source, dot,
										// ending; for example directory /lib, source words and
										// ending txt give /lib/words.txt.
										String fileAbsolutePath	= new StringBuilder()
										.append(wordItem.getDirectoryPath())
										.append(File.separator)
										.append(wordItem.getSource())
										.append(".")
										.append(wordItem.getFileEnding())
										.toString();
										loadingWordLibraryDataTask.execute(new File(fileAbsolutePath));
									}
								}
							})
							.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									viewFlipperManager.toContainer(viewFlipperManager.getContainer(WordLibraryActivity.CONTAINER_DIRECTORY_INDEX), null);
								}
							}).create();
							dialog.show();
						}
        
						break;
					case 3:
						
						if (btnMenuSyncNewWord != null){
							btnMenuSyncNewWord.setVisibility(View.VISIBLE);
						}
						initSpinnerSort(SORT2, wordItem);
						if (cursor.getCount() > 0){
							wordLibraryDataAdapter.refresh(cursor);
						}else {
							if (cursor != null && !cursor.isClosed()){
								cursor.close();
							}
							Toast.makeText(mContext, mContext.getString(R.string.infomation_nowordlibrarynewword), Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
				}
				// The difficulty spinner is reset after every load with a present file, whatever
				// the type.
				initSpinnerDifficult(DIFFICULTS);
			}else if (wordFile.initFile() == 3){ // 不存在SD卡
				Toast.makeText(mContext, mContext.getString(R.string.infomation_sdcardexistfalse), Toast.LENGTH_SHORT).show();
			}else if (wordFile.initFile() == 4){ // SD卡上不存在个人的目录文件
				Toast.makeText(mContext, mContext.getString(R.string.infomation_sdcardfilefalse), Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(mContext, mContext.getString(R.string.infomation_unknowerror), Toast.LENGTH_SHORT).show();
			}
			// Set after any load attempt for a new source, including the error branches.
			isFirstLoad	= true;
		}
	}
	
	
	
	/**
	 * 发音功能
	 * @param ttsString 要朗读的字符串
	 */
	private void playTTS(final String ttsString){
		// Speaks a non-empty word through the engine given to setTextToSpeech, queuing it with
		// QUEUE_ADD behind earlier speech. With no engine it stops reading and shows a notice on
		// the UI thread, which needs mContext to be an Activity. A null or empty word shows a
		// toast.
		if (ttsString != null && !ttsString.equals("")){
		    		if (mTextToSpeech != null){

		    			mTextToSpeech.speak(ttsString, TextToSpeech.QUEUE_ADD, null);
		    		}else {
					// 连读线程也会到这里：对话框在界面线程创建，并停止连读
					((Activity)mContext).runOnUiThread(new Runnable(){ public void run(){
							stopWordCycleRead();
							AlertDialog dialog	= new AlertDialog.Builder(mContext)
							.setTitle(mContext.getString(R.string.infomation_ttserror))
							.setMessage(mContext.getString(R.string.infomation_isdownload))
							.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
							
							}
							})
							.create();
					dialog.show();
					}});
				}
		}else {
			Toast.makeText(mContext,mContext.getResources().getString(R.string.infomation_null), Toast.LENGTH_SHORT).show();
		}
	}

                                // read single word music
	private boolean playSoundExists(String english){
		boolean ret = false;

		// The first character picks the folder and zip, case as typed: "apple" uses folder a and
		// a.zip, while "Apple" uses A.
		char firstChar = english.charAt(0);
		File file = new File(FileTool.getSdcardFile().getAbsoluteFile() + File.separator + "GalsaLix" + File.separator + "Sound" +
                                          File.separator + firstChar + File.separator + english + ".mp3");
		File zipSoundFile = new File(FileTool.getSdcardFile().getAbsoluteFile() + File.separator + "GalsaLix" + File.separator + "Sound" +
	                               File.separator + firstChar + ".zip");
		
		if (file.exists()){
			ret = true;
            	
        	// One player is created lazily and reused for every word.
        	if (wordPlayer == null){
                wordPlayer = new MediaPlayer();
            }
    		// Reset to idle and set the file, then prepareAsync with start in onPrepared, so
    		// preparing does not block the caller; onCompletion resets again for the next word.
    		if (!wordPlayer.isPlaying()){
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
            	wordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
    				@Override
    				public void onCompletion(MediaPlayer mp) {
    					wordPlayer.reset();
    				}
            	});
            	wordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
    				@Override
    				public void onPrepared(MediaPlayer mp) {
    					wordPlayer.start();
    				}
        		});
            	
             	try {
    				wordPlayer.prepareAsync();
    			} catch (IllegalStateException e) {
    				e.printStackTrace();
    			}
                ret = true;
			}
		}else if (zipSoundFile.exists()){  // 从zip文件中拷贝出来解压
        	File myFilePath = new File(FileTool.getSdcardFile().getAbsoluteFile() + File.separator + "GalsaLix" + File.separator + "Sound" +
                    File.separator + firstChar + File.separator);
        	// mkdir creates only this last folder; its parent exists because the zip was found in
        	// it.
        	if (!myFilePath.exists()){
                	myFilePath.mkdir();
             }
                 
     		ZipFile zipFile;
			try {
				zipFile = new ZipFile(zipSoundFile);
 		   // 需要读取的内容
 		   ZipEntry zipEntry = zipFile.getEntry(english + ".mp3");
 		   // The zip holds no entry for this word: close it and return false so the caller speaks
 		   // the word instead.
 		   if (zipEntry == null){
         		zipFile.close();
         		return ret;
         	}
 		   // 读取内容
 		   InputStream inputStream = zipFile.getInputStream(zipEntry);
 		   // 把内容写进去
 		   OutputStream fileOutputStream = new FileOutputStream(FileTool.getSdcardFile().getAbsoluteFile() + File.separator + "GalsaLix" + File.separator + "Sound" +
                 File.separator + firstChar + File.separator + english + ".mp3");
 		   // Copy in 50 KB chunks until read reports no more bytes.
 		   byte[] buffer = new byte[50 * 1024];
 		   int len;
 		   while((len = inputStream.read(buffer)) > 0){
 			  fileOutputStream.write(buffer, 0, len);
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
 		   
     		// Extracted: play it the same way as a file that already existed.
     		ret = true;
     		
     		if (wordPlayer == null){
                wordPlayer = new MediaPlayer();
            }
    		if (!wordPlayer.isPlaying()){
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
            	wordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
    				@Override
    				public void onCompletion(MediaPlayer mp) {
    					wordPlayer.reset();
    				}
            	});
            	wordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
    				@Override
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
	 * 去下载数据文件印象
	 * @param context 上下文环境
	 */
	private void downloadTTS(final Context context){
		// Asks the system to install text-to-speech voice data through the standard install-data
		// intent action.
		Intent intent = new Intent();
		intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
		context.startActivity(intent);
	}
	
	/**
	 * 判断是否有网络可用
	 * @param context 上下文环境
	 * @return 返回true或false
	 */
	private boolean isNetworkAvailable(final Context context){
		// True when there is an active network that reports itself available; null info means
		// there is none.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();     
		return info != null && info.isAvailable();  
	} 
		
		
	/**
	 * 获得phoneTextToSpeech
	 * @return
	 */
	public TextToSpeech getTextToSpeech()
	{
		return mTextToSpeech;
	}
	/**
	 * 设置phoneTextToSpeech
	 */
	public void setTextToSpeech(TextToSpeech phoneTextToSpeech)
	{
		// Engine supplied by the owner. onInit reads this field, so the engine must be stored here
		// before its init callback arrives.
		mTextToSpeech	= phoneTextToSpeech;
	}
	/**
	 * alertMessage 显示提示消息
	 */
	private void alertMessage(final String message){
		           Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                 
	}
	
	/**
	 * Get current view to parent class
	 */
	public View getView(){
		return this;
	}
	
	/**
	 * Parent class's method
	 */
	public void onDestroy(){
		// Closes the list's cursor if it is still open and shuts the engine down.
		if (wordLibraryDataAdapter != null){
			Cursor cursor	= wordLibraryDataAdapter.getCursor();
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		if (mTextToSpeech != null){
			mTextToSpeech.shutdown();
		}

	}

	public void onInit(int status)
	{
		if (status	== TextToSpeech.SUCCESS){
			// Speech uses US English; missing or unsupported language data gives a toast, and
			// other init failures are silent.
			int	result	= mTextToSpeech.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA
				|| result == TextToSpeech.LANG_NOT_SUPPORTED) 
			{
				// Duration 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(mContext,mContext.getString(R.string.infomation_nolocaleus), 0).show();
			}
		}
	}
	
	/**
	 * Container lifecycle callbacks that need no work here.
	 */
	public void onStart(){
		
	}
	
	public void onPause(){
		
	}
	
	public void onResume(){
		
	}
	
	public void onRestart(){
		
	}
	
	public void onStop(){
		
	}
	
	/**
	 * Messages from other containers. A WordItem loads its source. A Boolean reruns initialization
	 * with the current item, whose source matches itself, so the list stays. An Integer steps from
	 * currentPosition by that offset and sends the word found there to the word container.
	 */
	public void receiveMessage(Object object){
		if (object instanceof WordItem){
			initialization((WordItem)object);
		}else if (object instanceof Boolean){
			initialization(wordItem);
		}else if (object instanceof Integer){
			
			// In range: fill wordItem from that row. Example: position 4, offset +1, 10 rows: row
			// 5 is sent and the position becomes 5. From row 9 with +1 the sum is 10, the row
			// count, which gives the last-word toast; from row 0 with -1 the first-word toast
			// appears; any other out-of-range sum does nothing.
			if ((currentPosition + (Integer)object >= 0) && (currentPosition +(Integer)object	<= lvData.getCount() - 1)){
				final Cursor cursor	= (Cursor)wordLibraryDataAdapter.getItem(currentPosition + (Integer)object);
				
				wordItem.setEnglish(cursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
				wordItem.setChinese(cursor.getString(WordLibraryTable.CHINESE_COLUMNS));
				// The difficulty degree comes from a separate query by source and English rather
				// than from the list row, and that cursor is closed right after.
				Cursor temp = AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(), "English", wordItem.getEnglish(), cursorSort);
				wordItem.setDifficultdegree(temp.getString(WordLibraryTable.DIFFICULTDEGREE_COLUMNS));
				if (!temp.isClosed()){
					temp.close();
				}
				wordItem.setEnglishSentence(cursor.getString(WordLibraryTable.ENGLISHSENTENCE_COLUMNS));
				wordItem.setChineseSentence(cursor.getString(WordLibraryTable.CHINESESENTENCE_COLUMNS));
				wordItem.setStudyTimes(cursor.getString(WordLibraryTable.STUDYTIMES_COLUMNS));
				wordItem.setFile(cursor.getString(WordLibraryTable.FILE_COLUMNS));
				wordItem.setBeginPosition(cursor.getString(WordLibraryTable.BEGINPOSITION_COLUMNS));
				wordItem.setEndPosition(cursor.getString(WordLibraryTable.ENDPOSITION_COLUMNS));
				wordItem.setLevel(cursor.getString(WordLibraryTable.LEVEL_COLUMNS));
				wordItem.setIsSync(cursor.getString(WordLibraryTable.ISSYNC_COLUMNS));
				wordItem.setIsDelete(cursor.getString(WordLibraryTable.ISDELETE_COLUMNS));
				wordItem.setRemark(cursor.getString(WordLibraryTable.REMARK_COLUMNS));
				
				// The word container gets the updated shared wordItem, then the position advances
				// by the offset.
				viewFlipperManager.sendMessage(viewFlipperManager.getContainer(WordLibraryActivity.CONTAINER_WORD_INDEX), wordItem);
				
				currentPosition	+= (Integer)object;
			}else if (currentPosition + (Integer)object == -1){
				Toast.makeText(mContext, "已经是第一个单词了", Toast.LENGTH_SHORT).show();
			}else if (currentPosition + (Integer)object == (lvData.getCount())){
				Toast.makeText(mContext, "已经是最后一个单词了", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void sendMessage(Container to,Object object){
		
	}
	
	public boolean toContainer(Container to,Object object){
		return false;
	}
	
	/**
	 * Menu view for the activity to host, built in setupViews.
	 */
	public View getMenu(){
		return layoutMenu;
	}
	
	/**
	 * The name is the current item's source, so an item must be loaded first.
	 */
	public String getName(){
		return wordItem.getSource();
	}
	

	
	/** 创建选项菜单 */
	public void onCreateOptionsMenu(Menu menu){
		// Cleared first so repeated calls do not stack duplicate items.
		if (menu != null){
			menu.clear();
		}
		((Activity)mContext).getMenuInflater().inflate(R.menu.worddata, menu);
	}
	
	public void onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
		// Export writes every word of the current source, in cursorSort order, to a new .xls file
		// on the storage card, one row per word under a header row; the difficulty and file
		// filters are not applied. Failures print a stack trace and show nothing.
		case R.id.menu_word_setting_export:   // 单词设置  -> 导出当前单词
			try{
					//创建一个excel
					String filename = "";
					@SuppressWarnings("unused")
					WritableWorkbook mWorkbook = null;
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");// 存储卡上的文件名不能有冒号
					
					FileUtils fu = new FileUtils();
					
					// A timestamped file name keeps each export in its own file.
					filename		= fu.getSDPATH() + "英语单词_" + df.format(new Date()) + ".xls";
					mWorkbook		= Workbook.createWorkbook(new File(filename));
					
					//创建一个sheet
					WritableSheet mSheet	= mWorkbook.createSheet("生词", 0);
					
					mSheet.addCell(new Label(0,0,"来源"));
					mSheet.addCell(new Label(1,0,"英文"));
					mSheet.addCell(new Label(2,0,"中文"));
					mSheet.addCell(new Label(3,0,"难度等级"));
					
					final Cursor cursor	= AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(),cursorSort);					
					StringBuilder stringBuilder	= new StringBuilder();
					if (cursor.getCount() > 0){
						String source		= "";
						String english		= "";
						String chinese		= "";
						String difficultDegree			= "";
						
						// Row index + 1, because row 0 holds the headers.
						for (int index = 0; index < cursor.getCount(); index++){
							cursor.moveToPosition(index);
							source		= cursor.getString(WordLibraryTable.SOURCE_COLUMNS);
							english		= cursor.getString(WordLibraryTable.ENGLISH_COLUMNS);
							chinese		= cursor.getString(WordLibraryTable.CHINESE_COLUMNS);
							difficultDegree		= cursor.getString(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
							
							String file = cursor.getString(WordLibraryTable.FILE_COLUMNS);
							// Subtitle-source words are labelled by their file's base name:
							// /a/b/clip.srt becomes clip, and my.clip.srt becomes my because only
							// the text before the first dot is kept; a value without a slash is
							// used unchanged.
							if (source.equals(mContext.getString(R.string.wordlibrary_subtitle))){
								if (file.indexOf("/") > -1){
									String[] temp = file.split("/");
									file = temp[temp.length - 1].split("\\.")[0];
								}
								source = file;
							}
							
							mSheet.addCell(new Label(0,index + 1,source));
							mSheet.addCell(new Label(1,index + 1,english));
							mSheet.addCell(new Label(2,index + 1,chinese));
							mSheet.addCell(new Label(3,index + 1,difficultDegree));
						}
						mWorkbook.write();
						mWorkbook.close();
						AlertDialog dialog	= new AlertDialog.Builder(mContext)
						.setCancelable(false)
						.setTitle("导出单词成功")
						.setMessage("单词文件存放在存储卡根目录,路径是:" + filename)
						.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
							     
								}
						})
						.create();
						dialog.show();
					} else{
						AlertDialog dialog	= new AlertDialog.Builder(mContext)
						.setCancelable(false)
						.setTitle("导出单词")
						.setMessage("没有单词可以导出!")
						.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
							
							}
						})
						.create();
						dialog.show();
						
					}
			} catch (IOException e){
					e.printStackTrace();
		    	} catch (RowsExceededException e) {
					e.printStackTrace();
		    	} catch (WriteException e) {
					e.printStackTrace();
		    	}
			break;
		// Import into the new-word book is refused for types 3 and 2 and done for type 1.
		case R.id.menu_word_setting_import:  // 单词设置 ->导入生词库
			if (wordItem.getType() == 3){
				AlertDialog dialog	= new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setTitle("操作提示")
				.setMessage("这里是生词库了，不用再导入生词库了!")
				.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						
					}
				})
				.create();
				dialog.show();
			}else if (wordItem.getType() == 2){
				AlertDialog dialog	= new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setTitle("操作提示")
				.setMessage("外部词汇不能全部导入生词库!")
				.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						
					}
				})
				.create();
				dialog.show();
			
			}else if (wordItem.getType() == 1){
				Cursor cursor		= null;
				// Copies the rows the list currently shows, so an active filter or search limits
				// what is imported.
				int length 			= lvData.getAdapter().getCount();
				String source		= mContext.getString(R.string.wordlibrary_newword);
				int 	isSync		= 1;
				String english 		= "";
				String isDelete = "0";
				String remark = "";
				try{
						cursor = ((WordLibraryDataAdapter)lvData.getAdapter()).getCursor();
						
						cursor.moveToFirst();
						
						int count = 0;
						for (int i = 0; i < length; i++){
								english = cursor.getString(WordLibraryTable.ENGLISH_COLUMNS);
								
								// Words already in the new-word source are skipped. Others are
								// added with "0" for the three fields after the sentences, isSync
								// 1, isDelete 0 and an empty remark, and are counted.
								if (!AppDatabaseApi.getInstance(mContext).isWordExists(source, "English", english, null)){
										AppDatabaseApi.getInstance(mContext).addWordLibrary(source, english, cursor.getString(WordLibraryTable.CHINESE_COLUMNS), cursor.getString(WordLibraryTable.DIFFICULTDEGREE_COLUMNS), cursor.getString(WordLibraryTable.ENGLISHSENTENCE_COLUMNS), cursor.getString(WordLibraryTable.CHINESESENTENCE_COLUMNS), "0", "0", "0", cursor.getString(WordLibraryTable.FILE_COLUMNS), cursor.getString(WordLibraryTable.BEGINPOSITION_COLUMNS), cursor.getString(WordLibraryTable.ENDPOSITION_COLUMNS), isSync+"", isDelete, remark);
										 count++;
								}
								
								// Advance only between rows, leaving the cursor on the last row.
								if (i < length - 1){
										cursor.moveToNext();
								}
						}
						
						AlertDialog dialog	= new AlertDialog.Builder(mContext)
						.setCancelable(false)
						.setTitle("操作提示")
						.setMessage("字幕词汇全部导入生词库成功，总共导入单词个数:" + count)
						.setPositiveButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
							
							}
						})
						.create();
						dialog.show();
				}catch (Exception e){
					// The cursor is the list adapter's own, so it stays open for the list.
					e.printStackTrace();
				}
				
				
				
			}

			
			break;
		default: 
			
			break;	
		}
	}

	/**
	 * Writes the cells in mArrayList to a sheet named hello and a fixed number at the last cell's
	 * column and row in a second sheet, in a workbook at a fixed storage path.
	 */
	private void WriteExcel(){
		try {
			WritableWorkbook mWorkbook	= Workbook.createWorkbook(new File("/mnt/sdcard/test.xls"));
			WritableSheet mSheet		= mWorkbook.createSheet("hello", 0);
			WritableSheet mSheet2		= mWorkbook.createSheet("test", 2);
			for (CurCell mCurCell : mArrayList){
				Label mLabel = new Label(mCurCell.col, mCurCell.row, mCurCell.content);
				mSheet.addCell(mLabel);
			}
			int row = mArrayList.get(mArrayList.size() - 1).row;
			int col = mArrayList.get(mArrayList.size() - 1).col;
			jxl.write.Number number = new jxl.write.Number(col, row, 55.123);
			mSheet2.addCell(number);
			mWorkbook.write();
			mWorkbook.close();
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//----------连读功能----------------	
	/**
	 * WordCycleReadThread
	 * 
	 */
	class WordCycleReadThread extends Thread{		
		/**
		 * Reads only if at least one listed row passes the difficulty rule; otherwise the thread
		 * ends at once. The loop then picks a row, posts it for highlighting, reads it readtimes
		 * times and moves on until the flag clears or a newer thread replaces this one.
		 */
		public void run(){
			// Cursor(id,source,english,chinese,difficultdegree,sentenceEnglish,sentenceChinese,studyTimes,level,tags,file,beginPosition,endPosition,isSync,isDelete,remark)
			int length		= lvData.getAdapter().getCount(); 
			boolean wordexists = false;
			int i = 0;
			for (i = 0; i < length; i++){
				Cursor cursor = ((Cursor)(lvData.getAdapter()).getItem(i));
				// The degree is parsed as an int; a non-numeric value throws and ends the thread.
				int temp_difficultdegree = Integer.parseInt(cursor.getString(WordLibraryTable.DIFFICULTDEGREE_COLUMNS));			
			    if (readdifficult - temp_difficultdegree < 2)
	        	{
	        		wordexists = true;
	        	}
			}
		   
			if (wordexists)  
			{
        		Random random	= new Random();
				// begin cycle read word
        		wordIndex = cycleReadBeginPosition;
				while(true){
	                 
					// Sequential: wrap to the start at the list end, or one row past the end
					// position when an end is set. Example: start 3, end 6 reads 3, 4, 5, 6, 3 and
					// so on; with end 0 it reads from 3 to the last row and back to 3.
					if (readstyle == 1){
						if (wordIndex == length){
							wordIndex = cycleReadBeginPosition;
						}
						if ((wordIndex == (cycleReadEndPosition+1)) && (cycleReadEndPosition > 0))
							wordIndex = cycleReadBeginPosition; 
					}else {
						// Random: the whole list by default. With start > 0 and no end after it,
						// rows run start..length-1; with start > 0 and end >= start, rows run
						// start..end. Example: start 2, end 5 gives nextInt(4) + 2, that is 2 to
						// 5. A start of 0 keeps the whole list even when an end is set.
						wordIndex	= random.nextInt(length); 
						 if ((cycleReadBeginPosition > 0) && (cycleReadEndPosition < cycleReadBeginPosition))
						    wordIndex	= random.nextInt(length - cycleReadBeginPosition) + cycleReadBeginPosition; 
						 if ((cycleReadBeginPosition > 0) && (cycleReadEndPosition >= cycleReadBeginPosition)) 
							wordIndex	= random.nextInt(cycleReadEndPosition - cycleReadBeginPosition + 1) + cycleReadBeginPosition; 
          
					}
					if (!isWordCycleRead){
					}else {
		
						// A Timer posts the index 5 ms later; the task reads wordIndex when it
						// runs, not when it is scheduled.
						new Timer().schedule(new TimerTask(){public void run(){mHandlerLvData.sendEmptyMessage(wordIndex );}}, 5);
			
					}

	    
					// Stop when reading is switched off or another thread has taken over.
					if (!isWordCycleRead || wordCycleReadThread != this){
						break ;
					}			
				    Cursor cursor = ((Cursor)(lvData.getAdapter()).getItem(wordIndex));
					int temp_difficultdegree = Integer.parseInt(cursor.getString(WordLibraryTable.DIFFICULTDEGREE_COLUMNS));
					// Rows below the difficulty bound are skipped without delay. Each repeat
					// speaks, then sleeps readinterval seconds, so readtimes 3 with interval 2
					// takes about 6 seconds per word. The check inside the loop lets a stop cut
					// the remaining repeats.
					if (readdifficult - temp_difficultdegree < 2){
						String word		= cursor.getString(WordLibraryTable.ENGLISH_COLUMNS);
						for (i = 0; i < readtimes; i++){	
							if (isWordCycleRead && wordCycleReadThread == this){										
								if (!playSoundExists(word)){ // 播放语音
									playTTS(word);
								}
									
								try {
									Thread.currentThread();
									Thread.sleep(readinterval * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Only the current thread advances the shared index.
					if (wordCycleReadThread == this) wordIndex++;
				}
			}
		}
	}
	
	
    /**
     * Suggestion adapter for the search box, showing the English column of the autocomplete cursor
     * in one-line dropdown rows.
     */
    public class DictionaryAdapter extends CursorAdapter
    {
       private LayoutInflater		layoutInflater;
      
       @Override
       public CharSequence convertToString(Cursor cursor)
       {
       	// The English value is what the box receives when a suggestion is picked; a null cursor
       	// yields an empty string.
       	return cursor == null ? "" : cursor.getString(cursor.getColumnIndex("English"));
       }
       
       private void setView(View view, final Cursor cursor)
       {
       	TextView				tvWordItem;
       	
       	tvWordItem				= (TextView)view;
       	
       	tvWordItem.setText(cursor.getString(cursor.getColumnIndex("English")));
       }
       
       @Override
       public void bindView(View view, Context context, Cursor cursor)
       {
       	setView(view, cursor);
       }
       
       @Override
       public View newView(Context context, Cursor cursor, ViewGroup parent)
       {
       	// The one-line dropdown layout's root is a TextView, which setView casts the view to.
       	View view				= layoutInflater.inflate(android.R.layout.simple_dropdown_item_1line, null);
       	setView(view, cursor);
       	return view;
       }

      public DictionaryAdapter(Context context, Cursor cursor, boolean autoRequery) 
      {
       	super(context, cursor, autoRequery);
       	layoutInflater	= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       }
      
    }

	/**
	 * AsyncTask whose background step returns null; the other callbacks only call the AsyncTask
	 * defaults.
	 */
	class GetWordLibraryTask extends AsyncTask<String, Void, Cursor>{
		@Override
		protected Cursor doInBackground(String... params){
			return null;
		}

		@Override
		protected void onCancelled(){
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Cursor cursor){
			super.onPostExecute(cursor);
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
	}
    
    // 通过向服务器请求添加
	private View.OnClickListener btnMenuSyncNewWordOnClickListener	= new View.OnClickListener(){
																								@SuppressWarnings("deprecation")
																								public void onClick(View v){
																									// Sync with the server needs the registration flag
																									// and a network. Unsynced new-word rows are sent as
																									// one string, and the reply is used to mark them and
																									// to apply words sent back.
																									final boolean	isRegedit	= mSharedPreferences.getBoolean("MediaLibraryFlag", false);
																									if (!isRegedit){
																										Toast.makeText(mContext, mContext.getString(R.string.infomation_notregeditcantsyncnewword), Toast.LENGTH_SHORT).show();
																									}else {
																										// 判断是否有网络可以
																										if (!isNetworkAvailable(mContext)){
																											Toast.makeText(mContext, mContext.getString(R.string.infomation_networkerror), Toast.LENGTH_SHORT).show();
																										}else {
																											    progressDialog	= new ProgressDialog(mContext);
																								                progressDialog.setMessage(mContext.getString(R.string.infomation_syncnewwording));
																								                progressDialog.setIndeterminate(true);
																								                progressDialog.setCancelable(false);
																								                progressDialog.show();
																								                
																										    RequestTask rt	= new RequestTask();
																										    rt.setOnTaskListener(new RequestTask.OnTaskListener(){
																											        public void onCompleted(String result){
																											        	progressDialog.dismiss();
																											        	int  postcount = 0;
																											        	
																											        	String source		= null;
																														// Any non-null reply marks each row that needed sync
																														// by passing "0" for it, and postcount is that row
																														// count.
																														if (result != null){
																													       source		= mContext.getString(R.string.wordlibrary_newword);
																										                   // 对所有没有同步的单词进行同步标识,表示已经上传服务器
																										                   Cursor mCursor = AppDatabaseApi.getInstance(mContext).getWordLibraryNeedSync(source,null);
																										                   postcount  = mCursor.getCount();
																										                   if (mCursor != null)
																										                   {
																										                       if (mCursor.getCount() > 0)
																										                       {
																										                           mCursor.moveToFirst();
																										                           while(!mCursor.isAfterLast())
																										                           {
	
	                                                                                                                        AppDatabaseApi.getInstance(mContext).updateWordLibraryNotSync(source, mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS), "0");                                                                                                                        
																										                               mCursor.moveToNext();
																										                           }
																										                       }
																										                   }
																														}
																														
																														int downcount = 0;
																														 // A reply containing the marker "begin  end", with
																														 // two spaces, carries no words. Otherwise the text
																														 // between the 6-character prefix and the character
																														 // before the last "end" is parsed: "begin
																														 // cat-mao-1-clip-0 end" yields "cat-mao-1-clip-0".
																														 if ((result != null) && (result.indexOf("begin  end") == -1)) // means has down words from server
																											             {
	                                                  										result= result.substring(6, result.lastIndexOf("end")-1);                                   
                                                          // store the new word to local database                        
                                                          // and mark it the word need not sync
	                                                                                        String[] word_result = result.split("#");
	                                                                                        // Records are split on '#' and fields on '-':
	                                                                                        // English, Chinese, degree, file, delete flag. Only
	                                                                                        // the fifth field acts, so a record with fewer
	                                                                                        // fields changes nothing and is not counted. A flag
	                                                                                        // of 1 deletes the local word; anything else deletes
	                                                                                        // and re-adds it with the sent values.
	                                                                                        String ch_word[]; 
	                                                                                        source	= mContext.getString(R.string.wordlibrary_newword);
	                                                                                        WordItem wi = new WordItem(mContext);       
	                                                                                        for (String ele:word_result){
	                                                                                        	ch_word = ele.split("-");
	                                                                                        	int j =0;
	                                                                                        	for (String ele1:ch_word){
	                                                                                        		if (j == 0){
	                                                                                        			wi.setEnglish(ele1);
	                                                                                        			j++;
	                                                                                        		}else if (j == 1){
	                                                                                        			wi.setChinese(ele1);
	                                                                                        			j++;
	                                                                                        		}else if (j == 2){
	                                                                                        			wi.setDifficultdegree(ele1);
	                                                                                        			j++;
	                                                                                        		}else if (j == 3){
	                                                                                        			wi.setFile(ele1);
	                                                                                        			j++;
	                                                                                        		}else if (j == 4){
	                                                                                        			wi.setSource(source);
	                                                                                        			
	                                                                                        			if (ele1.equals("1")){  // need delete word from local
	                                                                                        				
	                                                                                        				AppDatabaseApi.getInstance(mContext).delWordLibraryByEnglish(source, wi.getEnglish(), "0");
	                                                                                        			}else {
	                                                                                        				AppDatabaseApi.getInstance(mContext).delWordLibraryByEnglish(source, wi.getEnglish(), "0");
																										    AppDatabaseApi.getInstance(mContext).addWordLibrary(source, wi.getEnglish(), wi.getChinese(),
																										    		wi.getDifficultdegree(), "", "", "0", wi.getLevel(), "0", wi.getFile(), "0", "0", "0", "0","");
	                                                                                        			}
	                                                                                        			downcount++;
	                                                                                        		}
	                                                                                        		
	                                                                                        	}
	                                                                                        }
	                                                                                        // Show the new-word source after the downloads are
	                                                                                        // applied.
	                                                                                        wordLibraryDataAdapter.refresh(AppDatabaseApi.getInstance(mContext).getWordLibrary(source,cursorSort)); 
						                	      
									                    		 new AlertDialog.Builder(mContext).setTitle("生词同步结果")
									       				            .setMessage(mContext.getString(R.string.infomation_syncnewwordsuccess) + 
									       				            		",上传单词更新数:" + postcount + ",下载单词更新数：" + downcount)
									       				            .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener()                
									       				               {                
									       				                   public void onClick(DialogInterface dialog, int whichButton)                
									       				                   {                 
	                                                                        }                
									       			                    }).create().show();
									                    
						                			
														 }else{
															  
									                    		 new AlertDialog.Builder(mContext).setTitle("生词同步结果")
									       				            .setMessage(mContext.getString(R.string.infomation_syncnewwordsuccess) + 
       				            		                            ",上传单词更新数:" + postcount + ",下载单词更新数：" + 0)
									       				            .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener()                
									       				               {                
									       				                   public void onClick(DialogInterface dialog, int whichButton)                
									       				                   {  
	                                                                        }                
									       			                    }).create().show();
														}
											        }
										    });
										    
											// Builds the upload: each unsynced row becomes
											// English-Chinese-degree-file-isDelete, joined by '#'.
											// '&' in the Chinese text becomes a space, file paths
											// are cut to base names (an empty one gives a fixed
											// label), spaces become '_' across the whole string,
											// and no rows send "none". Example: word cat, file
											// /x/clip.srt, degree 1, not deleted gives
											// cat-<chinese>-1-clip-0.
											String source		= mContext.getString(R.string.wordlibrary_newword);

											Cursor mCursor = AppDatabaseApi.getInstance(mContext).getWordLibraryNeedSync(source,null);
											StringBuilder sb = new StringBuilder();
											if (mCursor != null)
											{
												if (mCursor.getCount() > 0)
												{
													mCursor.moveToFirst();
													int i = 0;
													while(!mCursor.isAfterLast())
													{
														String fileName = mCursor.getString(WordLibraryTable.FILE_COLUMNS);
														if (fileName.indexOf("/") > -1)
														{
															String[] temp = fileName.split("/");
															fileName = temp[temp.length - 1].split("\\.")[0];
														}
														if (fileName.equals(""))
														    fileName = "词库";
														
														if (i == 0){
													        sb.append(mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS) + "-" + mCursor.getString(WordLibraryTable.CHINESE_COLUMNS).replace("&", " ") + "-" + mCursor.getString(WordLibraryTable.DIFFICULTDEGREE_COLUMNS) + "-" + fileName + "-" + mCursor.getString(WordLibraryTable.ISDELETE_COLUMNS));
														}else {
														    sb.append("#" + mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS) + "-" + mCursor.getString(WordLibraryTable.CHINESE_COLUMNS).replace("&", " ") + "-" + mCursor.getString(WordLibraryTable.DIFFICULTDEGREE_COLUMNS) + "-" + fileName + "-"+mCursor.getString(WordLibraryTable.ISDELETE_COLUMNS));												
														}
														i++;
														mCursor.moveToNext();
													}
												}
											}
											mCursor.close();
											if (sb.toString().equals(""))
												sb.append("none");
											
											String postWords = sb.toString().trim().replaceAll(" ", "_"); 
											// The registration code defaults to "0"; the task
											// receives the address, the payload and this code, in
											// that order.
											String UserId = mSharedPreferences.getString("RegeditCode","0");
											rt.execute(new String[]{"http://www.wordsync.example/post.aspx",postWords, UserId});
										}
									}
							}
	};
	
	/**
	 * 过滤单词来源
	 */
	private View.OnClickListener btnMenuFilterWordSourceOnClickListener	= new View.OnClickListener(){
			// Source filter dialog, offered for type 1. "Show all" clears wordFileSource and
			// reloads the current source, using the chosen degree when one is set; picking a list
			// entry filters by that file instead.
			public void onClick(View v){
				if (layoutWordSourceSelect.getParent() != null){
					((ViewGroup)layoutWordSourceSelect.getParent()).removeAllViews();
				}
				wordLibrarySourceAdapter.refresh(AppDatabaseApi.getInstance(mContext).getWordLibrarySource());
		        wordSourceSelectDialog = new AlertDialog.Builder(mContext)            
		        .setTitle("选择单词来源")                                                                                          
		        .setInverseBackgroundForced(true)                                
		        .setView(layoutWordSourceSelect)     
		        .setPositiveButton("全部显示", new DialogInterface.OnClickListener()                
		           {                
		               public void onClick(DialogInterface dialog, int whichButton)                
		               {       
		            	wordFileSource = "";
		            	wordLibraryDataAdapter.refresh(AppDatabaseApi.getInstance(mContext).getWordLibrary(mContext.getString(R.string.wordlibrary_subtitle),cursorSort));
		               	if (difficultdegree == -1) {
		               		wordLibraryDataAdapter.refresh(AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(),cursorSort));
                        } else {
                        	if (wordFileSource.equals(""))
                               wordLibraryDataAdapter.refresh(AppDatabaseApi.getInstance(mContext).getWordLibrary(wordItem.getSource(),difficultdegree, cursorSort));
                        }
		               	
		               }                
		            })
	            .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener()                
	               {                
	                   public void onClick(DialogInterface dialog, int whichButton)                
	                   {
	                                                                                       
	                   }                
	               }).create();
			            
	            wordSourceSelectDialog.show(); 
              }                                                              
		}; 
	
	/**
	 * 选中要过滤的单词类型
	 */
	private AdapterView.OnItemClickListener lvWordSourceOnItemClickListener	= new AdapterView.OnItemClickListener(){
																									public void onItemClick(AdapterView<?> parent, View view, int position,long id){
																										// Column 0 of the chosen row is the file source. The
																										// new list uses cursorSort but not the difficulty
																										// filter, and the dialog then closes.
																										Cursor cursor	= (Cursor)wordLibrarySourceAdapter.getItem(position);
																										String filesource = cursor.getString(0);
																										wordFileSource = filesource;
																										wordLibraryDataAdapter.refresh(AppDatabaseApi.getInstance(mContext).getWordLibraryByFileSource(filesource,cursorSort));
																										if (wordSourceSelectDialog != null) {
																											wordSourceSelectDialog.cancel();
																										}
																		
																									}
																								};
	
	
	/**
	 * lvData
	 */
	private 							AdapterView.OnItemClickListener lvDataOnItemClickListener			= new AdapterView.OnItemClickListener(){
																									// Row click: copy every column of the row into the
																									// shared wordItem, attach the list, open the word
																									// container, and remember the row so receiveMessage
																									// can step from it.
																									public void onItemClick(AdapterView<?> parent, View view, int position,long id){
																										Cursor cursor	= (Cursor)wordLibraryDataAdapter.getItem(position);
																										wordItem.setEnglish(cursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
																										wordItem.setChinese(cursor.getString(WordLibraryTable.CHINESE_COLUMNS));
																										wordItem.setDifficultdegree(cursor.getString(WordLibraryTable.DIFFICULTDEGREE_COLUMNS));
																										wordItem.setEnglishSentence(cursor.getString(WordLibraryTable.ENGLISHSENTENCE_COLUMNS));
																										wordItem.setChineseSentence(cursor.getString(WordLibraryTable.CHINESESENTENCE_COLUMNS));
																										wordItem.setStudyTimes(cursor.getString(WordLibraryTable.STUDYTIMES_COLUMNS));
																										wordItem.setFile(cursor.getString(WordLibraryTable.FILE_COLUMNS));
																										wordItem.setBeginPosition(cursor.getString(WordLibraryTable.BEGINPOSITION_COLUMNS));
																										wordItem.setEndPosition(cursor.getString(WordLibraryTable.ENDPOSITION_COLUMNS));
																										wordItem.setLevel(cursor.getString(WordLibraryTable.LEVEL_COLUMNS));
																										wordItem.setIsSync(cursor.getString(WordLibraryTable.ISSYNC_COLUMNS));
																										wordItem.setIsDelete(cursor.getString(WordLibraryTable.ISDELETE_COLUMNS));
																										wordItem.setRemark(cursor.getString(WordLibraryTable.REMARK_COLUMNS));
																										wordItem.setLvData(lvData);
																										viewFlipperManager.toContainer(viewFlipperManager.getContainer(WordLibraryActivity.CONTAINER_WORD_INDEX), wordItem);
																										currentPosition	= position;
																									}
																								};

}
