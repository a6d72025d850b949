/*
 * Fills each order row with the route, the start time plus goods type, and a status word chosen by
 * orderFlag.
 */
package com.rd.callcar.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rd.bobo.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单列表
 */
public class HistoryAdapter extends JsonAdapter {
	/**
	 * Indexed by orderFlag, so 0 to 4 map to these five words. A missing flag reads as 0 through
	 * optInt, and any value outside the range leaves the status empty.
	 */
	private static final String[] FLAGS = { "待接单", "待上货", "运输中", "待评价", "已评价" };

	public HistoryAdapter(Context context, JSONArray array) {
		super(context, array, R.layout.orderlist_item);
	}

	@Override
	protected void bindView(View view, JSONObject object) {
		((TextView) view.findViewById(R.id.textView1)).setText(object
				.optString("startOrderAddress") + " → " + object.optString("endAddress"));
		((TextView) view.findViewById(R.id.textView2)).setText(object
				.optString("startTime") + " " + object.optString("goodstype"));
		int flag = object.optInt("orderFlag");
		((TextView) view.findViewById(R.id.textView3))
				.setText(flag >= 0 && flag < FLAGS.length ? FLAGS[flag] : "");
	}
}
