/*
 * Key strings for stored preference entries; User reads its remembered-login flag under
 * KEY_IS_LOGIN.
 */
package com.sl.project.midas.common.constant;

public interface SpConstant {
    String KEY_USER = "key_user";
    String KEY_USER_ID = "user_id";
    String KEY_IS_FIRST_LAUNCH = "key_is_first_launch";
    String KEY_CHANNEL_ID = "channel_id";
    String KEY_IS_LOGIN = "key_is_login";
}
