/*
 * Checks the server for a newer version and walks the user from a notice dialog through a download
 * dialog to the package installer. checkAppUpdate stores the context and reads the installed
 * versionCode. It then posts APIClient.checkVersion's answer from a worker thread to a Handler,
 * and a newer Update is kept in mUpdate. showNoticeDialog, showDownloadDialog and downloadApk then
 * read mUpdate in that order. The download thread and the UI thread share progress, tmpFileSize,
 * apkFileSize and interceptFlag: the worker writes them and sends DOWN_UPDATE, and the handler
 * reads them. installApk opens apkFilePath, which is set before the download thread starts.
 */
package com.symerix.app.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.server.bean.Result;
import com.symerix.server.bean.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用程序更新工具包: asks the server for the newest version; when it is newer than the installed one
 * it offers it, saves the download to external storage and hands it to the package installer.
 */
public class UpdateManager {

	/**
	 * Message codes the download thread sends to the handler in downloadApk: a progress tick, a
	 * finished file, and a failure whose obj is an AppException.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	/**
	 * The one instance getUpdateManager hands out, made on the first call and reused after that.
	 */
	private static UpdateManager updateManager;

	/**
	 * Context of the last checkAppUpdate call; the dialogs, the toasts and the installer intent
	 * all use it.
	 */
	private Context mContext;
	/**
	 * Server answer, kept only when its versionCode is above the installed one; its updateLog,
	 * downloadUrl and versionName feed the dialogs, the request and the file name.
	 */
	private Update mUpdate;
	/**
	 * Installed versionCode; it stays 0 if the package lookup fails, and then any answer with a
	 * positive versionCode counts as newer.
	 */
	private int curVersionCode;

	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;
	/** 下载进度（百分比） */
	private int progress;
	/**
	 * Formatted byte counts, downloaded so far and total, written by the download thread and
	 * joined as "so far/total" in the progress text.
	 */
	private String tmpFileSize;
	private String apkFileSize;
	private String apkFilePath;
	/** 取消下载 */
	private boolean interceptFlag;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新. The server is asked on a worker thread and the answer comes back on the UI thread.
	 * showWhenLatest: also tell the user when the app is already the newest, or when the check
	 * failed.
	 */
	public void checkAppUpdate(Context context, final boolean showWhenLatest) {
		this.mContext = context;
		getCurrentVersion();
		// Handler() binds to the calling thread's Looper, so checkAppUpdate must be called on the
		// UI thread for the answer to be handled there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what 1 means the server answered, and anything else carries an AppException. For
				// example, with version 5 installed, an answer of 6 opens the notice dialog, while
				// an answer of 5 only shows the "already newest" toast when showWhenLatest is set,
				// so a silent check stays quiet.
				if (msg.what == 1) {
					Update update = (Update) msg.obj;
					if (update.getError_code() != Result.RESULT_OK) {
						if (showWhenLatest) {
							UIHelper.ToastMessage(mContext, update.getMessage());
						}
					} else if (update.versionCode > curVersionCode) {
						mUpdate = update;
						showNoticeDialog();
					} else if (showWhenLatest) {
						UIHelper.ToastMessage(mContext, "您当前已经是最新版本");
					}
				} else if (showWhenLatest) {
					((AppException) msg.obj).makeToast(mContext);
				}
			}
		};
		// The application object must be an AppContext; the cast fails otherwise.
		final AppContext appContext = (AppContext) context.getApplicationContext();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = APIClient.checkVersion(appContext);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取当前客户端版本号
	 */
	private void getCurrentVersion() {
		try {
			curVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(mUpdate.updateLog);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download starts as soon as this dialog shows, with no further confirmation.
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 显示下载对话框 (update_progress) and start the download
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载新版本");

		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);

		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancel only raises the flag; the worker sees it before its next read, closes the
				// streams and deletes the partial file.
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		// A stray touch outside cannot hide the progress while the download goes on.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();

		downloadApk();
	}

	/**
	 * 下载apk to external storage on a worker thread; the progress and the end come back on the UI
	 * thread.
	 */
	private void downloadApk() {
		// Reset first, so that a flag left raised by an earlier cancelled download does not stop
		// this one at once.
		interceptFlag = false;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_UPDATE:
					// Shows whatever the worker last wrote; several queued ticks may show the same
					// values.
					mProgress.setProgress(progress);
					mProgressText.setText(tmpFileSize + "/" + apkFileSize);
					break;
				case DOWN_OVER:
					downloadDialog.dismiss();
					installApk();
					break;
				case DOWN_ERROR:
					downloadDialog.dismiss();
					((AppException) msg.obj).makeToast(mContext);
					break;
				}
			}
		};
		// Taken into finals before the thread starts, so the worker doesn't read mUpdate again
		// while it runs.
		final String downloadUrl = mUpdate.downloadUrl;
		// The path is <external storage>/symerix/Update/symerix_<versionName>.apk, for example
		// symerix_2.1.apk for versionName 2.1; an existing file of that name is overwritten.
		final File apkFile = new File(new File(Environment.getExternalStorageDirectory(), "symerix/Update"),
				"symerix_" + mUpdate.versionName + ".apk");
		apkFilePath = apkFile.getAbsolutePath();
		new Thread() {
			public void run() {
				try {
					// mkdirs also returns false when the folder already exists; the result is
					// ignored, and a real failure shows up as an IOException from
					// FileOutputStream.
					apkFile.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
					conn.connect();
					// -1 when the server sends no length; progress then stays 0 in the loop below.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					apkFileSize = Formatter.formatFileSize(mContext, length);

					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					// 点击取消就停止下载
					while (!interceptFlag && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// count * 100L keeps the product in long, so a file above about 21 MB
						// can't overflow int: 3,000,000 of 6,000,000 bytes gives 50.
						progress = length > 0 ? (int) (count * 100L / length) : 0;
						tmpFileSize = Formatter.formatFileSize(mContext, count);
						// One tick per block of up to 1 KB, so a large file queues many messages.
						handler.sendEmptyMessage(DOWN_UPDATE);
					}
					fos.close();
					is.close();
					conn.disconnect();
					// A cancelled download leaves no file and sends nothing, because the cancel
					// button has already dismissed the dialog.
					if (interceptFlag) {
						apkFile.delete();
					} else {
						handler.sendEmptyMessage(DOWN_OVER);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// AppException.io wraps the error so the handler can toast it like a failed
					// check.
					handler.sendMessage(handler.obtainMessage(DOWN_ERROR, AppException.io(e)));
				}
			}
		}.start();
	}

	/**
	 * 安装apk: hands the downloaded file to the package installer
	 */
	private void installApk() {
		File apkfile = new File(apkFilePath);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work even when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
