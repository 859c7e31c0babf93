/*
 * Room bound to the user, with a nested BaseResult subtype for parsing a reply listing rooms.
 */
package com.android.tlkj.gaotang.data.model;

/**
 * 用户绑定的房间，area 为 "社区/楼栋/房间"
 */
public class Room {
    public String area;
    public String ldbh;
    public String unitid;
    public String roomid;
    public String xmid;

    public static class RoomResult extends BaseResult<Room> {
    }
}
