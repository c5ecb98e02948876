/*
 * Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss); see OSSClient.
 * A request the storage refused, with the error fields OSS answers with.
 */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    /**
     * This is kept without a getter here; the SDK has getStatusCode().
     */
    private final int mStatusCode;
    private final String mErrorCode;
    private final String mRequestId;
    private final String mHostId;
    private final String mRawMessage;

    public ServiceException(int statusCode, String message, String errorCode, String requestId, String hostId, String rawMessage) {
        super(message);
        mStatusCode = statusCode;
        mErrorCode = errorCode;
        mRequestId = requestId;
        mHostId = hostId;
        mRawMessage = rawMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getHostId() {
        return mHostId;
    }

    public String getRawMessage() {
        return mRawMessage;
    }

    @Override
    public String toString() {
        return "ServiceException [" + mStatusCode + " " + mErrorCode + "] " + getMessage();
    }
}
