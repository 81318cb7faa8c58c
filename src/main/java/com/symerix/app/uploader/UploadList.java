/*
 * Shared upload state for broadcasts: one SingleData per file, a failure count, a 1-based current
 * position and a message.
 */
package com.symerix.app.uploader;

import com.symerix.app.bean.Entity;

import java.util.ArrayList;
import java.util.List;

public class UploadList extends Entity{

	public List<SingleData> upList = new ArrayList<SingleData>();
	public int fail_num = 0;
	public int index = 0;
	public String message = "";
    
	
}
