/*
 * Reservation category holding its products. Product is Serializable, so it can be put into a
 * Bundle. The result wrapper keeps code as a String and does not extend BaseResult, so it has no
 * isValid.
 */
package com.android.tlkj.gaotang.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 预约分类及其下的项目
 */
public class ReservationBean {
    public List<Product> Product;

    public static class Product implements Serializable {
        public String proID;
        public String proTitle;
        public String proImg;
        public String Rmarks;
    }

    public static class ReservationBeanResult {
        public String code;
        public String message;
        @SerializedName("result")
        public List<ReservationBean> list;
    }
}
