package com.bratetix.model;

/**
 * Holds the gift entry of the gift lists.
 */
public class PresentAdapter {

    public static class Gift {
        public String mId;
        public String mName;
        /** The image: a file name under the gift image folder. */
        public String mResUrl;
        public int mPrice;

        /**
         * The argument order (resUrl, name, price, id) is not the field order.
         */
        public Gift(String resUrl, String name, int price, String id) {
            mResUrl = resUrl;
            mName = name;
            mPrice = price;
            mId = id;
        }
    }
}
