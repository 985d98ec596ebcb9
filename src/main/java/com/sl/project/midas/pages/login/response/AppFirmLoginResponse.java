/*
 * Firm login response: the nested UserLogin bean holds the account profile, prices, counters and
 * device fields, and data carries one instance of it.
 */
package com.sl.project.midas.pages.login.response;

import com.sl.project.midas.business.models.ResponseBase;

public class AppFirmLoginResponse extends ResponseBase {

	public static class UserLogin {

		/**
		 * String fields start as empty strings, so an unset field reads as "" instead of null; the
		 * numeric fields stay at zero.
		 */
		public String id = "";
		public String account = "";
		public String pwd = "";
		public String name = "";
		public int status; 
		public double balance;
		public String identityNo = "";
		public String company = "";
		public int grade;
		public String photoUrl = "";
		public String pictureUrl = "";
		public String phone = "";
		public String city = "";
		public double basePrice;
		public double extendPrice;
		public String intro = "";
		public int orderNum ;
		public long createTime;
		
		public String bdUserId = "";
		public String bdChnId = "";
		public int deviceType;

		public UserLogin() {
			super();
		}

	}

	/**
	 * Not initialised here, so it stays null until it is assigned.
	 */
	public UserLogin data;
	
}
