/*
 * Runs callbacks off the main thread, either on a new Thread per call or on a reusable looper
 * thread, and delivers results through a Handler on the context's main looper. The looper helpers
 * accept a handler that may be null, create one with createHandlerThread when it is, and return
 * it. The caller can pass that handler back on later calls and finally send QUIT to stop the
 * thread. runWithInterval also records the last run time in SharedPreferences, so a task runs at
 * most once per interval.
 */
package com.telmera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class ThreadBlock {

    public static final int QUIT = 5;
    private static final String TAG = "ThreadBlock";

    public interface OnSimpleThread {
      public void run();
    }

    /**
     * run() executes on the worker thread; its return value, or the exception it threw, is passed
     * to onTerminate on the main thread.
     */
    public interface OnThread {
        public Object run();

        public void onTerminate(Object result, Exception e);
    }

    public interface OnDelay {
        public void run();
    }

    public interface OnInterval {
        public void run();
    }

    public enum Priority {
        Max, Min, Normal
    }

    public static Thread newThread(String tasksName, final Context context, final OnSimpleThread callback) {
        return executeNewThread(tasksName, context, Priority.Normal, callback);
    }

    public static Thread newThread(String tasksName, final Context context, Priority priority, final OnSimpleThread callback) {
        return executeNewThread(tasksName, context, priority, callback);
    }

    public static Thread newThread(String tasksName, final Context context, final OnThread callback) {
        return executeNewThread(tasksName, context, Priority.Normal, callback);
    }

    public static Thread newThread(String tasksName, final Context context, Priority priority, final OnThread callback) {
        return executeNewThread(tasksName, context, priority, callback);
    }

    /**
     * The callback is typed Object so one body serves both interfaces; instanceof picks the call,
     * and any other type runs nothing.
     */
    private static Thread executeNewThread(String tasksName, final Context context, Priority priority, final Object callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Exception error = null;
                try {
                    if (callback != null) {
                        if (callback instanceof OnThread) {
                            result = ((OnThread) callback).run();
                        } else {
                            if (callback instanceof OnSimpleThread) {
                                ((OnSimpleThread) callback).run();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Stored rather than rethrown so the exception can reach onTerminate.
                    error = e;
                }
                final Object threadResult = result;
                final Exception exception = error;
                // Thread.interrupted() also clears the flag, and an interrupted thread skips
                // onTerminate. An OnSimpleThread still posts here, but the posted block does
                // nothing for it.
                if (callback != null && !Thread.interrupted()) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callback != null && callback instanceof OnThread) {
                                    ((OnThread) callback).onTerminate(threadResult, exception);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        thread.setName(tasksName);
        thread.setPriority(castPriority(priority));
        thread.start();
        return thread;
    }

    /**
     * Max and Min map to the Thread limits; Normal and null both give NORM_PRIORITY.
     */
    private static int castPriority(Priority priority) {
        if (priority == Priority.Max) {
            return Thread.MAX_PRIORITY;
        } else if (priority == Priority.Min) {
            return Thread.MIN_PRIORITY;
        } else {
            return Thread.NORM_PRIORITY;
        }
    }

    public static MyHandler addSingleTask(MyHandler mHandler, String threadName, final Context context, final OnThread callback) {
        return addSingleTask(mHandler, threadName, context, false, callback);
    }

    public static MyHandler addSingleTask(MyHandler mHandler, String threadName, final Context context, boolean isForceRun, final OnThread callback) {
        if (mHandler == null) {
            mHandler = createHandlerThread(threadName);
        }
        // isForceRun bypasses the busy check, so the task is queued behind any pending work.
        if (!isForceRun) {
            // MessageQueue.isIdle() exists from API 23, so on older devices the task is always
            // queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // skip the task while the queue still has pending work
                if (!mHandler.getLooper().getQueue().isIdle()) {
                    LogUtil.d(TAG, "Queue is busy");
                    // The skipped task never runs and onTerminate is not called for it.
                    return mHandler;
                }
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        // If run() throws, the exception is only printed and onTerminate is never
                        // called.
                        final Object threadResult = callback.run();
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onTerminate(threadResult, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failing onTerminate is called a second time with a null
                                    // result and the exception.
                                    callback.onTerminate(null, e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return mHandler;
    }

    public static MyHandler postDelay(MyHandler mHandler, String threadName, long delayInMillis, final OnDelay callback) {
        if (mHandler == null) {
            mHandler = createHandlerThread(threadName);
        }
        // The delay counts from now on the handler's looper; a null callback makes the post do
        // nothing.
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.run();
            }
          }
        }, delayInMillis);
        return mHandler;
    }

    public static MyHandler createHandlerThread(String threadName) {
        final HandlerThread mHandlerThread = new HandlerThread(threadName);
        // The thread must be started before getLooper(), which blocks until its looper exists.
        // The thread keeps running until the caller sends QUIT.
        mHandlerThread.start();

        LogUtil.d(TAG, "is same Thread :" + String.valueOf(mHandlerThread == Looper.getMainLooper().getThread()));

        return new MyHandler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // QUIT stops the looper, and the thread ends. Other message codes are ignored.
                if (msg.what == QUIT)
                    mHandlerThread.quit();
            }
        };
    }

    /**
     * Posts even when already on the main thread, so the action runs later rather than at once; a
     * null context or action is ignored.
     */
    public static void runOnUiThread(Context context, Runnable action) {
        if (context != null && action != null) {
            try {
                new Handler(context.getMainLooper()).post(action);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static MyHandler runWithInterval(MyHandler mHandler, final Context context, final String identifier, long intervalInSecond, final OnInterval callback) {
        if (context != null && identifier != null && callback != null) {
            if (mHandler == null) {
                mHandler = createHandlerThread(identifier);
            }
            // Last-run times are kept in a private preferences file named after TAG, keyed by
            // identifier, in seconds.
            final SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            final long lastResumeTime = preferences.getLong(identifier, 0);
            final long currentTime = System.currentTimeMillis() / 1000;

            // Runs when nothing is stored yet or enough seconds have passed. With intervalInSecond
            // 3600 and a stored 1000, a call at 4000 is skipped (3000 elapsed), while a call at
            // 4600 runs.
            if (lastResumeTime == 0 || (currentTime - lastResumeTime) >= intervalInSecond) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.run();
                        // The time is saved only after callback.run() returns, and it is the time
                        // captured at scheduling, not at finish; commit() writes synchronously on
                        // the handler thread.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong(identifier, currentTime);
                        editor.commit();
                    }
                });
            }
        }
        return mHandler;
    }

}
