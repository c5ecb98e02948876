/*
 * Stand-in for the Smaxe JUV RTMP client (com.smaxe.uv.client), a commercial jar no registry
 * serves. The connection type the room code listens on; see NetConnection for what it does here.
 */
package com.smaxe.uv.client;

import java.util.Map;

public interface INetConnection {

    /** Receives a connection's status events and errors. */
    interface IListener {
        void onNetStatus(INetConnection source, Map<String, Object> info);

        void onAsyncError(INetConnection source, String message, Exception e);

        void onIOError(INetConnection source, String message);

        void onSecurityError(INetConnection source, String message);
    }

    /** An IListener whose methods do nothing, to override selectively. */
    class ListenerAdapter implements IListener {
        @Override
        public void onNetStatus(INetConnection source, Map<String, Object> info) {
        }

        @Override
        public void onAsyncError(INetConnection source, String message, Exception e) {
        }

        @Override
        public void onIOError(INetConnection source, String message) {
        }

        @Override
        public void onSecurityError(INetConnection source, String message) {
        }
    }
}
