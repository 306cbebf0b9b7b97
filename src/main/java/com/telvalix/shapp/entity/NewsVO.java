/*
 * Plain holder for one saved item: four string fields with a getter and setter each and no checks.
 */
package com.telvalix.shapp.entity;

/**
 * 收藏的一条内容：id、标题、地址和类别名。
 */
public class NewsVO extends BaseVO {

	/**
	 * Fixed version id for Java serialization, like the other value classes here.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String url;
	private String typeName;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
