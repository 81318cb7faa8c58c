/*
 * Plain holder for an upload position, total, progress and failure count.
 */
package com.symerix.app.uploader;

import com.symerix.app.bean.Entity;

public class UpdateData extends Entity{
	public int index;
	public int total_num;
	public int progress;
	public int fail_num;
}
