/*
 * Gives every subclass a toJSONString that renders the instance's fields as JSON through Gson.
 */
package com.telvalix.shapp.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String toJSONString() {
		return new Gson().toJson(this);
	}
}
