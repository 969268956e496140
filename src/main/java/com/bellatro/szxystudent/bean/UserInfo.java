/*
 * Serializable record of the logged-in user: an id, a name and a head image URL.
 */
package com.bellatro.szxystudent.bean;

import java.io.Serializable;

/**
 * 登录返回的用户信息，字段名即服务器json的键名。
 */
public class UserInfo implements Serializable {
	/**
	 * StudyFragment sends this value as the user id when it requests the study list.
	 */
	private String webUserId;
	private String name;
	private String headUrl;

	public String getWebUserId() {
		return webUserId;
	}

	public void setWebUserId(String webUserId) {
		this.webUserId = webUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
