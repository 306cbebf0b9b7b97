/*
 * One application entry with a numeric id, a title, an image address, a link, a description and a
 * download address, each a plain field.
 */
package com.telvalix.shapp.entity;

/**
 * 应用广场里的一个应用。
 */
public class Application extends BaseVO {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the string ids in NewsVO and PictureVo, this id is an int and stays 0 until set.
	 */
	private int id;
	private String title;
	private String imageUrl;
	private String url;
	private String desc;
	private String downUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
