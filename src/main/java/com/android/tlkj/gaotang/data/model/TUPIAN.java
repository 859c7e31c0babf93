/*
 * Launch image reply: code and message, then a list of bags, each holding a version string, an end
 * time string and its pictures.
 */
package com.android.tlkj.gaotang.data.model;

import java.util.List;

/**
 * 启动页图片包
 */
public class TUPIAN {
    public int code;
    public String message;
    public List<Bag> result;

    public static class Bag {
        public String bagversion;
        public String enddatetime;
        public List<Pic> pics;
    }

    public static class Pic {
        public String picid;
        public String picurl;
    }
}
