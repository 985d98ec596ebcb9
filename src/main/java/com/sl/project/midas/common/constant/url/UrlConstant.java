/*
 * Builds every server endpoint URL at class load. A host chosen by the environment type and an
 * optional port form a base URI, and each endpoint constant appends the app path and an action
 * name to it. All values are fixed once the class initializes.
 */
package com.sl.project.midas.common.constant.url;

/**
 * 配置模块下所有URL的集合
 */
public class UrlConstant {

    public static final String SERVER_APP_PAHT = "/app/";

    public static final String SERVER_PORT = "";

    /**
     * Only the static block below reads this, so changing it after the class loads leaves
     * SERVER_HOST and every URL unchanged.
     */
    public static ServerEnvironmentType EnvironmentType = ServerEnvironmentType.DEBUG;

    public static String SERVER_HOST;

    static {
        // This block must stay above SERVER_URI, because static initializers run in text order and
        // moving it later would build URLs from a null host.
        if (EnvironmentType == ServerEnvironmentType.DEBUG) {
            SERVER_HOST = "app.merchant.example";

        } else if (EnvironmentType == ServerEnvironmentType.RELEASE) {
            SERVER_HOST = "app.merchant.example";
        }

    }

    public static final String SERVER_URI = System.getProperty("merchant.server.uri", "https://" + SERVER_HOST + SERVER_PORT);

    /**
     * 创建商家
     */
    public static final String URL_APPFIRM_CREATEFIRM = SERVER_URI + SERVER_APP_PAHT + "AppFirm_createFirm.do";
    /**
     * 商家查找快递
     */
    public static final String URL_SERVE_FINDSERVELISTBYFIRM = SERVER_URI + SERVER_APP_PAHT + "express_findOrderList.do";
    /**
     * 商家抢快递单
     */
    public static final String URL_SERVER_SNATCHORDERBYFIRM = SERVER_URI + SERVER_APP_PAHT + "express_snatchOrder.do";
    /**
     * 根据服务单id查找服务信息
     */
    public static final String URL_SERVER_FINDSERVERINFOBYID = SERVER_URI + SERVER_APP_PAHT + "express_detail_order.do";
    /**
     * 获得商家信息
     */
    public static final String URL_APPFIRM_FINDFIRMINFO = SERVER_URI + SERVER_APP_PAHT + "AppFirm_findFirmInfo.do";
    /**
     * 登录
     */
    public static final String URL_APPFIRM_LOGIN = SERVER_URI + SERVER_APP_PAHT + "express_login.do";
    /**
     * 申请提现
     */
    public static final String URL_WITHDRAW_APPLY = SERVER_URI + SERVER_APP_PAHT + "WithdrawApply.do";

    /**
     * 快递员注册
     */
    public static final String URL_COURIER_REGISTER = SERVER_URI + SERVER_APP_PAHT + "express_register.do";

    /**
     * 快递员信息
     */
    public static final String URL_COURIER_INFO = SERVER_URI + SERVER_APP_PAHT + "express_detail_exp.do";

    /**
     * 快递员修改信息
     */
    public static final String URL_COURIER_UPDATE = SERVER_URI + SERVER_APP_PAHT + "express_update.do";

    public enum ServerEnvironmentType {
        DEBUG, RELEASE
    }

}
