package com.bratetix.iuandroid.star258.entity.event;

/**
 * Asks the room to open a conversation with a user.
 */
public class ContactEvent {
    /**
     * Both values are passed on exactly as given, with no check.
     */
    private String userid;
    private String usernumber;

    public ContactEvent(String userid, String usernumber) {
        this.userid = userid;
        this.usernumber = usernumber;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsernumber() {
        return usernumber;
    }
}
