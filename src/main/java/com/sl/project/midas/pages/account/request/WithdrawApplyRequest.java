package com.sl.project.midas.pages.account.request;

import com.sl.project.midas.dataAccess.baseBean.requset.RequestBase;

public class WithdrawApplyRequest extends RequestBase {
	public String alipayNo;//		String	-	支付宝账号
	/**
	 * Held as text even though it is a yuan amount, e.g. "20.50".
	 */
	public String money;//		Float	-	提现请求的金额，单位元
	public String uid;//		String	-	用户UID
	public int type; //0：用户提现 1：工人提现
}
