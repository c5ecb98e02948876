package lib.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide handler for uncaught exceptions. init makes it the default handler; each crash is
 * written to a file in the log directory and then handed to onCaughtException and, after it,
 * afterCaughtException. The platform's own handler is not called, so what happens next is up to
 * the subclass.
 */
public abstract class AbsCrashHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    private String mLogDir;

    public AbsCrashHandler() {
    }

    public void init(Context context, String logDir) {
        // The application context is kept, so the process-wide handler never holds on to an
        // Activity.
        mContext = context.getApplicationContext();
        mLogDir = logDir;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The log is written before the subclass callbacks, so it reaches disk even if they throw
        // or end the process.
        saveLog(t, e);
        onCaughtException(t, e);
        afterCaughtException(t, e);
    }

    public abstract void onCaughtException(Thread t, Throwable e);

    public abstract void afterCaughtException(Thread t, Throwable e);

    private void saveLog(Thread t, Throwable e) {
        // If init was never called, or the directory is null, no file is written, but the
        // callbacks still run.
        if (mLogDir == null) {
            return;
        }
        File dir = new File(mLogDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Milliseconds in the name keep two crashes in the same second from sharing a file.
        // Locale.ROOT keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.ROOT).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, "crash-" + time + ".log"));
            writer.write("thread: " + t.getName() + "\n");
            writer.write(Log.getStackTraceString(e));
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
