/*
 * Plain public fields for one public information entry, without behavior.
 */
package com.android.tlkj.gaotang.data.model;

/**
 * 公共信息条目
 */
public class GGXX {
    public int gxxtid;
    public String title;
    public String content;
    public String modtime;
    public String photo;
}
