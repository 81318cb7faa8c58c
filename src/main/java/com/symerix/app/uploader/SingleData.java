/*
 * Upload row for one file: path, progress, and in-progress and finished flags.
 */
package com.symerix.app.uploader;

import com.symerix.app.bean.Entity;

public class SingleData extends Entity {
	public boolean isUploading = false;
	public boolean isUploaded = false;;
	public int progress = 0;
	public String path;
}
