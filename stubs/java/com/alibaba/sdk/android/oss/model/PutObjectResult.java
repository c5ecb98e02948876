/*
 * Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss); see OSSClient.
 * A stored upload; its ETag is the MD5 of the stored bytes in upper-case hex, as OSS gives it.
 */
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
    private final String mETag;

    public PutObjectResult(String eTag) {
        mETag = eTag;
    }

    public String getETag() {
        return mETag;
    }
}
