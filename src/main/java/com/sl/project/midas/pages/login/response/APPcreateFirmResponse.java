/*
 * Response type whose only own field, data, is a string that starts empty instead of null.
 */
package com.sl.project.midas.pages.login.response;

import com.sl.project.midas.business.models.ResponseBase;

public class APPcreateFirmResponse extends ResponseBase {

	public String data = "";

}
