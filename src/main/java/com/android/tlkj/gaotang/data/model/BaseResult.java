/*
 * Generic server reply whose JSON "result" array fills list; isValid is true only for code 1, so a
 * reply with code 0 is invalid.
 */
package com.android.tlkj.gaotang.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 服务器应答：code 为 1 表示成功，否则 message 说明原因
 */
public class BaseResult<T> {
    public int code;
    public String message;
    @SerializedName("result")
    public List<T> list;

    public boolean isValid() {
        return code == 1;
    }
}
