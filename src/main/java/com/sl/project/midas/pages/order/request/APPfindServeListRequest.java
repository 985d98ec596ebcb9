/*
 * Holds the courier id, status filter and paging values for an order list request; fields are
 * public and set directly.
 */
package com.sl.project.midas.pages.order.request;

import com.sl.project.midas.dataAccess.baseBean.requset.RequestBase;

public class APPfindServeListRequest extends RequestBase{

    public String expressId;
    public String status;
    public int pageNo;
    public int pageSize;
}
