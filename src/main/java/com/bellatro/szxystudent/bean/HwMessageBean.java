/*
 * Serializable record of one homework message: a numeric id, a publish uuid, two names, a finish
 * date kept as text and a read flag, all with plain accessors.
 */
package com.bellatro.szxystudent.bean;

import java.io.Serializable;

/**
 * 作业消息
 */
public class HwMessageBean implements Serializable {
	private int id;
	private String publishUuid;
	private String relateName;
	private String publisherName;
	private String finishDate;
	/**
	 * An unset flag is false, so a new message counts as unread.
	 */
	private boolean read;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPublishUuid() {
		return publishUuid;
	}

	public void setPublishUuid(String publishUuid) {
		this.publishUuid = publishUuid;
	}

	public String getRelateName() {
		return relateName;
	}

	public void setRelateName(String relateName) {
		this.relateName = relateName;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
