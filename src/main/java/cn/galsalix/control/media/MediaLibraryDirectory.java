/*
 * A browsable folder and file list for the media library, shown as one container that a
 * ViewFlipperManager switches between. Construction inflates the layout, binds the list and
 * buttons, then reads the "MediaLibraryFlag" preference; when it is false, the action buttons are
 * hidden, a fixed resource list is shown, and only files whose paths end with a name in
 * MediaFile.FILENAMES_FORCOPYTO may be opened. Navigation, folder creation and the return-root
 * button all work by calling refresh on the one shared MediaLibraryDirectoryAdapter, which tracks
 * the current folder. Picking a non-folder item hands it to the player or subtitle container,
 * depending on the manager's current character.
 */
package cn.galsalix.control.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.control.Container;
import cn.galsalix.control.ViewFlipperManager;
import cn.galsalix.ftp.FTPActivity;
import cn.galsalix.model.media.MediaBase;
import cn.galsalix.model.media.MediaFile;
import cn.galsalix.model.media.MediaLibraryDirectoryAdapter;
import cn.galsalix.tool.FileTool;
import cn.galsalix.tool.NetTool;

import java.io.File;

public class MediaLibraryDirectory extends LinearLayout implements Container
{
	private static final int LAYOUTID_CONTENTVIEW = R.layout.medialibrarydirector; //主界面layout;
	/**
	 * The current character of this manager decides both where a picked file is sent and which
	 * title getName returns.
	 */
	private ViewFlipperManager viewFlipperManager = null; //两界面之间切换的控制类;
	
	private Context mContext = null;
	
	private LinearLayout layoutReturnRootFolder = null; //返回根目录Layout;
	private Button btnReturnSoftRootFolder = null;  //返回根目录按钮;
	private Button btnDownloadResource = null; //下载资源按钮;
	private Button btnCreateFolder = null; //新建文件夹按钮;
	
	private LayoutInflater mInflater = null;
	
	/**
	 * Shows the contents of whatever folder the adapter last refreshed to.
	 */
	public ListView lvDirector = null;
	private ListView lvRes = null;
	/**
	 * Opened lazily under the name "GalsaLix" in private mode, and read both in initialization and
	 * on every non-folder click.
	 */
	private SharedPreferences mSharedPreferences = null;
	
	/**
	 * Holds the current folder (getCurrentFile), and is also handed to FTPActivity through a
	 * static field before that activity starts.
	 */
	public MediaLibraryDirectoryAdapter mediaLibraryDirectoryAdapter = null;
	private LinearLayout layoutList = null;
	private LinearLayout layoutResList = null;
	
	/**
	 * getFile supplies the root folder that the return-root button goes back to.
	 */
	private MediaFile mediaFile = null; //检索目录拿到根目录;
	
	/**
	 * Built on the first create-folder click and reused afterwards; viewCreateFolder and
	 * etCreateFolder are inflated once in setupViews, so every showing uses the same EditText.
	 */
	private AlertDialog dialogCreateFolder = null; //新建文件夹对话框;
	private View viewCreateFolder = null;  //文件夹布局;
	private EditText etCreateFolder = null; //文件夹名编辑框;
	
	/**
	 * Folder items replace the listing in place; any other item passes a registration check and is
	 * then sent to the player container as the MediaBase itself, or to the subtitle container as
	 * its path string.
	 */
	private AdapterView.OnItemClickListener lvDirectorOnItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id )
		{
			if( mSharedPreferences == null )
				mSharedPreferences = mContext.getSharedPreferences( "GalsaLix", Context.MODE_PRIVATE );
			MediaBase mb = ( MediaBase )mediaLibraryDirectoryAdapter.getItem( position );
			//文件类型3为文件夹;
			if( mb.getFileType( ) == 3 )
			{
				mediaLibraryDirectoryAdapter.refresh( new File( mb.getPath( ) ) ); //刷新目录;
				// This makes the return-root button visible again even when initialization hid it
				// for an unregistered install.
				btnReturnSoftRootFolder.setVisibility( View.VISIBLE );
			}
			else
			{
				// A missing key reads as false, so a fresh install counts as unregistered.
				boolean isRegedit = mSharedPreferences.getBoolean( "MediaLibraryFlag", false );
				if( isRegedit != true )
				{
					//如果没有通过注册;
					MediaBase mb1 = ( MediaBase )mediaLibraryDirectoryAdapter.getItem( position );
					boolean isOk = false;
					// A case-sensitive endsWith test against each listed name; the loop stops at
					// the first match.
					for( int i = 0; i < MediaFile.FILENAMES_FORCOPYTO.length; i++ )
					{
						if( mb1.getPath( ).endsWith( MediaFile.FILENAMES_FORCOPYTO[ i ] ) )
						{
							isOk = true;
							break;
						}
					}
					if( !isOk )
					{
						// Returning here leaves the screen on this listing, with no switch.
						Toast.makeText( mContext, mContext.getString( R.string.infomation_regedittodo ), Toast.LENGTH_SHORT ).show( );
						return;
					}
				}
				//根据当前角色切换到对应界面;
				if( viewFlipperManager.getCharacter( ) == ViewFlipperManager.CHARACTER_MEDIAPLAYER )
				{
					viewFlipperManager.toContainer( viewFlipperManager.getContainer( MediaLibraryActivity.CONTAINER_MEDIAPLAYER_INDEX ), mediaLibraryDirectoryAdapter.getItem( position ) );
				}
				else if( viewFlipperManager.getCharacter( ) == ViewFlipperManager.CHARACTER_MEDIASUBTITLE )
				{
					// If the character is neither player nor subtitle, the click does nothing.
					viewFlipperManager.toContainer( viewFlipperManager.getContainer( MediaLibraryActivity.CONTAINER_SUBTITLE_INDEX ), ( ( MediaBase )mediaLibraryDirectoryAdapter.getItem( position ) ).getPath( ) );
				}
			}
		}
	};
	
	/**
	 * Goes straight back to the MediaFile root rather than up one level; the button's visibility
	 * is left unchanged.
	 */
	private View.OnClickListener btnMenuReturnRootFolderOnCLickListener = new OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			//返回根目录;
			mediaLibraryDirectoryAdapter.refresh( mediaFile.getFile( ) );
		}
	};
	/**
	 * Checks connectivity first; when offline it shows a dialog whose OK button only dismisses it,
	 * and no activity is started.
	 */
	private View.OnClickListener btnMenuDownloadResourceOnCLickListener = new OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			//下载资源文件;
			//检查网络是否已经连接;
			if( !NetTool.isNetworkAvailable( mContext ) )  
			{
				Dialog noNetworkDialog = new AlertDialog.Builder( mContext )
				.setTitle( "提示信息" )
				.setMessage( "无法连接服务器,请检查网络链接情况" )
				.setPositiveButton( mContext.getString( R.string.ok ),
						new DialogInterface.OnClickListener( )
						{
							public void onClick( DialogInterface dialog,
									int whichButton )
							{
							}
						} ).create( );
				noNetworkDialog.show( );  
			}
			else
			{
				Intent intent = new Intent( mContext, FTPActivity.class );
				// The static field is set before startActivity, so it is already in place when
				// FTPActivity starts.
				FTPActivity.mediaLibraryDirectoryAdapter = mediaLibraryDirectoryAdapter;
				mContext.startActivity( intent );
			}
		}
	};
	/**
	 * Moves up one level; at the filesystem root, getParentFile returns null, so a toast is shown
	 * instead of a refresh.
	 */
	private View.OnClickListener btnMenuReturnParentFolderOnCLickListener = new OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			FileTool.getRootFile( );
			File f = mediaLibraryDirectoryAdapter.getCurrentFile( );
			if( f.getParentFile( ) != null )
			{
				mediaLibraryDirectoryAdapter.refresh( f.getParentFile( ) );
			}
			else
				Toast.makeText( mContext, "已经是设备根目录了,不能再返回上一级了", 0 ).show( );
		}
	};
	/**
	 * The text is cleared on every click, before the dialog is shown, so a reused dialog never
	 * shows the previous name.
	 */
	private View.OnClickListener btnMenuCreateFolderOnCLickListener = new OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			//新建文件夹;
			etCreateFolder.setText( "" );
			if( dialogCreateFolder == null )
			{
				dialogCreateFolder = new AlertDialog.Builder( v.getContext( ) )
				.setTitle( R.string.createFolder )
				.setView( viewCreateFolder )
				.setCancelable( true )
				.setPositiveButton( v.getContext( ).getString( R.string.ok ),
						new DialogInterface.OnClickListener( )
						{
							public void onClick( DialogInterface dialog,
									int whichButton )
							{
								String foldname = etCreateFolder.getText( ).toString( );
								if( foldname == null || foldname.equals( "" ) )
								{
									Toast.makeText( mContext, mContext.getString( R.string.infomation_errorfoldername ), Toast.LENGTH_SHORT ).show( );
									return;
								}
								File currentFile = mediaLibraryDirectoryAdapter.getCurrentFile( );
								// Joins the current folder and the name with "/", e.g.
								// "/sdcard/media" and "new" give "/sdcard/media/new"; an existing
								// entry is left alone, and the refresh runs either way.
								String path = currentFile.getPath( ) + "/" + foldname;
								File file = new File( path );
								if( !file.exists( ) )
								{
									file.mkdir( );
								}
								mediaLibraryDirectoryAdapter.refresh( currentFile );
							}
						} )
				.setNegativeButton( v.getContext( ).getString( R.string.cancel ),
						new DialogInterface.OnClickListener( )
						{
							public void onClick( DialogInterface dialog,
									int whichButton )
							{
							}
						} ).create( );
			}
			dialogCreateFolder.show( );
		}
	};
	
	/**
	 * Order matters: the layout must be added before setupViews can find its views, and setupViews
	 * must run before initialization hides buttons and binds the adapter to lvDirector.
	 */
	public MediaLibraryDirectory( Context context, ViewFlipperManager viewFlipperManager )
	{
		super( context );
		this.mContext = context;
		this.viewFlipperManager = viewFlipperManager;
		//加载主要布局XML文件,同时设定主要界面为此界面;
		setContentView( R.layout.medialibrarydirector );	
		//实例化控义的控件;
		setupViews( );
		//初始化...
		initialization( );
	}
	
	/**
	 * 加载布局XML文件并将主要界面设定为此界面;
	 * 参 数:indentify 需要加载的布局构件;
	 * 期 望: 在屏幕上显示indentify表示的布局界面;
	 */
	private void setContentView(int indentify)
	{
		if(mInflater==null)
			mInflater = LayoutInflater.from(mContext);
		
		// Inflated without a parent and then added with fill-parent params, so it fills this
		// LinearLayout.
		View tmpView = mInflater.inflate(indentify, null);
		this.addView(tmpView, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));			
	}
	
	/**
	 * 初始化控件，为控件加上对应的功能监听器;
	 * 期 望: 初始化和功能监听器初始化;
	 */
	private void setupViews()
	{
		layoutList = ( LinearLayout )findViewById( R.id.layout_list );
		layoutResList = ( LinearLayout )findViewById( R.id.layout_reslist );
		// lvDirector is looked up only after this view is added, so the R.id.lv_base search can
		// reach inside it.
		View v = mInflater.inflate( R.layout.listviewbase, null );
		layoutList.addView( v, new ViewGroup.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
		lvRes = ( ListView )layoutResList.findViewById( R.id.lv_res );
		
		lvDirector = ( ListView )findViewById( R.id.lv_base );
		viewCreateFolder = mInflater.inflate( R.layout.dialogcreatefolder, null );
		etCreateFolder = ( EditText )viewCreateFolder.findViewById( R.id.et_foldername );
		lvDirector.setOnItemClickListener( lvDirectorOnItemClickListener );
		//找到按钮,绑定按钮所触发的事件;
		layoutReturnRootFolder = ( LinearLayout )findViewById( R.id.layout_returnRootFolder );
		btnReturnSoftRootFolder = ( Button )layoutReturnRootFolder.findViewById( R.id.btn_returnSoftRootFolder );
		btnReturnSoftRootFolder.setOnClickListener( btnMenuReturnRootFolderOnCLickListener );
		btnDownloadResource = ( Button )layoutReturnRootFolder.findViewById( R.id.btn_downloadresource );
		btnDownloadResource.setOnClickListener( btnMenuDownloadResourceOnCLickListener );
		btnCreateFolder = ( Button )layoutReturnRootFolder.findViewById( R.id.btn_createFolder );
		btnCreateFolder.setOnClickListener( btnMenuCreateFolderOnCLickListener );
	}
	
	/**
	 * 初始化表格数据适配器，
	*/
	private void initialization()
	{
		//检查注册标识是否已经完成;
		if( mSharedPreferences == null )
			mSharedPreferences = mContext.getSharedPreferences( "GalsaLix", Context.MODE_PRIVATE );
		boolean isRegedit = mSharedPreferences.getBoolean( "MediaLibraryFlag", false );
		// This branch only hides controls and adds the resource list; the directory list below is
		// still built for unregistered installs.
		if( isRegedit != true )
		{
			//未通过注册,不显示功能按钮;
			//将相应的功能按钮等控件隐藏;
			btnReturnSoftRootFolder.setVisibility( View.GONE );
			btnDownloadResource.setVisibility( View.GONE );
			btnCreateFolder.setVisibility( View.GONE );
			//显示注册提示信息;
			layoutResList.setVisibility( View.VISIBLE );
			//绑定监听器事件;
			lvRes.setOnItemClickListener( new AdapterView.OnItemClickListener( )
			{

				@Override
				public void onItemClick( AdapterView<?> parent, View view,
						int position, long id )
				{
					Toast.makeText( mContext, mContext.getString( R.string.infomation_regeditresdownload ), Toast.LENGTH_SHORT ).show( );
				}
				
			} );
			// Rows come from the R.array.media_list resource, and tapping one only shows the
			// registration toast.
			lvRes.setAdapter( ArrayAdapter.createFromResource( mContext, R.array.media_list, R.layout.simple_listitem ) );
		}
		
		//获取文件清单，绑定于控件上;
		if( mediaFile == null )
			mediaFile = new MediaFile( );
		// The adapter is created and bound before the scan, so any result other than 1 leaves it
		// without a refresh and only a toast explains why.
		if( mediaLibraryDirectoryAdapter == null )
		{
			mediaLibraryDirectoryAdapter = new MediaLibraryDirectoryAdapter( mContext );
			lvDirector.setAdapter( mediaLibraryDirectoryAdapter );
		}
		//1:成功, 3:SD卡不存在, 4:SD卡文件错误;
		if( mediaFile.initFile( ) == 1 )
			mediaLibraryDirectoryAdapter.refresh( mediaFile.getFile( ) );
		else if( mediaFile.initFile( ) == 3 )
			Toast.makeText( mContext, mContext.getString( R.string.infomation_sdcardexistfalse ), Toast.LENGTH_SHORT ).show( );
		else if( mediaFile.initFile( ) == 4 )
			Toast.makeText( mContext, mContext.getString( R.string.infomation_sdcardfilefalse ), Toast.LENGTH_SHORT ).show( );
		else
			Toast.makeText( mContext, mContext.getString( R.string.infomation_unknowerror ), Toast.LENGTH_SHORT ).show( );
	}
	
	/**
	 * Reads the row id from the AdapterContextMenuInfo; items 0 and 1 just print that id, and true
	 * is returned for every item.
	 */
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();  
		String itemID = String.valueOf(info.id);  
		switch (item.getItemId()) {  
		case 0:   
			System.out.println("更新" + info.id);   
			break;  
		case 1:   
			System.out.println("删除" + info.id);   
			break;  
		}  
		return true;
	}
	
	/**
	 * This layout itself is the view the flipper shows.
	 */
	@Override
	public View getView( )
	{
		return this;
	}

	/**
	 * Returns false; leaving this screen goes through viewFlipperManager in the item listener
	 * instead.
	 */
	@Override
	public boolean toContainer( Container to, Object data )
	{
		return false;
	}

	/**
	 * The message hooks and lifecycle callbacks below keep no state, so they do nothing.
	 */
	@Override
	public void sendMessage( Container to, Object message )
	{
		
	}

	@Override
	public void receiveMessage( Object message )
	{
		
	}

	@Override
	public void onResume( )
	{
		//此界面用不着什么Resume;
	}

	@Override
	public void onPause( )
	{
		//此界面用不着什么Pause;
	}

	@Override
	public void onDestroy( )
	{
		//此界面用不着什么Destroy;
	}
	
	@Override
	public void onCreateOptionsMenu( Menu menu )
	{
		// Clearing the menu means no options items appear while this screen is active.
		if( menu != null )
			menu.clear( );
	}
	@Override
	public void onOptionsItemSelected( MenuItem item )
	{
	}
	
	@Override
	public void onStart( )
	{
		
	}
	
	@Override
	public void onRestart( )
	{
		
	}
	
	@Override
	public void onStop( )
	{
		
	}
	
	/**
	 * Returns null, as this container supplies no menu view.
	 */
	@Override
	public View getMenu( )
	{
		return null;
	}
	
	/**
	 * Returns null when the character is neither player nor subtitle.
	 */
	@Override
	public String getName( )
	{
		String tempName = null;
		if( viewFlipperManager.getCharacter( ) == ViewFlipperManager.CHARACTER_MEDIAPLAYER )
		{
			tempName = mContext.getString( R.string.medialibrary );
		}
		else if( viewFlipperManager.getCharacter( ) == ViewFlipperManager.CHARACTER_MEDIASUBTITLE )
		{
			tempName = mContext.getString( R.string.mediasubtitle );
		}
		return tempName;
	}
}
