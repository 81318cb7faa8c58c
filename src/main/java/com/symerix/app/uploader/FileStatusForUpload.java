/*
 * Holds one file's upload record as public fields that match the upload_info columns, apart from
 * the paid flag; toString lists every field.
 */
package com.symerix.app.uploader;

import com.symerix.app.bean.Entity;

public class FileStatusForUpload extends Entity {

	public String filePath;// 文件路径
	public String fileSize;// 文件大小
	public String fileUserID;// 用户ID
	public String fileDIYGoodsID;// 自制商品ID
	public String fileOrderDate;// 订单日期
	/**
	 * Read back as true only when the stored value is 1.
	 */
	public boolean fileIsUploaded;// 是否被上传成功

	@Override
	public String toString() {
		return "FileInfoForUpload [filePath=" + filePath + ", fileSize="
				+ fileSize + ", fileUserID=" + fileUserID + ", fileDIYGoodsID="
				+ fileDIYGoodsID + ", fileOrderDate=" + fileOrderDate
				+ ", fileIsUploaded=" + fileIsUploaded + "]";
	}

}
