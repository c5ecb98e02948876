/*
 * Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss); see OSSClient.
 * Supplies the credentials of requests; the local store checks none.
 */
package com.alibaba.sdk.android.oss.common.auth;

/**
 * This is empty here; the SDK's version declares getFederationToken().
 */
public interface OSSCredentialProvider {
}
