/*
 * Holds one chat message as nine strings, timestamps, lengths and flags included, all kept as
 * text. Only msg, status, contentType and progressing can change after construction.
 */
package com.sl.project.midas.im.model;

/**
 * 聊天消息，字段顺序同msg表的列
 */
public class Msg {

	private String msgid;
	private String chatroom;
	/** "IN"或"OUT" */
	private String type;
	/** 文字，或图片、语音的地址 */
	private String msg;
	/** 时间，毫秒数的文字 */
	private String date;
	/** read、unread或error */
	private String status;
	/** text、pic或audio */
	private String contentType;
	private String contentLength;
	/** "true"时正在发送 */
	private String progressing;

	/**
	 * Arguments come in the same order as the fields, so a row read column by column can be passed
	 * straight through.
	 */
	public Msg(String msgid, String chatroom, String type, String msg, String date, String status,
			String contentType, String contentLength, String progressing) {
		this.msgid = msgid;
		this.chatroom = chatroom;
		this.type = type;
		this.msg = msg;
		this.date = date;
		this.status = status;
		this.contentType = contentType;
		this.contentLength = contentLength;
		this.progressing = progressing;
	}

	/**
	 * Copies all nine fields into a new object; since strings are immutable, a later setStatus or
	 * setMsg on the copy leaves the original as it was.
	 */
	public Msg(Msg other) {
		this(other.msgid, other.chatroom, other.type, other.msg, other.date, other.status,
				other.contentType, other.contentLength, other.progressing);
	}

	public String getMsgid() {
		return msgid;
	}

	public String getChatroom() {
		return chatroom;
	}

	public String getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentLength() {
		return contentLength;
	}

	public String getProgressing() {
		return progressing;
	}

	public void setProgressing(String progressing) {
		this.progressing = progressing;
	}
}
