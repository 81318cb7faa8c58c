/*
 * Parcelable snapshot of upload status that can be passed in an Intent or Bundle: a flag, counts,
 * a percent, a cover, a row, failures and a message. writeToParcel and CREATOR must handle the
 * seven fields in the same order and with matching types, because a Parcel is read back by
 * position, not by name.
 */
package com.symerix.app.uploader;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadData implements Parcelable {
	public int isuploading = 1;
	public int upload_num = 0;
	public int upload_percent = 0;
	public String upload_cover;
	public int upload_row = 0;
	public int upload_fail_num = 0;
	public String msg;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isuploading);
		dest.writeInt(upload_num);
		dest.writeInt(upload_percent);
		dest.writeString(upload_cover);
		dest.writeInt(upload_row);
		dest.writeInt(upload_fail_num);
		dest.writeString(msg);
	}

	/**
	 * Android requires a static field with this name and uses it to rebuild instances from a
	 * Parcel.
	 */
	public static final Creator<UploadData> CREATOR = new Creator<UploadData>() {
		@Override
		public UploadData createFromParcel(Parcel source) {
			UploadData data = new UploadData();
			data.isuploading = source.readInt();
			data.upload_num = source.readInt();
			data.upload_percent = source.readInt();
			data.upload_cover = source.readString();
			data.upload_row = source.readInt();
			data.upload_fail_num = source.readInt();
			data.msg = source.readString();
			return data;
		}

		@Override
		public UploadData[] newArray(int size) {
			return new UploadData[size];
		}
	};
}
