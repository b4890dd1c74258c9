/*
 * Hosts a media library screen that flips among a directory browser, a subtitle list, a subtitle
 * word view and a player, all through one ViewFlipperManager. onCreate reads the Intent extra
 * "Character" into the manager, and myPrevious later uses it to choose where back goes from the
 * subtitle views. Each container switch reaches viewFlipperManagerOnContainerListener, which
 * retitles the header, swaps in the container's menu view, repopulates the options menu and hides
 * the title bar while the player shows. A long-press menu on the directory list renames or deletes
 * entries and then refreshes the adapter's current folder. The back key, incoming-call broadcasts,
 * the TTS data check result and configuration changes are all routed to the container that is
 * showing.
 */
package cn.galsalix.control.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.control.Container;
import cn.galsalix.control.ViewFlipperManager;
import cn.galsalix.model.media.MediaBase;
import cn.galsalix.tool.FileTool;
import cn.galsalix.tool.FileUtils;
import cn.galsalix.view.JViewFlipper;

import java.io.File;

public class MediaLibraryActivity extends Activity {

	private final int LAYOUTID_ENTRY = R.layout.medialibrary;

	private Button btnPrevious = null;

	private TextView tvTitle = null;

	private JViewFlipper jViewFlipperContainer = null;

	private ViewFlipperManager viewFlipperManager = null;

	private MediaLibraryDirectory mediaLibraryDirectory = null;

	private MediaLibraryPlayer mediaLibraryPlay = null;

	private MediaLibrarySubtitle mediaLibrarySubtitle = null;

	private MediaLibrarySubtitleWord mediaLibrarySubtitleWord = null;

	/**
	 * The four index constants are the slots passed to addContainer in initialization.
	 */
	public static final int CONTAINER_DIRECTORY_INDEX = 0;

	public static final int CONTAINER_SUBTITLE_INDEX = 1;

	public static final int CONTAINER_SUBTITLEWORD_INDEX = 2;

	public static final int CONTAINER_MEDIAPLAYER_INDEX = 3;

	private RelativeLayout layoutMenu = null;

	private RelativeLayout layoutTitle = null;

	/**
	 * The last options Menu handed to onCreateOptionsMenu, kept so a container switch can fill it
	 * again for the new container.
	 */
	private Menu menu = null;

	private PhoneStateReceiver phoneStateReceiver = null;

	/**
	 * Built on the first rename and reused afterwards. Its OK listener reads mb and etCreateFolder
	 * when clicked, so it acts on whichever entry was long-pressed most recently.
	 */
	private AlertDialog dialogCreateFolder = null;

	private View viewCreateFolder = null;

	private EditText etCreateFolder = null;

	private Context mContext = null;

	private LayoutInflater mInflater = null;

	/**
	 * The directory entry picked for the current context-menu action, overwritten on each
	 * selection and read later by the rename and delete dialog listeners.
	 */
	private MediaBase mb = null;

	/**
	 * Request code for the TTS data check started in checkTTS. onActivityResult also handles
	 * request code 1, which resets the player's subtitle text.
	 */
	public static final int REQUESTCODE_TTS_STATUS_CHECK = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Keeps the screen on for as long as this window is showing.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(LAYOUTID_ENTRY);
		if (viewFlipperManager == null) {
			 jViewFlipperContainer = (JViewFlipper) findViewById(R.id.view_jviewflipper_container);
			 viewFlipperManager = new ViewFlipperManager(this, jViewFlipperContainer);
			 viewFlipperManager.setOnContainerListener(viewFlipperManagerOnContainerListener);
		}
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			// finish() does not return early, so setupViews and initialization below still run
			// before the activity closes.
			this.myFinish();
		} else {
			// The stored character decides back navigation from the subtitle and word containers
			// in myPrevious.
			viewFlipperManager.setCharacter(bundle.getInt("Character"));
		}
		setupViews();
		initialization();
		 // Must come after initialization, because mediaLibraryDirectory is created there and
		 // would still be null before it.
		 this.registerForContextMenu(mediaLibraryDirectory.lvDirector);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The item ids 1 (rename) and 2 (delete) are the cases matched in onContextItemSelected.
		menu.setHeaderTitle("文件操作");
		menu.add(0, 1, 0, "重命名");
		menu.add(0, 2, 0, "删除");
	}

	private void setupViews() {
		btnPrevious = (Button) findViewById(R.id.btn_previous);
		layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
		layoutMenu = (RelativeLayout) findViewById(R.id.layout_menu);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnPrevious.setOnClickListener(btnPreviousOnClickListener);
		if(mInflater == null){
			mInflater = LayoutInflater.from(this);
			}
			// The dialog's content view is inflated here and later attached to the rename dialog
			// through setView.
			viewCreateFolder = mInflater.inflate(R.layout.dialogcreatefolder, null);
			etCreateFolder = (EditText) viewCreateFolder.findViewById(R.id.et_foldername);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
		.getMenuInfo();
		// menuInfo.position indexes the directory adapter, so the entry under the long-press
		// becomes mb.
		mb = (MediaBase) mediaLibraryDirectory.mediaLibraryDirectoryAdapter.getItem(menuInfo.position);
		switch (item.getItemId()) {
		case 1:
		    //初始化表格内容
			etCreateFolder.setText(mb.getName());
			// The dialog is created only once, so later renames only refill the text field and
			// show it again.
			if (dialogCreateFolder == null) {
				// 弹框
				dialogCreateFolder = new AlertDialog.Builder(mContext)
						.setTitle(R.string.createFolder)
						.setView(viewCreateFolder)
						.setCancelable(true)
						.setPositiveButton(mContext.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String foldname = etCreateFolder
												.getText().toString();
										// getText().toString() does not return null, so in
										// practice only an empty name is rejected. A name made
										// only of spaces passes the check.
										if (foldname == null
												|| foldname.equals("")){
											Toast
													.makeText(
															mContext,
															mContext
																	.getString(R.string.infomation_errorfoldername),
															Toast.LENGTH_SHORT)
													.show();
										 
										} else {

											 // everything but type 3 (folders) keeps its extension
											 if(mb.getFileType()!=MediaBase.DIRECTORY){
                                               
												// The new path keeps the old extension. For example,
												// typing "clip" for an mp4 entry in /x gives
												// /x/clip.mp4.
												File NewFile = new File(mb.getParentPath()+"/" + foldname+"."+mb.getFileEnding());
												mb.getFile().renameTo(NewFile);
												

									        	  // An mp4 entry takes its eiy and mp3 companions
									        	  // along, so renaming to "b" also creates
									        	  // parentPath/b.eiy and parentPath/b.mp3. Each
									        	  // companion path is the old path with its
									        	  // extension swapped.
									        	  if(mb.getFileEnding().equals("mp4")){
										        	  String eiyfilepath = mb.getPath();
										        	  // Drops the last three characters, which assumes a
										        	  // three-letter extension. /x/a.mp4 becomes /x/a.
										        	  // plus eiy, giving /x/a.eiy.
										        	  eiyfilepath = eiyfilepath.substring(0, eiyfilepath.length() - 3) + "eiy";
										        	  File EiyFile = new File(eiyfilepath);
										        	  File NewEiyFile = new File(mb.getParentPath()+"/" + foldname+"."+"eiy");
										        	  EiyFile.renameTo(NewEiyFile);
										        	  
										        	  eiyfilepath = mb.getPath();
										        	  eiyfilepath = eiyfilepath.substring(0, eiyfilepath.length() - 3) + "mp3";
										        	  File Mp3File = new File(eiyfilepath);
										        	  File NewMp3File = new File(mb.getParentPath()+"/" + foldname+"."+"mp3");
										        	  Mp3File.renameTo(NewMp3File);
									        	  }
									        	  
									        	  // An mp3 entry carries only its eiy companion; no
									        	  // mp4 is looked for.
									        	  if(mb.getFileEnding().equals("mp3")){
									        		  String eiyfilepath = mb.getPath();
										        	  eiyfilepath = eiyfilepath.substring(0, eiyfilepath.length() - 3) + "eiy";
										        	  File EiyFile = new File(eiyfilepath);
										        	  File NewEiyFile = new File(mb.getParentPath()+"/" + foldname+"."+"eiy");
										        	  EiyFile.renameTo(NewEiyFile);
									        	  }
												
											}else{
												// Directories take the typed name exactly as
												// entered, with no extension appended.
												File NewFile = new File(mb.getParentPath()+"/" + foldname);
												mb.getFile().renameTo(NewFile);
											}
											 
												  // Reloads the folder being browsed so the list shows
												  // the new names.
												  File f = mediaLibraryDirectory.mediaLibraryDirectoryAdapter.getCurrentFile();
												  mediaLibraryDirectory.mediaLibraryDirectoryAdapter.refresh(f);
											 
										}
									}
								})
						.setNegativeButton(mContext.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create();
			}
			dialogCreateFolder.show();

			
			break;
		case 2:
			// The confirmation asks whether to delete, with Delete and Don't Delete buttons.
			// Unlike the rename dialog, a new one is built on each request.
			AlertDialog dialogKeepBackOrRemove = new AlertDialog.Builder(
					mContext).setTitle(R.string.app_name).setMessage("确认是否删除？").setPositiveButton("删除",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {			                
							// DeleteFolder is called with the entry's path whatever its type,
							// whether file or directory.
							FileUtils f = new FileUtils();
							f.DeleteFolder(mb.getPath());
							  File currentFile = mediaLibraryDirectory.mediaLibraryDirectoryAdapter.getCurrentFile();
							  mediaLibraryDirectory.mediaLibraryDirectoryAdapter.refresh(currentFile);
						}
					}).setNegativeButton("不删除",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).create();
			dialogKeepBackOrRemove.show();
			break;
		default:
			// Ids other than 1 and 2 fall through to the platform handling; returning true below
			// marks these two as consumed.
			return super.onContextItemSelected(item);
	}
		return true;
	}
	
	private ViewFlipperManager.OnContainerListener viewFlipperManagerOnContainerListener = new ViewFlipperManager.OnContainerListener() {
		@Override
		public void onContainerChange(Container container) {
			tvTitle.setText(container.getName());
			// The previous container's menu view is removed before the new one is added, so only
			// one is present at a time.
			if (layoutMenu.getChildCount() > 0) {
				layoutMenu.removeAllViews();
			}
			if (menu != null) {
				// Runs the options-menu setup again on the stored Menu so the new container can
				// add its items.
				onCreateOptionsMenu(menu);
			}
			View view = container.getMenu();
			if (view != null) {
				layoutMenu
						.addView(view, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The title bar is hidden only while the player is the current container and shown for
			// all the others.
			if (viewFlipperManager.getContainer() instanceof MediaLibraryPlayer) {
				if (layoutTitle.getVisibility() != View.GONE) {
					layoutTitle.setVisibility(View.GONE);
				}
			} else {
				if (layoutTitle.getVisibility() != View.VISIBLE) {
					layoutTitle.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private View.OnClickListener btnPreviousOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			myPrevious();
		}
	};

	private void initialization() {       
		// The receiver and each container are created only once, guarded by their null checks.
		// They must all exist before the addContainer calls below.
		if (phoneStateReceiver == null) {
			phoneStateReceiver = new PhoneStateReceiver();
			IntentFilter intent = new IntentFilter();    
			// This action string is the phone-state broadcast that PhoneStateReceiver listens for.
			intent.addAction("android.intent.action.PHONE_STATE");
			registerReceiver(phoneStateReceiver, intent);  
		}
		if (mediaLibraryDirectory == null) {
			mediaLibraryDirectory = new MediaLibraryDirectory(this,viewFlipperManager);
		}
		if (mediaLibrarySubtitle == null) {
			mediaLibrarySubtitle = new MediaLibrarySubtitle(this,viewFlipperManager);
		}
		if (mediaLibrarySubtitleWord == null) {
			mediaLibrarySubtitleWord = new MediaLibrarySubtitleWord(this,viewFlipperManager);
		}
		if (mediaLibraryPlay == null) {
			mediaLibraryPlay = new MediaLibraryPlayer(this,viewFlipperManager);
		}
		viewFlipperManager.clearContainer();
		viewFlipperManager.addContainer(CONTAINER_DIRECTORY_INDEX,
				mediaLibraryDirectory);
		viewFlipperManager.addContainer(CONTAINER_SUBTITLE_INDEX,
				mediaLibrarySubtitle);
		viewFlipperManager.addContainer(CONTAINER_SUBTITLEWORD_INDEX,
				mediaLibrarySubtitleWord);
		viewFlipperManager.addContainer(CONTAINER_MEDIAPLAYER_INDEX,
				mediaLibraryPlay);
		// Opens on the directory browser, then starts the TTS check, whose result comes back
		// through onActivityResult.
		show(mediaLibraryDirectory, null);
		checkTTS();
	}
	
	private void checkTTS() {
		try {
			Intent checkTTSIntent = new Intent();
			checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkTTSIntent,REQUESTCODE_TTS_STATUS_CHECK);
		} catch (Exception e) {
			// If starting the check fails, for example because no activity handles the intent, the
			// error is only logged and TTS is never set up.
			Log.e(this.getClass().toString(), "checkTTS is Error:"+ e.getMessage());
		}
	}

	private void myFinish() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(this.getClass().toString(), "onKeyDown = "+keyCode);
		boolean ret = false;
		switch (keyCode) {
		// Both volume keys always adjust the music stream and show the system volume UI.
		case KeyEvent.KEYCODE_VOLUME_UP: {
			final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			ret = true;
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			final AudioManager 	mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			ret = true;
			break;
		}
		case KeyEvent.KEYCODE_BACK: {

			// Web-view history is checked first and whatever container is showing. While it can go
			// back, the back key steps through its pages instead of leaving the view.
			if(mediaLibrarySubtitleWord.wvSentenceOnline.canGoBack()){				
				mediaLibrarySubtitleWord.wvSentenceOnline.goBack();
				mediaLibrarySubtitleWord.wvSentenceOnline.scrollTo(0, 0);
				
			}else{
				if (viewFlipperManager.getContainer() instanceof MediaLibraryDirectory) {

					File f = mediaLibraryDirectory.mediaLibraryDirectoryAdapter.getCurrentFile();
					String homePath = FileTool.getSdcardFile().getAbsoluteFile()+ File.separator + "GalsaLix"+ File.separator + "MediaLibrary";
					// The root folder is recognised only by its name. When the current folder is
					// named MediaLibrary, myPrevious runs, which finishes the activity from the
					// directory view; any other folder moves up one level.
					if (f.getName().equals("MediaLibrary")) {
						myPrevious();
					} else {
						mediaLibraryDirectory.mediaLibraryDirectoryAdapter.refresh(f.getParentFile());
					}
				} else {
					myPrevious();
				}
			}			
			// The back key is always consumed here, so the platform default back handling never
			// runs.
			ret = true;
			break;
		}
		default: {
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return ret;
	}

	/**
	 * Stops the current container before switching away. Player goes back to directory. Subtitle
	 * goes to the player in player character or to the directory in subtitle character. Word goes
	 * to the player or the subtitle list in the same way. A character matching neither constant
	 * stops the container but leaves it showing.
	 */
	private void myPrevious() {
		if (viewFlipperManager.getContainer() instanceof MediaLibraryDirectory) {
			myFinish();
		} else if (viewFlipperManager.getContainer() instanceof MediaLibraryPlayer) {
			((MediaLibraryPlayer) viewFlipperManager.getContainer()).onStop();
			viewFlipperManager.toContainer(mediaLibraryDirectory, null);
		} else if (viewFlipperManager.getContainer() instanceof MediaLibrarySubtitle) {
			((MediaLibrarySubtitle) viewFlipperManager.getContainer()).onStop();
			if (viewFlipperManager.getCharacter() == ViewFlipperManager.CHARACTER_MEDIAPLAYER) {
				viewFlipperManager.toContainer(mediaLibraryPlay, null);
			} else if (viewFlipperManager.getCharacter() == ViewFlipperManager.CHARACTER_MEDIASUBTITLE) {
				viewFlipperManager.toContainer(mediaLibraryDirectory, null);
			}
		} else if (viewFlipperManager.getContainer() instanceof MediaLibrarySubtitleWord) {
			((MediaLibrarySubtitleWord) viewFlipperManager.getContainer())
					.onStop();
			if (viewFlipperManager.getCharacter() == ViewFlipperManager.CHARACTER_MEDIAPLAYER) {
				viewFlipperManager.toContainer(mediaLibraryPlay, null);
			} else if (viewFlipperManager.getCharacter() == ViewFlipperManager.CHARACTER_MEDIASUBTITLE) {
				viewFlipperManager.toContainer(mediaLibrarySubtitle, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(this.getClass().toString(),"requestCode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_TTS_STATUS_CHECK:
			switch (resultCode) {
			// Both passing data and missing data lead to creating the engine; failure and missing
			// volume leave TTS unset.
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				setupTTSEngine();
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
				setupTTSEngine();
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
				break;
			}
			break;
		// Request code 1 resets the player's subtitle text.
		case 1: {
			mediaLibraryPlay.resetSubtitleText();
			break;
		}
		}
	}
	
	private void setupTTSEngine() {
		if(mediaLibrarySubtitleWord!=null){
			// The word container serves as the OnInitListener of the new engine, and the engine is
			// handed to it. Each call creates a fresh TextToSpeech instance.
			mediaLibrarySubtitleWord.setTextToSpeech(new TextToSpeech(this,mediaLibrarySubtitleWord));
		}
	}

	private boolean show(Container to, Object object) {
		// Returns the manager's result; initialization ignores it.
		return viewFlipperManager.toContainer(to, object);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is only logged here.
		if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(this.getClass().toString(), "ORIENTATION_LANDSCAPE");
		} else if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			Log.i(this.getClass().toString(), "ORIENTATION_PORTRAIT");
		}
		// Android calls this method only for changes the activity declares it handles. The new
		// configuration goes to the player only while it is the current container.
		if (viewFlipperManager != null&& viewFlipperManager.getContainer() instanceof MediaLibraryPlayer) {
			viewFlipperManager.sendMessage(mediaLibraryPlay, newConfig);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean bool = super.onCreateOptionsMenu(menu);
		// The Menu is saved before it is passed to the container so the container listener can
		// rebuild it later.
		this.menu = menu;
		if (viewFlipperManager.getContainer() != null) {
			viewFlipperManager.getContainer().onCreateOptionsMenu(menu);
		}
		return bool;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns the platform result whether or not the current container acted on the item.
		boolean bool = super.onOptionsItemSelected(item);
		if (viewFlipperManager.getContainer() != null) {
			viewFlipperManager.getContainer().onOptionsItemSelected(item);
		}
		return bool;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(this.getClass().toString(), "onDestroy");
		// phoneStateReceiver is non-null whenever initialization ran, so it is unregistered
		// exactly when it was registered.
		viewFlipperManager.onDestroy();
		if (phoneStateReceiver != null) {
			unregisterReceiver(phoneStateReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(this.getClass().toString(), "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(this.getClass().toString(), "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(this.getClass().toString(), "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(this.getClass().toString(), "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(this.getClass().toString(), "onStop");
	}

	/**
	 * Reads the call state from TelephonyManager rather than from the intent. Only the ringing
	 * state acts, interrupting playback through breakByOutSide when the player is showing.
	 */
	class PhoneStateReceiver extends BroadcastReceiver {
		public PhoneStateReceiver() {
		}
		@Override
		public void onReceive(Context context, Intent intent) {  
             TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);   
             switch(tm.getCallState()){
                case TelephonyManager.CALL_STATE_IDLE:
                	Log.i("#### PhoneStateReceiver", "CALL_STATE_IDLE");
                   break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                	Log.i("#### PhoneStateReceiver", "CALL_STATE_OFFHOOK");
                   break;
                case TelephonyManager.CALL_STATE_RINGING:
                   // This extra is the caller's number, which can be null, and it is logged as
                   // received.
                   String incoming_number = intent.getStringExtra("incoming_number");  
                   Log.i("#### PhoneStateReceiver", "CALL_STATE_RINGING = "+incoming_number);
                   if(viewFlipperManager.getContainer() instanceof MediaLibraryPlayer){
                	   mediaLibraryPlay.breakByOutSide();
                   }
                   
                   break;
                default:
                   break;
            }  
        }                             
	}

}
