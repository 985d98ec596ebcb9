/*
 * Plain serializable holder for one pushed order's fields, each kept as a string.
 */
package com.sl.project.midas.pages.map.model;

import java.io.Serializable;

/**
 * 推送来的订单消息
 */
public class OrderMsg implements Serializable {

	public String content;
	/** 用户手机号 */
	public String mdn;
	public String address;
	/** "1"时显示content */
	public String type;
	public String orderId;
}
