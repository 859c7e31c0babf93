/*
 * Parses JSON into a class with a fresh Gson, turning Gson runtime errors into a null result.
 */
package com.android.tlkj.gaotang.util;

import com.google.gson.Gson;

public class GsonUtils {

    /**
     * 解析 JSON，空串或格式错误返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
