/*
 * Static helpers for size text, decoding an image from a content URI, short toasts, timestamps in
 * the yyyy-MM-dd HH:mm:ss form, mobile-number checks and waiting-time text.
 */
package com.rd.callcar.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// 文件大小显示为 B、KB、MB、GB
	public static String getStringSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		// Each unit starts at 1024 times the one before, so the scaled number is at least 1. For
		// example, 1536 bytes gives 1.50KB, while 500 gives 500B with no decimals.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			return BitmapFactory.decodeStream(context.getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Returns null when the URI cannot be opened, so callers must check before using the
			// bitmap.
			return null;
		}
	}

	public static void SToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static String getDate() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
	}

	// 手机号：1 开头的 11 位数字
	public static boolean isMobileNO(String mobile) {
		// Matches exactly 11 digits whose first is 1 and second is 3 to 9. A null argument throws.
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	// 订单已等待的时间
	public static String showTime(String ts) {
		Date date;
		try {
			date = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(ts);
		} catch (ParseException e) {
			return ts;
		}
		// Counts whole elapsed minutes, rounded down. For example, 150 minutes gives 已等待2小时, and
		// 1440 or more switches to days. Text that does not parse is returned unchanged.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return "已等待" + minutes + "分钟";
		} else if (minutes < 1440) {
			return "已等待" + minutes / 60 + "小时";
		}
		return "已等待" + minutes / 1440 + "天";
	}
}
