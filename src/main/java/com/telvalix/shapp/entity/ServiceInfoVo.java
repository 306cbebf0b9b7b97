/*
 * Holds one service entry: string id, title, image, link and type, plus the ints requestid and
 * imgtype, which start at 0. Every field except imgtype has a setter. imgtype is only read here,
 * so it changes only when Gson fills the object from JSON, because Gson writes fields directly.
 */
package com.telvalix.shapp.entity;

/**
 * 服务项：标题、图标（网址或drawable编号）、链接地址；也以Gson存入缓存文件。
 */
public class ServiceInfoVo extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String img;
	private String url;
	private String type;
	private int requestid;
	private int imgtype;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getRequestid() {
		return requestid;
	}

	public void setRequestid(int requestid) {
		this.requestid = requestid;
	}

	public int getImgtype() {
		return imgtype;
	}
}
