/*
 * Shows the withdrawal dialog and submits a withdrawal request. The caller builds it with the
 * activity and current balance and calls showTransferAccountDialog, which inflates the dialog on
 * the outermost parent activity and wires both buttons to one click listener. Submit checks amount
 * and account locally, then sends the request through the activity's Volley queue. The response
 * listener closes the dialog on an empty result code and otherwise keeps it open with the server's
 * message.
 */
package com.sl.project.midas.pages.account;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.dataAccess.constant.ResponseCode;
import com.sl.project.midas.pages.BaseFragmentActivity;
import com.sl.project.midas.pages.account.request.WithdrawApplyRequest;
import com.sl.project.midas.views.CustomDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferAccountUtil {
	
	/**
	 * Limits used by lengthfilter: up to seven characters before a dot, and, with DIG_LENGTH at
	 * zero, one character after it, as traced below.
	 */
	private static final int INT_LENGTH = 7;
	private static final int DIG_LENGTH = 0;
	
    private BaseFragmentActivity mActivity;
    private CustomDialog transferDialog;
    private Button transferSubmitBt,transferCancelBt;
    private TextView transferBalanceTv;
    private EditText transferAmountEt,alipayNo;
    private double accountBalance;
    
    InputFilter lengthfilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // 删除等特殊字符，直接返回 
            if ("".equals(source.toString())) {
                return null;
            }
            // 得到原始的字符串 
            String dValue = dest.toString();
            // Only the existing text plus one incoming character is measured. With 123456 the diff
            // is 0 and the key is kept; with 1234567 it is 1 and a typed key is cut to nothing.
            // After 12. a key is kept because split drops the empty tail, but after 12.3 the diff
            // is 2 and any key is dropped.
            String[] splitArray = dValue.split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                int diff = (dotValue.length() + 1) - DIG_LENGTH;
                if (diff > 0) {
                    // Keeps the inserted text minus its last diff characters, never going before
                    // start; returning null instead accepts the input unchanged.
                    return source.subSequence(start, Math.max(start, end - diff));
                }
            } else if(splitArray.length == 1) {
            	String intValue = splitArray[0];
                int diff = (intValue.length() + 1) - INT_LENGTH;
                if (diff > 0) {
                    return source.subSequence(start, Math.max(start, end - diff));
                }
            }
            return null;
        }
    };
	
	public TransferAccountUtil(BaseFragmentActivity activity, double balance) {
		mActivity = activity;
		accountBalance = balance;
	}
	
	
	public void showTransferAccountDialog() {
			Activity parent = mActivity;
			// Walks up to the outermost parent activity so the dialog is attached to the top-level
			// window when this activity is embedded in another.
			while (parent.getParent() != null) {
			    parent = parent.getParent();
			}
			transferDialog = new CustomDialog(parent, R.layout.transfer_apply_dialog, R.style.TransferDialog);

			transferSubmitBt = (Button) transferDialog.findViewById(R.id.bt_transfer_submit);
			// Both buttons share listener, which dispatches on the view id.
			transferSubmitBt.setOnClickListener(listener);
			transferCancelBt = (Button) transferDialog.findViewById(R.id.bt_transfer_cancel);
			transferCancelBt.setOnClickListener(listener);
			transferAmountEt = (EditText) transferDialog.findViewById(R.id.et_transfer_amount);
			transferAmountEt.setFilters(new InputFilter[] { lengthfilter });
			transferBalanceTv = (TextView) transferDialog.findViewById(R.id.tv_transfer_balance);
			// The double is concatenated as is, so a balance of 10 shows as 10.0.
			transferBalanceTv.setText("可提现余额：￥ " + accountBalance);
			alipayNo = (EditText) transferDialog.findViewById(R.id.alipay);
			
			transferDialog.show();
	}
		
	/**
	 * Set when the object is built, so it already exists when showTransferAccountDialog attaches
	 * it.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.bt_transfer_submit:
				submitTransferAccount();
				break;
			case R.id.bt_transfer_cancel:
				if (transferDialog != null) {
					transferDialog.dismiss();
				}
				break;
			}
		}
	};
	
	// 提交金额
	protected void submitTransferAccount() {
		// 1.金额是否为空
		final String amount = transferAmountEt.getText().toString();
		if (TextUtils.isEmpty(amount)) {
			Toast.makeText(mActivity, "请输入转账金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// 2.账号是否为空
		final String alipay = alipayNo.getText().toString();
		if (TextUtils.isEmpty(alipay)) {
			Toast.makeText(mActivity, "请输入转账卡号", Toast.LENGTH_SHORT).show();
			return;
		}
		// 3.金额是否大于5
		double tmp;
		try {
			tmp = Double.valueOf(amount);
		} catch (NumberFormatException e) { // 例如只输入了小数点
			Toast.makeText(mActivity, "请输入转账金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// 5 itself passes while 4.99 is refused; with a balance of 100, 120 is refused and 100
		// passes.
		if (tmp < 5) {
			Toast.makeText(mActivity, "单次提现金额需大于5元", Toast.LENGTH_SHORT).show();
			return;
		} else if (tmp > accountBalance) {
			Toast.makeText(mActivity, "余额不足", Toast.LENGTH_SHORT).show();
			return;
		}
		// 4.后台提交，更改数据
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Checks run before the thread starts; the thread only builds the request and
				// queues it, and the raw amount string is sent rather than the parsed number.
				final WithdrawApplyRequest request = new WithdrawApplyRequest();
				request.uid = User.getInstince().getUserLogin().id;
				request.money = amount;
				request.type = 1;
				request.alipayNo = alipay;
				mActivity.executeRequest(new StringRequest(Request.Method.POST,
						UrlConstant.URL_WITHDRAW_APPLY,
						responseListener(),
						mActivity.errorListener()) {
					@Override
					public Map<String, String> getParams() {
						return request.getMapParams();
					}
				});
			}
		}).start();
	}
	
    private Response.Listener<String> responseListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {

            	// An answer that cannot be read counts as a failure, not as success.
            	String resultCode = "";
            	String resultMsg = "";
            	try {
					JSONObject response = new JSONObject(responseString);
					// getJSONObject and getString throw when result, resultCode or message is
					// missing, so any gap lands in the catch, which overwrites both values.
					JSONObject result = response.getJSONObject("result");
					resultCode = result.getString("resultCode");
					resultMsg = result.getString("message");
				} catch (JSONException e) {
					Log.e("CrazyAD", "Response信息解析异常" + responseString);
					e.printStackTrace();
					resultCode = ResponseCode.CODE_RESP_SERVER_ERROR_NO_DATA;
					resultMsg = "提交失败";
				}

                // An empty code means success, as in parseResponseString; any other code leaves
                // the dialog open so the user can correct the input and resubmit.
                if (!TextUtils.isEmpty(resultCode)) {
        			Toast.makeText(mActivity,resultMsg,
        					Toast.LENGTH_LONG).show();
                } else {
	                if (transferDialog != null) {
						transferDialog.dismiss();
					}
	                Toast.makeText(mActivity,"提交成功",
        					Toast.LENGTH_LONG).show();
                }
            }
        };
    }
}
