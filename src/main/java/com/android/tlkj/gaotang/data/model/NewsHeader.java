/*
 * Notice record; the nested type lets a notice reply parse as BaseResult with NewsHeader items.
 */
package com.android.tlkj.gaotang.data.model;

/**
 * 通知公告
 */
public class NewsHeader {
    public String id;
    public String title;
    public String content;
    public String modtime;

    public static class NewsHeaderResult extends BaseResult<NewsHeader> {
    }
}
