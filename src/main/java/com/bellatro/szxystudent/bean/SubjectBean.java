/*
 * Serializable holder for one subject name with a plain getter and setter.
 */
package com.bellatro.szxystudent.bean;

import java.io.Serializable;

/**
 * 学科
 */
public class SubjectBean implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
