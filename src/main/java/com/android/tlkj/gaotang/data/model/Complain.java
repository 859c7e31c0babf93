/*
 * Plain fields for one complaint or suggestion entry, with no behavior.
 */
package com.android.tlkj.gaotang.data.model;

/**
 * 投诉建议，typeid 1 投诉、2 建议
 */
public class Complain {
    public int suggestid;
    public String title;
    public String content;
    public int typeid;
    public String answer;
    public String tjsj;
    public String pic;
}
