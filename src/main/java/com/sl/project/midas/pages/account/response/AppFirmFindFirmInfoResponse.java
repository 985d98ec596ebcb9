package com.sl.project.midas.pages.account.response;

public class AppFirmFindFirmInfoResponse {
	/**
	 * Stays null unless set, so code reading data fields must check it first.
	 */
	public MerchantInfo data;
	public class MerchantInfo{
		/**
		 * Strings start empty and numbers at zero, so an unset string reads as "" rather than
		 * null.
		 */
		public String id = "";
		public String account = "";// U?	条件必须	账号，用于登录
		public String name = "";//	U?	必须字段	用户姓名
		public String phone = "";//	U?	必须字段	联系电话
		public String firmType = "";//	U?	必须字段	商户类别
		public String licenseCode = "";//	U?	选填字段	营业执照号
		public String province = "";//	省市区
		public String city = "";
		public String cityZone = "";
		public String address = "";//	U?	选填字段	地址描述
		public String firmDesc = "";//	U?	选填字段	商户简要说明
		public String firmDetail = "";//	U?	选填字段	商户详细描述
		public String picUrl = "";//	U?	选填字段	商户图片地址
		public double balance;//	U?		当前的账号余额，单位元
		public String isRecomm = "";//	U?		是否在列表中推荐
		public String isTop = "";//	U?		是否首页推荐
		public String agentId = "";//	U		转介绍来源用户的UID
		public int currentPoint;//	U		当前的积分
		public double shareProfit;//	U		分享的积分
		public String status = "";// 	U?		账号当前的状态
	}
}
