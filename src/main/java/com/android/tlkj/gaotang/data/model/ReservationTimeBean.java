/*
 * One reservation time slot with its counts held as strings; its result wrapper stores code as a
 * String and does not extend BaseResult, so callers compare code themselves.
 */
package com.android.tlkj.gaotang.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 预约时段：num 已约人数，remainder 剩余人数
 */
public class ReservationTimeBean {
    public String id;
    public String title;
    public String num;
    public String remainder;

    public static class ReservationTimeBeanResult {
        public String code;
        public String message;
        @SerializedName("result")
        public List<ReservationTimeBean> list;
    }
}
