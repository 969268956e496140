/*
 * Contract for beans that convert themselves to and from JSON strings.
 */
package com.bellatro.szxystudent.basemodel;

/**
 * 网络数据交互基类
 */
public interface Basic<T> {

	public void fromJson(String jsonStr,Class<?> classT);

	public String toJson(Class<T> classT);

}
