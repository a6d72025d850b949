/*
 * Lists the files in the RecordVideo folder on external storage and, for a tapped file, offers to
 * upload it or play it. The tapped index is kept in pos, which both dialog buttons and the upload
 * reply handler read. An upload is a multipart post with a timestamp and the file. When the server
 * returns result 0, the local file is deleted, removed from items, and the list is refreshed.
 */
package com.rd.bobo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rd.callcar.Util.FileScan;
import com.rd.callcar.Util.Util;
import com.rd.callcar.adapter.MyAdapter;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.entity.FileItem;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 文件选择页面
 * 
 *
 */
public class FileListActivity extends Activity {

	private ListView listView;
	private MyAdapter adapter;
	private List<FileItem> items;
	/**
	 * Index into items of the last tapped row. uploadHandler reads it when the reply arrives, so
	 * it must still name the uploaded file at that point.
	 */
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_list);
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "RecordVideo/");
		FileScan fileScan = new FileScan();
		items = fileScan.getFileListOnSys(file);
		listView = (ListView) findViewById(R.id.scroll);
		adapter = new MyAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pos = position;
				AlertDialog.Builder alert = new AlertDialog.Builder(FileListActivity.this);
				alert.setTitle("上传或播放录制视频").setMessage("是否上传或者录制视频！").setPositiveButton("上传视频", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						postFile(new File(items.get(pos).getPath()));
						
					}
				}).setNegativeButton("播放视频", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						paly(items.get(pos).getPath());
					}

				});
				alert.create().show();

			}
		});

	}

	private void postFile(File files) {

		List<FormBodyPart> formparts = new ArrayList<FormBodyPart>();
		try {
			formparts.add(new FormBodyPart("TIME", new StringBody(Util.getDate())));
			formparts.add(new FormBodyPart("file", new FileBody(files)));
			// Request 208 passes the stored user code under the query key moblie. Any exception
			// while building the parts or starting the post is only logged, so nothing changes on
			// screen.
			new HttpConnectionUtils(uploadHandler, true).postFile(NetConfig.loginUrl + "?param=208&moblie="
					+ BaseUtil.getUSerid(this), formparts);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Handler uploadHandler = new HttpHandler(this) {
		@Override
		protected void succeed(org.json.JSONObject jObject) {
			// Any non-zero result leaves both the file and the list untouched.
			if (jObject.optInt("result") != 0) {
				return;
			}
			File file = new File(items.get(pos).getPath());
			file.delete();
			items.remove(pos);
			adapter.notifyDataSetChanged();
		};
	};

	private void paly(String path) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "video/mp4");
		startActivity(intent);

	}

	public void back(View view) {
		finish();
		// The push-right animation is set right after finish so it applies to leaving this screen.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

}
