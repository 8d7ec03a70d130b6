/*
 * Mutable record of one push message, mirroring the message table's columns: id, title, content,
 * integer status, extra text and time. Each field has a getter and setter. Status stays 0 until
 * set, and toString lists all six fields in bracket form.
 */
package com.mirario.ecampuspay.service;

/**
 * 推送消息记录
 */
public class NotificationRecord {
	private String msgId;
	private String title;
	private String content;
	private int status;
	private String extra;
	private String time;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "NotificationRecord [msgId=" + msgId + ", title=" + title + ", content=" + content
				+ ", status=" + status + ", extra=" + extra + ", time=" + time + "]";
	}
}
