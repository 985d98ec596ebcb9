/*
 * Holds the order status and order type codes, and turns a status and type pair into a localized
 * state label read from the app's string resources.
 */
package com.sl.project.midas.business;

import android.content.Context;

import com.sollavo.crazyad.merchant.R;

public class BusniessHelper {

    /**
     * 未抢单
     */
    public static final int CONST_ORDER_STATUS_NEW = 0;
    /**
     * 正在服务
     */
    public static final int CONST_ORDER_STATUS_TRADING = 1;
    /**
     * 交易成功
     */
    public static final int CONST_ORDER_STATUS_FINISH = 2;

    /**
     * 预定的订单
     */
    public static final int ORDER_TYPE_RESERVE = 0;
    /**
     * 抢单
     */
    public static final int ORDER_TYPE_SNATCH = 1;


    public static String setOrderState(Context context, int status, int type) {
        // Default label for any status without its own case, such as CONST_ORDER_STATUS_FINISH (2)
        // or an unknown value like 7.
        int targetInt = R.string.order_state_done;

        switch (status) {
            case BusniessHelper.CONST_ORDER_STATUS_NEW:
                // Type only matters for new orders: status 0 with type 0 gives the wait-confirm
                // label, and status 0 with type 1 or any other type gives the new label.
                if (type == BusniessHelper.ORDER_TYPE_RESERVE) {
                    targetInt = R.string.order_state_wait_confirm;
                } else {
                    targetInt = R.string.order_state_new;
                }
                break;

            case BusniessHelper.CONST_ORDER_STATUS_TRADING:
                targetInt = R.string.order_state_got;
                break;
        }

        String target = context.getResources().getString(targetInt);

        return target;
    }

}
