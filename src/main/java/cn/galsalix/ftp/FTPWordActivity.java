/*
 * Lets the user browse an FTP server and download resource files to the SD card, unpacking a
 * downloaded zip into a sound folder. The FTP host, user and password are first fetched over HTTP
 * as colon-separated text. A background Runnable then logs in, or changes directory, and lists the
 * entries. Every network step runs off the main thread and reports back to mHandler with an
 * integer code from 1 to 7. The list adapter and click listeners are rebuilt from each listing: a
 * tap opens a folder, and a long press starts DownLoadThread, whose transfer listener posts
 * progress, completion or failure. The shared path field and the single FTPClient link navigation,
 * the back key and downloads.
 */
package cn.galsalix.ftp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.model.word.WordLibraryDirectoryAdapter;
import cn.galsalix.tool.FileTool;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class FTPWordActivity extends Activity {

	/**
	 * Dialog id handled by onCreateDialog and onPrepareDialog.
	 */
	private final int PROGRESS_DIALOG = 1;
	private String path; // 当前FTP客户端处于哪个目录
	private ListView list; // 显示FTP上的文件列表用的ListView
	/**
	 * Latest directory listing. networkTask writes it on a worker thread, and handler code 6 reads
	 * it on the main thread to rebuild the list.
	 */
	FTPFile[] file; // 保存列表中的文件用的对象
	/**
	 * One connection, created on the first networkTask run and reused for later listings and
	 * downloads. It stays null if login never started, which is why onDestroy returns early.
	 */
	private FTPClient client;
	private Bitmap folder_icon, file_icon;
	private ProgressDialog progressDialog = null;// 进度条
	private ProgressBar progressBar;// 水平进度条
	private Button btnCancelDownLoad;// 取消下载文件按钮
	private TextView _info_textView;// 进度文本信息显示
	/**
	 * Absolute local path of the most recent download. Handler code 3 checks it for a zip suffix
	 * to decide whether to unpack.
	 */
	private String DownLoadFileFullName = "";
	File downloadfilefolder = null;// 下载文件夹
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Static, so all instances share it. It blocks a second download from starting while the
	 * single FTP client is transferring.
	 */
	public static boolean isFileDownloading = false;
	/**
	 * Spinner for login and directory loads, replaced on each navigation. Handler codes 4, 5 and 6
	 * dismiss whichever one is current.
	 */
	ProgressDialog dialog;
	/**
	 * Static and set elsewhere; refreshLibrary dereferences it, so it must be assigned before a
	 * download completes.
	 */
	public static WordLibraryDirectoryAdapter wordLibraryDirectoryAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.file_explorer);

		list = (ListView) findViewById(R.id.fileList);
		_info_textView = (TextView) findViewById(R.id.tx_process);
		progressBar = (ProgressBar) findViewById(R.id.pb_progress);
		btnCancelDownLoad = (Button) findViewById(R.id.btn_canceldownload);
		_info_textView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		btnCancelDownLoad.setVisibility(View.GONE);
		btnCancelDownLoad.setOnClickListener(btnCancelDownLoadOnClickListener);
		// The spinner is shown before the login thread starts so that handler codes 4, 5 and 6
		// always have a dialog to dismiss.
		dialog = new ProgressDialog(FTPWordActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在登陆，请稍等！");
		dialog.setCancelable(true);
		dialog.show();
		if (mSharedPreferences == null) {
			mSharedPreferences = this.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
		}
		// The first run finds client null, so it performs the full config fetch and login rather
		// than a directory change.
		new Thread(networkTask).start();
	}

	/* FTP用户名的后缀：单词资源为word */
	protected String getUserSuffix() {
		// Appended to the user name read from the config, so "host:abc:pw" logs in as "abcword".
		return "word";
	}

	/* 下载到GalsaLix下的哪个文件夹 */
	protected String getDownloadFolder() {
		// Local folder name under GalsaLix that downloads are written to; the zip and non-zip
		// branches both use it.
		return "WordLibrary";
	}

	/* 下载完成后刷新资源列表 */
	protected void refreshLibrary() {
		// Runs on the main thread from handler code 3 once a transfer completes. Overriding these
		// three hooks retargets the screen to another resource type.
		wordLibraryDirectoryAdapter.refresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (client == null) {
			return;
		}
		// 网络操作不能在主线程
		new Thread() {
			public void run() {
				try {
					// Passing true asks ftp4j to send QUIT before closing the socket. Failures are
					// only printed, because the activity is already going away.
					client.disconnect(true);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (FTPIllegalReplyException e) {
					e.printStackTrace();
				} catch (FTPException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Byte size of the entry being downloaded, narrowed to int. It is used as the progress maximum
	 * by the dialog and by handler code 2.
	 */
	private int mTotalSize;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG: {
			progressDialog = new ProgressDialog(FTPWordActivity.this);
			// The maximum is whatever mTotalSize holds when the dialog is first created.
			progressDialog.setMax(mTotalSize);
			// 设置进度条风格，风格为长形
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("正在下载...");
			progressDialog.setCancelable(false);
			progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Passing true sends an abort command to the server as well as closing the
						// data channel.
						client.abortCurrentDataTransfer(true);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (FTPIllegalReplyException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		}
		default:
			break;
		}
		return progressDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case PROGRESS_DIALOG:
			// Adding the negative of the current progress brings the bar back to zero each time
			// the dialog is shown again.
			progressDialog.incrementProgressBy(-progressDialog.getProgress());
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread. Codes: 1 adds transferred bytes, 2 shows the download bar, 3 marks
	 * completion, 4 is an I/O timeout, 5 is an unreachable server or bad config, 6 means a listing
	 * is ready, and 7 marks a failed transfer.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Integer progress = (Integer) msg.obj;
				System.out.println("progress=" + progress);
				// Progress accumulates chunk by chunk. For a 2048-byte file the max is 2048, so
				// chunks of 1024 and 1024 fill the bar.
				progressBar.incrementProgressBy(progress);
				break;
			}
			case 2: {
				_info_textView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				btnCancelDownLoad.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);
				// Max is set after the bar is reset so the bar tracks bytes rather than the
				// default scale of 100.
				progressBar.setMax(mTotalSize);
				_info_textView.setText("下载进度:");
				isFileDownloading = true;
				break;
			}
			case 3: {
				Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
				isFileDownloading = false;
				progressBar.setProgress(0);
				// Restores a 0–100 scale because the unzip handler later reports progress as a
				// percent.
				progressBar.setMax(100);
				refreshLibrary();
				_info_textView.setText("资料下载完成!");
				progressBar.setVisibility(View.INVISIBLE);
				btnCancelDownLoad.setVisibility(View.INVISIBLE);
				// 下载的是压缩包时解压到Sound目录
				if (DownLoadFileFullName.endsWith("zip")) {
					File zipfile = new File(DownLoadFileFullName);
					try {
						// The archive is extracted into GalsaLix/Sound, and unZipHandler receives
						// its progress messages.
						ZipUtil.unZipFileWithProgress(
								zipfile,
								FileTool.getSdcardFile().getAbsoluteFile() + File.separator + "GalsaLix"
										+ File.separator + "Sound", unZipHandler, false);
						// Recording SoundFile makes a later long press on any zip entry refuse to
						// download again. It is written only if the unzip call does not throw.
						SharedPreferences.Editor mEditor = mSharedPreferences.edit();
						mEditor.putBoolean("SoundFile", true);
						mEditor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 4:
				dialog.dismiss();
				AlertDialog alertDialog_exception = new AlertDialog.Builder(FTPWordActivity.this)
						.setTitle("提示信息").setMessage("连接超时,请检查网络链接情况")
						.setPositiveButton(FTPWordActivity.this.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
							}
						}).create();
				alertDialog_exception.show();
				// Sends the whole task to the background rather than finishing, so the activity
				// and its state survive.
				FTPWordActivity.this.moveTaskToBack(true);
				break;
			case 5:
				dialog.dismiss();
				AlertDialog alertDialog_exception_unknown = new AlertDialog.Builder(FTPWordActivity.this)
						.setTitle("提示信息").setMessage("无法连接服务器,请检查网络链接情况")
						.setPositiveButton(FTPWordActivity.this.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).create();
				alertDialog_exception_unknown.show();
				FTPWordActivity.this.moveTaskToBack(true);
				break;
			case 6:
				dialog.dismiss();
				// Adapter and both listeners are built from the same array, so positions in a
				// click always index the listing that is on screen.
				list.setAdapter(new FileListAdapter(file));
				list.setOnItemLongClickListener(new OnItemLong(file));
				list.setOnItemClickListener(new OnClick(file));
				break;
			case 7:
				isFileDownloading = false;
				_info_textView.setText("下载失败!");
				progressBar.setVisibility(View.INVISIBLE);
				btnCancelDownLoad.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	};

	// 解压进度消息处理
	private Handler unZipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				_info_textView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				// Cancel is hidden because it aborts only FTP transfers, not extraction.
				btnCancelDownLoad.setVisibility(View.GONE);
				_info_textView.setText("开始解压");
				break;

			case 10001: {
				int percent = msg.getData().getInt("PERCENT");
				_info_textView.setText("解压进度:" + percent + "%");
				progressBar.setProgress(percent);
				break;
			}
			case 10002:
				_info_textView.setText("资料下载并解压完成!");
				progressBar.setVisibility(View.INVISIBLE);
				break;
			case 10003:
				String error = msg.getData().getString("ERROR");
				_info_textView.setText(error);
			}
		}
	};

	/**
	 * Long-press handler that offers a single "download" option for the entry at the pressed
	 * position.
	 */
	public class OnItemLong implements OnItemLongClickListener {
		/**
		 * Captured listing, so a later navigation does not change what this listener indexes.
		 */
		FTPFile[] file;

		public OnItemLong(FTPFile[] file) {
			this.file = file;
		}

		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FTPWordActivity.this);
			builder.setTitle("选项");
			builder.setItems(new String[] { "下载" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// This check runs when the option is chosen, not when the menu opens, so two
					// menus cannot both start downloads.
					if (isFileDownloading) {
						Toast.makeText(FTPWordActivity.this, "已经有文件在下载了，请等待文件下载完成再继续下载", Toast.LENGTH_LONG).show();
						return;
					}

					if (which == 0) {
						try {
							// Set before the type check, so pressing a folder also overwrites
							// mTotalSize.
							mTotalSize = (int) file[position].getSize();
							if (file[position].getType() == FTPFile.TYPE_FILE) {
								File mFile = FileTool.getSdcardFile();
								String downloadfilepath = null;
								if (file[position].getName().endsWith("zip")) {
									boolean isSoundFileAlreadyDownload = mSharedPreferences.getBoolean("SoundFile", false);
									// A zip is taken to be the pronunciation library; once the
									// flag is set, any further zip is refused.
									if (isSoundFileAlreadyDownload) {
										Toast.makeText(FTPWordActivity.this, "单词真人发音库已经下载过了，不用重新下载", Toast.LENGTH_LONG).show();
										return;
									}
									downloadfilepath = mFile.getAbsoluteFile() + File.separator + "GalsaLix"
											+ File.separator + getDownloadFolder();
								} else {
									downloadfilepath = mFile.getAbsoluteFile() + File.separator + "GalsaLix"
											+ File.separator + getDownloadFolder();
								}

								DownLoadFileFullName = downloadfilepath + File.separator + file[position].getName();
								// The remote name is relative to the server's current directory,
								// which networkTask left at path.
								DownLoadThread downLoadThread = new DownLoadThread(file[position].getName(), DownLoadFileFullName);
								downLoadThread.start();
							} else {
								Toast.makeText(FTPWordActivity.this, "只能下载文件,不能下载文件夹", Toast.LENGTH_LONG).show();
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			});
			builder.create().show();
			return true;
		}

	}

	/**
	 * On the first run it fetches the config and logs in. On later runs it changes to path, with
	 * "" meaning the root "/". Each run posts at most one message from a single obtained Message.
	 */
	Runnable networkTask = new Runnable() {
		public void run() {
			Message msg = Message.obtain();
			if (client == null) {
				String ftphost, user, pass;
				try {
					// 服务器信息格式为 主机:用户名:密码
					String content = GetHtml("http://www.ftpconfig.example/resourceftp.txt");
					// Fields are split on ":", so none of host, user or password may contain a
					// colon. A non-200 reply makes GetHtml return null, and split then throws into
					// the code 5 branch.
					String[] fields = content.split(":");
					ftphost = fields[0];
					user = fields[1] + getUserSuffix();
					pass = fields[2];
				} catch (Exception e) {
					msg.what = 5;
					mHandler.sendMessage(msg);
					return;
				}

				try {
					client = new FTPClient();
					// Connects on the standard FTP control port 21.
					client.connect(ftphost, 21);// ftpserver
					client.login(user, pass);
					// path becomes "" here, which enables folder taps and back navigation.
					path = "";
					file = client.list();
					msg.what = 6;
					mHandler.sendMessage(msg);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = 4;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (FTPIllegalReplyException e) {
					e.printStackTrace();
				} catch (FTPException e) {
					msg.what = 5;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (Exception e) {
					msg.what = 5;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			} else {
				try {
					if (!path.equals("")) {
						client.changeDirectory(path);
					} else
						client.changeDirectory("/");
					file = client.list();
					msg.what = 6;
					mHandler.sendMessage(msg);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = 4;
					mHandler.sendMessage(msg);
					System.out.println("超时");
					e.printStackTrace();
				} catch (FTPIllegalReplyException e) {
					e.printStackTrace();
				} catch (FTPException e) {
					msg.what = 5;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (Exception e) {
					msg.what = 5;
					mHandler.sendMessage(msg);
					System.out.println("超时");
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Callbacks come from ftp4j on the download thread, so each one only posts a code to mHandler
	 * for UI work.
	 */
	FTPDataTransferListener listener = new FTPDataTransferListener() {

		public void aborted() {

		}

		public void completed() {

			Message msg = Message.obtain();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}

		public void failed() {
			Message msg = Message.obtain();
			msg.what = 7;
			mHandler.sendMessage(msg);
		}

		// 文件开始下载
		public void started() {
			Message msg = Message.obtain();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}

		public void transferred(int length) {
			System.out.println("mTotalSize=" + mTotalSize);
			System.out.println("length=" + length);
			Message msg = Message.obtain();
			msg.what = 1;
			// length is the size of this chunk, not a running total; handler code 1 adds it to the
			// bar.
			msg.obj = length;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Runs the blocking download off the main thread. Errors are only printed, and the listener
	 * drives the UI.
	 */
	public class DownLoadThread extends Thread {
		String file;
		String path;

		public DownLoadThread(String file, String path) {
			this.file = file;
			this.path = path;
		}

		@Override
		public void run() {
			try {
				// Downloads through the shared client, so a directory change during a transfer
				// would share the same connection.
				client.download(file, new File(path), listener);
			} catch (FTPDataTransferException e) {
				e.printStackTrace();
			} catch (FTPAbortedException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			} catch (FTPException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 点击事件
	 */
	public class OnClick implements OnItemClickListener {
		/**
		 * Captured listing for the same reason as in OnItemLong.
		 */
		FTPFile[] file;

		public OnClick(FTPFile[] file) {
			this.file = file;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (file[position].getType() == FTPFile.TYPE_FILE) {
				Toast.makeText(FTPWordActivity.this, "长按可以下载文件", Toast.LENGTH_LONG).show();
			} else {
				// Builds absolute paths. From "" a tap on "docs" gives "/docs", and a tap on "a"
				// inside it gives "/docs/a".
				path += '/' + file[position].getName();
				System.out.println("path=" + path);
				if (file[position].getName().equals("."))
					path = "";
				dialog = new ProgressDialog(FTPWordActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("正在获取目录信息，请稍等......");
				dialog.setCancelable(true);
				dialog.show();
				new Thread(networkTask).start();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, so holding the key does not pop several levels.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// path stays null until the login has listed the root
			if (path == null || path.equals("")) {
				moveTaskToBack(true);
			} else {
				try {
					// 返回上一级目录
					path = path.substring(0, path.lastIndexOf("/"));
					dialog = new ProgressDialog(FTPWordActivity.this);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage("正在获取目录信息，请稍等......");
					dialog.setCancelable(true);
					dialog.show();
					new Thread(networkTask).start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		// Other keys are not consumed and are not passed to super either.
		return false;

	}

	/**
	 * 适配器
	 */
	public class FileListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private FTPFile[] file;

		public FileListAdapter(FTPFile[] file) {
			this.file = file;
			inflater = LayoutInflater.from(FTPWordActivity.this);
			// Both icons are decoded again into the activity fields each time an adapter is built,
			// which happens on every listing.
			folder_icon = BitmapFactory.decodeResource(getResources(), R.drawable.folder);
			file_icon = BitmapFactory.decodeResource(getResources(), R.drawable.file);
		}

		public int getCount() {
			return file.length;
		}

		public Object getItem(int position) {
			return file[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only once
			// per inflated row.
			if (convertview == null) {
				holder = new ViewHolder();
				convertview = inflater.inflate(R.layout.file_item, null);
				holder.fileImage = (ImageView) convertview.findViewById(R.id.fileImage);
				holder.fileName = (TextView) convertview.findViewById(R.id.fileName);
				holder.fileInfo = (TextView) convertview.findViewById(R.id.fileInfo);
				convertview.setTag(holder);
			} else
				holder = (ViewHolder) convertview.getTag();
			holder.fileName.setText(file[position].getName());
			// The special entries keep their real names in the array; only the displayed label
			// changes.
			if (file[position].getName().equals(".."))
				holder.fileName.setText("回上级目录");
			if (file[position].getName().equals("."))
				holder.fileName.setText("回根目录");
			// Only files get size text; folders get only the folder icon.
			if (file[position].getType() == FTPFile.TYPE_FILE) {
				holder.fileInfo.setText(getFormatSize(file[position].getSize()));
				holder.fileImage.setImageBitmap(file_icon);
			} else
				holder.fileImage.setImageBitmap(folder_icon);
			return convertview;
		}

		private class ViewHolder {
			ImageView fileImage;
			TextView fileName, fileInfo;
		}
	}

	private Button.OnClickListener btnCancelDownLoadOnClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			try {
				// Aborts the running transfer and clears the flag so that a new download can
				// start.
				client.abortCurrentDataTransfer(true);
				isFileDownloading = false;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 读取网页返回网页的源代码
	 * 
	 * @param urlpath
	 *            网络地址
	 * @return 返回网页的源代码
	 * @throws Exception
	 */
	public static String GetHtml(String urlpath) throws Exception {
		URL url = new URL(urlpath);
		// 强转成HTTP连接 HttpURLConnection
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 设置连接的超时时间
		conn.setConnectTimeout(6 * 1000);
		// 设置请求方式
		conn.setRequestMethod("GET");
		// 判断返回码是不是200
		if (conn.getResponseCode() == 200) {
			// 获取服务器返回的输入流
			InputStream inputstream = conn.getInputStream();
			// 把内容流转成字节数组
			byte[] bytes = readStream(inputstream);
			// 把数组转转成字符串
			return new String(bytes);
		}

		return null;
	}

	/**
	 * 读取输入流
	 * 
	 * @param inputstream
	 * @return 返回输出字节数组，表示网页的Html内容
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inputstream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads in 1024-byte chunks until the stream reports -1. Both streams are closed before
		// the bytes are returned.
		while ((len = inputstream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		inputstream.close();
		bos.close();
		return bos.toByteArray();
	}

	/**
	 * 把字节数格式化为带单位的大小字符串
	 * 
	 * @param size
	 *            字节数
	 * @return 格式化后的大小
	 */
	public static String getFormatSize(double size) {
		// Divides by 1024 at each step and stops at the first unit below 1024. 500 gives
		// "500.0Byte(s)", 1536 gives "1.50KB", and 1572864 gives "1.50MB".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "Byte(s)";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Going through Double.toString keeps the decimal digits as printed, so half-up
			// rounding works on 1.505, not its binary approximation.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;

		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;

		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}

		// Values of 1024 GB or more end in the terabyte branch with two decimals.
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}
}
