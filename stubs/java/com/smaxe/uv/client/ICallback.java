/*
 * Stand-in for the Smaxe JUV RTMP client (com.smaxe.uv.client), a commercial jar no registry
 * serves. Receives the answer to one NetConnection.call.
 */
package com.smaxe.uv.client;

import java.util.Map;

public interface ICallback {
    void onResult(Object result);

    void onStatus(Map<String, Object> status);
}
