/*
 * Stand-in for the Smaxe JUV RTMP client (com.smaxe.uv.client), a commercial jar no registry
 * serves: the client side of an RTMP NetConnection (connect, remote calls, the server's invokes
 * of the client object, status events).
 *
 * No RTMP traffic goes out. A connection reaches its room through an in-process server, an
 * IServer that the room stand-in or a test registers with NetConnection.setServer. With none
 * registered, connect reports NetConnection.Connect.Failed, as an unreachable server would.
 * Status events are maps with "code", "level" and "description", as the real client gives them:
 * NetConnection.Connect.Success, .Rejected, .Failed, .Closed and NetConnection.Call.Failed.
 * Connect, calls, their answers, the server's invokes and the events all run in order on the
 * connection's own thread, as on the real client's network thread; connect waits for its outcome.
 */
package com.smaxe.uv.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NetConnection implements INetConnection {

    /** The room side of a connection, run in this process in place of the RTMP server. */
    public interface IServer {
        /** Returns whether the connect to url, with the client's extra connect args, is accepted. */
        boolean connect(NetConnection connection, String url, Object[] args) throws Exception;

        /** Answers the client's call; the value goes to the call's ICallback, if any. */
        Object call(NetConnection connection, String procedureName, Object[] args) throws Exception;

        /** The client closed an accepted connection. */
        void close(NetConnection connection);
    }

    private static volatile IServer sServer;

    public static void setServer(IServer server) {
        sServer = server;
    }

    private final List<IListener> mListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService mThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NetConnection");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile Object mClient;
    private volatile IServer mServer;
    private volatile boolean mConnected;

    public void addEventListener(IListener listener) {
        mListeners.add(listener);
    }

    /** The object whose public methods the server invokes by name. */
    public void client(Object client) {
        mClient = client;
    }

    public boolean connected() {
        return mConnected;
    }

    public void connect(final String url, final Object... args) {
        Runnable connect = new Runnable() {
            @Override
            public void run() {
                IServer server = sServer;
                if (server == null) {
                    fireStatus("NetConnection.Connect.Failed", "error", "no server answers at " + url);
                    return;
                }
                try {
                    if (server.connect(NetConnection.this, url, args)) {
                        mServer = server;
                        mConnected = true;
                        fireStatus("NetConnection.Connect.Success", "status", "connected to " + url);
                    } else {
                        fireStatus("NetConnection.Connect.Rejected", "error", "rejected by " + url);
                    }
                } catch (Exception e) {
                    fireStatus("NetConnection.Connect.Failed", "error", String.valueOf(e));
                }
            }
        };
        try {
            mThread.submit(connect).get();
        } catch (Exception e) {
            // Closed before the connect ran, or interrupted while waiting: not connected.
        }
    }

    public void call(final String procedureName, final ICallback callback, final Object... args) {
        execute(new Runnable() {
            @Override
            public void run() {
                IServer server = mServer;
                if (!mConnected || server == null) {
                    Map<String, Object> status = status("NetConnection.Call.Failed", "error",
                            procedureName + ": not connected");
                    fire(status);
                    if (callback != null) {
                        callback.onStatus(status);
                    }
                    return;
                }
                try {
                    Object result = server.call(NetConnection.this, procedureName, args);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } catch (Exception e) {
                    for (IListener l : mListeners) {
                        l.onAsyncError(NetConnection.this, procedureName, e);
                    }
                    if (callback != null) {
                        callback.onStatus(status("NetConnection.Call.Failed", "error", String.valueOf(e)));
                    }
                }
            }
        });
    }

    /**
     * Server side: calls the client object's public method of that name whose parameters take the
     * given arguments (or their leading ones), on the connection's thread, while the connection is open.
     */
    public void invoke(final String method, final Object... args) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (!mConnected) {
                    return;
                }
                Object client = mClient;
                // As with AMF, a method that takes fewer arguments than were sent gets the leading ones.
                Object[] given = args;
                Method target = null;
                for (int n = args.length; client != null && target == null && n >= 0; n--) {
                    given = java.util.Arrays.copyOf(args, n);
                    target = findMethod(client.getClass(), method, given);
                }
                if (target == null) {
                    for (IListener l : mListeners) {
                        l.onAsyncError(NetConnection.this, method,
                                new NoSuchMethodException(method + " with " + args.length + " arguments"));
                    }
                    return;
                }
                try {
                    target.setAccessible(true);
                    target.invoke(client, given);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    for (IListener l : mListeners) {
                        l.onAsyncError(NetConnection.this, method,
                                cause instanceof Exception ? (Exception) cause : e);
                    }
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    for (IListener l : mListeners) {
                        l.onAsyncError(NetConnection.this, method, e);
                    }
                }
            }
        });
    }

    public void close() {
        execute(new Runnable() {
            @Override
            public void run() {
                IServer server = mServer;
                if (mConnected && server != null) {
                    mConnected = false;
                    mServer = null;
                    server.close(NetConnection.this);
                    fireStatus("NetConnection.Connect.Closed", "status", "closed");
                }
            }
        });
        mThread.shutdown();
    }

    private void execute(Runnable task) {
        if (!mThread.isShutdown()) {
            mThread.execute(task);
        }
    }

    private void fireStatus(String code, String level, String description) {
        fire(status(code, level, description));
    }

    private void fire(Map<String, Object> status) {
        for (IListener l : mListeners) {
            l.onNetStatus(this, status);
        }
    }

    private static Map<String, Object> status(String code, String level, String description) {
        Map<String, Object> info = new HashMap<>();
        info.put("code", code);
        info.put("level", level);
        info.put("description", description);
        return info;
    }

    private static Method findMethod(Class<?> type, String name, Object[] args) {
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            boolean fits = true;
            for (int i = 0; i < params.length && fits; i++) {
                fits = args[i] == null ? !params[i].isPrimitive() : box(params[i]).isInstance(args[i]);
            }
            if (fits) {
                return m;
            }
        }
        return null;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
