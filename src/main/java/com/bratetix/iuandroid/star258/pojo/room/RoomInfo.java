package com.bratetix.iuandroid.star258.pojo.room;

/**
 * A live room (action get_room_info): its anchor, title, cover, play address, the rooms above and
 * below, the current show's id and when it ended (empty while the anchor is live).
 */
public class RoomInfo {
    private String userid;
    private String nickname;
    private String update_avatar_time;
    private String showtitle;
    private String upload_cover;
    private String download_video_add;
    /**
     * isfav is a String flag, not a boolean, so compare it as text.
     */
    private String isfav;
    /**
     * room_top and room_bottom are Strings and stay null unless filled in.
     */
    private String room_top;
    private String room_bottom;
    private String showid;
    /**
     * Null is not covered by the empty rule above, so check for null before isEmpty.
     */
    private String endtime;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public String getShowtitle() {
        return showtitle;
    }

    public String getUpload_cover() {
        return upload_cover;
    }

    public String getDownload_video_add() {
        return download_video_add;
    }

    public String getIsfav() {
        return isfav;
    }

    public String getRoom_top() {
        return room_top;
    }

    public String getRoom_bottom() {
        return room_bottom;
    }

    public String getShowid() {
        return showid;
    }

    public String getEndtime() {
        return endtime;
    }
}
