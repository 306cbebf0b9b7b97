/*
 * Plain holder of three string fields behind getters and setters.
 */
package com.telvalix.shapp.entity;

/**
 * 图片项：id（数字字符串，用作视图id）、标题、图片地址。
 */
public class PictureVo extends BaseVO {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text, so a numeric view id must be parsed from it, and ViewUtil.strToInt turns bad
	 * input into 0.
	 */
	private String id;
	private String title;
	private String imageUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
