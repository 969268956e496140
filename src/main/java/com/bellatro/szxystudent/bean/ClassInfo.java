/*
 * Serializable holder for one class name with a plain getter and setter.
 */
package com.bellatro.szxystudent.bean;

import java.io.Serializable;

/**
 * 学生所在班级
 */
public class ClassInfo implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
