/*
 * Serializable data holder for a homework assignment in the same shape as HomeWorkBean. It differs
 * in three ways: the publisher id is a String, its items are NewHomeWorkDataListBean entries, and
 * it has no finished count. All fields are set and read through plain accessors with no
 * validation.
 */
package com.bellatro.szxystudent.bean;

import java.io.Serializable;
import java.util.List;

public class NewHomeWorkDataBean implements Serializable {
	private String title;
	private String publiserId;
	private String fmtStartDate;
	private String fmtFinishedDate;
	/**
	 * Typed as List rather than ArrayList, so any List implementation can be set; serializing this
	 * bean then also needs that list and its elements to be serializable.
	 */
	private List<NewHomeWorkDataListBean> microArray;
	private String publishMicroLessonId;
	private String subjectName;
	private String publisherName;

	public String getFmtFinishedDate() {
		return fmtFinishedDate;
	}

	public void setFmtFinishedDate(String fmtFinishedDate) {
		this.fmtFinishedDate = fmtFinishedDate;
	}
	public String getFmtStartDate() {
		return fmtStartDate;
	}

	public void setFmtStartDate(String fmtStartDate) {
		this.fmtStartDate = fmtStartDate;
	}

	public List<NewHomeWorkDataListBean> getMicroArray() {
		return microArray;
	}

	public void setMicroArray(List<NewHomeWorkDataListBean> microArray) {
		this.microArray = microArray;
	}

	public String getPubliserId() {
		return publiserId;
	}

	public void setPubliserId(String publiserId) {
		this.publiserId = publiserId;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getPublishMicroLessonId() {
		return publishMicroLessonId;
	}

	public void setPublishMicroLessonId(String publishMicroLessonId) {
		this.publishMicroLessonId = publishMicroLessonId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


}
