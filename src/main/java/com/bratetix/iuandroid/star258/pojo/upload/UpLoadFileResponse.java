package com.bratetix.iuandroid.star258.pojo.upload;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

/**
 * Address of a file stored by iumobile action=message_upload.
 */
public class UpLoadFileResponse extends ResponseResult {
    /**
     * Location of the stored file, exactly as the server returns it.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
