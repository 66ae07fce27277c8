package com.drararia.klikr.utils.thread;

import com.drararia.klikr.utils.MyAsyncTool;

/**
 * Runs a task through MyAsyncTool: background() on a new thread, then mainThread() on the thread
 * that called start (the UI thread).
 */
public class MyAsync {

    public static void start(MyTask task) {
        new MyAsyncTool().execute(task);
    }

    public static abstract class MyTask implements MyAsyncTool.AysncListenr {

        public abstract void mainThread();

        @Override
        public void update() {
            mainThread();
        }
    }
}
