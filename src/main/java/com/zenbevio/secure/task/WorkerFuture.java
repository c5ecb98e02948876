/*
 * Links the FutureTask lifecycle back to BackgroundTask: done runs whenever the future completes,
 * whether normally, by exception or by cancellation.
 */
package com.zenbevio.secure.task;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import com.zenbevio.secure.util.AppLogger;

class WorkerFuture extends FutureTask {

    final com.zenbevio.secure.task.BackgroundTask task;

    WorkerFuture(BackgroundTask param, Callable callable) {
        super(callable);
        task = param;
    }

    /**
     * When call ran, taskInvoked is true and nothing more is posted. A task cancelled before call
     * started gets null posted, so finish still reaches the cancel callbacks. A failure in
     * runInBackground arrives as ExecutionException and is rethrown with its cause.
     */
    protected void done() {
        try {
            task.postResultIfNotInvoked(get());
        } catch (InterruptedException e) {
            AppLogger.error("AsyncTask", "An error occured while executing doInBackground()", e);
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
        } catch (CancellationException ce) {
            task.postResultIfNotInvoked(null);
        }
    }
}
