/*
 * Shows a directory browser over word library files as a LinearLayout container that a
 * ViewFlipperManager switches between. The constructor inflates the layout, setupViews looks up
 * and wires the buttons and lists, and initialization then reads a preferences flag, builds the
 * WordFile and adapter, and loads the starting folder. Clicking a folder refreshes the shared
 * adapter in place. Other items, the two tab buttons and horizontal flings pass an adapter item to
 * the data container through viewFlipperManager. The adapter is also handed to FTPWordActivity
 * through a static field before that activity is started.
 */
package cn.galsalix.control.word;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.control.Container;
import cn.galsalix.control.ViewFlipperManager;
import cn.galsalix.ftp.FTPWordActivity;
import cn.galsalix.model.word.WordFile;
import cn.galsalix.model.word.WordItem;
import cn.galsalix.model.word.WordLibraryDirectoryAdapter;
import cn.galsalix.tool.NetTool;

import java.io.File;

/**
 * 词库目录
 * 
 */
public class WordLibraryDirectory extends LinearLayout implements Container {
	/**
	 * Inflated and added to this view by setContentView in the constructor.
	 */
	private static final int LAYOUTID_CONTENTVIEW = R.layout.wordlibrarydirector;

	// ViewFlipper管理器
	private ViewFlipperManager viewFlipperManager = null;

	// 当前环境信息
	private Context mContext = null;

	// 组件布局填充器
	private LayoutInflater mInflater = null;

	// 返回根目录
	private LinearLayout layoutReturnRootFolder = null;

	// 返回SD卡根目录按钮
	private Button btnReturnSoftRootFolder = null;

	// URL文件资源下载
	private Button btnResourceDownload = null;

	// 返回上一级文件夹按钮
	private Button btnReturnParentFolder = null;

	// 列表布局
	private LinearLayout layoutList = null;

	// 资源列表布局
	private LinearLayout layoutResList = null;

	// 菜单布局
	private LinearLayout layoutMenu = null;

	// SharedPreferences，用于获取SharedPreferences文件中保存的参数
	private SharedPreferences mSharedPreferences = null;

	public ListView lvDirector = null;// 目录列表

	private ListView lvRes = null;// 资源列表

	/**
	 * Shared by every navigation listener below, which call refresh on it to change the listed
	 * folder.
	 */
	public WordLibraryDirectoryAdapter wordLibraryDirectoryAdapter = null;// 目录列表适配器

	/**
	 * Supplies the starting folder through getFile once initFile has reported success.
	 */
	private WordFile wordFile = null;// 目录文件

	private Button btnDictionary = null;// 词典按钮

	private Button btnWordLibraryPath = null;// 词库按钮
	private Button btnWordLibrarySubtitle = null;// 字幕词库
	private Button btnWordLibraryNewWord = null;// 生词扩展库
	/**
	 * Tab index from 0 to 2. Flings change it, and receiveMessage resets it to 0. Tab 1 sends
	 * adapter item 0 and tab 2 sends item 1 to the data container.
	 */
	private int currentTabID = 0;
	// 手势探测器(共享手势点击事件)
	private GestureDetector gestureDetector;

	/**
	 * 返回SD卡根目录按钮OnClickListener
	 */
	private OnClickListener btnMenuReturnRootFolderOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Goes back to the folder that initialization first loaded, not to the filesystem
			// root.
			wordLibraryDirectoryAdapter.refresh(wordFile.getFile());
		}
	};

	/**
	 * 资源下载按钮OnClickListener
	 */
	private OnClickListener btnResourceDownloadOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The download activity is started only when the network check passes; otherwise a
			// message dialog is shown.
			if (!NetTool.isNetworkAvailable(mContext)) {
				// 网络不可用,弹出提示对话框
				Dialog alertDialog = new AlertDialog.Builder(mContext).setTitle(
						"提示信息").setMessage("无法连接服务器,请检查网络链接情况").setPositiveButton(
						mContext.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							// Empty handler: pressing OK just dismisses the dialog.
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
				alertDialog.show();
			} else {
				Intent intent = new Intent(mContext, FTPWordActivity.class);
				// Assigned before startActivity so the static field already holds this adapter
				// when the activity starts.
				FTPWordActivity.wordLibraryDirectoryAdapter = wordLibraryDirectoryAdapter;
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * 返回上一级文件夹按钮OnClickListener
	 * 
	 */
	private OnClickListener btnMenuReturnParentFolderOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			File file = wordLibraryDirectoryAdapter.getCurrentFile();
			// getParentFile returns null at the filesystem root. For example, at "/" a toast is
			// shown instead of refreshing.
			if (file.getParentFile() != null) {
				wordLibraryDirectoryAdapter.refresh(file.getParentFile());
			} else {
				Toast.makeText(mContext, "已经是设备根目录了,不能再返回上一级了",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 词库按钮OnClickListener
	 */
	private OnClickListener btnWordLibraryPathOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// This view already is the path tab, so the button is only marked pressed and nothing
			// is navigated.
			btnWordLibraryPath.setPressed(true);
		}
	};

	/**
	 * 字幕词库按钮OnClickListener
	 */
	private OnClickListener btnWordLibrarySubtitleOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does the same as flinging to tab 1: it sends adapter item 0 to the data container.
			viewFlipperManager.toContainer(
					viewFlipperManager
							.getContainer(WordLibraryActivity.CONTAINER_DATA_INDEX),
					wordLibraryDirectoryAdapter.getItem(0));
		}
	};

	/**
	 * 生词扩展库按钮OnClickListener
	 */
	private OnClickListener btnWordLibraryNewWordOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does the same as flinging to tab 2: it sends adapter item 1 to the data container.
			viewFlipperManager.toContainer(
					viewFlipperManager
							.getContainer(WordLibraryActivity.CONTAINER_DATA_INDEX),
					wordLibraryDirectoryAdapter.getItem(1));
		}
	};

	/**
	 * 词典按钮OnClickListener
	 */
	private OnClickListener btnDictionaryOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Resets the static WordLibraryActivity.DictionaryReturn to 0, then shows the
			// dictionary container with no payload.
			WordLibraryActivity.DictionaryReturn = 0;
			viewFlipperManager.toContainer(
					viewFlipperManager
							.getContainer(WordLibraryActivity.CONTAINER_DICTIONARY_INDEX), null);
		}
	};

	/**
	 * lvDirector的OnItemClickListener
	 */
	private AdapterView.OnItemClickListener lvDirectorOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Casts the item to WordItem, so the adapter must return WordItem objects.
			WordItem wordItem = (WordItem) wordLibraryDirectoryAdapter
					.getItem(position);

			// 类型4为文件夹,进入该文件夹
			if (wordItem.getType() == 4) {
				// Folders are opened in place by refreshing from their path. Any other type is
				// sent to the data container with the clicked item.
				File file = new File(wordItem.getDirectoryPath());
				wordLibraryDirectoryAdapter.refresh(file);
			} else {
				viewFlipperManager.toContainer(
						viewFlipperManager
								.getContainer(WordLibraryActivity.CONTAINER_DATA_INDEX),
						wordLibraryDirectoryAdapter.getItem(position));
			}
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public WordLibraryDirectory(Context context,
			ViewFlipperManager viewFlipperManager) {
		// mContext must be set before setContentView, which uses it to obtain the inflater, and
		// setupViews must run before initialization, which uses the views it looks up.
		super(context);

		// 初始化公共变量
		this.mContext = context;
		this.viewFlipperManager = viewFlipperManager;
		// 设置该容器的布局Id
		this.setContentView(LAYOUTID_CONTENTVIEW);
		// 初始化视图
		this.setupViews();
		// 进行初始化
		this.initialization();

	}

	/**
	 * 设置布局文件
	 * 
	 * @param layoutResID
	 */
	private void setContentView(int layoutResID) {
		// Created lazily and kept, because setupViews reuses it for the menu and the list layout.
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}
		// Inflated with no parent, so the fill-parent layout params are supplied explicitly in
		// addView.
		View view = mInflater.inflate(layoutResID, null);
		this.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * 初始化组件
	 */
	private void setupViews() {
		// 从Inflate装载菜单布局,并获取菜单布局中的对象
		layoutMenu = (LinearLayout) mInflater.inflate(R.layout.dictionary_menu,
				null).findViewById(R.id.layout_menu);
		// The menu layout is inflated on its own and never added to this view; getMenu returns it
		// for the host to show.
		btnDictionary = (Button) layoutMenu.findViewById(R.id.btn_dictionary);
		btnDictionary.setOnClickListener(btnDictionaryOnClickListener);

		layoutList = (LinearLayout) findViewById(R.id.layout_list);
		layoutResList = (LinearLayout) findViewById(R.id.layout_reslist);
		btnWordLibraryPath = (Button) findViewById(R.id.btn_wordlibrary_path);
		btnWordLibrarySubtitle = (Button) findViewById(R.id.btn_wordlibrary_subtitle);
		btnWordLibraryNewWord = (Button) findViewById(R.id.btn_wordlibrary_newword);

		// The three tab buttons are hidden but still get listeners, so they respond if made
		// visible.
		btnWordLibraryPath.setVisibility(View.GONE);
		btnWordLibrarySubtitle.setVisibility(View.GONE);
		btnWordLibraryNewWord.setVisibility(View.GONE);
		btnWordLibraryPath.setOnClickListener(btnWordLibraryPathOnCLickListener);
		btnWordLibrarySubtitle
				.setOnClickListener(btnWordLibrarySubtitleOnCLickListener);
		btnWordLibraryNewWord
				.setOnClickListener(btnWordLibraryNewWordOnCLickListener);

		// The root, download and parent-folder buttons all live inside layoutReturnRootFolder.
		layoutReturnRootFolder = (LinearLayout) findViewById(R.id.layout_returnRootFolder);
		btnReturnSoftRootFolder = (Button) layoutReturnRootFolder
				.findViewById(R.id.btn_returnSoftRootFolder);
		btnReturnSoftRootFolder
				.setOnClickListener(btnMenuReturnRootFolderOnCLickListener);
		btnResourceDownload = (Button) layoutReturnRootFolder
				.findViewById(R.id.btn_resourcedownload);
		btnResourceDownload
				.setOnClickListener(btnResourceDownloadOnCLickListener);
		btnReturnParentFolder = (Button) layoutReturnRootFolder
				.findViewById(R.id.btn_returnParentFolder);
		btnReturnParentFolder
				.setOnClickListener(btnMenuReturnParentFolderOnCLickListener);

		// 下面是获取布局内容
		View originalLayoutListView = mInflater.inflate(
				R.layout.listviewbase, null);
		// lv_base comes from listviewbase, so this addView must come before
		// findViewById(R.id.lv_base) below.
		layoutList.addView(originalLayoutListView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

		lvRes = (ListView) layoutResList.findViewById(R.id.lv_res);
		// 获取列表布局中的lvBase
		lvDirector = (ListView) findViewById(R.id.lv_base);
		lvDirector.setOnItemClickListener(lvDirectorOnItemClickListener);
		// TabHostTouch updates currentTabID and switches containers on horizontal flings.
		this.gestureDetector = new GestureDetector(new TabHostTouch(mContext));

	}

	/**
	 * 初始化 1.获取SharedPreferences
	 * 2.未注册时显示资源列表 3.初始化ListView
	 */
	private void initialization() {

		// 获取SharedPreferences,并获取默认值
		if (mSharedPreferences == null) {
			// Private preferences file "GalsaLix"; the flag MediaLibraryFlag is read with a
			// default of false.
			mSharedPreferences = mContext.getSharedPreferences(
					"GalsaLix", Context.MODE_PRIVATE);
		}
		boolean isRegedit = mSharedPreferences.getBoolean(
				"MediaLibraryFlag", false);

		// Without the flag, the three navigation buttons are hidden and a static resource list is
		// shown whose clicks only show a toast.
		if (!isRegedit) {
			// 没有注册的情况,隐藏按钮并显示资源列表
			btnReturnSoftRootFolder.setVisibility(View.GONE);
			btnResourceDownload.setVisibility(View.GONE);
			btnReturnParentFolder.setVisibility(View.GONE);

			layoutResList.setVisibility(View.VISIBLE);
			lvRes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 提示注册后下载资源
					Toast.makeText(mContext,
							mContext.getString(R.string.infomation_regeditresdownload),
							Toast.LENGTH_SHORT).show();
				}

			});

			// Entries come from the string array resource word_list.
			lvRes.setAdapter(ArrayAdapter.createFromResource(mContext,
					R.array.word_list, R.layout.simple_listitem));
		}

		// 创建WordFile对象
		if (wordFile == null) {
			wordFile = new WordFile();
		}

		// The adapter is created and attached once; later navigation only calls refresh on it.
		if (wordLibraryDirectoryAdapter == null) {
			wordLibraryDirectoryAdapter = new WordLibraryDirectoryAdapter(
					mContext);
			lvDirector.setAdapter(wordLibraryDirectoryAdapter);
		}

		// initFile codes: 1 loads the folder from getFile, 3 means no usable SD card, 4 means the
		// expected file is missing, and any other code shows an unknown-error toast.
		if (wordFile.initFile() == 1) {
			// 成功初始化文件，显示lv
			wordLibraryDirectoryAdapter.refresh(wordFile.getFile());
		} else if (wordFile.initFile() == 3) {
			// 设备没有SD卡或者SD卡正在备份
			Toast.makeText(mContext,
					mContext.getString(R.string.infomation_sdcardexistfalse),
					Toast.LENGTH_SHORT).show();
		} else if (wordFile.initFile() == 4) {
			// 设备SD卡没有相应的文件
			Toast.makeText(mContext,
					mContext.getString(R.string.infomation_sdcardfilefalse),
					Toast.LENGTH_SHORT).show();
		} else {
			// 未知错误
			Toast.makeText(mContext,
					mContext.getString(R.string.infomation_unknowerror),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu) {
		// Clears the menu so this container offers no options.
		if (menu != null) {
			// 清除所有选项
			menu.clear();

		}
	}

	@Override
	public void onOptionsItemSelected(MenuItem item) {

	}

	@Override
	public void receiveMessage(Object object) {
		// A Boolean true makes the adapter refresh its flags, and any other message skips that
		// step. In every case the path tab is marked pressed and currentTabID goes back to 0, so
		// returning here resets the fling position.
		if (object instanceof Boolean) {
			if ((Boolean) object) {
				wordLibraryDirectoryAdapter.refreshFlags();
			}
		}
		btnWordLibraryPath.setPressed(true);
		currentTabID = 0;
	}

	@Override
	public void sendMessage(Container target, Object object) {

	}

	@Override
	public boolean toContainer(Container target, Object object) {
		// Always returns false; navigation from here goes through viewFlipperManager instead.
		return false;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public View getMenu() {
		// The dictionary_menu layout inflated in setupViews.
		return layoutMenu;
	}

	@Override
	public String getName() {
		// Display name read from the wordlibrary string resource.
		return mContext.getString(R.string.wordlibrary);
	}

	/**
	 * Tab翻页手势事件
	 */
	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {

		/**
		 * 触屏距离
		 */
		private static final int ON_TOUCH_DISTANCE = 80;
		/**
		 * 所属的Context
		 */
		Context context = null;

		public TabHostTouch(Context context) {
			this.context = context;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// The X difference is start minus end, measured against 80. For example, e1 at 100 and
			// e2 at 250 give -150, a rightward swipe, which moves to the previous tab and wraps 0
			// to 2. A leftward swipe of 80 or more moves to the next tab and wraps 2 to 0. A
			// shorter swipe leaves the index unchanged, but the switch still runs, so tab 1 or 2
			// resends its item.
			if (e1.getX() - e2.getX() <= -ON_TOUCH_DISTANCE) {
				if (currentTabID > 0) {
					currentTabID--;
				} else {
					currentTabID = 2;
				}
			} else if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {
				if (currentTabID < 2) {
					currentTabID++;
				} else {
					currentTabID = 0;
				}
			}
			// Tab 0 sends nothing, since this view itself is that tab.
			switch (currentTabID) {
			case 1:
				viewFlipperManager.toContainer(viewFlipperManager
						.getContainer(WordLibraryActivity.CONTAINER_DATA_INDEX),
						wordLibraryDirectoryAdapter.getItem(0));
				break;
			case 2:
				viewFlipperManager.toContainer(viewFlipperManager
						.getContainer(WordLibraryActivity.CONTAINER_DATA_INDEX),
						wordLibraryDirectoryAdapter.getItem(1));
				break;
			default:
				break;
			}
			// Returns false, so the fling is not reported as consumed.
			return false;

		}

	}
}
