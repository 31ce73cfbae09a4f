/*
 * Each instance starts its own named HandlerThread when it is constructed; runnables posted
 * through it run on that one thread, one at a time, in the order they were posted.
 */
package com.elrotec.android.bell365season2.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 자기 백그라운드 스레드에서 Runnable 을 하나씩 차례로 실행한다.
 */
public class DispatchQueue {

    private final Handler handler;

    public DispatchQueue(String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }
}
