/*
 * Holds registration form values as public fields, including two File fields for uploaded images
 * and prices kept as strings rather than numbers.
 */
package com.sl.project.midas.pages.login.request;

import com.sl.project.midas.dataAccess.baseBean.requset.RequestBase;

import java.io.File;

public class RegisterRequest extends RequestBase {
	
	public String account;
	public String pwd;
	public String name;
	public String identityNo;
	public File photo;
	public String comany;
	public File picture;    //营业执照图片
	public String phone;
	public String city;
	public String basePrice; //基础价格
	public String extendPrice;//基础延长价格
	public String intro;
}
