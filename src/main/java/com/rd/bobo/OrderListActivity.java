/*
 * Lists the user's order history page by page, in the same flow as the news list. Starting or
 * pulling to refresh resets pageNo to 1 with a new jsonArray and HistoryAdapter, and load-more
 * increments pageNo. In both cases getData posts param 202 with the user code, and handler appends
 * the reply's rows to jsonArray. A reply shorter than pageSize turns off further paging. Tapping a
 * row hands that order's JSON to OrderTJActivity and closes this list.
 */
package com.rd.bobo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rd.callcar.adapter.HistoryAdapter;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;
import com.rd.callcar.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private OrderListActivity activity = this;
	private XListView mListView;  
	private Handler mHandler;	
	private TextView et;
    private HistoryAdapter adapter;
    JSONArray jsonArray;
	private int pageSize = 15; // 初始pageSize为15
	private int pageNo = 1; // 初始pageNo为1
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_list);
		mHandler = new Handler();
		mListView = (XListView) findViewById(R.id.xListView);
		et = (TextView) findViewById(R.id.et);
		mListView.setXListViewListener(xListViewListener);
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(activity);
	}
	
	@Override
    protected void onStart() {
    	super.onStart();
		pageNo = 1;
		// The new array must exist before getData and the adapter, since handler appends to
		// whatever jsonArray refers to when the reply arrives.
		jsonArray = new JSONArray();
		getData();
        adapter = new HistoryAdapter(activity, jsonArray);
        mListView.setAdapter(adapter);
	}
	/**
	 * 刷新操作
	 */
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					pageNo = 1;
					jsonArray = new JSONArray();
					getData();
					adapter = new HistoryAdapter(activity, jsonArray);
					mListView.setAdapter(adapter);
					onLoad();
				}
			}, 1000);

		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Only the page number advances. Rows already in jsonArray stay, and the next
					// page is appended after them.
					pageNo += 1;
					getData();
					onLoad();
				}
			}, 1000);
		}
	};

	/**
	 * 封装加载更多和刷新成功之后的不同方法。
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date().toLocaleString());
	}

	Handler handler = new HttpHandler(activity) {

		protected void succeed(org.json.JSONObject jObject) {
			int result = jObject.optInt("result");
			JSONArray jsonarray = jObject.optJSONArray("info");
			if (result == 0) {

				for (int i = 0; i < jsonarray.length(); i++) {

					jsonArray.put(jsonarray.optJSONObject(i));
				
				}
				
				adapter.notifyDataSetChanged();
			}else {
				et.setVisibility(View.VISIBLE);
			}
			// With pageSize 15, a reply of exactly 15 rows enables load-more. Fewer rows, no rows
			// or no "info" array disables both load-more and pull-refresh.
			if (jsonarray == null || jsonarray.length() == 0 || jsonarray.length() < pageSize) {
				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}

		}
	};
	
	/**
	 * 数组里取数据,取历史
	 */
	private void getData (){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("param", "202"));
		// The value from BaseUtil.getUSerid is sent as "usercode" with every page request.
		nameValuePairs.add(new BasicNameValuePair("usercode", BaseUtil
				.getUSerid(activity)));
		nameValuePairs.add(new BasicNameValuePair("pageNo", String
				.valueOf(pageNo)));
		nameValuePairs.add(new BasicNameValuePair("pageSize", String
				.valueOf(pageSize)));
            // Page 1 passes true to HttpConnectionUtils and later pages pass false; the request
            // fields are otherwise identical.
            if(pageNo == 1){
    		    new HttpConnectionUtils(handler, true).post(NetConfig.loginUrl, nameValuePairs);
            }else{
                new HttpConnectionUtils(handler, false).post(NetConfig.loginUrl, nameValuePairs);
            }
	}
	
	public void GoBack(View view){
		finish();
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted by one, so list position 1 maps to array index 0. The chosen
		// order goes to OrderTJActivity as a JSON string under "json".
		JSONObject object = jsonArray.optJSONObject(position-1);
		Intent intent = new Intent(activity,OrderTJActivity.class);
		intent.putExtra("json", object.toString());
		startActivity(intent);
		// finish ends this activity right after launching OrderTJActivity, so this list is not
		// kept beneath it.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
