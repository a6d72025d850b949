/*
 * Stores a city name under the key city through BaseUtil.SaveBegin.
 */
package com.rd.callcar.json;

import android.content.Context;

import com.rd.bobo.BaseUtil;

public class getJson {

	// 保存定位到的城市
	public static void SaveCity(Context context, String city) {
		BaseUtil.SaveBegin(context, "city", city);
	}
}
