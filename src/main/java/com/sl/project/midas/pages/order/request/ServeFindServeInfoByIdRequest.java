/*
 * Carries the single order id used to look up one order's details.
 */
package com.sl.project.midas.pages.order.request;

import com.sl.project.midas.dataAccess.baseBean.requset.RequestBase;

public class ServeFindServeInfoByIdRequest extends RequestBase{

    public String orderId;
}
