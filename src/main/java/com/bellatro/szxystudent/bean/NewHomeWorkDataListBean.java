package com.bellatro.szxystudent.bean;

import java.io.Serializable;

/**
 * NewHomeWorkDataBean.microArray 的元素类型
 */
public class NewHomeWorkDataListBean implements Serializable {
}
