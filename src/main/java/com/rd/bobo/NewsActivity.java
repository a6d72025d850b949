/*
 * Shows a paged news list. Each start or pull-to-refresh resets to page 1 with an empty jsonArray
 * and a new NewsAdapter, and each load-more bumps pageNo. In both cases getData posts the page
 * request, and its reply reaches handler. handler appends the returned "info" items into the
 * shared jsonArray, refreshes the adapter and uses the page length to decide whether more pages
 * can be pulled. Tapping a row opens NewsDetaile with the row's "newsUrl" appended to
 * NetConfig.load.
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

import com.rd.callcar.adapter.NewsAdapter;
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

public class NewsActivity extends Activity implements AdapterView.OnItemClickListener {

    private NewsActivity activity = this;
    XListView mListView;
    Handler mHandler;
    TextView et;
    NewsAdapter adapter;
    JSONArray jsonArray;
    /**
     * pageSize is sent with each request and is also compared against each reply's length to
     * decide whether another page can exist.
     */
    private int pageSize = 15; // 初始pageSize为15
    private int pageNo = 1; // 初始pageNo为1
    App app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_list);
        app = (App) getApplication();
        mHandler = new Handler();
        mListView = (XListView) findViewById(R.id.xListView);
        et = (TextView) findViewById(R.id.et);
        mListView.setXListViewListener(xListViewListener);
        // Load-more starts off; handler turns it on only after a full page arrives.
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(activity);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
		pageNo = 1;
		// A fresh array is created before getData so the reply appends to an empty list. The
		// adapter built next wraps this same array object, which is why handler's puts show up
		// after notifyDataSetChanged.
		jsonArray = new JSONArray();
		getData();
        adapter = new NewsAdapter(activity, jsonArray);
        mListView.setAdapter(adapter);
	}

    /**
     * 刷新操作
     */
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // Both actions run after a 1000 ms delay on mHandler. onLoad then stops the list's
            // refresh and load-more indicators and stamps the current time.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pageNo = 1;
                    jsonArray = new JSONArray();
                    getData();
                    adapter = new NewsAdapter(activity, jsonArray);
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
                    // Only pageNo changes here. The existing jsonArray and adapter are kept, so
                    // the next page is appended below the rows already shown; for example, page 2
                    // adds items 16–30 after the first 15.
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
            } else {
                et.setVisibility(View.VISIBLE);
            }
            // With pageSize 15, a reply of 15 items enables load-more. A reply of 14 items, zero
            // items or no "info" array disables both load-more and pull-refresh.
            if (jsonarray == null || jsonarray.length() == 0 || jsonarray.length() < pageSize) {
                mListView.setPullLoadEnable(false);
                mListView.setPullRefreshEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }

        }
    };

    /**
     * 分页请求新闻列表
     *
     */
    private void getData() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("param", "203"));
        nameValuePairs.add(new BasicNameValuePair("pageNo", String
                .valueOf(pageNo)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String
                .valueOf(pageSize)));
        // The only difference between first and later pages is the boolean passed to
        // HttpConnectionUtils: true for page 1, false otherwise.
        if (pageNo == 1) {
            new HttpConnectionUtils(handler, true).post(NetConfig.loginUrl,
                    nameValuePairs);
        } else {
            new HttpConnectionUtils(handler, false).post(NetConfig.loginUrl,
                    nameValuePairs);
        }
    }

    public void GoBack(View view) {
        finish();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is reduced by one before indexing jsonArray, so list position 1
        // reads array index 0.
        JSONObject jsonObject = jsonArray.optJSONObject(position - 1);
        Intent intent = new Intent(activity, NewsDetaile.class);
        // The detail URL is NetConfig.load followed by the item's "newsUrl" string, handed to
        // NewsDetaile under the "loadUrl" extra.
        String newsUrls = NetConfig.load + jsonObject.optString("newsUrl");
        intent.putExtra("loadUrl", newsUrls);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
