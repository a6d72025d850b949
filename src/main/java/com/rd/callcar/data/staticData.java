/*
 * Returns the five settings menu labels as a new list on each call, so callers never alter the
 * shared array.
 */
package com.rd.callcar.data;

import java.util.ArrayList;
import java.util.List;

public class staticData {
	private static String[] Setting = { "我的订单", "我的公告", "游戏中心", "个人设置", "退出应用" };

	public static List<String> getSettingList() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < Setting.length; i++) {
			list.add(Setting[i]);
		}
		return list;
	}
}
