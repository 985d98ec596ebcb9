/*
 * Lets a user log in with account and password, and offers a link to registration. The sliding
 * menu inherited from the base activity is disabled. login checks the fields and posts them as
 * form parameters with a Volley StringRequest. On a parsed response, the listener performs the
 * post-login setup: IM, stored user, push info and location. It then returns KEY_LOGIN_SUCCESS to
 * the caller and closes. The header's left button closes the screen without a result.
 */
package com.sl.project.midas.pages.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sollavo.crazyad.lbs.LBSCloudUtil;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.business.models.ResponseFailPackage;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.im.IMManager;
import com.sl.project.midas.pages.BaseFragmentActivity;
import com.sl.project.midas.pages.login.request.AppFirmLoginRequest;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;
import com.sl.project.midas.utils.SDKUtils;
import com.sl.project.midas.utils.SpUtils;
import com.sl.project.midas.utils.Utils;
import com.sl.project.midas.views.HeaderBar;

import java.util.Map;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

	private HeaderBar mHeaderBar;
	private TextView mRegister;
	private TextView mForgetPwd;
	private Button mloginBtn;

	private EditText mEtLoginEmail;
	private EditText mEtLoginPwd;
	private CheckBox mRemPwd;
	/**
	 * Result code sent back through setResult after a successful login, for the caller to compare
	 * in its onActivityResult.
	 */
	public static final int KEY_LOGIN_SUCCESS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Gives the sliding-menu base activity a behind layout; with sliding disabled below, the
		// user cannot swipe it open.
		setBehindContentView(R.layout.content_frame);

		//Disable the sliding menu
		getSlidingMenu().setSlidingEnabled(false);

		initViews();
		initData();
	}

	private void initViews() {
		mHeaderBar = (HeaderBar) findViewById(R.id.header_bar);
		mRegister = (TextView) findViewById(R.id.register);
		mForgetPwd = (TextView) findViewById(R.id.find_pwd);
		mloginBtn = (Button) findViewById(R.id.login_btn);

		mEtLoginEmail = (EditText) findViewById(R.id.et_login_email);
		mEtLoginPwd = (EditText) findViewById(R.id.et_login_pwd);
		mRemPwd = (CheckBox) findViewById(R.id.rem_pwd);

		mHeaderBar.setLeftButtonOnClickedListener(leftBtnListener, -1);

		mRegister.setOnClickListener(this);
		mForgetPwd.setOnClickListener(this);
		mloginBtn.setOnClickListener(this);
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn:
				login();
				break;
			case R.id.register:
				goRegister();
				break;
		}
	}

	private void goRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	private void login() {
		String account = mEtLoginEmail.getText().toString();
		String pwd = mEtLoginPwd.getText().toString();
		// The account is checked before the password, so with both empty only the email message
		// appears and nothing is sent.
		if (TextUtils.isEmpty(account)) {
			showMsg(getResources().getString(R.string.email_invalid));
		} else if (TextUtils.isEmpty(pwd)) {
			showMsg(getResources().getString(R.string.pwd_invalid));
		} else {
			final AppFirmLoginRequest request = new AppFirmLoginRequest();
			request.account = account;
			request.pwd = pwd;

			// getParams is overridden so Volley sends the bean's map as the POST form body;
			// request is final so this anonymous subclass can capture it.
			StringRequest sr = new StringRequest(
					Request.Method.POST,
					UrlConstant.URL_APPFIRM_LOGIN,
					responseListener(),
					errorListener()
			) {
				@Override
				public Map<String, String> getParams() {
					return request.getMapParams();
				}
			};
			executeRequest(sr);
		}
	}

	private Response.Listener<String> responseListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				ResponseFailPackage fail = new ResponseFailPackage();
				// A null parse result skips every login step below, so the screen stays open with
				// the entered values.
				AppFirmLoginResponse response = parseResponseString(responseString, AppFirmLoginResponse.class, fail);

				if (response != null) {
					//初始化IM
					IMManager.Initialization(LoginActivity.this, response.data.id, response.data.id);
					showMsg(getResources().getString(R.string.login_success));
					// The user is always held in memory, but persisted with save only when the
					// remember-password box is ticked.
					User.getInstince().setUserLogin(response.data);
					if (mRemPwd.isChecked()) {
						User.getInstince().save();
					}
					// Push ids kept in SpUtils are sent again now that a user is logged in.
					SDKUtils.updateBaiduPushInfoToServer(SpUtils.getPushUserID(), SpUtils.getPushChannelID());

					//更新服务器保存的最新位置
					if (User.getInstince().getBdLocation() != null) {
						LBSCloudUtil.updatePoi(LBSCloudUtil.GEO_TABLE_COURIER,
								response.data.id,
								Utils.isBlankString(response.data.name) ? response.data.id : response.data.name,
								User.getInstince().getBdLocation());
					}

					// The caller's own intent is handed back with KEY_LOGIN_SUCCESS before the
					// screen closes.
					setResult(KEY_LOGIN_SUCCESS, getIntent());
					finish();
				}
			}
		};
	}

	private void showMsg(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Closes without setResult, so the caller receives the default canceled result.
	 */
	private View.OnClickListener leftBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
