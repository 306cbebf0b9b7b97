/*
 * Holds the details of one application as plain fields, each with a getter and a setter. The
 * fields cover identity, description, type, size, developer and company, update time, version,
 * platform, a warning, a logo address and a list of image strings. No value is checked or
 * converted, so size, update time and version stay exactly the text they were set to.
 */
package com.telvalix.shapp.entity;

import java.util.List;

/**
 * 应用详情。
 */
public class AppDetailsVo extends BaseVO {

	/**
	 * A fixed version id keeps serialized copies readable after compatible field changes, instead
	 * of depending on a hash computed from the class.
	 */
	private static final long serialVersionUID = 1L;

	private String appId;
	private String name;
	private String appDesc;
	private String type;
	private String size;
	private String developer;
	private String updateTime;
	private String version;
	private String platform;
	private String warning;
	private String logoUrl;
	private String company;
	private List<String> imgList;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public List<String> getImgList() {
		return imgList;
	}

	/**
	 * The list is kept by reference, not copied, so later changes the caller makes to it show
	 * through getImgList.
	 */
	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
}
