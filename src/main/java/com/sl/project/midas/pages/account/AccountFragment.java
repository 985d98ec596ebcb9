/*
 * Account screen showing the logged-in courier's profile, balance and rating, with a withdrawal
 * button. onCreate builds the whole view tree up front, fills it from the cached login data in the
 * User singleton when logged in, then posts a request for fresh info. A good response is written
 * back to the singleton and redrawn through the same initData. onCreateView only hands back the
 * prebuilt root, and the withdrawal dialog reads the balance from the singleton at click time, so
 * it sees the latest refreshed value.
 */
package com.sl.project.midas.pages.account;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sollavo.crazyad.cache.ImageFetcher;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.business.models.ResponseFailPackage;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.pages.FragmentBase;
import com.sl.project.midas.pages.account.request.AppFirmFindFirmInfoRequest;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;
import com.sl.project.midas.views.HeaderBar;
import com.sl.project.midas.views.ScoreStar;

import java.util.Map;

public class AccountFragment extends FragmentBase {
    private View mRootView;
    private HeaderBar mHeaderBar;
    private TextView mName;
    private TextView mAccount;
    private TextView mBalance;
    private ImageView mAvatar;
    private TextView mIdCode;
    private TextView mPhone;
    private TextView mOrderNum;
    private TextView mBasePrice;
    private TextView mExtendPrice;
    private TextView mCity;
    private TextView mIntro;
    private TextView mCompany;
    private ScoreStar mScoStar;
    private Resources mRes;
    
    private ImageFetcher mImageFetcher;
    
    private View.OnClickListener leftBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The header's left button opens or closes the host activity's sliding menu.
            parentActivity.getSlidingMenu().toggle();
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mRes = getResources();
		
		// Views must exist before initData, which writes straight into them.
		initViews();
		if (User.getInstince().isLoginState())
			initData(User.getInstince().getUserLogin());
		// Sent whatever the login check above returned; it reads the courier id from the cached
		// login data.
		requestNewData();
		mImageFetcher = ImageFetcher.getInstance();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view was inflated in onCreate with no parent, so the container and inflater passed
		// here are not used.
		return mRootView;
	}
	
	private void initViews() {
        mRootView = LayoutInflater.from(
                this.getBaseActivity()).inflate(R.layout.fragm_account, null);
        mHeaderBar = (HeaderBar) mRootView.findViewById(R.id.header_bar);
        mName = (TextView) mRootView.findViewById(R.id.name);
        mAccount = (TextView) mRootView.findViewById(R.id.account);
        mBalance = (TextView) mRootView.findViewById(R.id.balance);
        mAvatar = (ImageView) mRootView.findViewById(R.id.avatar);
        mIdCode = (TextView) mRootView.findViewById(R.id.id_code);
        mPhone = (TextView) mRootView.findViewById(R.id.phone);
        mOrderNum = (TextView) mRootView.findViewById(R.id.order_num);
        mBasePrice = (TextView) mRootView.findViewById(R.id.base_price);
        mExtendPrice = (TextView) mRootView.findViewById(R.id.extend_price);
        mCity = (TextView) mRootView.findViewById(R.id.city);
        mIntro = (TextView) mRootView.findViewById(R.id.intro);
        mCompany = (TextView) mRootView.findViewById(R.id.company);
        mScoStar = (ScoreStar)mRootView.findViewById(R.id.star);
        
        mHeaderBar.setTitle(R.string.sliding_menu_account);
        mHeaderBar.setLeftButtonOnClickedListener(leftBtnListener, -1);
        // The balance is taken from the User singleton when the button is pressed, so a refresh
        // from requestNewData shows up in the dialog.
        mRootView.findViewById(R.id.btn_snatch).setOnClickListener(new View.OnClickListener() {

			/**
			 * 提现申请
			 */
			@Override
			public void onClick(View arg0) {
				// 弹出提现申请界面
	        	TransferAccountUtil transfer = new TransferAccountUtil(getBaseActivity(), User.getInstince().getUserLogin().balance);
	        	transfer.showTransferAccountDialog();
			}
        });
	}
	
	private void initData(AppFirmLoginResponse.UserLogin user) {
		if (mImageFetcher != null) {
			// ResizeAvatarImageView rebuilds the downloaded avatar to 64 by 64 dp before display.
			mImageFetcher.loadImage(user.photoUrl, mAvatar, null, null, 
					new ResizeAvatarImageView(parentActivity));
		}
		
		// Each value is the argument of a format string resource, so the label text around it
		// comes from the resources.
		mAccount.setText(mRes.getString(R.string.courier_account, user.account));
		mIdCode.setText(mRes.getString(R.string.courier_id_code, user.identityNo));
		mCompany.setText(mRes.getString(R.string.courier_company, user.company));
		mCity.setText(mRes.getString(R.string.courier_city, user.city));
		mBasePrice.setText(mRes.getString(R.string.courier_base_price, user.basePrice));
		mExtendPrice.setText(mRes.getString(R.string.courier_extend_price, user.extendPrice));
		mOrderNum.setText(mRes.getString(R.string.courier_order_num, user.orderNum));
		mPhone.setText(mRes.getString(R.string.courier_phone, user.phone));
		mIntro.setText(mRes.getString(R.string.courier_intro, user.intro));
		mName.setText(user.name);
		mBalance.setText(mRes.getString(R.string.courier_balance, user.balance));
		mScoStar.setScore(user.grade);
	}
	
	private void requestNewData() {
		final AppFirmFindFirmInfoRequest request = new AppFirmFindFirmInfoRequest();
		// The courier id from the cached login is sent as the expressId form field of a POST.
		request.expressId = User.getInstince().getUserLogin().id;
		getBaseActivity().executeRequest(new StringRequest(
                Request.Method.POST,
                UrlConstant.URL_COURIER_INFO,
                responseListener(),
                getBaseActivity().errorListener()) {
            @Override
            public Map<String, String> getParams() {
                return request.getMapParams();
            }
        });
	}
	
    private Response.Listener<String> responseListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {                
                ResponseFailPackage responseFail = new ResponseFailPackage();
                AppFirmLoginResponse response = getBaseActivity().parseResponseString(
                		responseString, AppFirmLoginResponse.class,
                		responseFail);
 
                // Both checks are needed: parseResponseString returns null on a bad code or parse
                // failure, and sets responseFail when data is missing or empty.
                if (response != null && responseFail.Fail == null) {
                	// Storing before redrawing keeps the singleton in step with the screen, and
                	// later readers such as the withdrawal dialog get the new record.
                	User.getInstince().setUserLogin(response.data);
                	initData(response.data);
                }
            }
        };
    }
}
