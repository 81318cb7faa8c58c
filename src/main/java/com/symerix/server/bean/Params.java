/*
 * Plain holder for a params id, a comment id and a thumbnail picture string. All three are private
 * and reached only through getters and setters; the class has no parsing of its own.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

public class Params extends Entity {
	private String params_id;
	private String comment_id;
	private String thumbnail_pic;

	public String getParams_id() {
		return params_id;
	}

	public void setParams_id(String params_id) {
		this.params_id = params_id;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

}
