/*
 * Runs a two-step courier registration form. initViews wires the widgets, and both the
 * next/previous button and the header back button switch the visible container through
 * regInfoType. Pop-up lists fill the package weight and company fields, and a separate activity
 * fills the city field. The avatar and ID photos come from two ChoosePicUtil instances, and
 * onActivityResult hands picker results to whichever one mClickBtnToSetPic names. registerListener
 * validates the fields in order, then posts the text values and both image files from a worker
 * thread; handler receives the reply on the main thread and, on success, deletes the temporary
 * images and opens HomeActivity.
 */
package com.sl.project.midas.pages.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollavo.crazyad.choosecity.ChooseCityActivity;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.business.models.EmptyResponse;
import com.sl.project.midas.business.models.ResponseFailPackage;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.im.util.UploadUtil;
import com.sl.project.midas.pages.BaseFragmentActivity;
import com.sl.project.midas.pages.home.HomeActivity;
import com.sl.project.midas.utils.ChoosePicUtil;
import com.sl.project.midas.utils.FileUtil;
import com.sl.project.midas.utils.Utils;
import com.sl.project.midas.views.HeaderBar;
import com.sl.project.midas.views.MyAlertDialog;
import com.sl.project.midas.views.SpinerPopWindow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the click listener only for the two photo buttons; every other widget
 * gets its own listener object.
 */
public class RegisterActivity extends BaseFragmentActivity implements
		OnClickListener {

	/**
	 * Names which form step is showing; regInfoType starts at INFO1 and only gotoRegInfo1 and
	 * gotoRegInfo2 change it.
	 */
	public enum RegInfoEnum {
		NONE(0), INFO1(1), INFO2(2);

		private int value;

		private RegInfoEnum(int value) {
			this.value = value;
		}
	}

	private HeaderBar mHeaderBar;
	private LinearLayout mRegInfo1Container;
	private LinearLayout mRegInfo2Container;
	private RegInfoEnum regInfoType = RegInfoEnum.INFO1;
	private Button mRegisterBtn;
	private Button mSendVerCodeBtn;
	private Button mBtnUserHeaderPic;
	private Button mBtnIdPic;
	private ImageView mIvUserHeader;
	private ImageView mIvIdPic;
	private CheckBox mAgree;

	private EditText mAccount;
	private EditText mPwd;
	private EditText mIdCode;
	private EditText mName;
	private EditText mCompany;
	private EditText mPhone;
	private TextView mCity;
	private EditText mIntro;
	private TextView mPackageWeight;
	private EditText mBasePrice;
	private EditText mExtendPrice;

	private ChoosePicUtil mChoosePicUtilForAvatar;
	private ChoosePicUtil mChoosePicUtilForCredit;
	/**
	 * View id of the photo button tapped last, or 0 before any tap; showChoosePicHeaderDialog and
	 * onActivityResult both branch on it.
	 */
	private int mClickBtnToSetPic;

	/**
	 * Marks the city picker's result so onActivityResult can tell it apart from photo picker
	 * results.
	 */
	private static final int REQ_CODE_CHOOSE_CITY = 1234;

	private SpinerPopWindow mSpinerPopWindow;
	private List<String> companyList;
	private SpinerPopWindow.SpinerAdapter<String> adapter;

	private SpinerPopWindow mWeightSpinerPopWindow;
	private List<String> mWeightList;
	private SpinerPopWindow.SpinerAdapter<String> mWeightAdapter;

	/**
	 * Last bitmaps returned by the pickers, kept only to show in the two image views.
	 */
	private Bitmap tempAvatar;
	private Bitmap tempIdPic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setBehindContentView(R.layout.content_frame);
		// With sliding disabled, the menu set up by the base activity cannot be swiped open over
		// the form.
		getSlidingMenu().setSlidingEnabled(false);

		initViews();
	}

	private void initViews() {
		mHeaderBar = (HeaderBar) findViewById(R.id.header_bar);
		mHeaderBar.setTitle("注册");
		mAccount = (EditText) findViewById(R.id.account);
		mPwd = (EditText) findViewById(R.id.pwd);
		mIdCode = (EditText) findViewById(R.id.id_code);
		mName = (EditText) findViewById(R.id.name);
		mCompany = (EditText) findViewById(R.id.company);
		mPhone = (EditText) findViewById(R.id.phone);
		mCity = (TextView) findViewById(R.id.city);
		mBasePrice = (EditText) findViewById(R.id.base_price);
		mExtendPrice = (EditText) findViewById(R.id.extend_price);
		mIntro = (EditText) findViewById(R.id.intro);
		mPackageWeight = (TextView) findViewById(R.id.package_weight);
		// Labels come from a string array resource, and the chosen label's position in this list
		// is what registration later sends as the weight.
		mWeightList = Arrays.asList(getResources().getStringArray(
				R.array.package_weight_array));

		mWeightSpinerPopWindow = new SpinerPopWindow(this);
		// SpinerAdapter is an inner class, so it has to be created through its outer
		// SpinerPopWindow instance.
		mWeightAdapter = mWeightSpinerPopWindow. new SpinerAdapter<>(this);
		mWeightSpinerPopWindow.setAdatper(mWeightAdapter);
		mWeightSpinerPopWindow
				.setItemListener(new SpinerPopWindow.OnItemSelectListener() {

					@Override
					public void onItemClick(int pos) {
						// pos indexes the same list that showWeightSpinWindow passed to initData,
						// so it maps straight back to a label.
						mPackageWeight.setText(mWeightList.get(pos));
					}
				});

		mPackageWeight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showWeightSpinWindow(v, mWeightList);
			}
		});

		View protocol = findViewById(R.id.protocol);
		protocol.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showRegProtocol();
			}
		});

		mCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, ChooseCityActivity.class);
				// The chosen city comes back in onActivityResult under REQ_CODE_CHOOSE_CITY.
				startActivityForResult(intent, REQ_CODE_CHOOSE_CITY);
			}
		});

		// mCompany is an EditText, so choosing from this list only fills the field, and the
		// company can also be typed.
		companyList = Arrays.asList(getResources().getStringArray(
				R.array.express_company_array));
		mSpinerPopWindow = new SpinerPopWindow(this);
		adapter = mSpinerPopWindow. new SpinerAdapter<>(this);
		mSpinerPopWindow.setAdatper(adapter);
		mSpinerPopWindow
				.setItemListener(new SpinerPopWindow.OnItemSelectListener() {

					@Override
					public void onItemClick(int pos) {
						mCompany.setText(companyList.get(pos));
					}
				});

		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		mSendVerCodeBtn = (Button) findViewById(R.id.send_verification_code_btn);
		mAgree = (CheckBox) findViewById(R.id.agree);
		mRegInfo1Container = (LinearLayout) findViewById(R.id.reg_info1_container);
		mRegInfo2Container = (LinearLayout) findViewById(R.id.reg_info2_container);
		mBtnUserHeaderPic = (Button) findViewById(R.id.btn_user_header_photo);
		mBtnIdPic = (Button) findViewById(R.id.btn_identification_photo);
		mIvUserHeader = (ImageView) findViewById(R.id.iv_user_header);
		mIvIdPic = (ImageView) findViewById(R.id.iv_id_pic);
		mBtnIdPic.setOnClickListener(this);
		mBtnUserHeaderPic.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(registerListener);

		mHeaderBar.setLeftButtonOnClickedListener(leftBtnListener, -1);

		// One button serves as both next and previous, and gotoRegInfo1 and gotoRegInfo2 swap its
		// text to match the step.
		mSendVerCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (regInfoType == RegInfoEnum.INFO2) {
					gotoRegInfo1();
				} else if (regInfoType == RegInfoEnum.INFO1) {
					gotoRegInfo2();
				}
			}
		});
	}

	private void showSpinWindow(View view, List<String> list) {
		// Hides the soft keyboard before anchoring the drop-down, so the keyboard does not cover
		// the list.
		Utils.hideInputState(RegisterActivity.this, getWindow().getDecorView()
				.getWindowToken());
		mSpinerPopWindow.initData(list);
		mSpinerPopWindow.setWidth(view.getWidth());
		mSpinerPopWindow.showAsDropDown(view);
	}

	private void showWeightSpinWindow(View view, List<String> list) {
		Utils.hideInputState(RegisterActivity.this, getWindow().getDecorView()
				.getWindowToken());
		mWeightSpinerPopWindow.initData(list);
		mWeightSpinerPopWindow.setWidth(view.getWidth());
		mWeightSpinerPopWindow.showAsDropDown(view);
	}

	/**
	 * Reads the agreement text from assets and renders it as HTML; if opening the asset throws,
	 * the trace is printed and a null stream is passed on to FileUtil.readTextFile.
	 */
	private void showRegProtocol() {
		InputStream instream = null;
		try {
			instream = this.getAssets().open("reg_protocol.txt");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		final MyAlertDialog ad = new MyAlertDialog(this,
				R.layout.reg_protocol_dialog);
		ad.setTitle("注册协议");
		ad.setMessageTextSize(12);
		ad.setHtmlMessage(Html.fromHtml(FileUtil.readTextFile(instream)));
		ad.setCancelable(true);
		ad.setPositiveButton("知道了", new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The tapped id is stored before opening the dialog because the picker's result arrives
		// later in onActivityResult, which relies on it to choose the target.
		switch (v.getId()) {
		case R.id.btn_user_header_photo:
			mClickBtnToSetPic = R.id.btn_user_header_photo;
			showChoosePicHeaderDialog("选择你的头像");
			break;
		case R.id.btn_identification_photo:
			mClickBtnToSetPic = R.id.btn_identification_photo;
			showChoosePicHeaderDialog("选择证件照");
			break;
		default:
			break;
		}
	}

	/**
	 * Step two shows the register button and step one hides it, so registration can only be
	 * submitted from step two.
	 */
	private void gotoRegInfo2() {
		regInfoType = RegInfoEnum.INFO2;
		mRegInfo1Container.setVisibility(View.GONE);
		mRegInfo2Container.setVisibility(View.VISIBLE);
		mRegisterBtn.setVisibility(View.VISIBLE);
		mSendVerCodeBtn.setText(R.string.prev);
	}

	private void gotoRegInfo1() {
		regInfoType = RegInfoEnum.INFO1;
		mRegInfo1Container.setVisibility(View.VISIBLE);
		mRegInfo2Container.setVisibility(View.GONE);
		mRegisterBtn.setVisibility(View.GONE);
		mSendVerCodeBtn.setText(R.string.next);
	}

	private void showMsg(String text) {
		Toast.makeText(RegisterActivity.this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * From step two the header back button returns to step one; otherwise it closes the activity.
	 * onKeyUp sends the hardware back key through here too.
	 */
	private OnClickListener leftBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (regInfoType == RegInfoEnum.INFO2) {
				gotoRegInfo1();
			} else {
				finish();
			}
		}
	};

	private OnClickListener registerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Fields are checked in display order, and the first blank one stops with a toast, so
			// a tap shows one message at most. Intro is the only text field that may be left
			// blank.
			final String account = mAccount.getText().toString();
			if (Utils.isBlankString(account)) {
				showMsg("账号不能为空");
				return;
			}
			final String pwd = mPwd.getText().toString();
			if (Utils.isBlankString(pwd)) {
				showMsg("密码不能为空");
				return;
			}
			String idCode = mIdCode.getText().toString();
			if (Utils.isBlankString(idCode)) {
				showMsg("身份证号不能为空");
				return;
			}
			final String name = mName.getText().toString();
			if (Utils.isBlankString(name)) {
				showMsg("姓名不能为空");
				return;
			}
			final String company = mCompany.getText().toString();
			if (Utils.isBlankString(company)) {
				showMsg("快递公司不能为空");
				return;
			}
			String phone = mPhone.getText().toString();
			if (Utils.isBlankString(phone)) {
				showMsg("手机号不能为空");
				return;
			}
			String city = mCity.getText().toString();
			if (Utils.isBlankString(city)) {
				showMsg("城市不能为空");
				return;
			}
			String packageWeight = mPackageWeight.getText().toString();
			if (Utils.isBlankString(packageWeight)) {
				showMsg("货物重量不能为空");
				return;
			}
			String basePrice = mBasePrice.getText().toString();
			if (Utils.isBlankString(basePrice)) {
				showMsg("首重价格不能为空");
				return;
			}
			String extendPrice = mExtendPrice.getText().toString();
			if (Utils.isBlankString(extendPrice)) {
				showMsg("续重价格不能为空");
				return;
			}
			// A photo counts as supplied only when its picker exists and has produced a result
			// file; creating the picker alone is not enough.
			if (mChoosePicUtilForAvatar == null
					|| mChoosePicUtilForAvatar.getResultImageFile() == null) {
				showMsg("请您上传头像");
				return;
			}
			if (mChoosePicUtilForCredit == null
					|| mChoosePicUtilForCredit.getResultImageFile() == null) {
				showMsg("请您上传证件照");
				return;
			}
			String intro = mIntro.getText().toString();
			if (!mAgree.isChecked()) {
				showMsg("您必须同意注册协议");
				return;
			}
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("account", account);
			params.put("basePrice", basePrice);
			params.put("company", company);
			params.put("extendPrice", extendPrice);
			params.put("identityNo", idCode);
			params.put("intro", intro);
			params.put("name", name);
			params.put("pwd", pwd);
			params.put("city", city);
			params.put("phone", phone);
			// Sends the index of the chosen label, not the label itself: the second entry of
			// package_weight_array becomes "1", and text not found in the list becomes "-1".
			params.put("weight", String.valueOf(mWeightList.indexOf(packageWeight)));
			
			// The avatar is posted under the name photo and the ID image under picture.
			Map<String, File> files = new HashMap<String, File>();
			files.put("photo", mChoosePicUtilForAvatar.getResultImageFile());
			files.put("picture", mChoosePicUtilForCredit.getResultImageFile());
			
			// The upload runs off the main thread because Android does not allow network calls
			// there. If the post throws, response stays null and a null "ret" is still sent to the
			// handler. The button waits for the answer, so one tap sends one registration.
			mRegisterBtn.setEnabled(false);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String response = null;
					try {
						response = UploadUtil.postWithFiles(UrlConstant.URL_COURIER_REGISTER, params, files);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Message message = new Message();
			        Bundle bundle = new Bundle();
			        bundle.putString("ret", response);
			        message.setData(bundle);
			        handler.sendMessage(message);
				}
			}).start();
		}
	};
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; the worker
	 * thread only hands over the raw response string.
	 */
	Handler handler = new Handler() {  
        public void handleMessage(Message msg) {   //处理消息  
            String reqResult = msg.getData().getString("ret");  
            Log.e("!!!!!!", "reqResult=" + reqResult);
            mRegisterBtn.setEnabled(true);
            ResponseFailPackage fail = new ResponseFailPackage();
            // Success needs both a parsed EmptyResponse and fail.Fail left null; any other result
            // leaves the user on the form with the button enabled again.
            EmptyResponse empty = parseResponseString(reqResult, EmptyResponse.class, fail);
            if (empty != null && fail.Fail == null) {
            	// The temporary image files are no longer needed once the server has accepted
            	// them.
            	mChoosePicUtilForAvatar.deleteResultImageFile();
    			mChoosePicUtilForCredit.deleteResultImageFile();
                showMsg(getResources().getString(R.string.register_success));
                Intent intent = new Intent(RegisterActivity.this,
            			HomeActivity.class);
            	startActivity(intent);
            	finish();
            }
        }
	};

	@Override
	protected void onDestroy() {
		// Also removes the result files when the user leaves without registering; the null checks
		// cover photos that were never picked.
		super.onDestroy();
		if (mChoosePicUtilForAvatar != null) {
			mChoosePicUtilForAvatar.deleteResultImageFile();
		}
		if (mChoosePicUtilForCredit != null) {
			mChoosePicUtilForCredit.deleteResultImageFile();
		}
	}

	private void showChoosePicHeaderDialog(String title) {
		// Each tap replaces that slot's picker after calling onDestroy on the old one, so
		// onActivityResult always reaches the newest instance.
		if (mClickBtnToSetPic == R.id.btn_user_header_photo) {
			if (mChoosePicUtilForAvatar != null) {
				mChoosePicUtilForAvatar.onDestroy();
			}
			mChoosePicUtilForAvatar = new ChoosePicUtil<>(
					RegisterActivity.this, this, 1, 1, 240, 240);
			mChoosePicUtilForAvatar.showChoosePicDialog(title);
		} else {
			if (mChoosePicUtilForCredit != null) {
				mChoosePicUtilForCredit.onDestroy();
			}
			mChoosePicUtilForCredit = new ChoosePicUtil<>(
					RegisterActivity.this, this, 1, 1, 300, 300);
			mChoosePicUtilForCredit.showChoosePicDialog(title);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// City results count only with resultCode 1; any other result, including a cancelled city
		// pick, falls through to the photo branches. Before any photo tap, mClickBtnToSetPic is 0,
		// so the result goes to the ID branch, where the null check skips it.
		if (requestCode == REQ_CODE_CHOOSE_CITY && resultCode == 1) {
			String newCity = data.getStringExtra("city");
			mCity.setText(newCity);
		} else if (mClickBtnToSetPic == R.id.btn_user_header_photo) {
			if (mChoosePicUtilForAvatar != null) {
				tempAvatar = mChoosePicUtilForAvatar.onActivityResult(
						requestCode, resultCode, data);
				if (tempAvatar != null) {
					mIvUserHeader.setImageBitmap(tempAvatar);
				}
			}
		} else {
			if (mChoosePicUtilForCredit != null) {
				tempIdPic = mChoosePicUtilForCredit.onActivityResult(
						requestCode, resultCode, data);
				if (tempIdPic != null) {
					mIvIdPic.setImageBitmap(tempIdPic);
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mHeaderBar.leftBtn.performClick();
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}
}
