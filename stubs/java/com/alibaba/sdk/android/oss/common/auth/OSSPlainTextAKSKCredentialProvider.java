/*
 * Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss); see OSSClient.
 * An access key id and secret given in plain text.
 */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSPlainTextAKSKCredentialProvider implements OSSCredentialProvider {
    private final String mAccessKeyId;
    private final String mAccessKeySecret;

    public OSSPlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
        mAccessKeyId = accessKeyId;
        mAccessKeySecret = accessKeySecret;
    }
}
