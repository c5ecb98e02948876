/*
 * Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss). The SDK itself
 * is served by Maven Central, but it would upload to the endpoint the app names, a fixed outside
 * host; this small replacement stores the object on this machine instead and contacts no host.
 *
 * An upload copies the file to ROOT/<bucket>/<object key>, where ROOT is the Java system property
 * oss.root (default: the folder "oss" under java.io.tmpdir), reports progress as it copies and
 * then success with the object's ETag. A file that cannot be read or written fails with a
 * ClientException; an object key that leaves its bucket's folder is refused with a
 * ServiceException (InvalidObjectName). The callbacks run on the upload's own thread, as the
 * SDK's do.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class OSSClient implements OSS {
    private final String mEndpoint;

    /**
     * The context and credential provider are ignored here; the SDK signs each request with the
     * provider's credentials before sending it to the endpoint.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        mEndpoint = endpoint;
    }

    @Override
    public void asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                putObject(request, callback);
            }
        }, "OSSClient").start();
    }

    private void putObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        File root = new File(System.getProperty("oss.root", new File(System.getProperty("java.io.tmpdir"), "oss").getPath()));
        File bucket = new File(root, request.getBucketName());
        File target = new File(bucket, request.getObjectKey());
        try {
            if (!target.getCanonicalPath().startsWith(bucket.getCanonicalPath() + File.separator)) {
                callback.onFailure(request, null, new ServiceException(400, "The object key is not valid.",
                        "InvalidObjectName", UUID.randomUUID().toString(), request.getBucketName() + "." + mEndpoint,
                        request.getObjectKey()));
                return;
            }
            File source = new File(request.getUploadFilePath());
            String eTag = copy(request, source, target);
            callback.onSuccess(request, new PutObjectResult(eTag));
        } catch (IOException e) {
            callback.onFailure(request, new ClientException("cannot upload " + request.getUploadFilePath(), e), null);
        }
    }

    private static String copy(PutObjectRequest request, File source, File target) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        File folder = target.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        long total = source.length();
        long sent = 0;
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    md5.update(buffer, 0, n);
                    sent += n;
                    if (progress != null) {
                        progress.onProgress(request, sent, total);
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
