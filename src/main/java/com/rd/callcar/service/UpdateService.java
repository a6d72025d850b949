/*
 * Started service that downloads an installer package to external storage on a worker thread.
 * onStartCommand posts a download notification and starts the thread. download copies the stream
 * to Bobo.apk, then posts finished to the main-thread handler. finished updates the same
 * notification with success or failure, opens the package installer on success, and stops the
 * service.
 */
package com.rd.callcar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.rd.bobo.R;
import com.rd.callcar.config.NetConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载新版本安装包，下载完成后打开安装界面
 */
public class UpdateService extends Service {
	private static final int NOTIFY_ID = 0;
	private NotificationManager manager;
	private Notification.Builder builder;
	/**
	 * Created on the main thread along with the service, so finished runs there rather than on the
	 * download thread.
	 */
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(intent.getIntExtra("titleId", R.string.app_name)))
				.setContentText("正在下载...");
		manager.notify(NOTIFY_ID, builder.build());
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
		// The service is not recreated if the system kills it, so an interrupted download is not
		// resumed.
		return START_NOT_STICKY;
	}

	private void download() {
		final File file = new File(Environment.getExternalStorageDirectory(), "Bobo.apk");
		boolean done = false;
		try {
			InputStream in = new URL(NetConfig.load + "Buss/Bobo.apk").openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			// done becomes true only after the whole stream is written and both streams are
			// closed. Any IOException leaves it false.
			done = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		final boolean succeed = done;
		handler.post(new Runnable() {
			@Override
			public void run() {
				finished(file, succeed);
			}
		});
	}

	private void finished(File file, boolean succeed) {
		builder.setContentText(succeed ? "下载完成，请安装" : "下载失败");
		manager.notify(NOTIFY_ID, builder.build());
		if (succeed) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		}
		stopSelf();
	}
}
