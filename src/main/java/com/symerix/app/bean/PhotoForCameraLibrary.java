/*
 * Carries the file path that CameraLibraryAdapter hands to its loader, together with a picked flag
 * that callers set and read. The path starts as null and the flag as false.
 */
package com.symerix.app.bean;

/**
 * One photo of the camera folder, with whether the user picked it.
 */
public class PhotoForCameraLibrary extends Entity {
	private String original_photo_path;
	private boolean selected;

	public PhotoForCameraLibrary() {
	}

	public String getOriginal_photo_path() {
		return original_photo_path;
	}

	public void setOriginal_photo_path(String original_photo_path) {
		this.original_photo_path = original_photo_path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
