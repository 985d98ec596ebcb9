/*
 * Key-value cache over one SharedPreferences file. Strings are stored directly, other objects are
 * stored as JSON through SerializeUtils, and booleans and ints go through their own setters. A
 * single Editor made in the constructor serves every write, and each write commits immediately and
 * returns whether it succeeded. getInstince keeps the first instance it builds, so later calls get
 * that same file whatever name they pass.
 */
package com.sl.project.midas.dataAccess.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sl.project.midas.utils.LogUtils;
import com.sl.project.midas.utils.SerializeUtils;

/**
 * 基于键值对的缓存
 * <p>
 * 实现相关方法，则可以实现对任意对象数据的缓存
 */
@SuppressLint("CommitPrefEdits")
public class SharePreferenceHelper {

    private static SharePreferenceHelper sInstince;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @SuppressWarnings("deprecation")
    public SharePreferenceHelper(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        editor = sp.edit();
    }

    public static SharePreferenceHelper getInstince(Context context, String name) {
        if (sInstince == null) {
            sInstince = new SharePreferenceHelper(context, name);
        }

        return sInstince;
    }

    /**
     * 移除对象
     */
    public boolean remove(String key) {
        editor.remove(key);
        return editor.commit();
    }

    /**
     * 存储任意类型的对象
     *
     * @param key   存储的key
     * @param value 存储的对象
     * @return
     */
    public <T> boolean putValue(String key, T value) {
        return putValues(key, value);
    }

    /**
     * 获取任意类型的对象
     *
     * @param key
     * @return
     */
    public <T> T getValue(String key, Class<?> clz) {
        return getValues(key, clz);
    }


    /////////////////////////////////////////////////////
    /////////// 下面是真正的操作方式,方法私有///////////
    /////////////////////////////////////////////////////
    private <T> T getValues(String key, Class<?> clz) {
        // Stays null for Integer, Long, Double and Boolean, whose branches are empty, and for a
        // null class, which fails the instanceof test.
        T result = null;
        String jsonString = "";

        // Integer、Long、Double、Boolean 不支持
        if (clz == Integer.class) {

        } else if (clz == Long.class) {

        } else if (clz == Double.class) {

        } else if (clz == String.class) {
            // A missing key yields the empty default rather than null.
            result = (T) getString(key, "");

        } else if (clz == Boolean.class) {

        } else if (clz instanceof Object) {
            // Any other class is read as a JSON string and rebuilt with SerializeUtils.fromJson.
            jsonString = getString(key, "");

            LogUtils.Log("getValues - key:" + key);

            // A missing or empty entry skips parsing and returns null.
            if (!TextUtils.isEmpty(jsonString)) {
                result = SerializeUtils.fromJson(jsonString, clz);
            }
        }

        return result;
    }

    private <T> boolean putValues(String key, T value) {
        // Stays false for Integer, Long, Double and Boolean: putValue("n", 5) autoboxes to
        // Integer, writes nothing and returns false, so use putInt or putBoolean instead.
        boolean result = false;
        // A null value throws NullPointerException here, before anything is written.
        Class<?> clz = value.getClass();
        String objectString = "";

        // Integer、Long、Double、Boolean 不支持
        if (clz == Integer.class) {

        } else if (clz == Long.class) {

        } else if (clz == Double.class) {

        } else if (clz == String.class) {
            result = putString(key, (String) value);

        } else if (clz == Boolean.class) {

        } else if (value instanceof Object) {
            // Other objects are serialized to JSON and stored as a string that getValue can read
            // back with the same class.
            objectString = SerializeUtils.toJson(value);

            LogUtils.Log("objectString - key:" + key);

            result = putString(key, objectString);
        }

        return result;
    }


    /**
     * 存入布尔型数据
     *
     * @param key
     * @param value
     */
    public boolean putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 取出布尔型数据
     *
     * @param key
     * @return
     */
    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return sp.getBoolean(key, false);
    }

    /**
     * 存入int型数据
     *
     * @param key
     * @param value
     */
    public boolean putInt(String key, int value) {
        editor.putInt(key, value);
        return editor.commit();
    }


    /**
     * 存入字符型数据
     *
     * @param key
     * @param value
     */
    public boolean putString(String key, String value) {
        editor.putString(key, value);
        LogUtils.Log("putString - key:" + key);
        return editor.commit();
    }


    /**
     * 取出字符型数据
     *
     * @param key
     * @return
     */
    public String getString(String key, String defValue) {
        LogUtils.Log("getString - key:" + key);

        return sp.getString(key, defValue);
    }

}
