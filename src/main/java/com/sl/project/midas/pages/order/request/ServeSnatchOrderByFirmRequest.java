/*
 * Carries the order id, courier id and courier position for taking an order; coordinates are kept
 * as strings.
 */
package com.sl.project.midas.pages.order.request;

import com.sl.project.midas.dataAccess.baseBean.requset.RequestBase;

public class ServeSnatchOrderByFirmRequest extends RequestBase{

    public String orderId; // 订单代码
    public String expressId;  // 快递员代码
    public String expressLon; // 经度
    public String expressLat; // 纬度
}
