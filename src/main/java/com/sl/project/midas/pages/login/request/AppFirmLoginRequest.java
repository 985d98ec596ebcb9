/*
 * Carries the account and password fields of a firm login request.
 */
package com.sl.project.midas.pages.login.request;

import com.sl.project.midas.dataAccess.baseBean.requset.RequestBase;

public class AppFirmLoginRequest extends RequestBase {

	
	public String account;
	public String pwd;
	
}
