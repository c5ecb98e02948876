/*
 * Maps the welcome JSON onto two nested objects, one for the user and one for the mount. Gson
 * leaves a field null when its key is missing, so each level may be null and should be checked
 * before it is read.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Serializable record of a user entering a room, parsed by Gson from the welcome JSON
 * {"userinfo":{"userid","usernumber","richlevel"},"car":{"giftid","giftname","giftimage","state"}}.
 * car describes the mount the user rides in; its state is "show" when it is to be shown.
 */
public class WelcomInfo implements Serializable {
    /**
     * Null if the JSON has no "userinfo" object.
     */
    private User userinfo;
    /**
     * Null if the JSON has no "car" object, so check it before calling getState.
     */
    private Car car;

    public User getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(User userinfo) {
        this.userinfo = userinfo;
    }

    public Car getCar() {
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
    }

    /**
     * Must be Serializable too. Otherwise serializing a WelcomInfo that holds a User throws
     * NotSerializableException.
     */
    public static class User implements Serializable {
        private String userid;
        private String usernumber;
        /**
         * Kept as text, so a numeric comparison needs a parse.
         */
        private String richlevel;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUsernumber() {
            return usernumber;
        }

        public void setUsernumber(String usernumber) {
            this.usernumber = usernumber;
        }

        public String getRichlevel() {
            return richlevel;
        }

        public void setRichlevel(String richlevel) {
            this.richlevel = richlevel;
        }
    }

    /**
     * Serializable for the same reason as User, since it is a field of the outer record.
     */
    public static class Car implements Serializable {
        private String giftid;
        private String giftname;
        private String giftimage;
        /**
         * Only the text "show" means the mount is displayed. Any other value, or null, means it is
         * not.
         */
        private String state;

        public String getGiftid() {
            return giftid;
        }

        public void setGiftid(String giftid) {
            this.giftid = giftid;
        }

        public String getGiftname() {
            return giftname;
        }

        public void setGiftname(String giftname) {
            this.giftname = giftname;
        }

        public String getGiftimage() {
            return giftimage;
        }

        public void setGiftimage(String giftimage) {
            this.giftimage = giftimage;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
