/*
 * Groups result-code strings as interface constants, so implementing classes can use them
 * unqualified.
 */
package com.sl.project.midas.dataAccess.constant;

public interface ResponseCode {
    /**
     * 成功响应代码
     */
    String CODE_RESP_SUCCESS = "";

    /**
     * 在resultCode是成功代码的情况下，data数据为空
     */
    String CODE_RESP_DATA_IS_EMPTY = "0001";

    /**
     * 服务器端错误，无数据
     */
    String CODE_RESP_SERVER_ERROR_NO_DATA = "1001";

}
