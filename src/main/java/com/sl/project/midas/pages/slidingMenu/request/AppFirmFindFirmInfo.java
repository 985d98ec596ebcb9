/*
 * Request payload that adds one public expressId field to RequestBase.
 */
package com.sl.project.midas.pages.slidingMenu.request;

import com.sl.project.midas.dataAccess.baseBean.requset.RequestBase;

/**
 * 查找企业信息的请求
 */
public class AppFirmFindFirmInfo extends RequestBase {

    public String expressId;

}
