/*
 * Builds the side menu: a header with the logged-in user's name, score stars and avatar, a version
 * label, and a list of seven entries. The root view is inflated once in onCreate, and onCreateView
 * returns that same view. On creation it posts an account-info request through Volley. Success
 * stores the result in the User singleton, and both success and failure then refresh the header.
 * Menu clicks dispatch on each entry's label resource: they switch the content fragment (or open
 * login when logged out), check for updates, open feedback, or confirm logout. The ImageFetcher
 * that loads the avatar is driven by onResume, onPause and onDestroy.
 */
package com.sl.project.midas.pages.slidingMenu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollavo.crazyad.Config;
import com.sollavo.crazyad.cache.ImageFetcher;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.business.models.ResponseFailPackage;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.pages.FragmentBase;
import com.sl.project.midas.pages.account.AccountFragment;
import com.sl.project.midas.pages.account.ResizeAvatarImageView;
import com.sl.project.midas.pages.login.LoginActivity;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;
import com.sl.project.midas.pages.map.MapFragment;
import com.sl.project.midas.pages.order.OrderFragment;
import com.sl.project.midas.pages.slidingMenu.request.AppFirmFindFirmInfo;
import com.sl.project.midas.utils.DialogFactory;
import com.sl.project.midas.utils.Utils;
import com.sl.project.midas.views.CustomDialog;
import com.sl.project.midas.views.ScoreStar;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SlidingMenuFragment extends FragmentBase{

    private View mRootView;
    private LinearLayout mLlyHeader;
    private ListView mListViewSlidingMenu;
    private TextView mTvUserName;
    private ImageView mIvHeader;
    private ScoreStar mScoreStar;
    /**
     * Sizes the list's initial capacity; the constructor adds exactly seven entries.
     */
    private static final int CONST_MENU_ITEM_COUNT = 7;

    /**
     * Filled by the constructor in display order; the adapter's position indexes straight into it.
     */
    private List<SlidingMenuItem> mSlidingMenuItems = new ArrayList<SlidingMenuItem>(CONST_MENU_ITEM_COUNT);

    /**
     * Replaced by a new agent each time the feedback entry is clicked.
     */
    private FeedbackAgent fb; //友盟用户反馈
    /**
     * Request code for the login screen; it is started through getActivity(), so the result
     * arrives in the host activity's onActivityResult, not in this fragment.
     */
    public static final int KEY_SLIDING_MENUE = 1;  //侧拉菜单

    /**
     * Loads the header avatar; its pause and exit flags and its cache follow this fragment's
     * resume, pause and destroy.
     */
    protected ImageFetcher mImageFetcher; // 图片异步加载产生bitmap

    /**
     * Views are built here rather than in onCreateView, so the network callbacks started by
     * getUserInfo always find them; getUserInfo runs last for that reason.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageFetcher();
        initViews();
        getUserInfo();
    }

    /**
     * Returns the view already built in onCreate; nothing is inflated here, so inflater and
     * container go unused.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView;
    }

    /**
     * Adds entries in display order. Click dispatch keys on NameResId, so each entry needs its own
     * label resource; the first two entries share an icon.
     */
    public SlidingMenuFragment(){
        mSlidingMenuItems.add(new SlidingMenuItem(R.string.sliding_snatch_order, R.drawable.icon_mall));
        mSlidingMenuItems.add(new SlidingMenuItem(R.string.sliding_menu_all_order, R.drawable.icon_mall));
        mSlidingMenuItems.add(new SlidingMenuItem(R.string.sliding_menu_order, R.drawable.icon_order));
        mSlidingMenuItems.add(new SlidingMenuItem(R.string.sliding_menu_account, R.drawable.icon_account));
        mSlidingMenuItems.add(new SlidingMenuItem(R.string.sliding_menu_check_update, R.drawable.icon_update));
        mSlidingMenuItems.add(new SlidingMenuItem(R.string.sliding_menu_feedback, R.drawable.icon_feedback));
        mSlidingMenuItems.add(new SlidingMenuItem(R.string.sliding_menu_logout, R.drawable.icon_settings));
    }

    /**
     * 初始化UI元素
     */
    private void initViews(){
        // Inflated with no parent; onCreateView hands this view to the framework. If the package
        // lookup below fails, versionName stays null, the blank check fails, and the version label
        // keeps its layout text.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragm_slidingmenu, null);
        mLlyHeader = (LinearLayout) mRootView.findViewById(R.id.lly_header);
        mListViewSlidingMenu = (ListView) mRootView.findViewById(R.id.lv_sliding_menu);
        mTvUserName = (TextView)mRootView.findViewById(R.id.name);
        mScoreStar = (ScoreStar) mRootView.findViewById(R.id.star);
        // Stays hidden until updateNameAvatar finds a logged-in user; resetLogStatus hides it
        // again on logout.
        mScoreStar.setVisibility(View.GONE);
        mIvHeader = (ImageView)mRootView.findViewById(R.id.avatar);
        String versionName = null;
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(Utils.isNotBlankString(versionName)){
            // Non-publish builds add the mode name; for example, "1.2" becomes "1.2 " followed by
            // Config.mode.toString().
            if(Config.mode != Config.Mode.publish){
                versionName += " " + Config.mode.toString();
            }
            TextView tvVersion = (TextView)mRootView.findViewById(R.id.version_name);
            tvVersion.setText(versionName);
        }
        mLlyHeader.setOnClickListener(HeaderClickListener);
        mListViewSlidingMenu.setAdapter(new ListViewMenuAdapter());
        mListViewSlidingMenu.setOnItemClickListener(new SlidingMenuOnItemClickListener());
    }

    /**
     * Refreshes the header from the User singleton. It does nothing when no one is logged in, so
     * in that case the header stays as it was.
     */
    public void updateNameAvatar(){
        if(User.getInstince().isLoginState()){
            AppFirmLoginResponse.UserLogin user = User.getInstince().getUserLogin();
            if (mTvUserName != null) {
                // Falls back to the account when the name is blank; for example, name "" with
                // account "abc" shows "abc".
                mTvUserName.setText(Utils.isBlankString(user.name) ? user.account : user.name);
            }
            mScoreStar.setVisibility(View.VISIBLE);
            mScoreStar.setScore(user.grade);
            if(mIvHeader != null && mImageFetcher != null){
                // Clears the exit-early flag that onPause sets, then starts the avatar load;
                // initImageFetcher set default_avatar as the loading image and a 64 dp default
                // size.
                mImageFetcher.setExitTasksEarly(false);
                mImageFetcher.loadImage(User.getInstince().getUserLogin().photoUrl, mIvHeader,
                        null, null, new ResizeAvatarImageView(parentActivity));
            }
        }
    }

    // 获取账户信息
    public void getUserInfo() {
        // Posts the logged-in courier's id to the account-info URL and returns at once; the
        // listeners below run later. When logged out, nothing is sent and the header is not
        // refreshed here.
        if (User.getInstince().isLoginState()) {
            // Final so that the anonymous StringRequest can read it in getParams, which Volley
            // calls to build the POST body.
            final AppFirmFindFirmInfo request = new AppFirmFindFirmInfo();
            request.expressId = User.getInstince().getUserLogin().id;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstant.URL_COURIER_INFO, responseListener(), errorListener()) {
                @Override
                public Map<String, String> getParams() {
                    return request.getMapParams();
                }
            };
            executeRequest(stringRequest);
        }
    }

    /**
     * On any network error the header is still refreshed from whatever login data User already
     * holds.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateNameAvatar();
            }
        };
    }

    /**
     * Parses the body into AppFirmLoginResponse. A null result or a non-null Fail counts as
     * failure: it only logs and keeps the old login data. The header is refreshed in both cases.
     */
    private Response.Listener<String> responseListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                ResponseFailPackage responseFail = new ResponseFailPackage();
                AppFirmLoginResponse response = getBaseActivity().parseResponseString(responseStr, AppFirmLoginResponse.class, responseFail);
                if (response == null || responseFail.Fail != null) {
                    Log.e("!!!!!", "can not get account info!");
                } else {
                    // Replaces the stored login data with the fresh account info, so the header
                    // then shows the current name, grade and photo.
                    User.getInstince().setUserLogin(response.data);
                }
                updateNameAvatar();
            }
        };
    }

    /**
     * Pairs a label resource with an icon resource; NameResId also serves as the key for click
     * dispatch.
     */
    private class SlidingMenuItem{

        public SlidingMenuItem(int newNameResId, int newIconResId){
            NameResId = newNameResId;
            IconResId = newIconResId;
        }
        public int NameResId;
        public int IconResId;

    }

    /**
     * Backs the list with mSlidingMenuItems. getItem returns null and getItemId returns 0, so
     * clicks are resolved through each row's view tag instead.
     */
    private class ListViewMenuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mSlidingMenuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new row on every call and ignores convertView, so rows are not reused.
         */
        @SuppressLint({ "ViewHolder", "InflateParams", "CutPasteId" })
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.slidingmenu_list_item, null);
            SlidingMenuItem item = mSlidingMenuItems.get(position);
            TextView tvName = (TextView)view.findViewById(R.id.tv_item_name);
            tvName.setText(item.NameResId);
            ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_item_icon);
            Drawable bitmapDrawable = getResources().getDrawable(item.IconResId);
            ivIcon.setImageDrawable(bitmapDrawable);
            // SlidingMenuOnItemClickListener reads this tag to find the clicked entry.
            view.setTag(item);
            return view;
        }
    }

    /**
     * Opens login when logged out and shows the account page otherwise. goToAccountFragment checks
     * login again, and from here it always takes its logged-in branch.
     */
    private View.OnClickListener HeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!User.getInstince().isLoginState()){
                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                getActivity().startActivityForResult(intent, KEY_SLIDING_MENUE);
            }else{
                goToAccountFragment();
            }
        }
    };

    private class SlidingMenuOnItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows whose tag is not a SlidingMenuItem are ignored.
            if(view.getTag() instanceof SlidingMenuItem){
                SlidingMenuItem item = (SlidingMenuItem)view.getTag();
                // Dispatches on the label resource set in the constructor.
                switch(item.NameResId){
                    case R.string.sliding_menu_order:
                        goToOrderFragment();
                        break;
                    case R.string.sliding_snatch_order:
                        goToMapSnatchOrder();
                        break;
                    case R.string.sliding_menu_all_order:
                        goToAllOrders();
                        break;
                    case R.string.sliding_menu_account:
                        goToAccountFragment();
                        break;
                    case R.string.sliding_menu_logout:
                        logout();
                        break;
                    case R.string.sliding_menu_check_update:
                        // The listener is set statically on UmengUpdateAgent and replaces any
                        // earlier one. The toast appears only when an answer says there is no
                        // update; with no answer (offline, timeout) nothing is claimed.
                        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                            @Override
                            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                                if(updateInfo != null && !updateInfo.hasUpdate){
                                    Toast.makeText(getActivity(), "已经是最新版本！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Runs only after the listener above is set, so the reply reaches it.
                        UmengUpdateAgent.forceUpdate(getActivity());
                        break;
                    case R.string.sliding_menu_feedback:
                        // Makes a new agent on each click and syncs it before the feedback screen
                        // opens.
                        fb = new FeedbackAgent(getActivity());
                        fb.sync();
                        fb.startFeedbackActivity();
                        break;
                }
            }
        }

    }

    /**
     * Called from onCreate, when the fragment is attached, so getActivity() is available. Avatar
     * requests default to 64 dp square, converted to pixels.
     */
    private void initImageFetcher(){
        mImageFetcher = ImageFetcher.getInstance(getActivity());
        mImageFetcher.setLoadingImage(R.drawable.default_avatar);
        mImageFetcher.setDefaultImageSize(Utils.dipToPixel(64), Utils.dipToPixel(64));
    }

    /**
     * Re-enables image work after onPause set the exit-early flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    /**
     * Clears any pause, marks tasks to exit early and flushes the cache; onResume and
     * updateNameAvatar clear the exit flag again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    /**
     * Closes the fetcher's cache once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    /**
     * Repeats the confirm steps of showLogoutDialog: it clears User, then resets the header, with
     * no dialog to dismiss.
     */
    private View.OnClickListener posListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User.getInstince().clear();
            resetLogStatus();
        }
    };

    private View.OnClickListener negListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Returns the header to its logged-out look: score zero and hidden, the login prompt as the
     * name, and the default avatar. Only the views change; callers clear User first.
     */
    private void resetLogStatus(){
        mScoreStar.setScore(0);
        mScoreStar.setVisibility(View.GONE);
        mTvUserName.setText(R.string.login_plz);
        mIvHeader.setImageResource(R.drawable.default_avatar);
    }

    /**
     * Follows the same gate as the other navigation helpers. Logged out, it opens login with
     * KEY_SLIDING_MENUE; logged in, it switches the content to a new MapFragment.
     */
    private void goToMapSnatchOrder(){
        if(!User.getInstince().isLoginState()){
            Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
            getActivity().startActivityForResult(intent, KEY_SLIDING_MENUE);
        }else{
            Fragment newContent = new MapFragment();
            if (newContent != null){
                switchFragment(newContent);
            }
        }
    }

    /**
     * Switches to a new OrderFragment of type ALL_ORDER. The type is set before switchFragment, so
     * the fragment already has it when shown.
     */
    private void goToAllOrders(){
        if(!User.getInstince().isLoginState()){
            Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
            getActivity().startActivityForResult(intent, KEY_SLIDING_MENUE);
        }else{
            OrderFragment newContent = new OrderFragment();
            newContent.setOrderFragmentType(OrderFragment.OrderFragmentType.ALL_ORDER);
            if (newContent != null){
                switchFragment(newContent);
            }
        }
    }

    /**
     * Login gate, then a new AccountFragment as content.
     */
    private void goToAccountFragment(){
        if(!User.getInstince().isLoginState()){
            Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
            getActivity().startActivityForResult(intent, KEY_SLIDING_MENUE);
        }else{
            Fragment newContent = new AccountFragment();
            if (newContent != null){
                switchFragment(newContent);
            }
        }
    }

    /**
     * Works like goToAllOrders, but with MY_ORDER.
     */
    private void goToOrderFragment(){
        if(!User.getInstince().isLoginState()){
            Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
            getActivity().startActivityForResult(intent, KEY_SLIDING_MENUE);
        }else{
            OrderFragment newContent = new OrderFragment();
            newContent.setOrderFragmentType(OrderFragment.OrderFragmentType.MY_ORDER);
            if (newContent != null){
                switchFragment(newContent);
            }
        }
    }
    /**
     * 确认退出
     */
    private void logout() {
        // Asks for confirmation only when logged in; otherwise it only shows the login prompt as a
        // toast.
        if (User.getInstince().isLoginState()) {
            showLogoutDialog();
        } else {
            Toast toast = DialogFactory.showToast(getBaseActivity(), getResources().getString(R.string.login_plz), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Builds the confirm dialog from dialog_logout. Confirm dismisses it, clears User and resets
     * the header; cancel only dismisses.
     */
    private void showLogoutDialog() {
        // Final so that both button listeners can dismiss this dialog.
        final CustomDialog dialog = new CustomDialog(getBaseActivity(), R.layout.dialog_logout, R.style.TransferDialog);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                User.getInstince().clear();
                resetLogStatus();
            }
        };
        // The dialog layout must contain btn_confirm and btn_cancel; a missing id would make
        // findViewById return null and this call throw.
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
