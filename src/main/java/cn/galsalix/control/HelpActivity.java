/*
 * Gives the app's help screen, with buttons for back, registration, sending feedback, backing up
 * and restoring the local database, and showing an online help page. Registration state lives in
 * the "GalsaLix" shared preferences under "MediaLibraryFlag" and "RegeditCode": the screen reads
 * the flag at start to label the register button, and each register or cancel path that succeeds
 * writes both the flag and the label. Registration, cancellation and feedback each show a modal
 * progress dialog, send one GET request through RequestTask and act on whether the reply starts
 * with "Success". Codes starting with "0" skip the server and are checked locally against a number
 * derived from the device id.
 */
package cn.galsalix.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.model.Constants;
import cn.galsalix.network.RequestTask;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.tool.FileTool;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fields hold views found in setupViews, so setupViews must run before any listener or dialog
 * method.
 */
public class HelpActivity extends Activity {

	private final int LAYOUTID_ENTRY = R.layout.help;
	private LayoutInflater mInflater = null;
	private Button btnPrevious = null;
	private Button btnHelpOnline = null;// 在线帮助;

	/**
	 * Shared by the registration, cancellation and feedback requests; each request replaces it,
	 * and its completion listener dismisses whichever dialog the field holds at that time.
	 */
	private ProgressDialog progressDialog = null;// 缓冲动画

	private HelpOnlineDialog helpOnlineDialog = null;

	private TextView tvTitle = null;// 标题
	private Button btnRegedit = null;// 注册
	private Button btnAdvise = null;// 投诉/建议
	private Button btnBackup = null;// 备份
	private Button btnRestore = null;// 还原

	private SharedPreferences mSharedPreferences = null;
	private Context mContext = null;

	/**
	 * Inflated once, so text typed into these fields stays between showings of the registration
	 * dialog unless showRegeditDialog clears it.
	 */
	private View viewRegedit = null;
	private EditText etRegeditCode = null;// 注册码
	private EditText etMachineCode = null;// 机器码

	private View viewAdvise = null;
	private EditText etContactPhoneNumber = null;// 联系电话
	private EditText etAdvise = null;// 投诉/建议

	/**
	 * Each dialog is built on first use and then reused, so its button listeners are attached only
	 * once.
	 */
	private AlertDialog dialogRegedit = null;// 注册的对话框
	private AlertDialog dialogAdvise = null;// 投诉建议的对话框

	private Bitmap mBgBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(LAYOUTID_ENTRY);
		setupViews();
		// Reads the stored registration flag, so mSharedPreferences is non-null before any click
		// handler uses it.
		initialization();
		// 预加载在线帮助对话框
		if (helpOnlineDialog == null) {
			helpOnlineDialog = new HelpOnlineDialog(mContext,
					R.style.notitle_dialog);
		}
		// 预加载在线帮助内容
		if (isNetworkAvailable(mContext)) {
			helpOnlineDialog.init();
		}
	}

	/**
	 * Looks up the screen's views, inflates the two dialog bodies and attaches the click
	 * listeners.
	 */
	private void setupViews() {
		btnPrevious = (Button) findViewById(R.id.btn_previous);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnRegedit = (Button) findViewById(R.id.btn_regedit);
		btnAdvise = (Button) findViewById(R.id.btn_advise);
		btnBackup = (Button) findViewById(R.id.btn_backup);
		btnRestore = (Button) findViewById(R.id.btn_restore);
		btnHelpOnline = (Button) findViewById(R.id.btn_helponline);
		// 注册对话框
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}
		viewRegedit = mInflater.inflate(R.layout.dialogregedit, null);
		etRegeditCode = (EditText) viewRegedit.findViewById(R.id.et_regeditcode);
		etMachineCode = (EditText) viewRegedit.findViewById(R.id.et_machinecode);
		// 投诉建议对话框
		viewAdvise = mInflater.inflate(R.layout.dialogadvise, null);
		etContactPhoneNumber = (EditText) viewAdvise
				.findViewById(R.id.et_contactphonenumber);
		etAdvise = (EditText) viewAdvise.findViewById(R.id.et_advise);
		// 设置事件监听
		btnPrevious.setOnClickListener(btnPreviousOnClickListener);
		tvTitle.setText(R.string.help);
		btnRegedit.setOnClickListener(btnRegeditOnClickListener);
		btnAdvise.setOnClickListener(btnAdviseOnClickListener);
		btnBackup.setOnClickListener(btnBackupOnClickListener);
		btnRestore.setOnClickListener(btnRestoreOnClickListener);
		btnHelpOnline.setOnClickListener(btnHelpOnlineOnClickListener);
	}

	/**
	 * 方法描述：放大图片
	 */
	private static Bitmap big(Bitmap bitmap) {
		// Scales both sides by 1.3 with filtering; a 100x200 bitmap becomes 130x260.
		Matrix matrix = new Matrix();
		matrix.postScale(1.3f, 1.3f); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	public void recycle() {
	}

	/**
	 * Opens the preferences in private mode (0) and shows the cancel label when registration is
	 * already recorded.
	 */
	private void initialization() {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("GalsaLix", 0);
		}

		boolean isRegedit = mSharedPreferences.getBoolean("MediaLibraryFlag",
				false);
		if (isRegedit) {
			btnRegedit.setText(R.string.infomation_cancelregedit);
		}
	}

	private Button.OnClickListener btnPreviousOnClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			myFinish();
		}

	};

	/**
	 * Toggles on the stored flag: unregistered opens the registration dialog with an empty code,
	 * registered sends a cancel request.
	 */
	private Button.OnClickListener btnRegeditOnClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			boolean isRegedit = mSharedPreferences.getBoolean(
					"MediaLibraryFlag", false);
			if (!isRegedit) {
				// 注册
				showRegeditDialog(true);
			} else {
				// 取消注册
				cancelRegedit();
			}
		}
	};

	// 注册方法
	private void showRegeditDialog(boolean isClear) {
		// Callers pass false after a failed attempt, so the user sees the code they typed again.
		if (isClear) {
			etRegeditCode.setText(null);
		}
		// Refilled on every showing, because the device id can change when it falls back to the
		// date-based value.
		String drviceId = getDeviceId_2();
		etMachineCode.setText(drviceId);

		if (dialogRegedit == null) {
			dialogRegedit = new AlertDialog.Builder(HelpActivity.this)
					.setTitle(R.string.infomation_regedit)
					.setView(viewRegedit)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									String regeditCode = etRegeditCode
											.getText().toString();
									// Codes not starting with "0" go to the server when online;
									// the empty string does not start with "0", so an empty code
									// reaches the format error below.
									if (isNetworkAvailable(mContext)
											&& !(regeditCode.startsWith("0"))) {
										if (!(regeditCode == null || regeditCode
												.equals(""))) {
											regedit(regeditCode);
										} else {
											Toast.makeText(
													mContext,
													mContext.getString(R.string.infomation_errorformat),
													Toast.LENGTH_SHORT).show();
											showRegeditDialog(false);
										}
									} else {
										// Offline with a server-style code: shows a network notice
										// and reopens the dialog so the code is kept.
										if (!isNetworkAvailable(mContext)
												&& !(regeditCode
														.startsWith("0"))) {
											// 如果手机当前没开通网络
											AlertDialog dialog1 = new AlertDialog.Builder(
													mContext)
													.setTitle("提示信息")
													.setMessage(
															"当前设备没有链接到网络，请先链接到互联网!")
													.setPositiveButton(
															mContext.getString(R.string.ok),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																}
															}).create();
											dialog1.show();
											showRegeditDialog(false);
										} else {
											// 以"0"开头的注册码在本地校验
											String drviceId = getDeviceId_2();
											// From here the code starts with "0" and is checked
											// locally whether or not a network is present; a local
											// code must have the form "0<number>_<rest>".
											if (regeditCode.indexOf("_") == -1) {
												// 用户输入的注册码格式错误,错误的格式里面不含有"_"
												Toast.makeText(
														mContext,
														"注册码格式错误,请联系示例学习网客服!",
														Toast.LENGTH_SHORT)
														.show();
												showRegeditDialog(false);
											} else {
												if (!(regeditCode == null || regeditCode
														.equals(""))) {
													// 1.用户机器码转码
													char[] charArray = new char[drviceId
															.length()];
													drviceId
															.getChars(
																	0,
																	drviceId
																			.length(),
																	charArray,
																	0);
													// Sums the char values of the first five characters
													// of the device id (fewer if the id is shorter),
													// then multiplies by five; for "abcde..." that is
													// (97+98+99+100+101)*5 = 2475.
													int[] ics = new int[charArray.length];
													int count = 0;
													for (int i = 0; i < charArray.length; i++) {
														ics[i] = charArray[i];
														if (i < 5) {
															count += ics[i];
														}
													}
													count = count * 5;

													// 2.判断用户输入的注册码是否正确
													String phoneNumber;
													int realregeditCode;
													try {
														// Splits on "_": for "02475_xyz" the part before is
														// "02475", its leading "0" is dropped to give 2475,
														// and "xyz" is kept; a missing second part or a
														// non-integer number lands in the catch.
														String[] strs = regeditCode
																.split("_");
														phoneNumber = strs[1];
														String tempregeditCode = strs[0]
																.substring(
																		1,
																		strs[0]
																				.length());
														realregeditCode = Integer
																.parseInt(tempregeditCode);
													} catch (Exception e) {
														Toast.makeText(
																mContext,
																mContext.getString(R.string.infomation_inputerror),
																Toast.LENGTH_SHORT)
																.show();
														showRegeditDialog(false);
														return;
													}
													// Success stores the part after the underscore as
													// "RegeditCode", unlike the server path, which
													// stores the whole code.
													if (realregeditCode == count) {
														Toast.makeText(
																mContext,
																mContext.getString(R.string.infomation_regedittrue),
																Toast.LENGTH_SHORT)
																.show();
														SharedPreferences.Editor editor = mSharedPreferences
																.edit();
														editor.putBoolean(
																"MediaLibraryFlag",
																true);
														editor.putString(
																"RegeditCode",
																phoneNumber);
														// commit writes synchronously, so the flag is on
														// disk before the label changes.
														editor.commit();
														btnRegedit
																.setText(R.string.infomation_cancelregedit);
													} else {
														Toast.makeText(
																mContext,
																mContext.getResources()
																		.getString(
																				R.string.infomation_regeditcodeerror),
																Toast.LENGTH_SHORT)
																.show();
														showRegeditDialog(false);
													}

												} else {
													Toast.makeText(
															mContext,
															mContext.getString(R.string.infomation_errorformat),
															Toast.LENGTH_SHORT)
															.show();
													showRegeditDialog(false);
												}
											}
										}
									}
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		dialogRegedit.show();

	}

	/**
	 * 方法描述：向服务器注册
	 * 
	 * @param regeditCode
	 */
	private void regedit(final String regeditCode) {

		// 弹出缓冲动画
		progressDialog = new ProgressDialog(mContext);
		// Non-cancelable, so the user waits until the request listener dismisses it.
		progressDialog.setMessage(mContext
				.getString(R.string.infomation_regediting));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// 向服务器发起注册请求
		RequestTask rt = new RequestTask();
		rt.setOnTaskListener(new RequestTask.OnTaskListener() {
			@Override
			public void onCompleted(String result) {
				// Any reply not starting with "Success", including null, counts as failure and
				// reopens the dialog with the code kept.
				progressDialog.dismiss();
				if (result != null && result.startsWith("Success")) {
					Toast.makeText(mContext,
							mContext.getString(R.string.infomation_regedittrue),
							Toast.LENGTH_SHORT).show();
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putBoolean("MediaLibraryFlag", true);
					editor.putString("RegeditCode", regeditCode);
					editor.commit();
					btnRegedit.setText(R.string.infomation_cancelregedit);
				} else {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.infomation_regeditfalse),
							Toast.LENGTH_SHORT).show();
					showRegeditDialog(false);
				}
			}
		});
		String drviceId = getDeviceId_2();
		String regeditInfo = "drviceId:" + drviceId + ",regeditCode:"
				+ regeditCode;
		// Spaces become underscores; the query value is not URI-encoded here.
		regeditInfo = regeditInfo.trim().replaceAll(" ", "_");
		rt.execute("http://www.learning-site.example/post.aspx?regeditInfo=" + regeditInfo);

	}

	// 取消注册
	private void cancelRegedit() {
		// Offline only shows a toast; the stored flag stays set.
		if (!isNetworkAvailable(mContext)) {
			Toast.makeText(
					mContext,
					mContext.getString(R.string.infomation_networkerrorwhencancelregedit),
					Toast.LENGTH_SHORT).show();
		} else {
			// 弹出缓冲动画
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext
					.getString(R.string.infomation_cancelregediting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// 向服务器发起取消注册请求
			RequestTask rt = new RequestTask();
			rt.setOnTaskListener(new RequestTask.OnTaskListener() {
				@Override
				public void onCompleted(String result) {
					progressDialog.dismiss();
					if (result != null && result.startsWith("Success")) {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.infomation_cancelregedittrue),
								Toast.LENGTH_SHORT).show();
						SharedPreferences.Editor editor = mSharedPreferences
								.edit();
						editor.putBoolean("MediaLibraryFlag", false);
						editor.commit();
						btnRegedit.setText(R.string.infomation_regedit);
					} else {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.infomation_cancelregeditfalse),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Sends whatever code was stored at registration, or "0" when none was stored; success
			// clears the flag but keeps "RegeditCode".
			String regeditCode = mSharedPreferences.getString("RegeditCode",
					"0");
			String drviceId = getDeviceId_2();
			String regeditInfo = "drviceId:" + drviceId + ",regeditCode:"
					+ regeditCode;
			regeditInfo = regeditInfo.trim().replaceAll(" ", "_");
			rt.execute("http://www.learning-site.example/post.aspx?cancelRegeditInfo="
					+ regeditInfo);
		}
	}

	// 投诉/建议方法
	private void showAdviseDialog(boolean isClear) {
		// Clearing resets only the feedback text; the contact number stays from the last entry.
		if (isClear) {
			etAdvise.setText(null);
		}

		if (dialogAdvise == null) {
			dialogAdvise = new AlertDialog.Builder(HelpActivity.this)
					.setTitle(R.string.advise)
					.setView(viewAdvise)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// Checks network first, then a non-empty contact number, then
									// non-empty feedback, reopening the dialog on each failure so
									// input is kept.
									if (isNetworkAvailable(mContext)) {
										String advise = etAdvise.getText()
												.toString();
										String contactPhoneNumber = etContactPhoneNumber
												.getText().toString();
										if (contactPhoneNumber == null
												|| contactPhoneNumber
														.equals("")) {
											Toast.makeText(
													mContext,
													mContext.getString(R.string.infomation_errorcontactphonenumber),
													Toast.LENGTH_SHORT).show();
											showAdviseDialog(false);
										} else if (advise == null
												|| advise.equals("")) {
											Toast.makeText(
													mContext,
													mContext.getString(R.string.infomation_errorformat),
													Toast.LENGTH_SHORT).show();
											showAdviseDialog(false);
										} else {
											advise(contactPhoneNumber, advise);
										}
									} else {
										Toast.makeText(
												mContext,
												mContext.getResources()
														.getString(
																R.string.infomation_networkerror),
												Toast.LENGTH_SHORT).show();
										showAdviseDialog(false);
									}
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

								}
							}).create();
		}
		dialogAdvise.show();
	}

	/**
	 * 方法描述：投诉建议
	 * 
	 * @param contactPhoneNumber
	 * @param advise
	 */
	private void advise(String contactPhoneNumber, String advise) {
		// 弹出缓冲动画
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(mContext
				.getString(R.string.infomation_submiting));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// 向服务器提交投诉建议
		RequestTask rt = new RequestTask();
		rt.setOnTaskListener(new RequestTask.OnTaskListener() {
			@Override
			public void onCompleted(String result) {
				progressDialog.dismiss();
				if (result != null && result.startsWith("Success")) {
					Toast.makeText(mContext,
							mContext.getString(R.string.infomation_submittrue),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.infomation_submitfalse),
							Toast.LENGTH_SHORT).show();
					showAdviseDialog(false);
				}
			}
		});
		// Builds one string of device id, contact number and feedback, replaces spaces with
		// underscores, then URI-encodes the whole value for the query.
		String drviceId = getDeviceId_2();
		String submitInfo = "drviceId:" + drviceId + ",contactPhoneNumber:"
				+ contactPhoneNumber + ",advise:" + advise;
		submitInfo = submitInfo.trim().replaceAll(" ", "_");
		rt.execute("http://www.learning-site.example/post.aspx?reportMessage=" + Uri.encode(submitInfo));

	}

	private Button.OnClickListener btnAdviseOnClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			showAdviseDialog(true);
		}
	};

	private Button.OnClickListener btnBackupOnClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			// 备份功能实现
			File file = new File(FileTool.getSdcardFile().getAbsoluteFile()
					+ File.separator + Constants.DATABASE_NAME);
			// Removes an earlier backup first, so the copy starts from an empty target.
			if (file.exists()) {
				file.delete();
			}
			// 关闭数据库，使所有改动写入数据库文件后再复制
			AppDatabaseApi.getInstance(mContext).close();
			// The database is closed before copying so its changes are in the file, then reopened
			// for the rest of the app; the success dialog is shown without checking the copy
			// result.
			FileTool.copyFile(getDatabasePath(Constants.DATABASE_NAME).getAbsolutePath(),
					FileTool.getSdcardFile().getAbsoluteFile()
					+ File.separator + Constants.DATABASE_NAME);
			AppDatabaseApi.getInstance(mContext).open();

			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle("备份成功!")
					.setMessage(
							"学习记录文件GalsaLix.db已经复制到你的sd卡根目录,"
									+ "刷机或者换机后可以用还原按钮来还原你的学习记录!")
					.setPositiveButton(mContext.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			dialog.show();

		}
	};

	private Button.OnClickListener btnRestoreOnClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			// 需要先判断file是否存在
			File file = new File(FileTool.getSdcardFile().getAbsoluteFile()
					+ File.separator + Constants.DATABASE_NAME);
			// Without a backup on the storage root nothing is touched and only an error dialog is
			// shown.
			if (!file.exists()) {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle("还原失败")
						.setMessage("学习记录文件GalsaLix.db不在sd卡根目录，不能还原学习记录!")
						.setPositiveButton(mContext.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).create();
				dialog.show();
			} else {
				// 关闭数据库后替换数据库文件，再重新打开
				AppDatabaseApi.getInstance(mContext).close();
				// Closes the database, deletes the current file and copies the backup over it
				// before reopening, so the app reads the restored data; success is reported
				// without checking the copy result.
				File databaseFile = getDatabasePath(Constants.DATABASE_NAME);
				databaseFile.delete();
				FileTool.copyFile(FileTool.getSdcardFile().getAbsoluteFile()
						+ File.separator + Constants.DATABASE_NAME,
						databaseFile.getAbsolutePath());
				AppDatabaseApi.getInstance(mContext).open();
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle("提示信息")
						.setMessage("学习记录还原成功!")
						.setPositiveButton(mContext.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).create();
				dialog.show();
			}
		}
	};

	private View.OnClickListener btnHelpOnlineOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Recreated here only if onCreate did not build it.
			if (helpOnlineDialog == null) {
				helpOnlineDialog = new HelpOnlineDialog(mContext,
						R.style.notitle_dialog);
			}
			if (isNetworkAvailable(mContext)) {
				Window dialogWindow = helpOnlineDialog.getWindow();
				WindowManager m = HelpActivity.this.getWindowManager();
				Display d = m.getDefaultDisplay();
				WindowManager.LayoutParams p = dialogWindow.getAttributes();
				// Sizes the dialog to 95% of the display each side; on a 480x800 display that is
				// 456x760.
				p.height = (int) (d.getHeight() * 0.95);
				p.width = (int) (d.getWidth() * 0.95);
				dialogWindow.setAttributes(p);
				helpOnlineDialog.show();
			} else {
				// The duration 0 matches Toast.LENGTH_SHORT.
				Toast.makeText(mContext,
						mContext.getString(R.string.infomation_networkerror), 0)
						.show();
			}
		}
	};

	private void myFinish() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(getClass().toString(), "onKeyDown = " + keyCode);
		boolean ret;
		// Back closes the screen and reports the key handled; other keys go to the default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			myFinish();
			ret = true;
		}
			break;
		default: {
			ret = super.onKeyDown(keyCode, event);
		}
			break;
		}
		return ret;
	}

	/** 检测网络是否开通 */
	private boolean isNetworkAvailable(Context context) {
		// Returns false when there is no active network or it is not available.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/** 获取手机设备唯一值 */
	private String getDeviceId_2() {
		// Fallback id is "t" plus characters 6 to 9 of the formatted date, which are the month's
		// second digit, "_" and the two day digits, so it changes from day to day.
		SimpleDateFormat tempDate = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss");
		String datetime = tempDate.format(new Date());
		String android_id = "t" + datetime.substring(6, 10);

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Tries the telephony device id, then the Secure ANDROID_ID, then the CPU serial; any
			// exception, such as calling equals on a null result, is swallowed and returns the
			// value reached so far.
			if ((tm != null) && (!tm.getDeviceId().equals(""))) {
				android_id = tm.getDeviceId();
			} else if (!Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID).equals("")) {
				android_id = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} else {
				String cpuid = getCPUSerial();
				if (!cpuid.equals("")) {
					android_id = cpuid;
				}

			}
		} catch (Exception e) {

		}
		return android_id;
	}

	/** 获取CPU序列号 */
	public String getCPUSerial() {
		String cpuAddress = "0000000000000000";
		try {
			// Reads at most 99 lines of /proc/cpuinfo and takes the trimmed text after the first
			// colon of the first line containing "Serial"; otherwise the default string is
			// returned.
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for (int i = 1; i < 100; i++) {
				String str = input.readLine();
				if (str == null) {
					break;
				}
				if (str.indexOf("Serial") > -1) {
					cpuAddress = str.substring(str.indexOf(":") + 1,
							str.length()).trim();
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cpuAddress;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 帮助界面
	class HelpOnlineDialog extends Dialog {

		/**
		 * Dialog with a WebView and a status text that shows loading progress for the help page.
		 */
		WebView webView = null;
		TextView tvHelpOnline = null;

		public HelpOnlineDialog(Context context, int theme) {
			super(context, theme);
			setContentView(R.layout.dialog_helponline);
			webView = (WebView) findViewById(R.id.wv_helponline);
			tvHelpOnline = (TextView) findViewById(R.id.tv_helponline);

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			// Returning true stops the WebView from following links, so it stays on the help page.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return true;
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					super.onProgressChanged(view, progress);
					// Shows the loading text followed by the percentage, and reveals the page only
					// when progress reaches 100.
					tvHelpOnline.setText(mContext
							.getString(R.string.infomation_loading)
							+ progress + "%");
					if (progress == 100) {
						view.setVisibility(View.VISIBLE);
					}
				}

			});

		}

		/**
		 * Resets the status text and hides the WebView before reloading, so a half-loaded page is
		 * not visible.
		 */
		public void init() {
			tvHelpOnline.setText(mContext
					.getString(R.string.infomation_loading));
			webView.setVisibility(View.INVISIBLE);
			webView.stopLoading();
			webView.clearView();
			webView.loadUrl("http://www.learning-site.example/android/help.aspx");
		}

	}

}
