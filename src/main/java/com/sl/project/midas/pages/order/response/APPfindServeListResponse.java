/*
 * Response body for the order list call: a list of entries, each a serializable record with user,
 * courier, location, status, message and time fields.
 */
package com.sl.project.midas.pages.order.response;

import com.sl.project.midas.business.models.ResponseBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class APPfindServeListResponse extends ResponseBase{

    /**
     * Starts as an empty list, so readers see an empty list rather than null unless it is
     * replaced.
     */
    public List<Datum> data = new ArrayList<Datum>();

    public static class Datum implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * String fields default to empty strings, but content is left null, and the numeric fields
         * default to zero.
         */
        public String expressId = "";
        public String expressName = "";
        public String userId = "";
        public String userName = "";
        public String receiveAddr = "";
        public String receivePhone = "";
        public String userLon = ""; // 用户经度
        public String userLat = ""; // 用户纬度
        public String expressLon = ""; // 快递员经度
        public String expressLat = ""; // 快递员纬度
        public int id; // 订单代码
        public String content;
        public int status;
        public int type;
        public long createTime;
        public long updateTime;
        public int unreadNum; // 该订单未读消息
        public String tradeNo = ""; // 交易号

    }
}
