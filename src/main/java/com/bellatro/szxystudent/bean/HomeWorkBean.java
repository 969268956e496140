/*
 * Serializable data holder for one homework assignment: title, publisher id and name, formatted
 * start and finish dates, subject, finished count, a lesson id, and a list of inner items. Each
 * item has an id, a title, a URL, a thumbnail URL, an md5 value, a formatted last-play time and a
 * finished flag. Fields are only read and written through plain getters and setters.
 */
package com.bellatro.szxystudent.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeWorkBean implements Serializable {
	private String title;
	/**
	 * Kept as an int here, while NewHomeWorkDataBean holds the same field as a String.
	 */
	private int publiserId;
	private String fmtStartDate;
	private String fmtFinishedDate;
	/**
	 * Holds instances of the non-static inner class, so each element must be created through an
	 * enclosing HomeWorkBean instance.
	 */
	private ArrayList<WeikeInnerBean> microArray;
	private String publishMicroLessonId;
	private String subjectName;
	private int finishedCount;
	private String publisherName;

	public String getFmtStartDate() {
		return fmtStartDate;
	}

	public void setFmtStartDate(String fmtStartDate) {
		this.fmtStartDate = fmtStartDate;
	}

	public String getFmtFinishedDate() {
		return fmtFinishedDate;
	}

	public void setFmtFinishedDate(String fmtFinishedDate) {
		this.fmtFinishedDate = fmtFinishedDate;
	}

	public String getPublishMicroLessonId() {
		return publishMicroLessonId;
	}

	public void setPublishMicroLessonId(String publishMicroLessonId) {
		this.publishMicroLessonId = publishMicroLessonId;
	}

	public int getPubliserId() {
		return publiserId;
	}

	public void setPubliserId(int publiserId) {
		this.publiserId = publiserId;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public int getFinishedCount() {
		return finishedCount;
	}

	public void setFinishedCount(int finishedCount) {
		this.finishedCount = finishedCount;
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

	public ArrayList<WeikeInnerBean> getMicroArray() {
		return microArray;
	}

	public void setMicroArray(ArrayList<WeikeInnerBean> microArray) {
		this.microArray = microArray;
	}

	/**
	 * Non-static inner class: every item keeps a reference to its enclosing HomeWorkBean, so
	 * serializing an item also serializes that outer bean.
	 */
	public class WeikeInnerBean implements Serializable {
		private String id;
		private int finishedFlag;
		private String title;
		private String httpUrl;
		private String thumbUrl;
		private String md5;
		/**
		 * Stored as an already formatted string, like the outer date fields; no parsing happens
		 * here.
		 */
		private String formatLastPlayTime;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getHttpUrl() {
			return httpUrl;
		}

		public void setHttpUrl(String httpUrl) {
			this.httpUrl = httpUrl;
		}

		public String getThumbUrl() {
			return thumbUrl;
		}

		public void setThumbUrl(String thumbUrl) {
			this.thumbUrl = thumbUrl;
		}

		public String getMd5() {
			return md5;
		}

		public void setMd5(String md5) {
			this.md5 = md5;
		}

		public String getFormatLastPlayTime() {
			return formatLastPlayTime;
		}

		public void setFormatLastPlayTime(String formatLastPlayTime) {
			this.formatLastPlayTime = formatLastPlayTime;
		}

		public int getFinishedFlag() {
			return finishedFlag;
		}

		public void setFinishedFlag(int finishedFlag) {
			this.finishedFlag = finishedFlag;
		}
	}
}
