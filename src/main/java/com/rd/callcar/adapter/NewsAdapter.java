/*
 * Binds each notice object's title and ts strings to the two text views of a news row. Missing
 * keys show as empty text because optString falls back to "".
 */
package com.rd.callcar.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rd.bobo.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告列表
 */
public class NewsAdapter extends JsonAdapter {

	public NewsAdapter(Context context, JSONArray array) {
		super(context, array, R.layout.news_list_item);
	}

	@Override
	protected void bindView(View view, JSONObject object) {
		((TextView) view.findViewById(R.id.textView1)).setText(object.optString("title"));
		((TextView) view.findViewById(R.id.textView2)).setText(object.optString("ts"));
	}
}
