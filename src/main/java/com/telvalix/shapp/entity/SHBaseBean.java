/*
 * Declares nothing but its own serialization version, giving response types a shared BaseVO-based
 * parent.
 */
package com.telvalix.shapp.entity;

/**
 * 接口返回数据的基类
 */
public class SHBaseBean extends BaseVO {

	private static final long serialVersionUID = 1L;
}
