/*
 * Runs a self-test screen over one word library. Five randomly drawn entries appear with only one
 * side (English or Chinese) visible, and the reveal button uncovers the other side along with
 * per-row sound, difficulty and add-to-new-word buttons. The view is a Container: receiveMessage
 * with a String library source loads mCursor and draws the first five, and later taps redraw from
 * that same cursor. Sound comes from an mp3 on external storage, unpacked on demand from a
 * per-letter zip, with TextToSpeech as the fallback. Difficulty edits go through AppDatabaseApi
 * and are mirrored in difficultDegrees, which holds one value per visible row.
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
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.control.Container;
import cn.galsalix.control.ViewFlipperManager;
import cn.galsalix.model.word.WordItem;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.sqlite.WordLibraryTable;
import cn.galsalix.tool.FileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * <p>
 * ClassName:WordLibraryTest
 * </p>
 */
public class WordLibraryTest extends LinearLayout implements Container, OnInitListener {

	/**
	 * Builds the view tree before looking up widgets: findViewById on this layout finds nothing
	 * until the inflated content has been added, so setupViews must follow setContentView. No word
	 * is shown yet, because mCursor stays null until receiveMessage supplies a source.
	 */
	public WordLibraryTest(Context context, ViewFlipperManager viewFlipperManager) {
		super(context);
		mContext = context;
		this.viewFlipperManager = viewFlipperManager;

		setContentView(R.layout.wordlibrarytest);
		setupViews();
		initialization();
	}

	/**
	 * Inflates the layout without a parent and adds it as a full-size child of this LinearLayout.
	 * The inflater is kept in mInflater, and setupViews relies on it being set here first.
	 */
	private void setContentView(int layoutId) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}
		View view = mInflater.inflate(layoutId, null);
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * initialization all widget for layout
	 */
	private void setupViews() {
		// The menu layout is inflated on its own and not attached to this view; getMenu hands it
		// to the host. Its button must therefore be looked up in that separate tree rather than
		// through this view's findViewById.
		layoutMenu = (LinearLayout) (mInflater.inflate(R.layout.wordlibrarytest_menu, null)).findViewById(R.id.layout_menu);
		btnMenuOnlyTestHardWord = (Button) layoutMenu.findViewById(R.id.btn_onlytesthardword);
		btnMenuOnlyTestHardWord.setOnClickListener(btnOnlyTestHardWordOnClickListener);

		// Each row n pairs a look view, shown at once, with a think view that holds the answer.
		// The pairing extends by index to btn_Sound n, btn_SetDifficultDegree n,
		// btn_AddToNewWordLibrary n and difficultDegrees[n-1].
		tvLook1 = (TextView) findViewById(R.id.tv_look1);
		tvThink1 = (TextView) findViewById(R.id.tv_think1);
		tvLook2 = (TextView) findViewById(R.id.tv_look2);
		tvThink2 = (TextView) findViewById(R.id.tv_think2);
		tvLook3 = (TextView) findViewById(R.id.tv_look3);
		tvThink3 = (TextView) findViewById(R.id.tv_think3);
		tvLook4 = (TextView) findViewById(R.id.tv_look4);
		tvThink4 = (TextView) findViewById(R.id.tv_think4);
		tvLook5 = (TextView) findViewById(R.id.tv_look5);
		tvThink5 = (TextView) findViewById(R.id.tv_think5);

		btn_Sound1 = (Button) findViewById(R.id.btn_sound1);
		btn_Sound2 = (Button) findViewById(R.id.btn_sound2);
		btn_Sound3 = (Button) findViewById(R.id.btn_sound3);
		btn_Sound4 = (Button) findViewById(R.id.btn_sound4);
		btn_Sound5 = (Button) findViewById(R.id.btn_sound5);

		btn_SetDifficultDegree1 = (Button) findViewById(R.id.btn_setdifficultdegree1);
		btn_SetDifficultDegree2 = (Button) findViewById(R.id.btn_setdifficultdegree2);
		btn_SetDifficultDegree3 = (Button) findViewById(R.id.btn_setdifficultdegree3);
		btn_SetDifficultDegree4 = (Button) findViewById(R.id.btn_setdifficultdegree4);
		btn_SetDifficultDegree5 = (Button) findViewById(R.id.btn_setdifficultdegree5);

		btn_AddToNewWordLibrary1 = (Button) findViewById(R.id.btn_addtonewwordlibrary1);
		btn_AddToNewWordLibrary2 = (Button) findViewById(R.id.btn_addtonewwordlibrary2);
		btn_AddToNewWordLibrary3 = (Button) findViewById(R.id.btn_addtonewwordlibrary3);
		btn_AddToNewWordLibrary4 = (Button) findViewById(R.id.btn_addtonewwordlibrary4);
		btn_AddToNewWordLibrary5 = (Button) findViewById(R.id.btn_addtonewwordlibrary5);

		btn_EnToCn = (Button) findViewById(R.id.btn_entocn);
		btn_CnToEn = (Button) findViewById(R.id.btn_cntoen);
		btn_LookAnswer = (Button) findViewById(R.id.btn_lookanswer);
		btn_FiveMore = (Button) findViewById(R.id.btn_fivemore);

		// The difficulty dialog body is inflated once and reused by all five rows' dialogs. Its
		// radio buttons and explain fields are kept as fields so each dialog can preset them
		// before showing and read them on OK.
		layoutDifficultDegree = (LinearLayout) mInflater.inflate(R.layout.medialibrarysubtitlewordadd, null);
		rgDifficultDegree = (RadioGroup) layoutDifficultDegree.findViewById(R.id.rg_difficultdegree);
		rbDegree0 = (RadioButton) layoutDifficultDegree.findViewById(R.id.rb_degree0);
		rbDegree1 = (RadioButton) layoutDifficultDegree.findViewById(R.id.rb_degree1);
		rbDegree2 = (RadioButton) layoutDifficultDegree.findViewById(R.id.rb_degree2);
		rbDegree3 = (RadioButton) layoutDifficultDegree.findViewById(R.id.rb_degree3);
		etChineseExplain = (EditText) layoutDifficultDegree.findViewById(R.id.et_chineseexplain);
		etEnglishExplain = (EditText) layoutDifficultDegree.findViewById(R.id.et_etenglishexplain);

		// The per-row listeners differ only in which row's views and which difficultDegrees slot
		// they use. A change to one row's behaviour has to be repeated in the other four.
		btn_EnToCn.setOnClickListener(btnEnToCnOnClickListener);
		btn_CnToEn.setOnClickListener(btnCnToEnOnClickListener);
		btn_LookAnswer.setOnClickListener(btnLookAnswerOnClickListener);
		btn_FiveMore.setOnClickListener(btnFiveMoreOnClickListener);
		btn_Sound1.setOnClickListener(btnSound1OnClickListener);
		btn_Sound2.setOnClickListener(btnSound2OnClickListener);
		btn_Sound3.setOnClickListener(btnSound3OnClickListener);
		btn_Sound4.setOnClickListener(btnSound4OnClickListener);
		btn_Sound5.setOnClickListener(btnSound5OnClickListener);
		btn_SetDifficultDegree1.setOnClickListener(btnSetDifficultDegree1OnClickListener);
		btn_SetDifficultDegree2.setOnClickListener(btnSetDifficultDegree2OnClickListener);
		btn_SetDifficultDegree3.setOnClickListener(btnSetDifficultDegree3OnClickListener);
		btn_SetDifficultDegree4.setOnClickListener(btnSetDifficultDegree4OnClickListener);
		btn_SetDifficultDegree5.setOnClickListener(btnSetDifficultDegree5OnClickListener);
		btn_AddToNewWordLibrary1.setOnClickListener(btnAddToNewWordLibrary1OnClickListener);
		btn_AddToNewWordLibrary2.setOnClickListener(btnAddToNewWordLibrary2OnClickListener);
		btn_AddToNewWordLibrary3.setOnClickListener(btnAddToNewWordLibrary3OnClickListener);
		btn_AddToNewWordLibrary4.setOnClickListener(btnAddToNewWordLibrary4OnClickListener);
		btn_AddToNewWordLibrary5.setOnClickListener(btnAddToNewWordLibrary5OnClickListener);
	}
	
	/**
	 * Fills the five rows by drawing five independent random positions from mCursor, so the same
	 * word can appear in more than one row. Each drawn row's difficulty is recorded in
	 * difficultDegrees by row. mCursor must be open and hold at least one row, since
	 * Random.nextInt throws for a bound of zero. Example: with 3 rows each draw is 0, 1 or 2, so
	 * at least two of the five rows repeat a word.
	 */
	private  void displayWord(){
		Random r=new Random();
		int wordCount=mCursor.getCount();
		// In English-to-Chinese mode the English column goes to the look view and the Chinese
		// column to the think view. The else branch swaps the two, so the think view always holds
		// the side being tested.
		if(isEnToCn){
			mCursor.moveToPosition(r.nextInt(wordCount));
			tvLook1.setText(mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
			tvThink1.setText(mCursor.getString(WordLibraryTable.CHINESE_COLUMNS));
			difficultDegrees[0]=mCursor.getInt(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
			mCursor.moveToPosition(r.nextInt(wordCount));
			tvLook2.setText(mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
			tvThink2.setText(mCursor.getString(WordLibraryTable.CHINESE_COLUMNS));
			difficultDegrees[1]=mCursor.getInt(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
			mCursor.moveToPosition(r.nextInt(wordCount));
			tvLook3.setText(mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
			tvThink3.setText(mCursor.getString(WordLibraryTable.CHINESE_COLUMNS));
			difficultDegrees[2]=mCursor.getInt(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
			mCursor.moveToPosition(r.nextInt(wordCount));
			tvLook4.setText(mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
			tvThink4.setText(mCursor.getString(WordLibraryTable.CHINESE_COLUMNS));
			difficultDegrees[3]=mCursor.getInt(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
			mCursor.moveToPosition(r.nextInt(wordCount));
			tvLook5.setText(mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
			tvThink5.setText(mCursor.getString(WordLibraryTable.CHINESE_COLUMNS));
			difficultDegrees[4]=mCursor.getInt(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
		}else{
			mCursor.moveToPosition(r.nextInt(wordCount));
			tvLook1.setText(mCursor.getString(WordLibraryTable.CHINESE_COLUMNS));
			tvThink1.setText(mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
			difficultDegrees[0]=mCursor.getInt(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
			mCursor.moveToPosition(r.nextInt(wordCount));
			tvLook2.setText(mCursor.getString(WordLibraryTable.CHINESE_COLUMNS));
			tvThink2.setText(mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
			difficultDegrees[1]=mCursor.getInt(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
			mCursor.moveToPosition(r.nextInt(wordCount));
			tvLook3.setText(mCursor.getString(WordLibraryTable.CHINESE_COLUMNS));
			tvThink3.setText(mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
			difficultDegrees[2]=mCursor.getInt(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
			mCursor.moveToPosition(r.nextInt(wordCount));
			tvLook4.setText(mCursor.getString(WordLibraryTable.CHINESE_COLUMNS));
			tvThink4.setText(mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
			difficultDegrees[3]=mCursor.getInt(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
			mCursor.moveToPosition(r.nextInt(wordCount));
			tvLook5.setText(mCursor.getString(WordLibraryTable.CHINESE_COLUMNS));
			tvThink5.setText(mCursor.getString(WordLibraryTable.ENGLISH_COLUMNS));
			difficultDegrees[4]=mCursor.getInt(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
		}
		// Hides every answer and every per-row action so each fresh draw starts unrevealed.
		// btnLookAnswerOnClickListener makes all of them visible again.
		tvThink1.setVisibility(View.GONE);
		tvThink2.setVisibility(View.GONE);
		tvThink3.setVisibility(View.GONE);
		tvThink4.setVisibility(View.GONE);
		tvThink5.setVisibility(View.GONE);
		btn_Sound1.setVisibility(View.GONE);
		btn_Sound2.setVisibility(View.GONE);
		btn_Sound3.setVisibility(View.GONE);
		btn_Sound4.setVisibility(View.GONE);
		btn_Sound5.setVisibility(View.GONE);
		btn_SetDifficultDegree1.setVisibility(View.GONE);
		btn_SetDifficultDegree2.setVisibility(View.GONE);
		btn_SetDifficultDegree3.setVisibility(View.GONE);
		btn_SetDifficultDegree4.setVisibility(View.GONE);
		btn_SetDifficultDegree5.setVisibility(View.GONE);
		btn_AddToNewWordLibrary1.setVisibility(View.GONE);
		btn_AddToNewWordLibrary2.setVisibility(View.GONE);
		btn_AddToNewWordLibrary3.setVisibility(View.GONE);
		btn_AddToNewWordLibrary4.setVisibility(View.GONE);
		btn_AddToNewWordLibrary5.setVisibility(View.GONE);
	}
	/**
	 * changeLayout according to isEnTOCN
	 */
	private void changeLayoutParams() {
		// Gives whichever view holds English a weight of 3.5 and the view holding Chinese a weight
		// of 2, so switching mode swaps the weights between look and think views. If these two are
		// the only weighted children of a row, English gets 3.5 of 5.5, about 64% of the shared
		// width. The casts require each view's parent to be a LinearLayout.
		LinearLayout.LayoutParams linearParams;
		if (isEnToCn) {
			linearParams = (LayoutParams) tvLook1.getLayoutParams();
			linearParams.weight = 3.5f;
			// Passing the edited params back through setLayoutParams makes the view request a new
			// layout; changing the weight field alone would not.
			tvLook1.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvLook2.getLayoutParams();
			linearParams.weight = 3.5f;
			tvLook2.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvLook3.getLayoutParams();
			linearParams.weight = 3.5f;
			tvLook3.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvLook4.getLayoutParams();
			linearParams.weight = 3.5f;
			tvLook4.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvLook5.getLayoutParams();
			linearParams.weight = 3.5f;
			tvLook5.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvThink1.getLayoutParams();
			linearParams.weight = 2;
			tvThink1.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvThink2.getLayoutParams();
			linearParams.weight = 2;
			tvThink2.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvThink3.getLayoutParams();
			linearParams.weight = 2;
			tvThink3.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvThink4.getLayoutParams();
			linearParams.weight = 2;
			tvThink4.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvThink5.getLayoutParams();
			linearParams.weight = 2;
			tvThink5.setLayoutParams(linearParams);
		} else {
			// Chinese-to-English mode: the look view now holds Chinese and gets weight 2, and the
			// think view holds English and gets 3.5.
			linearParams = (LayoutParams) tvLook1.getLayoutParams();
			linearParams.weight = 2;
			tvLook1.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvLook2.getLayoutParams();
			linearParams.weight = 2;
			tvLook2.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvLook3.getLayoutParams();
			linearParams.weight = 2;
			tvLook3.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvLook4.getLayoutParams();
			linearParams.weight = 2;
			tvLook4.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvLook5.getLayoutParams();
			linearParams.weight = 2;
			tvLook5.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvThink1.getLayoutParams();
			linearParams.weight = 3.5f;
			tvThink1.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvThink2.getLayoutParams();
			linearParams.weight = 3.5f;
			tvThink2.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvThink3.getLayoutParams();
			linearParams.weight = 3.5f;
			tvThink3.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvThink4.getLayoutParams();
			linearParams.weight = 3.5f;
			tvThink4.setLayoutParams(linearParams);
			linearParams = (LayoutParams) tvThink5.getLayoutParams();
			linearParams.weight = 3.5f;
			tvThink5.setLayoutParams(linearParams);
		}
	}

	/**
	 * add word to newWordLibrary
	 * 
	 * @param word
	 */
	private void addWordToNewWordLibrary(String word) {
		// The duplicate check and the row lookup use the english field, which each caller sets to
		// the same text it passes as word. If the word is already in the new-word library, only a
		// toast is shown and nothing is written.
		boolean isexists = AppDatabaseApi.getInstance(mContext).isWordExists(mContext.getString(R.string.wordlibrary_newword),
				"English", english, null);
		if (isexists) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.infomation_wordalreadyexists), Toast.LENGTH_SHORT).show();
		} else {
			// Reads the full stored row from the current library so the copy keeps its sentences,
			// sound file and begin and end positions.
			Cursor cursor = AppDatabaseApi.getInstance(mContext).getWordLibrary(source, "English", english, null);
			if (cursor != null) {
				// wordItem is reused across calls and shared with the study flow. Its source is
				// overwritten with the new-word library name before saving, so the saved copy
				// belongs to that library.
				if (wordItem == null) {
					wordItem = new WordItem(mContext, 1);
				}
				wordItem.setSource(mContext.getString(R.string.wordlibrary_newword));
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
				cursor.close();
			}
			// Only the text, difficulty, sentences, file and begin and end positions read above
			// are passed on. The study times, level, sync, delete and remark values that were read
			// are not passed; the call supplies fixed string literals for its remaining arguments.
			boolean isSuccessed = AppDatabaseApi.getInstance(mContext).addWordLibrary(wordItem.getSource(), wordItem.getEnglish(),
					wordItem.getChinese(), wordItem.getDifficultdegree(), wordItem.getEnglishSentence(), wordItem.getChineseSentence(),
					"0", "0", "0", wordItem.getFile(), wordItem.getBeginPosition(),
					wordItem.getEndPosition(), "1", "0", "");

			// The toast reports addWordLibrary's boolean result, and no retry is made on false.
			if (isSuccessed) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.infomation_addnewwordlibrarytrue), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.infomation_addnewwordlibraryfalse), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * play the word's sound file, extracting it from the letter's zip first if needed
	 * 
	 * @param english
	 * @return whether a sound file was found
	 */
	private boolean playSoundExists(String english) {
		// Sound files live at <sdcard>/GalsaLix/Sound/<first letter>/<word>.mp3, with one
		// archive per letter at Sound/<letter>.zip holding entries named <word>.mp3. Example:
		// "apple" uses Sound/a/apple.mp3, or else entry apple.mp3 in Sound/a.zip. A file taken
		// from the archive is written to the loose path, so later calls take the first branch.
		// english must be non-empty, since charAt(0) throws on an empty string.
		boolean ret = false;
		char c = english.charAt(0);
		File file = new File(FileTool.getSdcardFile().getAbsoluteFile() + File.separator + "GalsaLix" + File.separator + "Sound"
				+ File.separator + c + File.separator + english + ".mp3");
		File zipSoundFile = new File(FileTool.getSdcardFile().getAbsoluteFile() + File.separator + "GalsaLix" + File.separator
				+ "Sound" + File.separator + c + ".zip");
		if (file.exists()) {
			// True is returned when the file exists and opens, even when a word is already playing and
			// this one is skipped, so the caller does not fall back to speech over it.
			ret = true;
			// One MediaPlayer is created lazily and reused for every word. onDestroy releases it
			// and nulls the field, so a later call builds a new one.
			if (wordPlayer == null) {
				wordPlayer = new MediaPlayer();
			}
			if (!wordPlayer.isPlaying()) {
				try {
					// reset returns a previously used player to the idle state, which
					// setDataSource requires.
					wordPlayer.reset();
					wordPlayer.setDataSource(file.getAbsolutePath());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// An IO failure on the data source returns false so the caller falls back to
					// speech. The other two exceptions are only logged, and preparation still goes
					// ahead.
					return false;
				}
				wordPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Resetting on completion leaves the player idle, so isPlaying is false when the
				// next word is requested.
				wordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						wordPlayer.reset();
					}
				});
				// Playback starts from the prepared callback because prepareAsync returns before
				// the file is ready.
				wordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						wordPlayer.start();
					}
				});
				wordPlayer.prepareAsync();
				ret = true;
			}
		} else if (zipSoundFile.exists()) {
			// mkdir creates only the last folder level. The GalsaLix/Sound folder already exists
			// here, because the zip found inside it lives there.
			File myFilePath = new File(FileTool.getSdcardFile().getAbsoluteFile() + File.separator + "GalsaLix" + File.separator
					+ "Sound" + File.separator + c + File.separator);
			if (!myFilePath.exists()) {
				myFilePath.mkdir();
			}
			try {
				ZipFile zipFile = new ZipFile(zipSoundFile);
				ZipEntry zipEntry = zipFile.getEntry(english + ".mp3");
				// An archive without an entry for this word returns the initial false, so the
				// caller speaks the word instead.
				if (zipEntry == null) {
					zipFile.close();
					return ret;
				}
				InputStream inputStream = zipFile.getInputStream(zipEntry);
				OutputStream fileOutputStream = new FileOutputStream(FileTool.getSdcardFile().getAbsoluteFile() + File.separator
						+ "GalsaLix" + File.separator + "Sound" + File.separator + c + File.separator + english + ".mp3");
				// The entry is copied in 51200-byte chunks until read returns zero or less. At
				// that point the output stream, the input stream and the archive are closed.
				byte[] b = new byte[51200];
				while (true) {
					int len = inputStream.read(b);
					if (len <= 0) {
						fileOutputStream.close();
						inputStream.close();
						zipFile.close();
						break;
					}
					fileOutputStream.write(b, 0, len);
				}
			} catch (ZipException e1) {
				e1.printStackTrace();
				file.delete();// 解压失败时不留下不完整的文件
				return false;
			} catch (IOException e1) {
				e1.printStackTrace();
				file.delete();// 解压失败时不留下不完整的文件
				return false;
			}
			// From here the freshly written file, which is the same path held by file, is played
			// exactly as in the first branch.
			ret = true;
			if (wordPlayer == null) {
				wordPlayer = new MediaPlayer();
			}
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
	 * speak the text with TTS, or tell the user when TTS is unavailable
	 */
	private void playTTS(String ttsString, boolean isDownload) {
		// Null or empty text shows a toast instead of speaking. QUEUE_ADD appends after any
		// utterance still in progress, so quick repeated taps are spoken in turn. Without an
		// engine, only callers passing isDownload true get the dialog: showNextForeground passes
		// false and stays silent, while the sound buttons pass true.
		if (ttsString != null && !ttsString.equals("")) {
			if (mTextToSpeech != null) {
				mTextToSpeech.speak(ttsString, TextToSpeech.QUEUE_ADD, null);
			} else {
				if (isDownload) {
					AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.infomation_ttserror))
							.setMessage(mContext.getString(R.string.infomation_isdownload))
							.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
								// The handler is empty because the dialog only informs; pressing
								// the button dismisses it.
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).create();
					dialog.show();
				}
			}
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.infomation_null), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onInit(int status) {
		// Uses mTextToSpeech, so the owner must store the engine through setTextToSpeech before
		// the engine reports its initialisation here. A failed status leaves the language
		// untouched.
		if (status == TextToSpeech.SUCCESS) {
			int result = mTextToSpeech.setLanguage(Locale.US);
			// Only missing data or an unsupported language raises the toast; any other setLanguage
			// result is accepted. The duration 0 equals Toast.LENGTH_SHORT.
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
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

	public TextToSpeech getTextToSpeech() {
		return mTextToSpeech;
	}

	/**
	 * The engine stored here is shut down by onDestroy, so handing it over also hands over its
	 * lifetime.
	 */
	public void setTextToSpeech(TextToSpeech mTextToSpeech) {
		this.mTextToSpeech = mTextToSpeech;
	}

	/**
	 * save study times, level and position of the current word
	 */
	private void savePositionAndLevel() {
		if (wordItem != null) {
			// Persists the current word's study times, level and position, matched by source and
			// English text, and then stores currentPosition in preferences.
			AppDatabaseApi.getInstance(mContext).updateWordLibraryStudyTimesAndLevelAndPosition(source, wordItem.getEnglish(),
					wordItem.getStudyTimes(), wordItem.getLevel(), wordItem.getPosition());
			Log.i("#### savePositionAndLevel ####", "curPos = " + currentPosition + ", " + wordItem.getEnglish() + ", lv = "
					+ wordItem.getLevel() + ", pos = " + wordItem.getPosition());
			saveCurrentPosition();
		}
	}

	/**
	 * initialization data
	 */
	private void initialization() {

	}

	/**
	 * Replaces source and mCursor with the whole library for that source, then draws five words
	 * from it. isEnToCn and isOnlyTestHardWord keep their current values.
	 */
	private void initialization(String source) {
		this.source = source;
		mCursor = AppDatabaseApi.getInstance(mContext).getWordLibrary(source);
		displayWord();
	}

	private String getWordLibraryFlag() {
		if (mSharedPreferences == null) {
			// The same preferences file holds WordLibraryFlag and CurrentPosition.
			mSharedPreferences = mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
		}
		return mSharedPreferences.getString("WordLibraryFlag", "");
	}

	/**
	 * pick the next word to study or review
	 */
	private void showNextBackground(boolean isNewWord) {
		// Chooses the next word for the study or review flow. It clears the screen, closes the old
		// cursor and runs a query chosen by character and isNewWord. The first suitable row then
		// becomes wordItem and is shown by showNextForeground.
		this.isNewWord = isNewWord;
		wordItem = null;
		clear();
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		// Study mode reads new words (Position null) or already placed words (Position set),
		// ordered by numeric Position. Review mode reads the rows at Level 7, ordered the same
		// way.
		if (character == CHARACTER_STUDY) {
			if (isNewWord) {
				mCursor = AppDatabaseApi.getInstance(mContext).getWordLibraryPositionNull(source, "cast (Position as integer) asc");
			} else {
				mCursor = AppDatabaseApi.getInstance(mContext).getWordLibraryPositionUnNull(source, "cast (Position as integer) asc");
			}
		} else if (character == CHARACTER_REVIEW) {
			mCursor = AppDatabaseApi.getInstance(mContext).getWordLibrary(source, "Level", String.valueOf(7),
					"cast (Position as integer) asc");
		}
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				int position = Integer.valueOf(mCursor.getString(WordLibraryTable.POSITION_COLUMNS));
				int level = Integer.valueOf(mCursor.getString(WordLibraryTable.LEVEL_COLUMNS));
				// A row placed beyond the in-memory currentPosition reloads the stored value,
				// which may have been advanced and saved elsewhere.
				if (position > currentPosition) {
					getCurrentPosition();
				}
				Log.i("#### showNextBackground ####", "position = " + position + ", level = " + level);
				if (character == CHARACTER_STUDY) {
					// A placed word is due once more than level positions have passed since it was
					// placed. Example: currentPosition 20, position 12 and level 5 gives 20 - 12 =
					// 8 > 5, so the row is taken; with level 8 it is skipped and the scan moves
					// on.
					if (currentPosition - position > level) {
						setWordItem(mCursor);
						break;
					}
				} else if (character == CHARACTER_REVIEW) {
					setWordItem(mCursor);
					break;
				}
				mCursor.moveToNext();
			}
			// No row qualified. For new words, study is finished and both answer buttons are
			// disabled. For placed words in study mode, isNotEnough forces the first row to be
			// shown even though it is not yet due; otherwise the search falls through to new
			// words.
			if (wordItem == null) {
				if (isNewWord) {
					Toast.makeText(mContext, mContext.getString(R.string.study_finish), Toast.LENGTH_SHORT).show();
					btnOk.setEnabled(false);
					btnNo.setEnabled(false);
					return;
				}
				if (character == CHARACTER_STUDY) {
					if (isNotEnough) {
						isNotEnough = false;
						mCursor.moveToFirst();
						setWordItem(mCursor);
						showNextForeground(isNewWord);
						return;
					}
					showNextBackground(true);
				}
				return;
			}
			showNextForeground(isNewWord);
			return;
		}
		// Empty result. Running out of new words once sets isNotEnough and retries with placed
		// words. Running out a second time ends study. An empty placed set turns to new words, and
		// an empty review set ends review. Each path ends, since the second pass over new words
		// finds isNotEnough already set.
		if (isNewWord) {
			if (!isNotEnough) {
				isNotEnough = true;
				showNextBackground(false);
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.study_finish), Toast.LENGTH_SHORT).show();
				btnOk.setEnabled(false);
				btnNo.setEnabled(false);
			}
		} else if (character == CHARACTER_STUDY) {
			showNextBackground(true);
		} else if (character == CHARACTER_REVIEW) {
			Toast.makeText(mContext, mContext.getString(R.string.review_finish), Toast.LENGTH_SHORT).show();
			btnOk.setEnabled(false);
			btnNo.setEnabled(false);
		}
	}

	/**
	 * Copies the cursor's current row into a new WordItem and then closes that cursor, which is
	 * usually mCursor itself. Callers must not read mCursor after this call.
	 */
	private void setWordItem(Cursor cursor) {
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
		Log.i("#### setWordItem ####", "curPos = " + currentPosition + ", " + wordItem.getEnglish() + ", lv = " + wordItem.getLevel()
				+ ", pos = " + wordItem.getPosition());
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// The sentence area is shown only when the English sentence is non-empty, so a word
		// without an example sentence leaves no blank block.
		if (wordItem.getEnglishSentence().equals("")) {
			layoutSentence.setVisibility(View.GONE);
		} else {
			layoutSentence.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * show the current word and play its sound
	 */
	private void showNextForeground(boolean isNewWord) {
		// New words get know and unknow labels, and placed words get remember and unremember
		// labels.
		if (isNewWord) {
			btnOk.setText(R.string.know);
			btnNo.setText(R.string.unknow);
		} else {
			btnOk.setText(R.string.remember);
			btnNo.setText(R.string.unremember);
		}
		tvEnglish.setText(wordItem.getEnglish());
		tvChinese.setText(wordItem.getChinese());
		tvEnglishSentence.setText(wordItem.getEnglishSentence());
		tvChineseSentence.setText(wordItem.getChineseSentence());
		// Without an active network, the online sentence view is hidden rather than left showing a
		// failed page.
		if (!isNetworkAvailable(mContext) && wvSentenceOnline.getVisibility() == View.VISIBLE) {
			wvSentenceOnline.setVisibility(View.INVISIBLE);
		}
		// Automatic playback passes false to playTTS, so a missing engine does not interrupt each
		// new word with a dialog.
		if (!playSoundExists(wordItem.getEnglish())) {
			playTTS(wordItem.getEnglish(), false);
		}
	}

	private void clear() {
		// setText(null) displays empty text. stopLoading halts any online sentence page still
		// loading for the previous word.
		tvEnglish.setText(null);
		tvChinese.setText(null);
		tvEnglishSentence.setText(null);
		tvChineseSentence.setText(null);
		wvSentenceOnline.stopLoading();
		hideResult();
	}

	private boolean showResult() {
		return false;
	}

	private void hideResult() {
	}

	public boolean isResultBusying() {
		return isResultBusying;
	}

	public void setResultBusying(boolean isResultBusying) {
		this.isResultBusying = isResultBusying;
	}

	/**
	 * save current position
	 */
	private void saveCurrentPosition() {
		// Values of 0 or below are never stored, so the initial -1 cannot overwrite a saved
		// position. commit writes synchronously and returns whether the write succeeded.
		if (currentPosition > 0) {
			if (mSharedPreferences == null) {
				mSharedPreferences = mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("CurrentPosition", currentPosition);
			editor.commit();
		}
	}
	/**
	 * get current position
	 */
	private void getCurrentPosition() {
		if (mSharedPreferences == null) {
			mSharedPreferences = mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
		}
		// Falls back to 1 when nothing has been stored. The key is the one saveCurrentPosition
		// writes, in the same GalsaLix preferences file.
		currentPosition = mSharedPreferences.getInt("CurrentPosition", 1);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onDestroy() {
		// Releases the cursor, the speech engine and the media player held by this view. Nulling
		// wordPlayer lets playSoundExists create a fresh player if it is called again.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		if (mTextToSpeech != null) {
			mTextToSpeech.shutdown();
		}
		if (wordPlayer != null) {
			wordPlayer.release();
			wordPlayer = null;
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
		// Loads the stored position when the host starts this view, replacing the -1 default
		// before the study flow compares positions.
		getCurrentPosition();
	}

	@Override
	public void onStop() {
	}

	@Override
	public View getMenu() {
		// Returns the separately inflated menu tree built in setupViews; the host decides where it
		// is shown.
		return layoutMenu;
	}

	@Override
	public String getName() {
		return mContext.getString(R.string.wordlibrarytest);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu) {
		// Clears any items already in the menu, so this screen shows an empty options menu.
		if (menu != null) {
			menu.clear();
		}
	}

	@Override
	public void onOptionsItemSelected(MenuItem item) {
	}

	@Override
	public void receiveMessage(Object object) {
		// A String message is taken as a library source and starts a new test over it. Messages of
		// any other type are ignored.
		if (object instanceof String) {
			initialization((String) object);
		}
	}

	@Override
	public void sendMessage(Container to, Object object) {

	}
	@Override
	public boolean toContainer(Container to, Object object) {
		return false;
	}
	private OnClickListener btnEnToCnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Acts only on a real mode change, so tapping the active mode does not redraw. A
			// change re-weights the columns and draws five new words, which also hides the answers
			// again.
			if (!isEnToCn) {
				isEnToCn = true;
				changeLayoutParams();
				displayWord();
			}
		}
	};
	private OnClickListener btnCnToEnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Mirror of the English-to-Chinese button: it switches only when the current mode is
			// English-to-Chinese.
			if (isEnToCn) {
				isEnToCn = false;
				changeLayoutParams();
				displayWord();
			}
		}
	};
	private OnClickListener btnLookAnswerOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Reveals the answers and the per-row action buttons for all five rows at once. There
			// is no per-row reveal.
			tvThink1.setVisibility(View.VISIBLE);
			tvThink2.setVisibility(View.VISIBLE);
			tvThink3.setVisibility(View.VISIBLE);
			tvThink4.setVisibility(View.VISIBLE);
			tvThink5.setVisibility(View.VISIBLE);

			btn_Sound1.setVisibility(View.VISIBLE);
			btn_Sound2.setVisibility(View.VISIBLE);
			btn_Sound3.setVisibility(View.VISIBLE);
			btn_Sound4.setVisibility(View.VISIBLE);
			btn_Sound5.setVisibility(View.VISIBLE);

			btn_SetDifficultDegree1.setVisibility(View.VISIBLE);
			btn_SetDifficultDegree2.setVisibility(View.VISIBLE);
			btn_SetDifficultDegree3.setVisibility(View.VISIBLE);
			btn_SetDifficultDegree4.setVisibility(View.VISIBLE);
			btn_SetDifficultDegree5.setVisibility(View.VISIBLE);

			btn_AddToNewWordLibrary1.setVisibility(View.VISIBLE);
			btn_AddToNewWordLibrary2.setVisibility(View.VISIBLE);
			btn_AddToNewWordLibrary3.setVisibility(View.VISIBLE);
			btn_AddToNewWordLibrary4.setVisibility(View.VISIBLE);
			btn_AddToNewWordLibrary5.setVisibility(View.VISIBLE);
		}
	};
	private OnClickListener btnFiveMoreOnClickListener = new OnClickListener() {
		// Draws five new words from the current mCursor, which is either the whole library or the
		// hard-word set depending on the toggle.
		public void onClick(View v) {
			displayWord();
		}
	};
	private OnClickListener btnSound1OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The English text is in the look view in English-to-Chinese mode and in the think
			// view otherwise. Passing true to playTTS shows the no-engine dialog because this is a
			// tap by the user.
			if (isEnToCn) {
				String word = tvLook1.getText().toString();
				if (!playSoundExists(word)) {
					playTTS(word, true);
				}
			} else {
				String word = tvThink1.getText().toString();
				if (!playSoundExists(word)) {
					playTTS(word, true);
				}
			}
		}
	};
	private OnClickListener btnSound2OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Same as row 1's sound button, for row 2's views.
			if (isEnToCn) {
				String word = tvLook2.getText().toString();
				if (!playSoundExists(word)) {
					playTTS(word, true);
				}
			} else {
				String word = tvThink2.getText().toString();
				if (!playSoundExists(word)) {
					playTTS(word, true);
				}
			}
		}
	};
	private OnClickListener btnSound3OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Same as row 1's sound button, for row 3's views.
			if (isEnToCn) {
				String word = tvLook3.getText().toString();
				if (!playSoundExists(word)) {
					playTTS(word, true);
				}
			} else {
				String word = tvThink3.getText().toString();
				if (!playSoundExists(word)) {
					playTTS(word, true);
				}
			}
		}
	};
	private OnClickListener btnSound4OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Same as row 1's sound button, for row 4's views.
			if (isEnToCn) {
				String word = tvLook4.getText().toString();
				if (!playSoundExists(word)) {
					playTTS(word, true);
				}
			} else {
				String word = tvThink4.getText().toString();
				if (!playSoundExists(word)) {
					playTTS(word, true);
				}
			}
		}
	};
	private OnClickListener btnSound5OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Same as row 1's sound button, for row 5's views.
			if (isEnToCn) {
				String word = tvLook5.getText().toString();
				if (!playSoundExists(word)) {
					playTTS(word, true);
				}
			} else {
				String word = tvThink5.getText().toString();
				if (!playSoundExists(word)) {
					playTTS(word, true);
				}
			}
		}
	};
	private OnClickListener btnSetDifficultDegree1OnClickListener=new OnClickListener() {
		public void onClick(View v) {
			// The shared dialog layout may still be attached to the previous dialog. Removing it
			// from that parent lets setView attach it again, since a view can have only one
			// parent.
			if (layoutDifficultDegree.getParent() != null) {
				((ViewGroup) layoutDifficultDegree.getParent()).removeAllViews();
			}
			// Fills the english and chinese fields. The positive-button handler reads english
			// later to name the word being updated.
			if(isEnToCn){
				english = tvLook1.getText().toString();
				chinese = tvThink1.getText().toString();	
			}else{
				english = tvThink1.getText().toString();
				chinese = tvLook1.getText().toString();				
			}
			etEnglishExplain.setText(english);
			// Both explain fields are disabled, so this dialog only edits the difficulty and never
			// the word text.
			etEnglishExplain.setEnabled(false);
			etChineseExplain.setText(chinese);
			etChineseExplain.setEnabled(false);
			// Presets the radio button from the degree recorded when this row was drawn. The
			// layout offers degrees 0 to 3.
			if(difficultDegrees[0]==0){
				rbDegree0.setChecked(true);
			}
			if(difficultDegrees[0]==1){
				rbDegree1.setChecked(true);
			}
			if(difficultDegrees[0]==2){
				rbDegree2.setChecked(true);
			}
			if(difficultDegrees[0]==3){
				rbDegree3.setChecked(true);
			}
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(english)
					.setView(layoutDifficultDegree).setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The chosen degree goes both into difficultDegrees[0], so reopening
							// this row's dialog shows it, and into the database, matched by source
							// and English text.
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
							difficultDegrees[0]=Integer.parseInt(difficultDegree);
							AppDatabaseApi.getInstance(mContext).updateWordLibraryDifficultDegree(source, english, difficultDegree);
							Toast.makeText(mContext,
									english + mContext.getResources().getString(R.string.setdiffficultsuccesful), Toast.LENGTH_SHORT)
									.show();
						}
					}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			dialog.show();
		}
	};
	private OnClickListener btnSetDifficultDegree2OnClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Row 2 version of the difficulty dialog; it reads and writes difficultDegrees[1].
			if (layoutDifficultDegree.getParent() != null) {
				((ViewGroup) layoutDifficultDegree.getParent()).removeAllViews();
			}
			if(isEnToCn){
				english = tvLook2.getText().toString();
				chinese = tvThink2.getText().toString();	
			}else{
				english = tvThink2.getText().toString();
				chinese = tvLook2.getText().toString();				
			}
			etEnglishExplain.setText(english);
			etEnglishExplain.setEnabled(false);
			etChineseExplain.setText(chinese);
			etChineseExplain.setEnabled(false);
			if(difficultDegrees[1]==0){
				rbDegree0.setChecked(true);
			}
			if(difficultDegrees[1]==1){
				rbDegree1.setChecked(true);
			}
			if(difficultDegrees[1]==2){
				rbDegree2.setChecked(true);
			}
			if(difficultDegrees[1]==3){
				rbDegree3.setChecked(true);
			}
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(english)
					.setView(layoutDifficultDegree).setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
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
							difficultDegrees[1]=Integer.parseInt(difficultDegree);
							AppDatabaseApi.getInstance(mContext).updateWordLibraryDifficultDegree(source, english, difficultDegree);
							Toast.makeText(mContext,
									english + mContext.getResources().getString(R.string.setdiffficultsuccesful), Toast.LENGTH_SHORT)
									.show();
						}
					}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			dialog.show();
		}
	};
	private OnClickListener btnSetDifficultDegree3OnClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Row 3 version of the difficulty dialog; it reads and writes difficultDegrees[2].
			if (layoutDifficultDegree.getParent() != null) {
				((ViewGroup) layoutDifficultDegree.getParent()).removeAllViews();
			}
			if(isEnToCn){
				english = tvLook3.getText().toString();
				chinese = tvThink3.getText().toString();	
			}else{
				english = tvThink3.getText().toString();
				chinese = tvLook3.getText().toString();				
			}
			etEnglishExplain.setText(english);
			etEnglishExplain.setEnabled(false);
			etChineseExplain.setText(chinese);
			etChineseExplain.setEnabled(false);
			if(difficultDegrees[2]==0){
				rbDegree0.setChecked(true);
			}
			if(difficultDegrees[2]==1){
				rbDegree1.setChecked(true);
			}
			if(difficultDegrees[2]==2){
				rbDegree2.setChecked(true);
			}
			if(difficultDegrees[2]==3){
				rbDegree3.setChecked(true);
			}
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(english)
					.setView(layoutDifficultDegree).setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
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
							difficultDegrees[2]=Integer.parseInt(difficultDegree);
							AppDatabaseApi.getInstance(mContext).updateWordLibraryDifficultDegree(source, english, difficultDegree);
							Toast.makeText(mContext,
									english + mContext.getResources().getString(R.string.setdiffficultsuccesful), Toast.LENGTH_SHORT)
									.show();
						}
					}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			dialog.show();
		}
	};
	private OnClickListener btnSetDifficultDegree4OnClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Row 4 version of the difficulty dialog; it reads and writes difficultDegrees[3].
			if (layoutDifficultDegree.getParent() != null) {
				((ViewGroup) layoutDifficultDegree.getParent()).removeAllViews();
			}
			if(isEnToCn){
				english = tvLook4.getText().toString();
				chinese = tvThink4.getText().toString();	
			}else{
				english = tvThink4.getText().toString();
				chinese = tvLook4.getText().toString();				
			}
			etEnglishExplain.setText(english);
			etEnglishExplain.setEnabled(false);
			etChineseExplain.setText(chinese);
			etChineseExplain.setEnabled(false);
			if(difficultDegrees[3]==0){
				rbDegree0.setChecked(true);
			}
			if(difficultDegrees[3]==1){
				rbDegree1.setChecked(true);
			}
			if(difficultDegrees[3]==2){
				rbDegree2.setChecked(true);
			}
			if(difficultDegrees[3]==3){
				rbDegree3.setChecked(true);
			}
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(english)
					.setView(layoutDifficultDegree).setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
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
							difficultDegrees[3]=Integer.parseInt(difficultDegree);
							AppDatabaseApi.getInstance(mContext).updateWordLibraryDifficultDegree(source, english, difficultDegree);
							Toast.makeText(mContext,
									english + mContext.getResources().getString(R.string.setdiffficultsuccesful), Toast.LENGTH_SHORT)
									.show();
						}
					}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			dialog.show();
		}
	};
	private OnClickListener btnSetDifficultDegree5OnClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Row 5 version of the difficulty dialog; it reads and writes difficultDegrees[4].
			if (layoutDifficultDegree.getParent() != null) {
				((ViewGroup) layoutDifficultDegree.getParent()).removeAllViews();
			}
			if(isEnToCn){
				english = tvLook5.getText().toString();
				chinese = tvThink5.getText().toString();	
			}else{
				english = tvThink5.getText().toString();
				chinese = tvLook5.getText().toString();				
			}
			etEnglishExplain.setText(english);
			etEnglishExplain.setEnabled(false);
			etChineseExplain.setText(chinese);
			etChineseExplain.setEnabled(false);
			if(difficultDegrees[4]==0){
				rbDegree0.setChecked(true);
			}
			if(difficultDegrees[4]==1){
				rbDegree1.setChecked(true);
			}
			if(difficultDegrees[4]==2){
				rbDegree2.setChecked(true);
			}
			if(difficultDegrees[4]==3){
				rbDegree3.setChecked(true);
			}
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(english)
					.setView(layoutDifficultDegree).setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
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
							difficultDegrees[4]=Integer.parseInt(difficultDegree);
							AppDatabaseApi.getInstance(mContext).updateWordLibraryDifficultDegree(source, english, difficultDegree);
							Toast.makeText(mContext,
									english + mContext.getResources().getString(R.string.setdiffficultsuccesful), Toast.LENGTH_SHORT)
									.show();
						}
					}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			dialog.show();
		}
	};
	private OnClickListener btnAddToNewWordLibrary1OnClickListener=new OnClickListener() {
		public void onClick(View v) {
			// english must be set before the call, because addWordToNewWordLibrary looks the word
			// up through that field.
			if(isEnToCn){
				english = tvLook1.getText().toString();
				chinese = tvThink1.getText().toString();	
			}else{
				english = tvThink1.getText().toString();
				chinese = tvLook1.getText().toString();				
			}
			addWordToNewWordLibrary(english);
		}
	};
	private OnClickListener btnAddToNewWordLibrary2OnClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Row 2 version: takes the English text from whichever row-2 view holds it in the
			// current mode.
			if(isEnToCn){
				english = tvLook2.getText().toString();
				chinese = tvThink2.getText().toString();	
			}else{
				english = tvThink2.getText().toString();
				chinese = tvLook2.getText().toString();				
			}
			addWordToNewWordLibrary(english);
		}
	};
	private OnClickListener btnAddToNewWordLibrary3OnClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Row 3 version: takes the English text from whichever row-3 view holds it in the
			// current mode.
			if(isEnToCn){
				english = tvLook3.getText().toString();
				chinese = tvThink3.getText().toString();	
			}else{
				english = tvThink3.getText().toString();
				chinese = tvLook3.getText().toString();				
			}
			addWordToNewWordLibrary(english);
		}
	};
	private OnClickListener btnAddToNewWordLibrary4OnClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Row 4 version: takes the English text from whichever row-4 view holds it in the
			// current mode.
			if(isEnToCn){
				english = tvLook4.getText().toString();
				chinese = tvThink4.getText().toString();	
			}else{
				english = tvThink4.getText().toString();
				chinese = tvLook4.getText().toString();				
			}
			addWordToNewWordLibrary(english);
		}
	};
	private OnClickListener btnAddToNewWordLibrary5OnClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Row 5 version: takes the English text from whichever row-5 view holds it in the
			// current mode.
			if(isEnToCn){
				english = tvLook5.getText().toString();
				chinese = tvThink5.getText().toString();	
			}else{
				english = tvThink5.getText().toString();
				chinese = tvLook5.getText().toString();				
			}
			addWordToNewWordLibrary(english);
		}
	};
	private OnClickListener btnOnlyTestHardWordOnClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Toggles between drawing from the set returned by the int-0 query and drawing from
			// the whole library. Switching on needs at least 8 rows. Example: 7 rows only shows
			// the dialog, leaving the mode and cursor unchanged; 8 rows turns the mode on,
			// relabels the button testallword and draws five words.
			if(!isOnlyTestHardWord){
				// tempCursor is used only to measure the count; the same query runs again below to
				// become mCursor.
				Cursor tempCursor = AppDatabaseApi.getInstance(mContext).getWordLibrary(source, Integer.parseInt("0"));
				if (tempCursor.getCount() < 8) {
					// too few hard words to test
					AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("提示信息")
							.setMessage(mContext.getString(R.string.hardwordsnotenough8))
							.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
					dialog.show();
				} else {
					mCursor = AppDatabaseApi.getInstance(mContext).getWordLibrary(source, Integer.parseInt("0"));
					isOnlyTestHardWord = true;
					btnMenuOnlyTestHardWord.setText(R.string.testallword);
					displayWord();
				}
			}else{
				// Turning the mode off reloads the whole library for source, the same query
				// receiveMessage uses, and draws from it.
				isOnlyTestHardWord=false;
				btnMenuOnlyTestHardWord.setText(R.string.onlytesthardword);
				mCursor = AppDatabaseApi.getInstance(mContext).getWordLibrary(source);
				displayWord();
			}
		}
	};

	private boolean isNetworkAvailable(Context context) {
		// getActiveNetworkInfo returns null when no network is active, which counts as unavailable
		// here. isAvailable reports that a network is possible, not that a connection is
		// established.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return (info != null && info.isAvailable());
	}

	/**
	 * Values for character: study spaces placed words by level, and review takes Level 7 rows.
	 */
	public static final int CHARACTER_STUDY = 1;
	public static final int CHARACTER_REVIEW = 2;

	private static final int LAYOUTID_CONTENTVIEW = R.layout.wordlibrarytest;

	private ViewFlipperManager viewFlipperManager = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Stays -1 until read from preferences; saveCurrentPosition ignores values of 0 or below.
	 */
	private int currentPosition = -1;
	private LinearLayout layoutMenu = null;
	private Button btnMenuCharacter = null;
	/**
	 * The row set that displayWord draws from. It is replaced by receiveMessage and by the
	 * hard-word toggle.
	 */
	private Cursor mCursor = null;
	private boolean isResultBusying = false;
	private Button btnTTS = null;
	private Animation animIn = null;
	private SharedPreferences mSharedPreferences = null;

	/**
	 * Selects the study or review query in showNextBackground. The default 0 matches neither
	 * constant.
	 */
	private int character = 0;
	/**
	 * Library name used in every query and update in this class; set only by receiveMessage.
	 */
	private String source = null;

	private TextView tvEnglish = null;
	private TextView tvChinese = null;
	private TextView tvLook1 = null;
	private TextView tvThink1 = null;
	private TextView tvLook2 = null;
	private TextView tvThink2 = null;
	private TextView tvLook3 = null;
	private TextView tvThink3 = null;
	private TextView tvLook4 = null;
	private TextView tvThink4 = null;
	private TextView tvLook5 = null;
	private TextView tvThink5 = null;

	private Button btn_Sound1 = null;
	private Button btn_Sound2 = null;
	private Button btn_Sound3 = null;
	private Button btn_Sound4 = null;
	private Button btn_Sound5 = null;


	private Button btn_SetDifficultDegree1 = null;
	private Button btn_SetDifficultDegree2 = null;
	private Button btn_SetDifficultDegree3 = null;
	private Button btn_SetDifficultDegree4 = null;
	private Button btn_SetDifficultDegree5 = null;

	private Button btn_AddToNewWordLibrary1 = null;
	private Button btn_AddToNewWordLibrary2 = null;
	private Button btn_AddToNewWordLibrary3 = null;
	private Button btn_AddToNewWordLibrary4 = null;
	private Button btn_AddToNewWordLibrary5 = null;



	private Button btn_EnToCn = null;
	private Button btn_CnToEn = null;
	private Button btn_LookAnswer = null;
	private Button btn_FiveMore = null;


	private LinearLayout layoutDifficultDegree = null;
	private RadioGroup rgDifficultDegree = null;
	private RadioButton rbDegree0 = null;
	private RadioButton rbDegree1 = null;
	private RadioButton rbDegree2 = null;
	private RadioButton rbDegree3 = null;
	private EditText etChineseExplain = null;
	private EditText etEnglishExplain = null;
	/**
	 * One difficulty per visible row, with index 0 for row 1. It is filled by displayWord and
	 * updated by the difficulty dialogs.
	 */
	int[] difficultDegrees=new int[5];

	/**
	 * Text from the last row a difficulty or add button used. It is shared between that listener,
	 * its dialog handler and addWordToNewWordLibrary.
	 */
	String english = "";
	String chinese = "";

	private Button btnMenuOnlyTestHardWord = null;

	/**
	 * True shows English and tests Chinese. Both mode buttons and every per-row listener branch on
	 * it.
	 */
	private boolean isEnToCn = true;
	/**
	 * Drives both the cursor choice and the menu button label in
	 * btnOnlyTestHardWordOnClickListener.
	 */
	private boolean isOnlyTestHardWord = false;

	/**
	 * Holds the word being studied, or a copy being added to the new-word library; set to null at
	 * the start of each showNextBackground.
	 */
	private WordItem wordItem = null;
	private boolean isNewWord = false;

	private TextView tvEnglishSentence = null;
	private TextView tvChineseSentence = null;
	/**
	 * Set when new words ran out, so showNextBackground takes a placed word even if it is not yet
	 * due; it is cleared once it does.
	 */
	private boolean isNotEnough = false;

	private Button btnSentenceOnline = null;

	/**
	 * Supplied through setTextToSpeech and shut down in onDestroy. A null value makes playTTS fall
	 * back to its dialog or to silence.
	 */
	private TextToSpeech mTextToSpeech = null;

	public WebView wvSentenceOnline = null;

	private LinearLayout layoutSentence = null;

	private String flags = null;

	private ProgressBar progressBar = null;

	private RelativeLayout layoutContainer = null;

	private MediaPlayer wordPlayer = null;

	private RelativeLayout layoutTouch = null;

	private Button btnOk = null;
	private Button btnNo = null;

}
