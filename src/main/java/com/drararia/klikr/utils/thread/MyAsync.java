package com.drararia.klikr.utils.thread;

import com.drararia.klikr.utils.MyAsyncTool;

/**
 * Runs a task through MyAsyncTool: background() on a new thread, then mainThread() on the thread
 * that called start (the UI thread). MyTask has only these two methods, so a task's own calls
 * such as update() still reach the caller's methods.
 */
public class MyAsync {

    public static void start(final MyTask task) {
        new MyAsyncTool().execute(new MyAsyncTool.AysncListenr() {
            @Override
            public void background() {
                task.background();
            }

            @Override
            public void update() {
                task.mainThread();
            }
        });
    }

    public static abstract class MyTask {

        public abstract void background();

        public abstract void mainThread();
    }
}
