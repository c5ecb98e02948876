/*
 * Runs a subclass's runInBackground off the calling thread and hands its result back through one
 * shared Handler. executeOnExecutor moves the task from PENDING to RUNNING, calls onStart on the
 * caller's thread, and submits a FutureTask wrapping a Callable worker. The worker posts its
 * result as message 1, and InternalHandler then calls finish, which picks onPostResult or the
 * cancel callbacks and marks the task FINISHED. WorkerFuture posts a result when the worker never
 * ran. An instance can be executed only once.
 */
package com.zenbevio.secure.task;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {

    private static final ThreadFactory threadFactory;
    private static final BlockingQueue poolQueue;
    public static final Executor threadPoolExecutor;
    public static final Executor serialExecutor;
    private static final InternalHandler handler;
    private static volatile Executor defaultExecutor;
    private volatile Status status;
    private final AtomicBoolean cancelled;
    final AtomicBoolean taskInvoked;
    private final CallableTask worker;
    private final FutureTask future;

    static {
        threadFactory = new PoolThreadFactory();
        poolQueue = new LinkedBlockingQueue(10);
        // With 5 core threads and a queue of 10, 20 tasks arriving together give 5 running, 10
        // queued and 5 extra threads, 10 threads in all. More threads are added up to 128, so 138
        // tasks can be in flight. The next one is refused by the executor's default rejection
        // policy.
        threadPoolExecutor = new ThreadPoolExecutor(5/*corePoolSize*/, 128/*maxPoolSize*/, 1/*keepAliveTime存活时间*/,
                TimeUnit.SECONDS, BackgroundTask.poolQueue, BackgroundTask.threadFactory);
        serialExecutor = new BackgroundTask.SerialExecutor();
        // InternalHandler has no constructor of its own, so it uses Handler's default one, which
        // binds it to the looper of the thread running this static initializer.
        handler = new BackgroundTask.InternalHandler();
        defaultExecutor = BackgroundTask.serialExecutor;
    }

    private static class TaskMessage {

        final BackgroundTask task;
        final Object[] params;

        TaskMessage(BackgroundTask param, Object[] paramp) {
            super();
            this.task = param;
            this.params = paramp;
        }
    }

    private static class InternalHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            BackgroundTask.TaskMessage taskMsg = (BackgroundTask.TaskMessage) msg.obj;
            switch (msg.what) {
                case 1:
                    taskMsg.task.finish(taskMsg.params[0]);
                    break;
                case 2:
                    taskMsg.task.onProgress(taskMsg.params);
                    break;
            }
        }
    }

    private abstract static class CallableTask implements Callable {

        protected Object[] params;
    }

    private static class SerialExecutor implements Executor {

        final TaskQueue tasks = new TaskQueue();
        Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            this.tasks.offer(new Runnable() {

                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (this.active == null) {
                this.scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            this.active = (Runnable) this.tasks.poll();
            if (this.active != null) {
                BackgroundTask.threadPoolExecutor.execute(this.active);
            }
        }
    }

    public static enum Status {

        PENDING/* 在创建任务，在执行execute()方法前为PENDING状态 */,
        RUNNING/* 执行execute方法后即为RUNNING状态，在onPostResult()执行前一直是RUNNING状态 */,
        FINISHED/* 待线程执行完毕后为FINISHED状态 */;
    }

    public BackgroundTask() {
        status = Status.PENDING;
        cancelled = new AtomicBoolean();
        taskInvoked = new AtomicBoolean();
        // Marking taskInvoked first tells WorkerFuture not to post a second result. Any throwable
        // is rethrown wrapped, which fails the future; the normal path posts the result and also
        // returns it as the future's value.
        worker = new CallableTask() {
            public Object call() throws Exception {
                taskInvoked.set(true);
                Object result = null;
                try {
                    result = runInBackground(params);
                } catch (Throwable th) {
                    throw new RuntimeException("An error occured while executing " + "doInBackground()", th);
                }
                return BackgroundTask.this.postResult(result);
            }
        };
        future = new WorkerFuture(this, worker);
    }

    /**
     * Runs on the handler's thread. A cancelled task gets onCancelledWithResult, which by default
     * calls onCancelled. The status becomes FINISHED only after the callback returns.
     */
    private void finish(Object result) {
        if (isCancelled())
            onCancelledWithResult(result);
        else
            onPostResult(result);
        status = Status.FINISHED;
    }

    void postResultIfNotInvoked(Object result) {
        boolean wasTaskInvoked = taskInvoked.get();
        if (!wasTaskInvoked)
            postResult(result);
    }

    /**
     * Wraps the result in a one-element params array under what code 1, which InternalHandler
     * routes to finish.
     */
    final Object postResult(Object result) {
        Message message = handler.obtainMessage(1, new TaskMessage(this, new Object[]{result}));
        message.sendToTarget();
        return result;
    }

    public final BackgroundTask executeOnExecutor(Executor exec, Object... params) {
        // Only PENDING passes, so the default branch is never reached from here.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (" + "a task can be executed only once)");
                default:
                    break;
            }
        }
        status = Status.RUNNING;
        // onStart runs synchronously on the calling thread before params are set and the future is
        // submitted, so it always completes before runInBackground begins.
        onStart();
        worker.params = params;
        exec.execute(future);
        return this;
    }

    protected abstract Object runInBackground(Object... aparams);

    protected void onStart() {
    }

    protected void onPostResult(Object result) {
    }

    protected void onCancelledWithResult(Object result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    protected void onProgress(Object... values) {
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before cancelling the future, so finish takes the cancel path even when
        // the future has already completed and future.cancel returns false.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final BackgroundTask execute2(Object... params) {
        return executeOnExecutor(BackgroundTask.defaultExecutor, params);
    }

}
