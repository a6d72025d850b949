/*
 * Wraps a captured still file and reports its name, plus a readable size taken from the file's
 * current length on each call.
 */
package com.rd.callcar.adapter;

import com.rd.callcar.Util.Util;

import java.io.File;

/**
 * 录像时的截图
 */
public class Image {
	private File file;

	public Image(File file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public String getSize() {
		return Util.getStringSize(file.length());
	}

	public File getFile() {
		return file;
	}
}
