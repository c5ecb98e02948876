/*
 * Holds banner entries in response, each an image, a title and a url, next to this call's own code
 * field.
 */
package com.bratetix.iuandroid.star258.pojo.home;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Banners from iumobile action=get_ad; code is "200" on success.
 */
public class AdvResponse extends ResponseResult {
    /**
     * Kept apart from the inherited api_code; the class holds both and links neither to the other.
     */
    private String code;
    private ArrayList<AdvItem> response;

    public String getCode() {
        return code;
    }

    public ArrayList<AdvItem> getResponse() {
        return response;
    }

    public static class AdvItem {
        private String img;
        private String title;
        private String url;

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
