/*
 * Serializable wrapper holding a list of HomeWorkBean entries in unStudyList, exposed through a
 * getter and setter.
 */
package com.bellatro.szxystudent.bean;

import java.io.Serializable;
import java.util.List;

public class NewHomeWorkBean implements Serializable {
    private List<HomeWorkBean> unStudyList;

    public List<HomeWorkBean> getUnStudyList() {
        return unStudyList;
    }

    public void setUnStudyList(List<HomeWorkBean> unStudyList) {
        this.unStudyList = unStudyList;
    }
}
