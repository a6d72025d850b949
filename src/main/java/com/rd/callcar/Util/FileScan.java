/*
 * Walks a file or directory tree depth-first and adds a FileItem, holding the absolute path and a
 * formatted size, to the instance list for each existing non-directory file. getFileListOnSys
 * starts a fresh list before each walk. The recursive helper appends to that list and returns it.
 */
package com.rd.callcar.Util;

import android.util.Log;

import com.rd.callcar.entity.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileScan {
	private static final String TAG = "FileScan";

	private List<FileItem> items = new ArrayList<FileItem>();

	public List<FileItem> getFileListOnSys(File files) {
		List<FileItem> result = null;
		Log.i(TAG, files.getPath());
		items = new ArrayList<FileItem>();
		HashMap<String, String> fileList = new HashMap<String, String>();
		result = getFileList(files, fileList);
		return result;
	}

	private List<FileItem> getFileList(File files,
			HashMap<String, String> fileList) {
		if (files.isDirectory()) {
			File[] list = files.listFiles();
			// An unreadable directory yields a null listing. For the root this makes the whole
			// call return null; deeper down the recursive result is ignored, so only that subtree
			// is skipped.
			if (list == null) {
				return null;
			}
			for (int i = 0; i < list.length; i++) {
				getFileList(list[i], fileList);
			}
		} else if (files.exists()) {
			Log.i(TAG, files.getAbsolutePath());
			String filePath = files.getAbsolutePath();
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			FileItem item = new FileItem();
			item.setPath(filePath);
			item.setSize(Util.getStringSize(files.length()));
			items.add(item);

		}
		return items;
	}
}
