/*
 * Plain holder for a file path and its size text, already formatted, as shown by the video list.
 */
package com.rd.callcar.entity;

public class FileItem {
	private String path;
	private String size;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
