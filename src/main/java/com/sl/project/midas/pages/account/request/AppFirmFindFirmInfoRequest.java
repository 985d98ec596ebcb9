/*
 * Request parameters: an expressId string added to the inherited RequestBase fields.
 */
package com.sl.project.midas.pages.account.request;

import com.sl.project.midas.dataAccess.baseBean.requset.RequestBase;

public class AppFirmFindFirmInfoRequest extends RequestBase {
	public String expressId;
}
