/*
 * Process-wide holder for the logged-in user, the last known coordinates and a location fix. The
 * single instance is created lazily, and on creation it restores the saved login from SpUtils when
 * the login flag is set. save and clear keep that stored copy and flag in step with the in-memory
 * login, and that in-memory login alone decides isLoginState.
 */
package com.sl.project.midas.business.user;

import com.baidu.location.BDLocation;
import com.sl.project.midas.common.constant.SpConstant;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;
import com.sl.project.midas.utils.SpUtils;

/**
 * 用户信息实体
 */
public class User {
    private static User sInstince;
    private static Object locker = new Object();
    private double mLat;
    private double mLng;
    private AppFirmLoginResponse.UserLogin mUserLogin;
    private BDLocation bdLocation;

    private User() {
        // Restore only when the stored flag under KEY_IS_LOGIN is true; otherwise mUserLogin stays
        // null and the user starts logged out.
        if (SpUtils.getIsRemeberPwd(SpConstant.KEY_IS_LOGIN)) {
            mUserLogin = SpUtils.getUserLogin();
        }
    }

    public static User getInstince() {
        // Locking makes the null check and creation atomic, so concurrent first calls share one
        // instance.
        synchronized (locker) {
            if (sInstince == null) {
                sInstince = new User();
            }

            return sInstince;
        }
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    public AppFirmLoginResponse.UserLogin getUserLogin() {
        return mUserLogin;
    }

    public void setUserLogin(AppFirmLoginResponse.UserLogin userLogin) {
        mUserLogin = userLogin;
    }

    /**
     * 保存用户数据
     */
    public void save() {
        SpUtils.putUserLogin(mUserLogin);
        SpUtils.setIsRemeberPwd(true);
    }

    /**
     * 清除用户数据
     */
    public void clear() {
        SpUtils.deleteUserLogin();
        SpUtils.setIsRemeberPwd(false);
        // Nulling the field is what makes isLoginState return false afterwards.
        mUserLogin = null;
    }

    /**
     * 判断是否处于登录状态
     *
     * @return
     */
    public boolean isLoginState() {
        if (mUserLogin != null) {
            return true;
        }

        return false;
    }

    /**
     * 获取百度地理位置信息
     *
     * @return
     */
    public BDLocation getBdLocation() {
        return bdLocation;
    }

    /**
     * 保存百度地理位置信息
     *
     * @param bdLocation
     */
    public void setBdLocation(final BDLocation bdLocation) {
        this.bdLocation = bdLocation;
    }

}
