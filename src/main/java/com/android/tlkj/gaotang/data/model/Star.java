/*
 * Fields for one service star entry: season id and name, content, photo, vote count and several
 * fields named by initials.
 */
package com.android.tlkj.gaotang.data.model;

/**
 * 服务明星
 */
public class Star {
    public int ID;
    public int SeasonID;
    public String SeasonName;
    public String YGXM;
    public String YGID;
    public String YGZH;
    public String Content;
    public String photo;
    public int voteNum;
}
