/*
 * Runs a word-library screen that hosts six containers (directory, data, word, Ebbinghaus, test,
 * dictionary) in one JViewFlipper, switched through a shared ViewFlipperManager. onCreate binds
 * the views, builds the containers into fixed slots and shows the directory first, then asks the
 * system to check text-to-speech data; the result hands each container its own TextToSpeech. The
 * on-screen previous button and the Back key walk a fixed hierarchy between containers, and a
 * container-change listener refreshes the title bar and menu area. Options menu events and
 * lifecycle callbacks are passed on to whichever container is current.
 */
package cn.galsalix.control.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galsalix.R;
import cn.galsalix.control.Container;
import cn.galsalix.control.ViewFlipperManager;
import cn.galsalix.model.word.WordItem;
import cn.galsalix.tool.FileTool;
import cn.galsalix.tool.FileUtils;
import cn.galsalix.view.JViewFlipper;

import java.io.File;

public class WordLibraryActivity extends Activity{
	/**
	 * Request code sent with the TTS data check, so that onActivityResult can match the returned
	 * result to it.
	 */
	public static final int			REQUESTCODE_TTS_STATUS_CHECK=0;//TTS调用码
	
	private final int				LAYOUTID_ENTRY=R.layout.wordlibrary;
	
    /**
     * Slot indices passed to addContainer in initialization, one per container.
     */
    public static final int                 CONTAINER_DIRECTORY_INDEX=0;
    public static final int                 CONTAINER_DATA_INDEX=1;
    public static final int                 CONTAINER_WORD_INDEX=2;
    public static final int                 CONTAINER_EBBINGHAUS_INDEX=3;
    public static final int                 CONTAINER_TEST_INDEX=4;
    public static final int                 CONTAINER_DICTIONARY_INDEX=5;
    
    // 0: the dictionary returns to the directory, otherwise to the data container
    public static int                       DictionaryReturn=0;
    
	private Button							btnPrevious=null;

	private TextView						tvTitle=null;
	private JViewFlipper					jViewFlipperContainer=null;
	private ViewFlipperManager				viewFlipperManager=null;
    private WordLibraryDirectory			wordLibraryDirectory=null;
    private WordLibraryData					wordLibraryData=null;
    private WordLibraryWord					wordLibraryWord=null;
    private WordLibraryEbbinghaus			wordLibraryEbbinghaus=null;
    private WordLibraryTest					wordLibraryTest=null;
    private Dictionary						dictionary=null;
    private RelativeLayout					layoutMenu=null;
    /**
     * Kept from onCreateOptionsMenu so onContainerChange can rebuild the options menu for the
     * newly shown container.
     */
    private Menu							menu=null;// 菜单栏
	/**
	 * Item picked by the latest long-press; the delete dialog's click listener reads it later, so
	 * another long-press before the user confirms replaces the target.
	 */
	WordItem								wordItem=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Keeps the screen on for as long as this activity's window is shown.
        this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        		android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		setContentView(LAYOUTID_ENTRY);
		
		// setupViews must come first because ViewFlipperManager is built on jViewFlipperContainer,
		// and initialization must precede registerForContextMenu because it creates
		// wordLibraryDirectory.
		setupViews();
		initialization();
		
        registerForContextMenu( wordLibraryDirectory.lvDirector ); 		
	}
	
    /**
     * ContextMenu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Offers one item with id 1, which onContextItemSelected handles.
            menu.setHeaderTitle("文件操作");    
            menu.add(0, 1, 0, "删除");
    }
	
    /**
     * ContextMenu Item 选择
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast relies on the menu coming from the directory list registered in onCreate;
        // position indexes that list's adapter.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        wordItem = (WordItem) wordLibraryDirectory.wordLibraryDirectoryAdapter.getItem(menuInfo.position);
        
        boolean ret= true;
        switch (item.getItemId()) {
            case 1://删除
            	// Nothing is deleted until the user confirms in this dialog.
            	final AlertDialog deleteDialog = new AlertDialog.Builder(this)      
								.setTitle(R.string.app_name)      
								.setMessage("确认是否删除？")      
								.setPositiveButton("删除", new DialogInterface.OnClickListener() {      
									public void onClick(DialogInterface dialog, int whichButton) {      
										String filepath="";
										
										// type 2: word file, type 4: directory
										if ( wordItem.getType()==2 )
										{
											// A word file's path is its directory plus its source
											// name with the ".eiy" extension, e.g. directory
											// "/lib/a" and source "cat" give "/lib/a/cat.eiy"; a
											// directory item uses its directory path as is.
											filepath= wordItem.getDirectoryPath() + File.separator + wordItem.getSource() + ".eiy";
										}
										if ( wordItem.getType()==4 )
										{
											filepath= wordItem.getDirectoryPath();
										}
										
										FileUtils fu = new FileUtils(); 
										fu.DeleteFolder(filepath);
										
										// Reloading the folder currently listed makes the deleted
										// entry drop out of the list.
										File currentfile= wordLibraryDirectory.wordLibraryDirectoryAdapter.getCurrentFile();
										wordLibraryDirectory.wordLibraryDirectoryAdapter.refresh(currentfile);	
									}      
								})      
								.setNegativeButton("不删除", new DialogInterface.OnClickListener() {      
									public void onClick(DialogInterface dialog, int whichButton) {      
									}      
								})   
								.create();
            	
            	deleteDialog.show();
            	ret= true;
            	break;
            // Item ids other than 1 go to the default handling.
            default: ret = super.onContextItemSelected(item); break;
        }
        return ret;
    }	
	
	@SuppressWarnings("deprecation")
	private void setupViews(){
		btnPrevious = (Button)findViewById(R.id.btn_previous);
		layoutMenu = (RelativeLayout)findViewById(R.id.layout_menu);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		jViewFlipperContainer = (JViewFlipper)findViewById(R.id.view_jviewflipper_container);
		
		btnPrevious.setOnClickListener(btnPreviousOnClickListener);
	}
	
    private void initialization() {
        // Each part is created only when still null, so a repeated call reuses the existing
        // objects.
        if( viewFlipperManager==null ){
        	viewFlipperManager  =new ViewFlipperManager( this,jViewFlipperContainer );
        	viewFlipperManager.setOnContainerListener( viewFlipperManagerOnContainerListener );
        }
        if( wordLibraryDirectory==null ) wordLibraryDirectory    =new WordLibraryDirectory( this ,viewFlipperManager );
        if( wordLibraryData==null ) wordLibraryData            =new WordLibraryData( this,viewFlipperManager );
        if( wordLibraryWord==null ) wordLibraryWord            =new WordLibraryWord( this,viewFlipperManager );
        if (wordLibraryEbbinghaus==null) wordLibraryEbbinghaus= new WordLibraryEbbinghaus(this, viewFlipperManager);
        if (wordLibraryTest==null) wordLibraryTest= new WordLibraryTest( this,viewFlipperManager );
        if (dictionary==null)dictionary=new Dictionary(this, viewFlipperManager);

        // Clearing first keeps a repeated call from registering containers a second time.
        viewFlipperManager.clearContainer();
        viewFlipperManager.addContainer( CONTAINER_DIRECTORY_INDEX	,wordLibraryDirectory );
        viewFlipperManager.addContainer( CONTAINER_DATA_INDEX		,wordLibraryData );
        viewFlipperManager.addContainer( CONTAINER_WORD_INDEX		,wordLibraryWord );
        viewFlipperManager.addContainer( CONTAINER_EBBINGHAUS_INDEX	,wordLibraryEbbinghaus );
        viewFlipperManager.addContainer( CONTAINER_TEST_INDEX		,wordLibraryTest );
        viewFlipperManager.addContainer( CONTAINER_DICTIONARY_INDEX	,dictionary );
 
        // Starts on the directory container; the null object is forwarded to
        // ViewFlipperManager.toContainer.
        show( wordLibraryDirectory, null );
        
        // The check runs as a separate activity, so its outcome arrives later in onActivityResult.
        checkTTS();// Checking out whether Text To Speech data exists.
    }	
	
	private void myFinish(){
		finish();
	}
	
	private void checkTTS(){
		try{
            // ACTION_CHECK_TTS_DATA asks the TTS engine to report whether its voice data is
            // installed; if starting it throws, the error is only logged and no container gets a
            // TextToSpeech.
            Intent checkIntent = new Intent();   
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, REQUESTCODE_TTS_STATUS_CHECK);
		} catch (Exception e) {
			Log.e(getClass().toString(), "checkTTS is Error:" + e.getMessage());
		}		
	}
	
	/**
	 * 回调函数
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().toString(),"requestCode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		
		//通过requestCode判断是那个一个Activity返回的结果
		switch (requestCode) {
		case REQUESTCODE_TTS_STATUS_CHECK:
			// Both missing data and a passing check set up the engines; any other result code
			// leaves every container without TextToSpeech.
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
				setupTTSEngine();
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				//Check Speech Engine to available.
				setupTTSEngine();
				break;
			}
			break;
		}
	}	
	
	/**
	 * Setup the TTS Engine
	 */
	private void setupTTSEngine(){
		// Each container gets its own TextToSpeech and is passed as that engine's init listener,
		// so each must implement TextToSpeech.OnInitListener; the null checks create a container
		// if this runs before initialization.
		TextToSpeech tts;
		
		if( wordLibraryWord==null ) wordLibraryWord= new WordLibraryWord(this, viewFlipperManager);
		tts = new TextToSpeech(this, wordLibraryWord);
		wordLibraryWord.setTextToSpeech(tts);
		
		if( wordLibraryData==null ) wordLibraryData= new WordLibraryData(this, viewFlipperManager);
		tts = new TextToSpeech(this, wordLibraryData);
		wordLibraryData.setTextToSpeech(tts);
		
		if ( wordLibraryEbbinghaus==null ) wordLibraryEbbinghaus= new WordLibraryEbbinghaus(this, viewFlipperManager);
		tts = new TextToSpeech(this, wordLibraryEbbinghaus);
		wordLibraryEbbinghaus.setTextToSpeech(tts);
		
		if ( wordLibraryTest==null ) wordLibraryTest= new WordLibraryTest(this, viewFlipperManager);
		tts = new TextToSpeech(this, wordLibraryTest);
		wordLibraryTest.setTextToSpeech(tts);
		
		if ( dictionary==null )dictionary= new Dictionary(this, viewFlipperManager);
		tts = new TextToSpeech(this, dictionary);
		dictionary.setTextToSpeech(tts);
	}	
	
	/**
	 * 菜单、返回键响应
	 */
	private void myPrevious(){
		// Steps back one level: the directory ends the activity, the data container returns to the
		// directory, and the word, Ebbinghaus and test containers return to the data container.
		if (viewFlipperManager.getContainer() instanceof WordLibraryDirectory){	
			myFinish();
		}
		else if(viewFlipperManager.getContainer() instanceof WordLibraryData){
			// The data container's change flag is passed on as the object for the directory
			// switch, while the other moves pass true.
			viewFlipperManager.toContainer( wordLibraryDirectory, wordLibraryData.isDataChange() );
		}
		else if(viewFlipperManager.getContainer() instanceof WordLibraryWord){
			// stop the word container before leaving it
			((WordLibraryWord) viewFlipperManager.getContainer()).onStop();
			viewFlipperManager.toContainer( wordLibraryData, true );
		}
		else if(viewFlipperManager.getContainer() instanceof WordLibraryEbbinghaus){
			viewFlipperManager.toContainer( wordLibraryData, true );
		}
		else if(viewFlipperManager.getContainer() instanceof WordLibraryTest){
			viewFlipperManager.toContainer( wordLibraryData, true );
		}
		else if(viewFlipperManager.getContainer() instanceof Dictionary){
			// DictionaryReturn selects the way back: 0 leads to the directory, any other value to
			// the data container.
			if ( DictionaryReturn==0 ) viewFlipperManager.toContainer( wordLibraryDirectory, true );
			else viewFlipperManager.toContainer( wordLibraryData, true );
		}
	}
	
	/**
	 * The on-screen previous button takes the same route as Back from containers other than the
	 * directory.
	 */
	private View.OnClickListener btnPreviousOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			myPrevious();
		}
	};
		
	/**
	 * 接受返回键、音量键的响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(getClass().toString(),"onKeyDown = " + keyCode);
		
		boolean ret=true;
		
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back first steps back through the online sentence page's history whenever it can go
			// back, whichever container is showing, and scrolls the page to its top.
			if (wordLibraryWord.wvSentenceOnline.canGoBack()){//go back within the online sentence page
				wordLibraryWord.wvSentenceOnline.goBack();
				wordLibraryWord.wvSentenceOnline.scrollTo(0, 0);
			}
			else if(viewFlipperManager.getContainer() instanceof WordLibraryDirectory){
				File currentfile= wordLibraryDirectory.wordLibraryDirectoryAdapter.getCurrentFile();
				// The library root is the storage root plus GalsaLix/WordLibrary; if getSdcardFile
				// gives /mnt/sdcard, the root is /mnt/sdcard/GalsaLix/WordLibrary, matched by
				// exact string.
				String libraryPath= FileTool.getSdcardFile().getAbsoluteFile()
						+ File.separator + "GalsaLix" 
						+ File.separator + "WordLibrary";
				// At the library root, or with nothing listed (no storage), Back leaves the directory
				// container and so ends the activity; elsewhere it moves up one folder.
				if ( currentfile == null || currentfile.getAbsolutePath().equals(libraryPath) ){
					myPrevious();
				}
				else wordLibraryDirectory.wordLibraryDirectoryAdapter.refresh(currentfile.getParentFile());
			}

			else{//back from the other containers
				myPrevious();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
	    	// Volume keys change the media stream with the system volume bar shown, and return
	    	// true so the default key handling is skipped.
	    	AudioManager mg1= (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
	    	mg1.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			AudioManager mg= (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
			mg.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);	
			break;
		default:
			// Keys not handled above get the default behaviour and its return value.
			ret= super.onKeyDown(keyCode, event);
		}
		
	    return ret;
	}
	
    private ViewFlipperManager.OnContainerListener viewFlipperManagerOnContainerListener=new ViewFlipperManager.OnContainerListener(){
        @Override
        public void onContainerChange(Container container) {
        	// The title shows the name of the container just switched to.
        	tvTitle.setText( container.getName() );

        	// The previous container's menu view is removed before the new one is added, so only
        	// one is ever shown.
        	if ( layoutMenu.getChildCount()>0 ){
        		layoutMenu.removeAllViews();
        	}

            // Rebuilds the options menu for the new container, but only once the system has
            // created it; from the next line the local variable hides the menu field.
            if( menu!=null ) onCreateOptionsMenu( menu );
            View menu =container.getMenu();
            if( menu!= null ){
            	layoutMenu.addView( menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }    	
    };
    
	/**
	 * Forwards the object to ViewFlipperManager.toContainer and returns its result.
	 */
	private boolean show( Container to, Object object ){
		return viewFlipperManager.toContainer( to, object );
	}

    
    /**
     * 创建菜单，交给当前容器处理
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The result from super is what gets returned; the container's own handling does not
        // change it.
        boolean ret= super.onCreateOptionsMenu(menu);
        
        this.menu=menu;
        
        // The current container may still be null, so the call is guarded.
        if( viewFlipperManager.getContainer()!=null ) viewFlipperManager.getContainer().onCreateOptionsMenu( menu );
        
        return ret;
    }

    /**
     * 菜单项选择，交给当前容器处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item also goes to the current container, while the return value still comes from
        // super.
        boolean ret= super.onOptionsItemSelected(item);
        
        if( viewFlipperManager.getContainer()!=null ) viewFlipperManager.getContainer().onOptionsItemSelected( item );
        
        return ret;
    }	
    
	/**
	 * Each lifecycle callback below first calls super, logs, then passes the same event to the
	 * manager.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.i(getClass().toString(),"onDestroy");
		
		viewFlipperManager.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Log.i(getClass().toString(),"onPause");
		
		viewFlipperManager.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		Log.i(getClass().toString(),"onRestart");
		
		viewFlipperManager.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i(getClass().toString(),"onResume");
		
		viewFlipperManager.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		Log.i(getClass().toString(),"onStart");
		
		viewFlipperManager.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		Log.i(getClass().toString(),"onStop");
		
		viewFlipperManager.onStop();
	}	
}
