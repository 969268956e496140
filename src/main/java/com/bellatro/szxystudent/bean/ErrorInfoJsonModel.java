/*
 * Serializable pair of text fields, detail and msg, each with a plain getter and setter.
 */
package com.bellatro.szxystudent.bean;

import java.io.Serializable;

/**
 * 服务器返回错误或json解析出错时的信息
 */
public class ErrorInfoJsonModel implements Serializable {
	private String detail;
	private String msg;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
